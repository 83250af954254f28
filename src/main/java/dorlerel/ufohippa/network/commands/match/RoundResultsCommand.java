/*
 * Sends one round's results as a player count followed by, for each player, the name, tag time
 * (double), old points (int) and added points (int). serialize draws these from the three maps of
 * RoundResults, and the Handler rebuilds the three maps into a new RoundResults, so both sides
 * must use the same field order.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import dorlerel.ufohippa.game.RoundResults;
import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Server -> Game:
 * 
 * Sent whenever a round is over. Contains each player's tag time,
 * old points and added points.
 */

public class RoundResultsCommand extends Command {
	
	private static final int ID = CommandIDs.ROUND_RESULTS;

	/** The results of the round. */
	private final RoundResults roundResults;
	
	public RoundResultsCommand(RoundResults roundResults) {
		this.roundResults = roundResults;
	}
	
	public RoundResults getRoundResults() {
		return roundResults;
	}
	
	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
		Map<String, Double> playerTagTimes = roundResults.getPlayerTagTimes();
		Map<String, Integer> playerPoints = roundResults.getOldPlayerPoints();
		Map<String, Integer> newPlayerPoints = roundResults.getAddedPlayerPoints();
		
		// The count and the names come from the old-points map, so the tag-time map and the
		// added-points map are looked up by those names and must each hold an entry for every one
		// of them.
		dos.writeInt(playerPoints.size());
		for (String playerName : playerPoints.keySet()) {
			dos.writeUTF(playerName);
			// For one player named "ab" the record is 2 + 2 bytes of name, then 8 + 4 + 4, which
			// makes 20 bytes.
			dos.writeDouble(playerTagTimes.get(playerName));
			dos.writeInt(playerPoints.get(playerName));
			dos.writeInt(newPlayerPoints.get(playerName));
		}
		
	}
	
	public static abstract class Handler extends CommandHandler<RoundResultsCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public RoundResultsCommand deserialize(final DataInputStream dis)
				throws IOException {
			
			final Map<String, Double> playerTagTimes = new HashMap<>();
			final Map<String, Integer> playerPoints = new HashMap<>();
			final Map<String, Integer> newPlayerPoints = new HashMap<>();
			
			final int count = dis.readInt();
			// A name that repeats on the wire overwrites its earlier entry in all three maps, so
			// the maps can hold fewer entries than count.
			for (int i = 0; i < count; i++) {
				final String playerName = dis.readUTF();
				playerTagTimes.put(playerName, dis.readDouble());
				playerPoints.put(playerName, dis.readInt());
				newPlayerPoints.put(playerName, dis.readInt());
			}
			
			return new RoundResultsCommand(new RoundResults(playerTagTimes, playerPoints, newPlayerPoints));
			
		}
		
	}

}
