/*
 * Hosts a game on this machine: the panel owns a Server, and activate starts it, creates a local
 * Client, registers both with the application frame and connects that client to the local host on
 * the server's default port. The constructor only builds the screen (local player editor, round
 * settings, connected players, chat and level selection) and wires the Start and Back buttons, so
 * no client exists until activate has run. Edits in the local player editor are pushed to the
 * server through the client's lobby state, and settings the server reports are written back into
 * the same PlayerSettingsModel. Registered ClientChangeListeners receive the client's match
 * settings, or null while there is no client. Leaving through Back unregisters the client and the
 * server from the frame before the server is closed.
 */
package dorlerel.ufohippa.client.lobby.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import dorlerel.ufohippa.client.ApplicationFrame;
import dorlerel.ufohippa.client.Client;
import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.lobby.model.AllMatchSettings;
import dorlerel.ufohippa.client.lobby.model.PlayerSettingsModel;
import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.client.states.ClientLobbyState;
import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.server.Server;
import dorlerel.ufohippa.server.model.AllServerSettings;
import dorlerel.ufohippa.server.model.PlayerInfo;

/** Panel where user can start a server and wait for clients to connect.
 */
public class HostGamePanel extends JPanel implements LobbyMode, ClientSettingsManager {
  /**
   * Created with the panel, so its settings model already exists when the constructor hands it to
   * the round settings and level selection panels.
   */
  private final Server server = new Server();
  /**
   * Null until activate creates it; sendMessage and updateClientSettings dereference it directly,
   * so they rely on activate having run first.
   */
  private Client client;
  private final PlayerSettingsModel playerSettings = new PlayerSettingsModel();
  /**
   * A HashSet, so registering the same listener twice keeps one entry, and the order of
   * notification is unspecified.
   */
  private final Collection<ClientChangeListener> listeners = new HashSet<ClientChangeListener>();
  private final ApplicationFrame applicationFrame;
  private final SoundManager soundManager;
  private final LevelManager levelManager;
  private final Runnable backCommand;
  /**
   * Passed unchanged to the Client created in activate.
   */
  private final Object gameLock;
  
  private final MessagePanel messagePanel;
  
