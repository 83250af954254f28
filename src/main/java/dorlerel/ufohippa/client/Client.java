/*
 * Connects the client to one server over a TCP socket and feeds each received command to a
 * ClientStateManager built from the managers given at construction. The inner SocketHandler serves
 * both as the CommandSender for outgoing commands and as the reader thread for incoming ones.
 * connect must run before waitForReady or disconnect, which use the socket and sender it stores. A
 * read failure stops the handler, closes the socket and is reported to the Listener.
 */
package dorlerel.ufohippa.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.lobby.model.AllMatchSettings;
import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.client.states.ClientStateManager;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.network.CommandSender;
import dorlerel.ufohippa.network.NetworkProtocolException;

public class Client {

	public interface Listener {
		/** Client was disconnected abruptly */
		void clientDisconnected(NetworkProtocolException e);
	}
	
	private class SocketHandler extends CommandSender implements Runnable {

		private final Socket socket;
		private boolean alive = true;
		private final DataInputStream dis;
		private final DataOutputStream dos;

		/**
		 * The connected handshake runs on the caller's thread before the read thread starts.
		 */
		public SocketHandler(Socket socket) throws NetworkProtocolException {
			super("Client handler sender");
			this.socket = socket;
			try {
				dis = new DataInputStream(socket.getInputStream());
				dos = new DataOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				throw new NetworkProtocolException(e);
			}
			// If the connected handshake fails, alive is false, so the read loop never runs and
			// the thread only closes the socket; the failure goes on to connect.
			NetworkProtocolException failure = null;
			try {
				stateManager.connected(this);
			} catch (NetworkProtocolException e) {
				failure = e;
				alive = false;
			}
			Thread thread = new Thread(this, name + " handler");
			thread.start();
			if (failure != null) {
				stop();
				throw failure;
			}
		}

		@Override
		public void run() {
			// Ends after the first read failure, because exceptionCaught clears alive.
			while (alive) {
				try {
					stateManager.readCommand(dis);
				} catch (NetworkProtocolException e) {
					exceptionCaught(e);
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				Logger.exception(e);
			}
		}

		@Override
		public String getTarget() {
			return "server";
		}
		
		@Override
		public DataOutputStream getDataOutputStream() {
			return dos;
		}

		@Override
		public void exceptionCaught(NetworkProtocolException e) {
			// Clearing alive ends the read loop once the current readCommand returns.
			alive = false;
			// This handler's own sender: the read thread may fail before connect has stored it.
			stop();
			try {
				if (socket.isConnected()) {
					socket.close();
				}
			} catch (IOException e1) {
				Logger.exception(e1);
			}
			listener.clientDisconnected(e);
		}
	}
	
	private final String name;
	private final Listener listener;
	private final ClientStateManager stateManager;
	private final AllMatchSettings allMatchSettings;
	/**
	 * Set by connect; disconnect and waitForReady need connect to have run first.
	 */
	private Socket socket;
	private CommandSender commandSender;
	
	/** Client can be connected to only one server at a time */
	public Client(SoundManager soundManager, LevelManager levelManager, String name, final Object gameLock, Listener listener) {
		this.name = name;
		this.listener = listener;
		allMatchSettings = new AllMatchSettings();
		stateManager = new ClientStateManager(soundManager, levelManager, allMatchSettings, gameLock);
	}
	
	/** Connect to given server */
	public void connect(InetAddress address, int port) throws IOException {
		try {
			// A failed socket connection throws its own IOException to the caller; only handshake
			// failures are logged and turned into the generic IOException below.
			socket = new Socket(address, port);
			commandSender = new SocketHandler(socket);
		} catch (NetworkProtocolException e) {
			Logger.exception(e);
			throw new IOException("Connection failed");
		}
	}
	
	public ClientStateManager getManager() {
		return stateManager;
	}
	
	public AllMatchSettings getAllMatchSettings() {
		return allMatchSettings;
	}

	public void waitForReady() {
		commandSender.waitForReady();
	}
	
	public void disconnect() {
		if (socket.isConnected()) {
			try {
				Logger.info("Closing connection");
				socket.close();
			} catch (IOException e) {
				Logger.exception(e);
			}
		}
	}
}
