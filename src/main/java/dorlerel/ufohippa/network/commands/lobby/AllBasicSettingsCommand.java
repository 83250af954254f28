/*
 * Carries the playing time, AI player count and bonus item flag as two ints and a boolean, nine
 * payload bytes. serialize writes them in the order the stream constructor reads them back, which
 * the Handler uses in deserialize; subclasses of Handler supply process.
 */
package dorlerel.ufohippa.network.commands.lobby;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/** Send game settings for a match */
public class AllBasicSettingsCommand extends Command {
	private static final int ID = CommandIDs.ALL_BASIC_SETTINGS;
	private final int playingTime;
	private final int aiPlayers;
	private final boolean bonusItems;
	
	public AllBasicSettingsCommand(int playingTime, int aiPlayers, boolean bonusItems) {
		this.playingTime = playingTime;
		this.aiPlayers = aiPlayers;
		this.bonusItems = bonusItems;
	}

	public AllBasicSettingsCommand(final DataInputStream dis) throws IOException {
		// Field order must stay identical to serialize, or values shift, e.g. playingTime would be
		// read from aiPlayers' bytes.
		playingTime = dis.readInt();
		aiPlayers = dis.readInt();
		bonusItems = dis.readBoolean();
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		dos.writeInt(playingTime);
		dos.writeInt(aiPlayers);
		dos.writeBoolean(bonusItems);
	}

	public int getPlayingTime() {
		return playingTime;
	}

	public int getAiPlayers() {
		return aiPlayers;
	}

	public boolean bonusItems() {
		return bonusItems;
	}
	
	public static abstract class Handler extends CommandHandler<AllBasicSettingsCommand> {
		@Override
		public int getId() {
			return ID;
		}
		
		@Override
		public AllBasicSettingsCommand deserialize(DataInputStream dis) throws IOException {
			return new AllBasicSettingsCommand(dis);
		}
	}
}
