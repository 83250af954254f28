/*
 * Main window of the client, swapping its content between the lobby and the renderer's game panel
 * and turning key presses into input actions. A global AWT key listener maps each key through
 * InputConfig, passes player actions and continue presses to the registered InputListeners, and
 * opens the in-game menu on the menu key. registerClient hooks the frame into a client's
 * match-starting and results states, so matchStarting shows the game panel, matchReady initializes
 * the renderer and matchEnded returns to the lobby. Closing the frame ends the process through
 * quit.
 */
package dorlerel.ufohippa.client;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.lobby.gui.Lobby;
import dorlerel.ufohippa.client.renderer.Renderer;
import dorlerel.ufohippa.client.renderer.gl.OpenGLRenderer;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.client.sound.EmptySoundManager;
import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.client.sound.SoundManagerImpl;
import dorlerel.ufohippa.client.states.GameMenu;
import dorlerel.ufohippa.client.states.match.ClientMatchStartingState;
import dorlerel.ufohippa.client.states.match.ClientResultsState;
import dorlerel.ufohippa.game.GeneralInputAction;
import dorlerel.ufohippa.game.InputAction;
import dorlerel.ufohippa.game.PlayerInputAction;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.network.NetworkProtocolException;
import dorlerel.ufohippa.server.Server;
import dorlerel.ufohippa.util.ImageUtil;

@SuppressWarnings("serial")
public class ApplicationFrame extends JFrame implements ClientMatchStartingState.Listener, Client.Listener, ClientResultsState.Listener {
	
	private final Lobby lobby;
	private final JComponent gamePanel;
	private final WindowListener closeListener;
	private final Renderer renderer;
	private final List<InputListener> inputListeners = new ArrayList<InputListener>();
	private final InputConfig inputConfig;
	private final ResourceManager resourceManager;
	private final SoundManager soundManager;
	private final LevelManager levelManager = new LevelManager();
	/**
	 * Read by the key listener and clientDisconnected; cleared by unregisterClient, after which a
	 * disconnect report shows no dialog.
	 */
	private volatile Client currentClient;
	private Server currentServer;
	private GameMenu gameMenu;
	/**
	 * Content now shown; windowed mode compares against it to skip rebuilding the frame when the
	 * same container is requested again.
	 */
	private Container currentContainer;
	
	public ApplicationFrame(Object gameLock) {
		super("Ufohippa 3");
		inputConfig = new InputConfig();
		closeListener = new WindowAdapter() {
			// Exit the application if the frame is closed
			public void windowClosed(WindowEvent e) {
				quit();
			}
		};
		addWindowListener(closeListener);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		resourceManager= new ResourceManager();
		renderer = new OpenGLRenderer(gameLock, resourceManager);
		if (GlobalConfigs.isSoundsEnabled()) {
			soundManager = new SoundManagerImpl();
		} else {
			// No sound, use silent sound manager
			soundManager = new EmptySoundManager();
		}
		lobby = new Lobby(this, gameLock, soundManager, levelManager);
		// The renderer must exist before its component can be taken here.
		gamePanel = renderer.getComponent();
		try {
			setIconImage(ImageUtil.loadImageResource("Icon.png"));
		} catch (IOException e) {
			Logger.exception(e);
		}
		getContentPane().setLayout(new BorderLayout());
		// Set all keys
		registerKeys();
	}

	/**
	 * Stops sound and then calls System.exit(0), so no code after quit runs.
	 */
	public void quit() {
		soundManager.shutdown();
		System.exit(0);
	}

	/**
	 * setUndecorated is allowed only while the frame is not displayable, so the undecorated
	 * full-screen setup runs once, on the first fullscreen call, before the first setVisible.
	 */
	private boolean firstSet = true;

