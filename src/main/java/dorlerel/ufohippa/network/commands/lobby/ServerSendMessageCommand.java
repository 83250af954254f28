/*
 * Relays a chat message with its sender's client name as two UTF strings, name first, then
 * message; the stream constructor reads them in that same order and Handler subclasses supply
 * process.
 */
package dorlerel.ufohippa.network.commands.lobby;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

public class ServerSendMessageCommand extends Command {
	private static final int ID = CommandIDs.SERVER_SEND_MESSAGE;
	private final String clientName;
	private final String message;
	
	public ServerSendMessageCommand(String clientName, String message) {
		this.clientName = clientName;
		this.message = message;
	}

	public ServerSendMessageCommand(final DataInputStream dis) throws IOException {
		clientName = dis.readUTF();
		message = dis.readUTF();
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		// Swapping these two writes without swapping the reads would mix up the fields, e.g. "hi"
		// from "Ann" would arrive as a message "Ann" from "hi".
		dos.writeUTF(clientName);
		dos.writeUTF(message);
	}

	public String getClientName() {
		return clientName;
	}

	public String getMessage() {
		return message;
	}
	
	public static abstract class Handler extends CommandHandler<ServerSendMessageCommand> {
		@Override
		public int getId() {
			return ID;
		}
		
		@Override
		public ServerSendMessageCommand deserialize(DataInputStream dis) throws IOException {
			return new ServerSendMessageCommand(dis);
		}
	}
}
