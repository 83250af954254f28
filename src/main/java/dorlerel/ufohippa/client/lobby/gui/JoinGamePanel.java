/*
 * Joins a game on another machine: the user edits local players and enters an address in
 * ConnectPanel, whose handler calls connect or disconnect. connect creates a Client on a later
 * event dispatch cycle and, only if connecting succeeds, stores it, registers it with the
 * application frame, wires chat and settings listeners and pushes the current player settings.
 * disconnect undoes the registration, clears the client and notifies ClientChangeListeners with
 * null. While the client field is null, sendMessage and updateClientSettings do nothing, so player
 * edits made before connecting stay in the model until connect sends them.
 */
package dorlerel.ufohippa.client.lobby.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;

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
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.general.Logger;

/** Panel where user can connect to a server running somewhere.
 */
public class JoinGamePanel extends JPanel implements LobbyMode, ClientSettingsManager {
  /**
   * Shows the connection state, which connect and disconnect set to CONNECTING, CONNECTED or
   * DISCONNECTED.
   */
  private final ConnectPanel connectPanel;
  private final PlayerSettingsModel playerSettings = new PlayerSettingsModel();
  private final Collection<ClientChangeListener> listeners = new HashSet<ClientChangeListener>();
  private final ApplicationFrame applicationFrame;
  private final SoundManager soundManager;
  private final LevelManager levelManager;
  private final Object gameLock;
  /**
   * Null whenever not connected; set only after a successful connect and cleared by disconnect.
   */
  private Client client;
  
  private final MessagePanel messagePanel;
  
  public JoinGamePanel(
      final ApplicationFrame applicationFrame, 
      final Object gameLock,
      final SoundManager soundManager, 
      final LevelManager levelManager, 
      final Runnable backCommand) {
    this.applicationFrame = applicationFrame;
    this.gameLock = gameLock;
    this.soundManager = soundManager;
    this.levelManager = levelManager;
    
    // Make this transparent so the background GUI image is visible
    setOpaque(false);

    // Same outer layout as the host screen: settings fill cell (1,1), the button row sits in
    // (1,3), with 10-pixel margins.
    final int MARGIN = 10;

    double[] columns = new double[] { MARGIN, TableLayout.FILL, MARGIN };
    double[] rows = new double[] { MARGIN, TableLayout.FILL, MARGIN, TableLayout.PREFERRED, MARGIN };
    TableLayout layout = new TableLayout(columns, rows);
    setLayout(layout);
    
    double[] settingsColumns = new double[] { TableLayout.PREFERRED, TableLayout.FILL };
    double[] settingsRows = new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL };
    TableLayout settingsLayout = new TableLayout(settingsColumns, settingsRows);
    settingsLayout.setHGap(0);
    settingsLayout.setVGap(0);
    JPanel settingsPanel = new JPanel(settingsLayout);
    settingsPanel.setOpaque(false);
    
    /*
     *     0           1
     *  +---------+--------------+
     *  |         |              |
   0 |         |              |
     |         | Connect panel|
     | Players |              |
     |         +--------------+
     |         |              |
   1 |         |   All players|
     +---------+--------------+
   2 |        All             |
     |     Messages           |
     |                        |
     +------------------------+
     */

    try {
      // Fills the first three player names from the host name, for example "box", "box 2", "box
      // 3"; if the lookup fails, the model keeps its own names and the exception is only logged.
      String computerName = InetAddress.getLocalHost().getHostName();
      playerSettings.setPlayerName(0, computerName, true);
      playerSettings.setPlayerName(1, computerName + " 2", true);
      playerSettings.setPlayerName(2, computerName + " 3", true);
    } catch (UnknownHostException e) {
      Logger.exception(e);
    }

    JPanel playerPanel = new PlayersPanel("Players", playerSettings, false);
    settingsPanel.add(playerPanel, "0, 0, 0, 1, f, f");
    
    // Forwards the ConnectPanel's requests to this panel's connect and disconnect.
    ConnectPanel.ConnectHandler connectHandler = new ConnectPanel.ConnectHandler() {
      @Override
      public void connect(String address, int port) {
        JoinGamePanel.this.connect(address, port);
      }
      
      @Override
      public void disconnect() {
        JoinGamePanel.this.disconnect();
      }
    };
    connectPanel = new ConnectPanel("Connect to server", connectHandler);
    settingsPanel.add(connectPanel, "1, 0, f, f");
    
    JPanel allPlayersPanel = new AllPlayersPanel(this, 6);
    settingsPanel.add(allPlayersPanel, "1, 1, f, f");

    MessagePanel.MessageSender messageSender = new MessagePanel.MessageSender() {
      @Override
      public void sendMessage(String message) {
        JoinGamePanel.this.sendMessage(message);
      }
    };
    messagePanel = new MessagePanel(messageSender);
    // Add messages panel on clients
    settingsPanel.add(messagePanel, "0, 2, 1, 2, f, f");
    
    add(settingsPanel, "1, 1, f, f");
    
