package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Player -> Server:
 * A message that is sent to server after the <code>RoundResultsCommand</code>
 * to indicate that player wants to continue to the next round. If rounds
 * remain, the server waits for all players and then replies with
 * <code>ContinueReplyCommand</code>; otherwise it replies with
 * <code>MatchEndedCommand</code>.
 */

public class ContinueCommand extends Command {
	
	private static final int ID = CommandIDs.CONTINUE;

	public ContinueCommand() {
		
	}

	@Override
	public int getId() {
		return ID;
	}

	/**
	 * Empty payload: the server reacts only to the ID, and deserialize reads nothing back.
	 */
	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
	}
	
	/**
	 * Subclasses decide the response. This handler only matches the ID and builds the empty
	 * command.
	 */
	public static abstract class Handler extends CommandHandler<ContinueCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public ContinueCommand deserialize(DataInputStream dis)
				throws IOException {
			
			return new ContinueCommand();
			
		}
		
	}

}
