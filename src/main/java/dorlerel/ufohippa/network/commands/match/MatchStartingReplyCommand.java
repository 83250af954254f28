package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Game -> Server:
 * 
 * A reply to the server after a <code>MatchStarting</code> is received
 * by the client. It carries no data.
 */

public class MatchStartingReplyCommand extends Command {

	private static final int ID = CommandIDs.MATCH_STARTING_REPLY;

	public MatchStartingReplyCommand() {

	}

	@Override
	public int getId() {
		return ID;
	}

	/**
	 * Carries nothing. The ID alone signals that the client is ready to start the match.
	 */
	@Override
	public void serialize(DataOutputStream dos) throws IOException {

	}

	/**
	 * Subclasses supply the server-side reaction. deserialize consumes no bytes.
	 */
	public abstract static class Handler extends
			CommandHandler<MatchStartingReplyCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public MatchStartingReplyCommand deserialize(DataInputStream dis)
				throws IOException {

			return new MatchStartingReplyCommand();

		}

	}
}
