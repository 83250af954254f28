/*
 * Sends the player list as parallel name and color arrays. serialize writes a count and then, for
 * each index, a UTF name followed by a color through UtilIO, and the stream constructor reads the
 * pairs back in that order. Handler maps SEND_PLAYERS to that constructor.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;
import dorlerel.ufohippa.network.commands.UtilIO;

public class SendPlayersCommand extends Command {
	private static final int ID = CommandIDs.SEND_PLAYERS;
	
	/**
	 * This count drives the loop in serialize and is not checked against the array lengths. Each
	 * array needs at least playerCount entries or serialize throws ArrayIndexOutOfBoundsException,
	 * and any extra entries are never sent.
	 */
	private final int playerCount;
	private final String[] playerNames;
	private final ColorRGB[] playerColors;
	
	public SendPlayersCommand(int playerCount, String[] playerNames, ColorRGB[] playerColors) {
		this.playerCount = playerCount;
		this.playerNames = playerNames;
		this.playerColors = playerColors;
	}
	
	public SendPlayersCommand(DataInputStream dis) throws IOException {
		playerCount = dis.readInt();
		if (playerCount < 0)
			throw new IOException("Invalid player count: " + playerCount);
		
		List<String> names = new ArrayList<String>();
		List<ColorRGB> colors = new ArrayList<ColorRGB>();
		
		// Name and color alternate for each player. For example, a count of 2 reads name0, color0,
		// name1, color1.
		for (int i = 0; i < playerCount; i++) {
			names.add(dis.readUTF());
			colors.add(UtilIO.readColorRGB(dis));
		}
		
		playerNames = names.toArray(new String[names.size()]);
		playerColors = colors.toArray(new ColorRGB[colors.size()]);
	}
	
	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		dos.writeInt(playerCount);
		
		for (int i = 0; i < playerCount; i++) {
			dos.writeUTF(playerNames[i]);
			UtilIO.writeColorRGB(dos, playerColors[i]);
		}
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public String[] getPlayerNames() {
		return playerNames;
	}

	public ColorRGB[] getPlayerColors() {
		return playerColors;
	}
	
	public static abstract class Handler extends CommandHandler<SendPlayersCommand> {
		@Override
		public int getId() {
			return ID;
		}

		@Override
		public SendPlayersCommand deserialize(DataInputStream dis) throws IOException {
			return new SendPlayersCommand(dis);
		}
	}
}