	/**
	 * In fullscreen or 720p mode the frame keeps its size and only its content is swapped; in
	 * windowed mode the frame is hidden, refilled, sized to dimension or packed to its preferred
	 * size, centered and shown again. Example: with /720p set, size is 1280x720 whatever the
	 * display mode is.
	 */
	private void setActiveMode(final Container container, final Dimension dimension) {
		// Is fullscreen
		boolean fullscreen = GlobalConfigs.isFullscreen() || GlobalConfigs.is720p();
		if (fullscreen) {
			final Dimension size;
			if (GlobalConfigs.is720p()) {
				size = new Dimension(1280, 720);
			} else {
				GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				size = new Dimension(graphicsDevice.getDisplayMode().getWidth(), graphicsDevice.getDisplayMode().getHeight());
			}
			getContentPane().removeAll();
			getContentPane().add(container, BorderLayout.CENTER);
			if (firstSet) {
				// Set fullscreen
				setUndecorated(true);
				setSize(size);
				setLocation(0, 0);
				setVisible(true);
				firstSet = false;
				// Add close listener
				addWindowListener(closeListener);
			} else {
				// Only change content pane
				getContentPane().invalidate();
				getContentPane().validate();
			}
			// Set current mode
			currentContainer = container;
		} else {
			// Change if mode is different
			if (container != currentContainer) {
				// Remove close listener so that window doesn't close on hiding the frame
				removeWindowListener(closeListener);
				setVisible(false);
				getContentPane().removeAll();
				getContentPane().add(container, BorderLayout.CENTER);
				if (dimension != null) {
					// Set requested size for the component
					setSize(dimension);
				} else {
					// Resize to fit all components
					pack();
				}
				// Center to screen
				setLocationRelativeTo(null);
				// Set close listener back again
				addWindowListener(closeListener);
				// Show the new content
				setVisible(true);
			}
			// Set current mode
			currentContainer = container;
		}
	}

	/**
	 * With reset true, drops the server and client references and the client's input listeners and
	 * resets the lobby before showing it; with false the lobby keeps its state, as after
	 * matchEnded.
	 */
	public void setMenuActive(boolean reset) {
		if (reset) {
			currentServer = null;
			if (currentClient != null) {
				unregisterClient(currentClient);
			}
			lobby.reset();
		}
		setActiveMode(lobby, null);
		soundManager.playMenuMusic();
	}
	
	/**
	 * Clears the renderer before its panel becomes the content, then waits on the renderer.
	 */
	public void setGameActive() {
		renderer.clear();
		setActiveMode(gamePanel, null);
		renderer.waitForActive();
	}
	
