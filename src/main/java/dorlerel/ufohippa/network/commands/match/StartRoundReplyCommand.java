/*
 * An empty acknowledgement for START_ROUND_REPLY. It uses the implicit no-argument constructor,
 * which Handler.deserialize calls without touching the stream.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

public class StartRoundReplyCommand extends Command {
	private static final int ID = CommandIDs.START_ROUND_REPLY;
	
	@Override
	public int getId() {
		return ID;
	}

	/**
	 * It writes nothing, which matches deserialize reading nothing.
	 */
	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
	}

	public static abstract class Handler extends CommandHandler<StartRoundReplyCommand> {
		@Override
		public int getId() {
			return ID;
		}

		@Override
		public StartRoundReplyCommand deserialize(DataInputStream dis) throws IOException {
			return new StartRoundReplyCommand();
		}
	}
}
