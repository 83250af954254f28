/*
 * Same payload as PlayerSettingsCommand, an int count followed by a UTF name and three-float color
 * per player, but under the PLAYER_SETTINGS_REPLY id, so the receiver's CommandState routes it to
 * a different handler. The stream constructor sizes both arrays from the count; serialize reads
 * the given arrays up to playerCount.
 */
package dorlerel.ufohippa.network.commands.lobby;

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

/** Echo a PlayerSettings command from the Server to Client. */
public class PlayerSettingsCommandReply extends Command {
	private static final int ID = CommandIDs.PLAYER_SETTINGS_REPLY;
	private final int playerCount;
	private final String[] playerNames;
	/** Each player's ColorRGB. Each player should correspond to one index. */
	private final ColorRGB[] playerColors;
	
	/**
	 * @param playerNames one String for every player
	 * @param playerColors one color for every player, length equals playerNames.length
	 */
	public PlayerSettingsCommandReply(int playerCount, String[] playerNames, ColorRGB[] playerColors) {
		this.playerCount = playerCount;
		this.playerNames = playerNames;
		this.playerColors = playerColors;
	}

	public PlayerSettingsCommandReply(final DataInputStream dis) throws IOException {
		this.playerCount = dis.readInt();
		// A negative count ends the read with an IOException; a count of zero is valid and gives
		// empty arrays.
		if (playerCount < 0)
			throw new IOException("Invalid player count: "+playerCount);
		final List<String> names = new ArrayList<String>();
		final List<ColorRGB> colors = new ArrayList<ColorRGB>();
		// Reads must follow serialize's interleaving; reading all names first would take color
		// bytes as a string length.
		for (int i = 0; i < playerCount; i++) {
			names.add(dis.readUTF());
			colors.add(UtilIO.readColorRGB(dis));
		}
		this.playerNames = names.toArray(new String[names.size()]);
		this.playerColors = colors.toArray(new ColorRGB[colors.size()]);
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		dos.writeInt(playerCount);
		// Throws ArrayIndexOutOfBoundsException if either array is shorter than playerCount.
		for (int i = 0; i < playerCount; i++) {
			dos.writeUTF(playerNames[i]);
			UtilIO.writeColorRGB(dos, playerColors[i]);
		}
	}
	

	public int getPlayerCount() {
		return playerCount;
	}

	/**
	 * Both getters return the held arrays without copying.
	 */
	public String[] getPlayerNames() {
		return playerNames;
	}

	public ColorRGB[] getPlayerColors() {
		return playerColors;
	}

	public static abstract class Handler extends CommandHandler<PlayerSettingsCommandReply> {
		
		@Override
		public int getId() {
			return ID;
		}
		
		@Override
		public PlayerSettingsCommandReply deserialize(DataInputStream dis) throws IOException {
			return new PlayerSettingsCommandReply(dis);
		}
	}
}
