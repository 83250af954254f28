/*
 * Carries level names as an int count followed by that many UTF strings. serialize writes
 * levelCount entries from levelNames, so the array needs at least that many elements, and the
 * stream constructor rebuilds the array with exactly count entries.
 */
package dorlerel.ufohippa.network.commands.lobby;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/** Send the available levels for a match */
public class AllLevelSettingsCommand extends Command {
	private static final int ID = CommandIDs.ALL_LEVEL_SETTINGS;
	private final int levelCount;
	private final String[] levelNames;
	
	public AllLevelSettingsCommand(int levelCount, String[] levelNames) {
		this.levelCount = levelCount;
		this.levelNames = levelNames;
	}

	public AllLevelSettingsCommand(final DataInputStream dis) throws IOException {
		levelCount = dis.readInt();
		// A negative count is rejected as an IOException, which CommandHandler turns into a
		// NetworkProtocolException; zero gives an empty array.
		if (levelCount < 0)
			throw new IOException("Invalid level count: "+levelCount);
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < levelCount; i++)
			names.add(dis.readUTF());
		levelNames = names.toArray(new String[names.size()]);
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		dos.writeInt(levelCount);
		for (int i = 0; i < levelCount; i++)
			dos.writeUTF(levelNames[i]);
	}

	public int getLevelCount() {
		return levelCount;
	}

	public String[] getLevelNames() {
		return levelNames;
	}
	
	public static abstract class Handler extends CommandHandler<AllLevelSettingsCommand> {
		@Override
		public int getId() {
			return ID;
		}
		
		@Override
		public AllLevelSettingsCommand deserialize(DataInputStream dis) throws IOException {
			return new AllLevelSettingsCommand(dis);
		}
	}
}
