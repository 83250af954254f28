/*
 * Carries a list of level names over the network. serialize writes an int count and then each name
 * with writeUTF, and the stream constructor reads that same layout back. The nested Handler ties
 * the SEND_LEVELS id to that constructor, so incoming bytes can be rebuilt into this command.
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

public class SendLevelsCommand extends Command {
	private static final int ID = CommandIDs.SEND_LEVELS;
	
	private final String[] levelNames;
	
	public SendLevelsCommand(String[] levelNames) {
		this.levelNames = levelNames;
	}
	
	public SendLevelsCommand(DataInputStream dis) throws IOException {
		int levelCount = dis.readInt();
		// A negative count is rejected before any name is read, and a count of zero yields an
		// empty array.
		if (levelCount < 0)
			throw new IOException("Invalid level count: " + levelCount);
		
		List<String> names = new ArrayList<String>();
		
		for (int i = 0; i < levelCount; i++) {
			String name = dis.readUTF();
			names.add(name);
		}
		
		levelNames = names.toArray(new String[names.size()]);
	}
	
	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		dos.writeInt(levelNames.length);
		
		// The order must match the stream constructor. A name longer than 65535 encoded bytes
		// makes writeUTF throw.
		for (String level : levelNames)
			dos.writeUTF(level);
	}

	public String[] getLevelNames() {
		return levelNames;
	}
	
	public static abstract class Handler extends CommandHandler<SendLevelsCommand> {
		@Override
		public int getId() {
			return ID;
		}

		@Override
		public SendLevelsCommand deserialize(DataInputStream dis) throws IOException {
			return new SendLevelsCommand(dis);
		}
	}
}
