/*
 * Top-level client state machine: once connected it activates, enters an initial state and sends a
 * hello command, and the server's hello reply moves it to the lobby state. The lobby and match
 * states are built together in the constructor so each can refer to the other: the lobby is given
 * the match manager as the state to enter when a game starts, and the match manager is given the
 * lobby as the place its back-to-lobby state leads.
 */
package dorlerel.ufohippa.client.states;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.lobby.model.AllMatchSettings;
import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.client.states.match.ClientMatchStateManager;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandSender;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.NetworkProtocolException;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.StateManager;
import dorlerel.ufohippa.network.commands.initial.HelloCommand;

public class ClientStateManager extends StateManager {

    /**
     * This handler is created before lobbyState is assigned, but it only reads lobbyState when a
     * hello command is processed, which happens after construction.
     */
    private final CommandHandler helloHandler = new HelloCommand.Handler() {
        @Override
        public State process(HelloCommand payload) {
            return lobbyState;
        }
    };

    /**
     * The initial state registers only the hello handler, so it simply waits for the server's
     * hello reply.
     */
    private final State initialState = new CommandState("Initial", helloHandler);
    private final ClientMatchStateManager matchState;
    private final ClientLobbyState lobbyState;
    
    public ClientStateManager( SoundManager soundManager,
                               LevelManager levelManager,
                               AllMatchSettings allMatchSettings,
                               Object gameLock ) {
        super( "General state manager" );

        // Order matters: the match manager must exist before the lobby, which takes it as its
        // start-game target, and setLobbyState then closes the cycle afterwards.
        matchState = new ClientMatchStateManager(soundManager, levelManager, gameLock);
        lobbyState = new ClientLobbyState( allMatchSettings, matchState );
        matchState.setLobbyState(lobbyState);
    }    
    
    @Override
    public void connected( CommandSender commandSender ) throws NetworkProtocolException {
        super.connected(commandSender);
        // Activation comes after super.connected so the hello command is sent once the sender has
        // been handed to the base class.
        setActive(true);
    }
    
    @Override
    public void setActive( boolean active ) {
        super.setActive(active);
        
        if( active ) {
            // Every activation restarts from the initial state, so reactivating repeats the hello
            // handshake instead of resuming the lobby or a match.
            setState(initialState);
            sendCommand(new HelloCommand()); // Send command to server and wait for a reply back.
        }
    }
    
    @Override
    protected Set<State> getAvailableStates() {
        // The match manager is itself a State here; a new set is built on each call.
        return new HashSet<State>( Arrays.asList( initialState, lobbyState, matchState ) );
    }

    @Override
    protected Map<State, State> getFinalStates() {
        // An empty map: unlike the match manager, this manager maps no state to an exit.
        return new HashMap<State, State>();
    }
    
    public ClientLobbyState getLobbyState() {
        return lobbyState;
    }
    
    public ClientMatchStateManager getMatchState() {
        return matchState;
    }
}
