/*
 * Writes commands to the connection through a CommandQueue that the constructor creates and
 * starts: sendCommand only queues a task, and the task writes the id, then the payload, then
 * flushes. Write failures reach exceptionCaught rather than the caller, and waitForReady waits on
 * the queue.
 */
package dorlerel.ufohippa.network;

import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.general.CommandQueue;
import dorlerel.ufohippa.general.Logger;

public abstract class CommandSender {
	private final CommandQueue commandQueue;
	
	public CommandSender(final String senderName) {
		commandQueue = new CommandQueue(senderName);
		commandQueue.start();
	}
	
	public void sendCommand(final Command command) throws NetworkProtocolException {
		Logger.detail("Sending "+command+" to "+getTarget());
		commandQueue.addTask(new Runnable() {
			@Override
			public void run() {
				try {
					Logger.detail("Sending command");
					DataOutputStream dos = getDataOutputStream();
					int id = command.getId();
					try {
						// The id goes first so the receiving CommandState can pick the handler
						// before any payload is read.
						dos.writeInt(id);
						command.serialize(dos);
						dos.flush();
					} catch (IOException e) {
						throw new NetworkProtocolException(e);
					}
				} catch (NetworkProtocolException e) {
					exceptionCaught(e);
				}
			}
		});
	}

	public void stop() {
		commandQueue.stop();
	}

	public abstract String getTarget();

	protected abstract DataOutputStream getDataOutputStream();

	public abstract void exceptionCaught(final NetworkProtocolException e);

	public void waitForReady() {
		commandQueue.waitForDone();
	}
}
