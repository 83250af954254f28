/*
 * Server signal that the match is over. It has no payload, so serialize writes nothing and the
 * Handler returns a new instance without reading the stream.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Server -> Game:
 * 
 * Informs the game that the match has ended. It carries no data.
 */

public class MatchEndedCommand extends Command {

	private static final int ID = CommandIDs.MATCH_ENDED;

	public MatchEndedCommand() {

	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {

	}

	/**
	 * Abstract, so a concrete subclass must be written to act on the decoded command; this class
	 * only fixes the id and the decoding.
	 */
	public abstract static class Handler extends
			CommandHandler<MatchEndedCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public MatchEndedCommand deserialize(DataInputStream dis)
				throws IOException {

			return new MatchEndedCommand();

		}

	}

}
