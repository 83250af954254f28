package dorlerel.ufohippa.network.commands.lobby;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Host -> Quickplay -> Server:
 * 
 * A request to the server to start the game. This should only be sent
 * by the host. This is used only if all are ready and the host wants to
 * start the game.
 */

public class StartGameCommand extends Command {
	
	private static final int ID = CommandIDs.START_GAME;
	
	public StartGameCommand() {
		
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {

	}
	
	public abstract static class Handler extends CommandHandler<StartGameCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public StartGameCommand deserialize(DataInputStream dis)
				throws IOException {
			
			return new StartGameCommand();
			
		}
		
	}

}
