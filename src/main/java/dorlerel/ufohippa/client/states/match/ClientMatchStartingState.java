package dorlerel.ufohippa.client.states.match;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.commands.lobby.AllBasicSettingsCommand;
import dorlerel.ufohippa.network.commands.match.ClientDroppedCommand;
import dorlerel.ufohippa.network.commands.match.MatchStartingCommand;
import dorlerel.ufohippa.network.commands.match.MatchStartingReplyCommand;
import dorlerel.ufohippa.network.commands.match.SendLevelsCommand;
import dorlerel.ufohippa.network.commands.match.SendLevelsReplyCommand;
import dorlerel.ufohippa.network.commands.match.SendPlayersCommand;

/**
 * Collects players and levels from the server, builds the Match, then hands it to the round state.
 */
public class ClientMatchStartingState extends CommandState {
    
    private final SoundManager soundManager;
    private final LevelManager levelManager;
    private final ClientRoundState nextState;
    private final List<Listener> listeners = new ArrayList<Listener>();
    
    /**
     * Players received from the server. Null until the players command arrives; the levels and
     * drop handlers assume it has already been set.
     */
    private Map<String, Player> players;

    private final CommandHandler matchStartingHandler = new MatchStartingCommand.Handler() {
        @Override
        public State process(MatchStartingCommand payload) {
            
            // Notify the sound manager to stop music from the lobby.
            soundManager.stopMusic(true);
            
            // Game is now transferred to starting state. Reply back has to be sent to the server.
            sendCommand(new MatchStartingReplyCommand());
            
            return null;
        }
    };
    
    private final CommandHandler allBasicSettingsHandler = new AllBasicSettingsCommand.Handler() {
        @Override
        public State process(AllBasicSettingsCommand payload) {
            nextState.setPlayingTime(payload.getPlayingTime());
            return null;
        }
    };
    
    private final CommandHandler sendPlayersHandler = new SendPlayersCommand.Handler() {
        @Override
        public State process(SendPlayersCommand payload) {

            int playerCount = payload.getPlayerCount();
            String[] playerNames = payload.getPlayerNames();
            ColorRGB[] playerColors = payload.getPlayerColors();

            // Create the initial scoreboard, containing all existing players.
            players = new HashMap<String, Player>();
            for (int i = 0; i < playerCount; i++) {
                String playerName = playerNames[i];
                players.put(playerName, new Player(i, playerName, playerColors[i]));
            }
            
            // Waiting for level info from the server.
            return null;
        }
    };
    
    private final CommandHandler sendLevelsHandler = new SendLevelsCommand.Handler() {
        @Override
        public State process(SendLevelsCommand payload) {
            // Load the levels selected for the match.
            String[] levelNames = payload.getLevelNames();
            Level[] levels = new Level[levelNames.length];
            for (int i = 0; i < levels.length; i++) {
                LevelDescriptor levelDescriptor = levelManager.getLevel(levelNames[i]);
                // An unknown level name would make getLevel's result unusable here; the load runs
                // once for each name.
                levels[i] = levelDescriptor.load();
            }

            // Create the match to use in next state.
            Match match = new Match(players, levels);

            // Pass information to relevant states so the game can start.
            nextState.setMatch(match);
            // Pass match on to relevant listeners. Wait for all listeners to be ready.
            notifyMatchReady(match);
            // This blocks the command thread until every listener is ready, so the reply to the
            // server is only sent once they are.
            waitForListeners();
            
            // Reply back to server, the client is prepared to play the first round in the match.
            sendCommand(new SendLevelsReplyCommand());

            // Match has been started. Next state should be the round state.
            return nextState;
        }
    };
    
    private final CommandHandler dropHandler = new ClientDroppedCommand.Handler() {
        @Override
        public State process(ClientDroppedCommand payload) {
            for(String playerName : payload.getPlayerNames() )
                if( players.containsKey(playerName) )
                    players.remove(playerName);
            return null;
        }
    };

    public ClientMatchStartingState( SoundManager soundManager, LevelManager levelManager, ClientRoundState nextState ) {
        super( "Starting match" );
        
        this.soundManager = soundManager;
        this.levelManager = levelManager;
        this.nextState = nextState;
        
        registerHandlers(
                matchStartingHandler, 
                allBasicSettingsHandler, 
                sendPlayersHandler, 
                sendLevelsHandler,
                dropHandler);
    }
    
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        
        if( active )
            notifyMatchStarting();
    }
    
    private void notifyMatchStarting() {
        for( Listener listener : listeners )
            listener.matchStarting();
    }
    
    private void notifyMatchReady( Match match ) {
        for( Listener listener : listeners )
            listener.matchReady(match);
    }
    
    private void waitForListeners() {
        for( Listener listener : listeners )
            listener.waitForReady();
    }
    
    public void addListener( Listener listener ) {
        listeners.add( listener );
    }
    
    public static interface Listener {

        public void matchStarting();

        public void matchReady( Match match );
        
        public void waitForReady();
    }
    
    /**
     * Has no effect; the players come only from SendPlayersCommand.
     */
    public void setPlayers(int playerCount, String[] playerNames, ColorRGB[] playerColors) {
    }
}
