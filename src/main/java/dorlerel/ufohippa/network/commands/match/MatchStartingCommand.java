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
 * Used to inform the players in the game that a match has started.
 * The client sends the reply command if it is ready to start the match.
 */

public class MatchStartingCommand extends Command {

	private static final int ID = CommandIDs.MATCH_STARTING;

	/** The names of the players that belong to this client in this match. */
	private final String[] clientPlayers;

	public MatchStartingCommand(final String[] clientPlayers) {
		this.clientPlayers = clientPlayers;
	}

	public String[] getClientPlayers() {
		return clientPlayers;
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		// Names are sent count-first, each as modified UTF-8 with a two-byte length. A single name
		// may therefore encode to at most 65535 bytes.
		dos.writeInt(clientPlayers.length);
		for (String clientPlayer : clientPlayers) {
			dos.writeUTF(clientPlayer);
		}
	}

	public static abstract class Handler extends
			CommandHandler<MatchStartingCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public MatchStartingCommand deserialize(DataInputStream dis)
				throws IOException {

			final int count = dis.readInt();
			// A negative count fails with IOException. Zero gives an empty array of client
			// players.
			if (count < 0) {
				throw new IOException("Invalid player count: " + count);
			}
			final List<String> clientPlayers = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				clientPlayers.add(dis.readUTF());
			}
			return new MatchStartingCommand(clientPlayers.toArray(new String[clientPlayers.size()]));

		}

	}

}
