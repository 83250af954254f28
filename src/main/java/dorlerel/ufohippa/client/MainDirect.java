/*
 * Starts a local server and a client in one process and begins a match without the lobby: two
 * named players, five randomly chosen levels, three AI players and a playing time of 1. The frame
 * is registered on the client before connecting, so it hears the match start and switches to the
 * game panel itself. A failed connection is only logged.
 */
package dorlerel.ufohippa.client;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.sound.EmptySoundManager;
import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.client.sound.SoundManagerImpl;
import dorlerel.ufohippa.client.states.ClientLobbyState;
import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.network.NetworkProtocolException;
import dorlerel.ufohippa.server.Server;

public class MainDirect {
	
	private static final Object GAME_LOCK = "GAME_LOCK";
	
	/** Parse parameters, start a local server and client and start the game */
	public static void main(String[] args) {
		Main.parseCommandLine(args);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			Logger.exception(e);
		} catch (InstantiationException e) {
			Logger.exception(e);
		} catch (IllegalAccessException e) {
			Logger.exception(e);
		} catch (UnsupportedLookAndFeelException e) {
			Logger.exception(e);
		}
		Server server = new Server();
		// Start local server thread
		server.start();
		// Create a new client
		final SoundManager soundManager = GlobalConfigs.isSoundsEnabled() ? new SoundManagerImpl() : new EmptySoundManager();
		final LevelManager levelManager = new LevelManager();
		// This listener only logs, so a disconnect here shows no dialog.
		Client client = new Client(soundManager, levelManager, "GUI client", GAME_LOCK, new Client.Listener() {
			@Override
			public void clientDisconnected(NetworkProtocolException e) {
				Logger.info("Client was disconnected");
			}
		});
		// Listen to client
		ApplicationFrame mainFrame = new ApplicationFrame(GAME_LOCK);
		// Registered before connect so that the frame's state listeners are in place before any
		// command arrives.
		mainFrame.registerClient(client);
		try {
			client.connect(InetAddress.getLocalHost(), Server.DEFAULT_PORT);
		} catch (IOException e) {
			Logger.exception(e);
		}
		ClientLobbyState lobbyState = client.getManager().getLobbyState();
		lobbyState.setClientSettings(2, new String[]{"Player 1", "Player 2"}, new ColorRGB[]{ColorRGB.RED, ColorRGB.BLUE});
		// Shuffling a copy and taking the first five picks five different entries; fewer than five
		// levels makes get throw IndexOutOfBoundsException.
		List<LevelDescriptor> levels = new ArrayList<LevelDescriptor>(levelManager.getAllLevels());
		Collections.shuffle(levels);
		for (int i=0; i<5; i++) {
			server.getAllServerSettings().addLevel(levels.get(i));				
		}
		// Each new... call returns a settings value that is then set back on the server.
		server.getAllServerSettings().setBasicSettings(server.getAllServerSettings().getBasicSettings().newPlayingTime(1));
		server.getAllServerSettings().setBasicSettings(server.getAllServerSettings().getBasicSettings().newNumberOfAIPlayers(3));
		// Wait for local client to be ready
		client.waitForReady();
		// Let server start the game in a while
		try {
			// Gives a short pause after the client is ready before the server starts the game.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Logger.exception(e);
		}
		// Start the game
		server.startGame();
	}
}
