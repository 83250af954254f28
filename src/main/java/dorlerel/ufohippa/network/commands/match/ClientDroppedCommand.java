/*
 * Sends the names of players whose client dropped, as an int count followed by one modified-UTF
 * string per name. The nested Handler reads the same layout back, so serialize and deserialize
 * must keep the same field order.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Server -> Game:
 * 
 * Used to inform the players in the game that a client has dropped from the game.
 */

public class ClientDroppedCommand extends Command {
	
	private static final int ID = CommandIDs.CLIENT_DROPPED;
	
	/** The names of the players whose client dropped from the current server session. */
	private final String[] playerNames;
	
	public ClientDroppedCommand(final String[] playerNames) {
		this.playerNames = playerNames;
	}
	
	@Override
	public int getId() {
		return ID;
	}
	
	public String[] getPlayerNames() {
		return playerNames;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
		// The count prefix tells the reader how many strings follow; an empty array writes only
		// the value 0.
		dos.writeInt(playerNames.length);
		for (String playerName : playerNames) {
			dos.writeUTF(playerName);
		}
		
	}
	
	public static abstract class Handler extends CommandHandler<ClientDroppedCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public ClientDroppedCommand deserialize(final DataInputStream dis)
				throws IOException {
			
			final int nPlayers = dis.readInt();
			// A negative count cannot match any array that serialize wrote, so it is rejected
			// before any string is read.
			if (nPlayers < 0) {
				throw new IOException("Invalid player count: " + nPlayers);
			}
			final List<String> playerNames = new ArrayList<>();
			for (int i = 0; i < nPlayers; i++) {
				playerNames.add(dis.readUTF());
			}
			
			// Names are kept in wire order, and repeated names stay repeated.
			return new ClientDroppedCommand(playerNames.toArray(new String[playerNames.size()]));
		}
		
	}

}