    JPanel buttonsPanel = new JPanel(new FlowLayout());
    buttonsPanel.setOpaque(false);
    JButton backButton = new JButton("Back to menu");
    buttonsPanel.add(backButton);
    
    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Starts true, so with no client the dialog is skipped and the screen is left directly.
        boolean back = true;
        if (JoinGamePanel.this.client != null) {
          // Ask before disconnecting on back to menu
          int result = JOptionPane.showConfirmDialog(
              SwingUtilities.windowForComponent(JoinGamePanel.this),
              "You are currently connected to a game.\n" +
              "Leaving will disconnect.",
              "Confirm disconnect",
              JOptionPane.OK_CANCEL_OPTION);
          if (result != JOptionPane.YES_OPTION) {
            back = false;
            Logger.info("Not leaving join game");
          }
        }
        if (back) {
          // disconnect accepts a null client, so it runs in both cases and resets the connection
          // state and chat.
          disconnect();
          Logger.info("Leaving join game");
          backCommand.run();
        }
      }
    });
    
    add(buttonsPanel, "1, 3, c, c");
    
    // Registered once for the panel's lifetime; each edit reaches the server only while a client
    // exists.
    playerSettings.addListener(new PlayerSettingsModel.Listener() {
      @Override
      public void playersChanged(int newPlayerCount, String[] newNames, ColorRGB[] newColors) {
        updateClientSettings();
      }
    });

  }
  
  /**
   * Chat typed while not connected is dropped.
   */
  private void sendMessage(String message) {
    if (client != null) {
      ClientLobbyState lobbyState = client.getManager().getLobbyState();
      lobbyState.sendMessage(message);
    }
  }

  /** Creates the client and connects it on a later event dispatch cycle,
   *  after the connecting state has been shown.
   */
  private void connect(final String address, final int port) {
    connectPanel.setState(ConnectPanel.ConnectState.CONNECTING);
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Connect using client
        Client client;
        try {
          client = new Client(soundManager, levelManager, "GUI client", gameLock, applicationFrame);
          client.connect(InetAddress.getByName(address), port);
          JoinGamePanel.this.client = client;
          connectPanel.setState(ConnectPanel.ConnectState.CONNECTED);
        } catch (IOException e) {
          Logger.exception(e);
          JOptionPane.showMessageDialog(
              SwingUtilities.windowForComponent(JoinGamePanel.this),
              "Failed to connect host " + address + ":" + port + "\n",
              "Connection failed",
              JOptionPane.INFORMATION_MESSAGE);
          connectPanel.setState(ConnectPanel.ConnectState.DISCONNECTED);
          return;
        }
        messagePanel.addMessage("Connected to " + address + ":" + port);
        client.getManager().getLobbyState().addMessageListener(new ClientLobbyState.MessageListener() {
          @Override
          public void messageReceived(String clientName, String message) {
            messagePanel.addMessage(clientName, message);
          }
        });
        // Registered only after a successful connection, so disconnect unregisters exactly the
        // clients that were stored.
        applicationFrame.registerClient(client);
        // Listeners switch from null to the new client's match settings.
        fireClientChanged();
        // Register listeners between server player settings and GUI model
        client.getManager().getLobbyState().addSettingsListener(new ClientLobbyState.SettingsListener() {
          @Override
          public void clientSettingsChanged(int playerCount, String[] playerNames, ColorRGB[] playerColors) {
            playerSettings.setPlayerCount(playerCount, true);
            // Reads playerCount entries, so the name and colour arrays must hold at least that
            // many.
            for (int i = 0; i < playerCount; i++) {
              playerSettings.setPlayerName(i, playerNames[i], true);
              playerSettings.setPlayerColor(i, playerColors[i], true);
            }
          }
        });
        // Sends names and colours edited before connecting, such as the host-name defaults,
        // because the model listener had no client to send them to.
        updateClientSettings();
      }
    });
  }
  
  /**
   * Unregisters from the frame before disconnecting the client, then clears the field, tells
   * listeners null, shows DISCONNECTED and clears the chat; with no client only these resets
   * happen.
   */
  private void disconnect() {
    if (client != null) {
      applicationFrame.unregisterClient(client);
      client.disconnect();
    }
    client = null;
    fireClientChanged();
    connectPanel.setState(ConnectPanel.ConnectState.DISCONNECTED);
    messagePanel.reset();
  }
  
  @Override
  public void activate() {
    Logger.info("Activating join game");
    // Listeners added in connect
  }

  /**
   * Clears the chat and drops any connection, leaving the panel as if never connected.
   */
  public void reset() {
    messagePanel.reset();
    disconnect();
  }
  
  private void fireClientChanged() {
    for (ClientChangeListener listener : listeners) {
      AllMatchSettings allMatchSettings = client==null ? null : client.getAllMatchSettings();
      listener.clientChanged(allMatchSettings);
    }
  }

  /**
   * Copies the full player model (count, names, colours) into the lobby state when a client
   * exists.
   */
  private void updateClientSettings() {
    if (client != null) {
      ClientLobbyState lobbyState = client.getManager().getLobbyState();
      lobbyState.setClientSettings(
          playerSettings.getPlayerCount(),
          playerSettings.getPlayerNames(), 
          playerSettings.getPlayerColors());
    }
  }
  
  /**
   * Calls the new listener at once with the current state: null before connecting, otherwise the
   * client's match settings.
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
   * Since the panel is not opaque, super draws no background, and the clip area is then covered
   * with half-transparent white (alpha 127 of 255), so the background image shows through faded.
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
