package dorlerel.ufohippa.network;

import java.io.DataInputStream;

/** Represents the current state in the connection between client and server.
 * Each command is connected to some State. */
public abstract class State {
	protected final String name;
	/**
	 * Set by connected. sendCommand fails with a NullPointerException before then.
	 */
	private CommandSender commandSender;
	private boolean active;

	protected State(final String stateName) {
		name = stateName;
	}
	
	/** Called when the connection has been established. */
	public void connected(CommandSender commandSender) throws NetworkProtocolException {
		this.commandSender = commandSender;
	}

	/**
	 * Send failures go to the sender's exceptionCaught and are not thrown here.
	 */
	public void sendCommand(Command command) {
		try {
			commandSender.sendCommand(command);
		} catch (NetworkProtocolException e) {
			commandSender.exceptionCaught(e);
		}
	}

	/** Reads and processes the next incoming Command.
	 * 
	 * @return the next State to set, or null to keep the current one
	 */
	public abstract State readCommand(final DataInputStream dis) throws NetworkProtocolException;
	
	/**
	 * Toggled by StateManager.setState so that only the current state reports active.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public String toString() {
		return name;
	}

	public boolean isActiveState() {
		return active;
	}
}