  public HostGamePanel(
      final ApplicationFrame applicationFrame, 
      final Object gameLock,
      final SoundManager soundManager, 
      final LevelManager levelManager, 
      final Runnable backCommand) {
    this.applicationFrame = applicationFrame;
    this.gameLock = gameLock;
    this.soundManager = soundManager;
    this.levelManager = levelManager;
    this.backCommand = backCommand;
    
    // Make this transparent so the background GUI image is visible
    setOpaque(false);
    
    final int MARGIN = 10;

    // Outer grid: the settings panel fills cell (1,1), and the button row in cell (1,3) takes its
    // preferred height, with 10-pixel margins around and between them.
    double[] columns = new double[] { MARGIN, TableLayout.FILL, MARGIN };
    double[] rows = new double[] { MARGIN, TableLayout.FILL, MARGIN,
        TableLayout.PREFERRED, MARGIN };
    TableLayout layout = new TableLayout(columns, rows);
    setLayout(layout);
    
    final AllServerSettings allServerSettings = server.getAllServerSettings();
    
    // Inner grid: local players at (0,0) and round settings at (1,0) side by side, all players
    // across columns 0 to 1 in row 1, chat across columns 0 to 1 in the filling row 2, and level
    // selection down column 2 through all three rows.
    double[] settingsColumns = new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL };
    double[] settingsRows = new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL };
    TableLayout settingsLayout = new TableLayout(settingsColumns, settingsRows);
    // Zero gaps, so neighbouring cells touch directly.
    settingsLayout.setHGap(0);
    settingsLayout.setVGap(0);
    JPanel settingsPanel = new JPanel(settingsLayout);
    settingsPanel.setOpaque(false);

    JPanel playerPanel = new PlayersPanel("Local players", playerSettings, false);
    settingsPanel.add(playerPanel, "0, 0, f, f");
    
    JPanel gameSettingsPanel = new HostedGameSettingsPanel(allServerSettings);
    settingsPanel.add(gameSettingsPanel, "1, 0, f, f");

    JPanel allPlayersPanel = new AllPlayersPanel(this, 4);
    settingsPanel.add(allPlayersPanel, "0, 1, 1, 1, f, f");

    // Chat typed into the MessagePanel goes to sendMessage, which needs the client that activate
    // creates.
    MessagePanel.MessageSender messageSender = new MessagePanel.MessageSender() {
      @Override
      public void sendMessage(String message) {
        HostGamePanel.this.sendMessage(message);
      }
    };
    messagePanel = new MessagePanel(messageSender);
    // Add messages panel on host games
    settingsPanel.add(messagePanel, "0, 2, 1, 2, f, f");

    JPanel selectLevelsPanel = new SelectLevelsPanel(allServerSettings, levelManager);
    settingsPanel.add(selectLevelsPanel, "2, 0, 2, 2, f, f");
    
    add(settingsPanel, "1, 1, f, f");
    
    JPanel buttonsPanel = new JPanel(new GridLayout(1, 0, 5, 5));
    buttonsPanel.setOpaque(false);
    final JButton startButton = new JButton("Start game");
    // Starts disabled; only the levelsChanged callback below enables it, so it stays off until the
    // server reports a non-empty level list.
    startButton.setEnabled(false);
    buttonsPanel.add(startButton);
    
    // Start button should only be enabled if at least one level is present
    allServerSettings.addListener(new AllServerSettings.Listener() {
      @Override
      public void basicSettingsChanged(int maxPlayers, int playingTime, int aiPlayers, boolean bonusItems, boolean publicGame, boolean allowJoiningDuringGame) {
      }

      @Override
      public void levelsChanged(List<LevelDescriptor> levels) {
        startButton.setEnabled(!levels.isEmpty());
      }

      @Override
      public void playersChanged(List<PlayerInfo> players) {
      }
    });
    
    JButton backButton = new JButton("Back to menu");
    buttonsPanel.add(backButton);
    
    startButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The button only asks the server to start the round.
        server.startGame();
      }
    });
    
    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Try to close server (and possible client) on back to menu
        int result = JOptionPane.showConfirmDialog(
            SwingUtilities.windowForComponent(HostGamePanel.this),
            "You have a server currently running.\n" +
            "Leaving will close the server.",
            "Confirm close server",
            JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          // Unregister the local client before closing the server
          if (client != null) {
            applicationFrame.unregisterClient(client);
          }
          // The frame no longer hosts, so its game menu must not treat this server as its own.
          applicationFrame.registerServer(null);
          // Closed only after the frame no longer refers to the client or to this server.
          server.close();
          Logger.info("Leaving host game");
          // Switches the screen back to the menu.
          backCommand.run();
        } else {
          Logger.info("Not leaving host game");
        }
      }
    });
    
    add(buttonsPanel, "1, 3, c, c");
  }
  
  /**
   * Sends chat text through the local client's lobby state.
   */
  private void sendMessage(String message) {
    ClientLobbyState lobbyState = client.getManager().getLobbyState();
    lobbyState.sendMessage(message);
  }
  
  @Override
  public void activate() {
    // If server.start throws a RuntimeException, the user is warned, backCommand returns to the
    // menu and the method stops, so no client is created and nothing is registered.
    Logger.info("Activating host game");
    try {
      // Open the server
      server.start();
    } catch (RuntimeException e) {
      JOptionPane.showMessageDialog(
          SwingUtilities.windowForComponent(this), 
          "Unable to start server. " + 
          "Perhaps the port 13579 is already in use",
          "Failed to start server",
          JOptionPane.WARNING_MESSAGE);
      // Fall back to back to menu
      backCommand.run();
      return;
    }
    // Reports the port the running server actually bound.
    messagePanel.addMessage("Waiting for connections on port " + server.getLocalPort());
    // Create also the client to connect to the server
    client = new Client(soundManager, levelManager, "GUI client", gameLock, applicationFrame);
    // The chat listener is attached before connecting, so messages that arrive right after the
    // connection shows up in the panel.
    client.getManager().getLobbyState().addMessageListener(new ClientLobbyState.MessageListener() {
      @Override
      public void messageReceived(String clientName, String message) {
        messagePanel.addMessage(clientName, message);
      }
    });
    applicationFrame.registerServer(server);
    applicationFrame.registerClient(client);
    // A connection failure is only logged; the method still notifies listeners and wires the
    // settings listeners below.
    try {
      // Connect the client to the server
      client.connect(InetAddress.getLocalHost(), Server.DEFAULT_PORT);
    } catch (IOException e) {
      Logger.exception(e);
    }
    // Listeners added earlier were told null by addClientChangeListener; this gives them the new
    // client's match settings.
    fireClientChanged();
    // Register listeners between server player settings and GUI model
    client.getManager().getLobbyState().addSettingsListener(new ClientLobbyState.SettingsListener() {
      @Override
      public void clientSettingsChanged(int playerCount, String[] playerNames, ColorRGB[] playerColors) {
        // Notified as in the join panel, so the fields show the names and colours the server set.
        playerSettings.setPlayerCount(playerCount, true);
        // Reads playerCount entries, so the name and colour arrays must hold at least that many.
        for (int i = 0; i < playerCount; i++) {
          playerSettings.setPlayerName(i, playerNames[i], true);
          playerSettings.setPlayerColor(i, playerColors[i], true);
        }
      }
    });
    // Each edit in the local player editor sends the whole model (count, names and colours) to the
    // server through updateClientSettings.
    playerSettings.addListener(new PlayerSettingsModel.Listener() {
      @Override
      public void playersChanged(int newPlayerCount, String[] newNames, ColorRGB[] newColors) {
        updateClientSettings();
      }
    });
  }

  /**
   * The match settings are read from the client per listener; null when there is no client.
   */
  private void fireClientChanged() {
    for (ClientChangeListener listener : listeners) {
      AllMatchSettings allMatchSettings = client==null ? null : client.getAllMatchSettings();
      listener.clientChanged(allMatchSettings);
    }
  }
  
  /**
   * Copies the full current player model into the lobby state; requires the client from activate.
   */
  private void updateClientSettings() {
    ClientLobbyState lobbyState = client.getManager().getLobbyState();
    lobbyState.setClientSettings(
        playerSettings.getPlayerCount(),
        playerSettings.getPlayerNames(), 
        playerSettings.getPlayerColors());
  }

  /**
   * Calls the new listener at once with the current state, so it sees null before activate and the
   * client's match settings after it.
   */
  @Override
  public void addClientChangeListener(ClientChangeListener listener) {
    listeners.add(listener);
    AllMatchSettings allMatchSettings = client==null ? null : client.getAllMatchSettings();
    listener.clientChanged(allMatchSettings);
  }

  @Override
  public void removeClientChangeListener(ClientChangeListener listener) {
    listeners.remove(listener);
  }
  
  /**
   * Clears only the chat; the server and client are left running.
   */
  public void reset() {
    messagePanel.reset();
  }
  
  /**
   * Since the panel is not opaque, super draws no background, and the clip area is then covered
   * with white at alpha 127 of 255 (about half), so the background image shows through faded.
   */
  @Override
  protected void paintComponent(Graphics g) {
    // Paint transparent white
    super.paintComponent(g);
    g.setColor(new Color(255, 255, 255, 127));
    Rectangle clip = g.getClipBounds();
    g.fillRect(clip.x, clip.y, clip.width, clip.height);
  }
}
