package dorlerel.ufohippa.network.commands.lobby;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Server -> Client:
 * 
 * Tells every client in the lobby that the host has started the game.
 * The client answers with a <code>StartGameReplyCommand</code> and moves
 * on to the match.
 */

public class StartGameCommand extends Command {
	
	private static final int ID = CommandIDs.START_GAME;
	
	public StartGameCommand() {
		
	}

	@Override
	public int getId() {
		return ID;
	}

	/**
	 * Writes nothing. The command ID alone is the message, so deserialize reads no bytes.
	 */
	@Override
	public void serialize(DataOutputStream dos) throws IOException {

	}
	
	/**
	 * Subclasses supply the reaction. This class only ties the handler to the same ID and the
	 * empty wire format.
	 */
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