	private void registerKeys(){
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener(){

        	// Key code of the last press passed on, or 0 after a release; a repeated KEY_PRESSED
        	// for the same key is dropped, so holding a key sends one press.
        	private int lastKey = 0;
        	
			public void eventDispatched(AWTEvent event) {
				// If game menu is shown, discard everything but releases, so no action stays held
				// when the game gets the keys back
				if (gameMenu != null) {
					// The key that opened the menu must not count as held afterwards.
					lastKey = 0;
					if (event.getID() != KeyEvent.KEY_RELEASED) {
						return;
					}
				}
				// The cast holds because the listener is registered with KEY_EVENT_MASK only.
				KeyEvent keyEvent = (KeyEvent) event;
				boolean press;
				switch (keyEvent.getID()) {
				case KeyEvent.KEY_PRESSED:
					press = true;
					break;
				case KeyEvent.KEY_RELEASED:
					press = false;
					break;
				default:
					// KEY_TYPED events are ignored.
					return;
				}
				int keyCode = keyEvent.getKeyCode();
				InputAction action = inputConfig.getAction(keyCode);
				if (action == null) {
					return;
				}
				Logger.detail("KeyEvent " + keyEvent.paramString());
				// Example: holding the left arrow sends KEY_PRESSED repeatedly; the first sets
				// lastKey to VK_LEFT and the rest are skipped until KEY_RELEASED passes and resets
				// lastKey to 0. Releases always pass, so listeners see every release.
				if (!press || keyCode != lastKey) {
					// If pressing, don't trigger same action again without release
	                if (action instanceof PlayerInputAction) {
	                	PlayerInputAction playerInputAction = (PlayerInputAction) action;
	                	for (InputListener inputListener : inputListeners) {
	                		inputListener.setInputActionState(playerInputAction, press);
	    				}
	                } else if (action instanceof GeneralInputAction) {
	                	if (press) {
	                		if (action == GeneralInputAction.CONTINUE || action == GeneralInputAction.CONTINUE_ALT) {
		        				for (InputListener inputListener : inputListeners) {
		        					inputListener.continuePressed();
		        				}
	                		} else if (action == GeneralInputAction.MENU && currentClient != null && currentClient.getManager().getMatchState().isActiveState()) {
	                			gameMenuTriggered();
	                		}
	                	}
	    			}
					// Set for every mapped key, general actions included, so a held Enter or
					// Escape also fires only once.
					lastKey = press ? keyCode : 0;
				}
			}
        }, AWTEvent.KEY_EVENT_MASK);
	}

	/**
	 * Opens at most one game menu at a time; gameMenu stays set until the menu window is closed,
	 * and while it is set the key listener passes only releases.
	 */
	private void gameMenuTriggered() {
		// If the menu is not already open
		if (gameMenu == null) {
			GameMenu.Action returnAction = new GameMenu.Action("Return to game") {
				@Override
				protected void doAction() {}
			};
			GameMenu.Action exitAction = new GameMenu.Action("Exit to menu") {
				@Override
				protected void doAction() {
					// Copied to locals because setMenuActive(true) clears currentServer and
					// currentClient before they are closed.
					Server server = currentServer;
					Client client = currentClient;
					// A hosted game closes the server; a joined game only disconnects the client.
					if (server != null) {
						if (!server.isLocalGame()) {
							int value = JOptionPane.showConfirmDialog(ApplicationFrame.this, "You have other clients connected to the game.\nExiting to menu will disconnect all clients.", "Confirm close server", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
							// Only if OK selected
							if (value != JOptionPane.OK_OPTION) {
								return;
							}
						}
						// Switching to the lobby first clears currentClient, so a disconnect
						// report that follows finds no active client in clientDisconnected and
						// shows no dialog.
						setMenuActive(true);
						server.close();
					} else if (client != null) {
						setMenuActive(true);
						client.disconnect();
					}
				}
			};
			gameMenu = new GameMenu(ApplicationFrame.this, returnAction, exitAction);
			gameMenu.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					gameMenu = null;
				}
			});
			// Menu is shown at center
			gameMenu.setLocationRelativeTo(ApplicationFrame.this);
			// Show the menu
			gameMenu.setVisible(true);
		}
		
	}

	@Override
	public void matchStarting() {
		// Open 3D window
		setGameActive();
	}

	@Override
	public void matchReady(Match match) {
		renderer.initialize(match);
	}

	/**
	 * Polls every 100 ms until the resource loader finishes; an interrupt is logged and polling
	 * goes on.
	 */
	@Override
	public void waitForReady() {
		while (!resourceManager.getResourceLoader().isFinished()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.exception(e);
			}
		}
	}

	/**
	 * Restarts the registered local server, if any, then returns to the lobby without reset,
	 * keeping the client and lobby settings for the next match.
	 */
	@Override
	public void matchEnded() {
		// Restart local server
		if (currentServer != null) {
			currentServer.start();
		}
		setMenuActive(false);
	}
	
	public void addInputListener(InputListener inputListener) {
		inputListeners.add(inputListener);
	}

	public void registerServer(Server server) {
		currentServer = server;
	}

	/**
	 * Subscribes the frame to the results and match-starting states and routes key input to the
	 * round and results states; each call adds listeners, and only unregisterClient clears them.
	 */
	public void registerClient(Client client) {
		currentClient = client;
		client.getManager().getMatchState().getResultsState().addListener(this);
		client.getManager().getMatchState().getMatchStartingState().addListener(this);
		addInputListener(client.getManager().getMatchState().getRoundState());
		addInputListener(client.getManager().getMatchState().getResultsState());
	}

	/**
	 * Clears every input listener, including any added through addInputListener.
	 */
	public void unregisterClient(Client client) {
		currentClient = null;
		inputListeners.clear();
	}

	/**
	 * Shows the dialog only while a client is registered; when e.isBug is true it adds a
	 * protocol-error line and logs the exception.
	 */
	@Override
	public void clientDisconnected(final NetworkProtocolException e) {
		// Reported on the network thread; the frame and its listeners change on the Swing thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					clientDisconnected(e);
				}
			});
			return;
		}
		// If the client is currently active
		if (currentClient != null) {
			// Switch to the lobby
			setMenuActive(true);
			String message = "Connection to the server was lost.";
			if (e.isBug()) {
				message = message + "\nThere was an unexpected error in communication protocol.";
				Logger.exception(e);
			}
			// Notify the user
			JOptionPane.showMessageDialog(this, message, "Disconnected", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
