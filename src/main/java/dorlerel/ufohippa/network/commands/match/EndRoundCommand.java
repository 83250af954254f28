package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Server -> Player:
 * 
 * Sent when the round's time has run out, with each player's tag time.
 * The client stops its round and answers with <code>EndRoundReply</code>;
 * the round results follow.
 */

public class EndRoundCommand extends Command {

	private static final int ID = CommandIDs.ROUND_END;

	/**
	 * A map that maps each player's name to his tag time.
	 */
	private final Map<String, Double> playerTagTimes;

	public EndRoundCommand(Map<String, Double> playerTagTimes) {
		this.playerTagTimes = playerTagTimes;
	}

	@Override
	public int getId() {
		return ID;
	}

	public Map<String, Double> getPlayerTagTimes() {
		return playerTagTimes;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		// Entries go out in the map's iteration order. The receiver rebuilds a HashMap, so that
		// order carries no meaning. Each entry is a UTF name plus an 8-byte double.
		dos.writeInt(playerTagTimes.size());
		for (Map.Entry<String, Double> entry : playerTagTimes.entrySet()) {
			dos.writeUTF(entry.getKey());
			// Unboxes the value, so a null tag time throws NullPointerException.
			dos.writeDouble(entry.getValue());
		}		
	}

	public static abstract class Handler extends CommandHandler<EndRoundCommand> {	
		
		@Override
		public int getId() {
			return ID;
		}

		@Override
		public EndRoundCommand deserialize(DataInputStream dis)
				throws IOException {
			
			Map<String, Double> playerTagTimes = new HashMap<String, Double>();
			int count = dis.readInt();
			// A negative count reads no entries and yields an empty map. A repeated name keeps the
			// last value read.
			for (int i = 0; i < count; i++) {
				playerTagTimes.put(dis.readUTF(), dis.readDouble());
			}
			return new EndRoundCommand(playerTagTimes);
		}
	}
}
