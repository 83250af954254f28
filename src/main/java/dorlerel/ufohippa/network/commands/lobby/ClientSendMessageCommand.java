/*
 * Carries one chat message as a single UTF string; the stream constructor reads it back in the
 * order serialize writes it, and Handler subclasses supply process.
 */
package dorlerel.ufohippa.network.commands.lobby;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/** Receive a message from the client. */
public class ClientSendMessageCommand extends Command {
	private static final int ID = CommandIDs.CLIENT_SEND_MESSAGE;
	private final String message;
	
	public ClientSendMessageCommand(String message) {
		this.message = message;
	}

	public ClientSendMessageCommand(final DataInputStream dis) throws IOException {
		message = dis.readUTF();
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		// writeUTF rejects null and strings whose encoding exceeds 65535 bytes, so the message
		// must be non-null and within that size.
		dos.writeUTF(message);
	}

	public String getMessage() {
		return message;
	}
	
	public static abstract class Handler extends CommandHandler<ClientSendMessageCommand> {
		@Override
		public int getId() {
			return ID;
		}
		
		@Override
		public ClientSendMessageCommand deserialize(DataInputStream dis) throws IOException {
			return new ClientSendMessageCommand(dis);
		}
	}
}
