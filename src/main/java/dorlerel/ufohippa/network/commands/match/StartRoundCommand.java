/*
 * Announces a round. serialize writes the round number, the level name, a count of starting
 * positions with each Vector2 through UtilIO, and then a start tag. There is no stream constructor
 * here. Handler.deserialize reads the fields in the same order and passes them to the constructor.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;
import dorlerel.ufohippa.network.commands.UtilIO;

public class StartRoundCommand extends Command {
	private static final int ID = CommandIDs.START_ROUND;
	
	private final int roundNumber;
	private final String levelName;
	private final Vector2[] startingPositions;
	private final String startTag;
	
	public StartRoundCommand(int roundNumber, String levelName, Vector2[] startingPositions, String startTag) {
		this.roundNumber = roundNumber;
		this.levelName = levelName;
		this.startingPositions = startingPositions;
		this.startTag = startTag;
	}
	
	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		dos.writeInt(roundNumber);
		dos.writeUTF(levelName);
		// The array length goes on the wire so the reader knows how many positions follow.
		// Positions come before the tag, so changing this order needs the same change in
		// deserialize.
		dos.writeInt(startingPositions.length);
		for (Vector2 position : startingPositions)
			UtilIO.writeVector2(dos, position);
		dos.writeUTF(startTag);
	}

	public int getRoundNumber() {
		return roundNumber;
	}

	public String getLevelName() {
		return levelName;
	}

	public Vector2[] getStartingPositions() {
		return startingPositions;
	}

	public String getStartTag() {
		return startTag;
	}

	public static abstract class Handler extends CommandHandler<StartRoundCommand> {
		@Override
		public int getId() {
			return ID;
		}

		@Override
		public StartRoundCommand deserialize(DataInputStream dis) throws IOException {
			int roundNumber = dis.readInt();
			String levelName = dis.readUTF();
			// This is the starting-position count that serialize wrote. A negative value is
			// rejected, and zero gives an empty array before the tag is read.
			int playerCount = dis.readInt();
			if (playerCount < 0)
				throw new IOException("Invalid player count: " + playerCount);
			List<Vector2> positions = new ArrayList<Vector2>();
			for (int i = 0; i < playerCount; i++)
				positions.add(UtilIO.readVector2(dis));
			Vector2[] startingPositions = positions.toArray(new Vector2[positions.size()]);
			String startTag = dis.readUTF();
			
			return new StartRoundCommand(roundNumber, levelName, startingPositions, startTag);
		}
	}
}
