/*
 * Server-to-player signal with no payload: serialize writes nothing, so the id alone marks it, and
 * the Handler builds a new instance without reading from the stream.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Server -> Player:
 * 
 * A reply to the player that continues next round.
 * It carries no data.
 */

public class ContinueReplyCommand extends Command {
	
	private static final int ID = CommandIDs.CONTINUE_REPLY;

	public ContinueReplyCommand() {
		
	}

	@Override
	public int getId() {
		return ID;
	}

	/**
	 * Writes no bytes; any field added later must be read back in the same order in deserialize.
	 */
	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
	}
	
	public static abstract class Handler extends CommandHandler<ContinueReplyCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public ContinueReplyCommand deserialize(DataInputStream dis)
				throws IOException {
			
			return new ContinueReplyCommand();
			
		}
		
	}


}
