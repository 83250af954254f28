package dorlerel.ufohippa.client.states;

import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.client.lobby.model.AllMatchSettings;
import dorlerel.ufohippa.client.lobby.model.BasicSettings;
import dorlerel.ufohippa.client.lobby.model.PlayerInfo;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.commands.lobby.AllBasicSettingsCommand;
import dorlerel.ufohippa.network.commands.lobby.AllLevelSettingsCommand;
import dorlerel.ufohippa.network.commands.lobby.AllPlayerSettingsCommand;
import dorlerel.ufohippa.network.commands.lobby.ClientSendMessageCommand;
import dorlerel.ufohippa.network.commands.lobby.PlayerSettingsCommand;
import dorlerel.ufohippa.network.commands.lobby.PlayerSettingsCommandReply;
import dorlerel.ufohippa.network.commands.lobby.ServerSendMessageCommand;
import dorlerel.ufohippa.network.commands.lobby.StartGameCommand;
import dorlerel.ufohippa.network.commands.lobby.StartGameReplyCommand;

/**
 * Client side of the lobby. Server commands update the shared match settings or reach the
 * registered listeners, and a start-game command moves the client into the match state.
 */
public class ClientLobbyState extends CommandState {
     
    private final List<MessageListener> messageListeners = new ArrayList<MessageListener>();
    private final List<SettingsListener> settingsListeners = new ArrayList<SettingsListener>();
    private final AllMatchSettings allMatchSettings;
    private final State matchState;
    
    /**
     * Only the listeners see the reply; the shared match settings are not updated from it.
     */
    private final CommandHandler playerSettingsReplyHandler = new PlayerSettingsCommandReply.Handler() {
        @Override
        public State process(PlayerSettingsCommandReply payload) {
            // Listeners run on the thread that processes the command, in the order they were
            // added.
            for( SettingsListener listener : settingsListeners )
                listener.clientSettingsChanged(
                        payload.getPlayerCount(), payload.getPlayerNames(), payload.getPlayerColors() );
            return null;
        }
    };
    
    private final CommandHandler allBasicSettingsHandler = new AllBasicSettingsCommand.Handler() {
        @Override
        public State process(AllBasicSettingsCommand payload) {
            int playingTime = payload.getPlayingTime();
            int aiPlayers = payload.getAiPlayers();
            boolean bonusItems = payload.bonusItems();
            // The last two flags are always false here, since this command carries only time, AI
            // count and bonus items.
            allMatchSettings.setBasicSettings(new BasicSettings( playingTime, aiPlayers, bonusItems, false, false ));
            return null;
        }
    };
    
    private final CommandHandler allPlayerSettingsHandler = new AllPlayerSettingsCommand.Handler() {
        @Override
        public State process(AllPlayerSettingsCommand payload) {
            // The player count sets the array size, so the name and color arrays must be at least
            // that long or indexing throws.
            PlayerInfo[] playerInfos = new PlayerInfo[payload.getPlayerCount()];
            for( int i = 0; i < playerInfos.length; i++ )
                playerInfos[i] = new PlayerInfo(payload.getPlayerNames()[i], payload.getPlayerColors()[i]);
            allMatchSettings.setPlayers(playerInfos);
            return null;
        }
    };
    
    private final CommandHandler allLevelSettingsHandler = new AllLevelSettingsCommand.Handler() {
        @Override
        public State process(AllLevelSettingsCommand payload) {
            // Only the first getLevelCount() names are copied; any extra names in the payload are
            // dropped.
            String[] levels = new String[payload.getLevelCount()];
            for( int i = 0; i < levels.length; i++ )
                levels[i] = payload.getLevelNames()[i];
            allMatchSettings.setLevels(levels);
            return null;
        }
    };
    
    private final CommandHandler sendMessageHandler = new ServerSendMessageCommand.Handler() {
        @Override
        public State process(ServerSendMessageCommand payload) {
            for( MessageListener l : messageListeners )
                l.messageReceived(payload.getClientName(), payload.getMessage());
            return null;
        }
    };
    
    private final CommandHandler startGameHandler = new StartGameCommand.Handler() {
        @Override
        public State process(StartGameCommand payload) {
            // The reply goes out before the state changes, so the server is told the client
            // accepted the start.
            sendCommand(new StartGameReplyCommand());
            
            // Moving into the match starting state. Match will be created there and passed to the match state.
            return matchState;
        }
    };

    /**
     * matchState is held as given and returned when the game starts; it must not be null, or the
     * transition is lost.
     */
    public ClientLobbyState( AllMatchSettings allMatchSettings, State matchState ) {
        super( "Lobby" );
        
        // Set the match settings and the match state that will be used when the game starts.
        this.allMatchSettings = allMatchSettings;
        this.matchState = matchState;
        
        // Register command handlers.
        registerHandlers( 
                playerSettingsReplyHandler, 
                allBasicSettingsHandler, 
                allPlayerSettingsHandler, 
                allLevelSettingsHandler, 
                sendMessageHandler, 
                startGameHandler);
    }
    
    /**
     * Adds a message listener that will be notified of received messages in the lobby.
     * @param listener The listener to add.
     */
    public void addMessageListener( MessageListener listener ) {
        // The lists are not synchronized, so add listeners before commands start arriving.
        messageListeners.add(listener);
    }
    
    /**
     * Adds a settings listener that will be notified of settings changes.
     * @param listener The listener to add.
     */
    public void addSettingsListener( SettingsListener listener ) {
        settingsListeners.add(listener);
    }
    
    /**
     * Changes the settings for the local clients in the match. Send commands to notify the server about the
     * new settings.
     * @param playerCount The number of local clients playing.
     * @param playerNames The names of the local players.
     * @param playerColors The colors of the local players.
     */
    public void setClientSettings( int playerCount, String[] playerNames, ColorRGB[] playerColors ) {
        // Nothing changes locally here; local settings change only when the server's reply reaches
        // playerSettingsReplyHandler.
        sendCommand(new PlayerSettingsCommand(playerCount, playerNames, playerColors));
    }
    
    /**
     * Sends a chat message to the server.
     * @param message The chat message initialized by a local client.
     */
    public void sendMessage(String message) {
        sendCommand(new ClientSendMessageCommand(message));
    }
    
    /**
     * A settings listener can be used to be notified of current local game settings in the match.
     */
    public static interface SettingsListener {
        
        /**
         * Client game settings for the match have changed. The listener should show the new settings for the
         * current connected player.
         * @param playerCount The number of local clients.
         * @param playerNames The names of the local players.
         * @param playerColors The colors of the local players.
         */
        public void clientSettingsChanged(int playerCount, String[] playerNames, ColorRGB[] playerColors);
    }
    
    /**
     * A message listener can be used to be notified of received messages in the lobby.
     */
    public static interface MessageListener {
        
        /**
         * A new message has been received from a named client. This message should be displayed to the user.
         * @param clientName The name of the sending client (local or other) who initialized the message.
         * @param message The message to show.
         */
        public void messageReceived(String clientName, String message);
    }
}
