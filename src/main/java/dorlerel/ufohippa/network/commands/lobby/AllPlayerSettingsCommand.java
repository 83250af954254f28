/*
 * Carries every player's name and color as an int count followed, per player, by a UTF name and a
 * three-float color. The stream constructor reads in the same interleaved order that serialize
 * writes, so both arrays end up with count entries; serialize instead indexes the given arrays,
 * which need at least playerCount entries each.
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

/** Send all the player settings to the client */
public class AllPlayerSettingsCommand extends Command {
	private static final int ID = CommandIDs.ALL_PLAYER_SETTINGS;
	private final int playerCount;
	private final String[] playerNames;
	/** Each player's ColorRGB. Each player should correspond to one index. */
	private final ColorRGB[] playerColors;
	
	/**
	 * @param playerNames one String for every player
	 * @param playerColors one color for every player, length equals playerNames.length
	 */
	public AllPlayerSettingsCommand(int playerCount, String[] playerNames, ColorRGB[] playerColors) {
		this.playerCount = playerCount;
		this.playerNames = playerNames;
		this.playerColors = playerColors;
	}

	public AllPlayerSettingsCommand(final DataInputStream dis) throws IOException {
		this.playerCount = dis.readInt();
		// A negative count fails as an IOException, later wrapped by CommandHandler; zero yields
		// two empty arrays.
		if (playerCount < 0)
			throw new IOException("Invalid player count: "+playerCount);
		final List<String> names = new ArrayList<String>();
		final List<ColorRGB> colors = new ArrayList<ColorRGB>();
		// Name and color alternate per player rather than all names first; e.g. two players named
		// "Ann" and "Bo" take 4 + (5 + 12) + (4 + 12) = 37 bytes.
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

	public static abstract class Handler extends CommandHandler<AllPlayerSettingsCommand> {
		@Override
		public int getId() {
			return ID;
		}
		
		@Override
		public AllPlayerSettingsCommand deserialize(DataInputStream dis) throws IOException {
			return new AllPlayerSettingsCommand(dis);
		}
	}
}
