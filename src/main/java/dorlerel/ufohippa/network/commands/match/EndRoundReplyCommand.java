package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Player -> Server:
 * 
 * A reply to the server after an <code>EndRound</code> is received by the
 * client. The server then sends the round results. It carries no data.
 */

public class EndRoundReplyCommand extends Command {
	
	private static final int ID = CommandIDs.ROUND_END_REPLY;

	public EndRoundReplyCommand() {

	}

	@Override
	public int getId() {
		return ID;
	}

	/**
	 * Empty payload: the server needs only this reply's ID before it sends the round results.
	 */
	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
	}
	
	/**
	 * Subclasses supply the handling. deserialize consumes no bytes.
	 */
	public abstract static class Handler extends CommandHandler<EndRoundReplyCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public EndRoundReplyCommand deserialize(DataInputStream dis)
				throws IOException {
			
			return new EndRoundReplyCommand();
			
		}
		
	}

}
