package dorlerel.ufohippa.network.commands.lobby;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Client -> Server:
 * 
 * A reply to the server after a <code>StartGameCommand</code> is received
 * by the client. On it the server moves the client from the lobby to the
 * match. It carries no data.
 */

public class StartGameReplyCommand extends Command {
	
	private static final int ID = CommandIDs.START_GAME_REPLY;

	public StartGameReplyCommand() {

	}
	
	@Override
	public int getId() {
		return ID;
	}

	/**
	 * No payload. Any bytes added here must also be read, in the same order, by the handler's
	 * deserialize.
	 */
	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
	}
	
	/**
	 * Returns the same ID as the command, which pairs handler and command.
	 */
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
