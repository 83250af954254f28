/*
 * An empty acknowledgement for SEND_LEVELS_REPLY. It writes no payload, and its Handler builds a
 * fresh instance without reading from the stream.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

public class SendLevelsReplyCommand extends Command {
	private static final int ID = CommandIDs.SEND_LEVELS_REPLY;
	
	public SendLevelsReplyCommand() {
		
	}
	
	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
	}

	public static abstract class Handler extends CommandHandler<SendLevelsReplyCommand> {
		@Override
		public int getId() {
			return ID;
		}

		@Override
		public SendLevelsReplyCommand deserialize(DataInputStream dis) throws IOException {
			// This must stay free of reads while serialize writes nothing, or it would consume
			// bytes that follow this command.
			return new SendLevelsReplyCommand();
		}
	}
}
