/*
 * Reads one command's payload from the stream, logs it and passes it to the subclass's process;
 * the returned State goes back to the caller, and any IOException while reading becomes a
 * NetworkProtocolException.
 */
package dorlerel.ufohippa.network;

import java.io.DataInputStream;
import java.io.IOException;

import dorlerel.ufohippa.general.Logger;

public abstract class CommandHandler<T extends Command> {
	
	public abstract int getId();

	public abstract T deserialize(final DataInputStream dis) throws IOException;

	public abstract State process(T command);
	
	public final State process(final DataInputStream dis) throws NetworkProtocolException {
		try {
			T command = deserialize(dis);
			Logger.detail("Received "+command);
			return process(command);
		} catch (IOException e) {
			throw new NetworkProtocolException(e);
		}
	}
}
