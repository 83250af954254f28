/*
 * Id-only command: serialize writes nothing, so on the wire it is just the four-byte id written by
 * CommandSender, and the handler builds a new instance without reading the stream; subclasses of
 * Handler supply process.
 */
package dorlerel.ufohippa.network.commands.initial;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/** Command that carries no data. */
public class HelloCommand extends Command {
	private static final int ID = CommandIDs.HELLO;
	
	@Override
	public int getId() {
		return ID;
	}

	// No data to write
	@Override
	public void serialize(DataOutputStream dos) {
	}

	public static abstract class Handler extends CommandHandler<HelloCommand> {

		@Override
		public int getId() {
			return ID;
		}

		/** Deserialize this Command. */
		@Override
		public HelloCommand deserialize(DataInputStream dis) {
			return new HelloCommand();
		}
	}
}
