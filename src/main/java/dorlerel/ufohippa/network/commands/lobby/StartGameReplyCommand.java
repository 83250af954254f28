package dorlerel.ufohippa.network.commands.lobby;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Server -> Quickplay -> Host:
 * 
 * A response to the server sent by the host.
 * This is used to inform the host that their <code>StartGameCommand</code>
 * was rejected. Such is the case if not all players are ready anymore.
 */

public class StartGameReplyCommand extends Command {
	
	private static final int ID = CommandIDs.START_GAME_REPLY;

	public StartGameReplyCommand() {

	}
	
	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
	}
	
	public abstract static class Handler extends CommandHandler<StartGameReplyCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public StartGameReplyCommand deserialize(DataInputStream dis)
				throws IOException {
			
			return new StartGameReplyCommand();
			
		}
		
	}

}
