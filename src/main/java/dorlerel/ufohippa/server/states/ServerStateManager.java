/*
 * Top-level state machine for one client connection on the server. Connecting activates it, which
 * puts it in the initial state. A Hello from the client is answered with a Hello, the client is
 * registered, and the connection moves to the lobby. The lobby leads into the nested match state
 * manager, which is told to return to this lobby when a match finishes.
 */
package dorlerel.ufohippa.server.states;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandSender;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.NetworkProtocolException;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.StateManager;
import dorlerel.ufohippa.network.commands.initial.HelloCommand;
import dorlerel.ufohippa.server.ServerCommunicator;
import dorlerel.ufohippa.server.states.match.ServerMatchStateManager;

public class ServerStateManager extends StateManager {
    private final ServerCommunicator serverCommunicator;
    private final State initialState;
    private final ServerMatchStateManager matchState;
    private final ServerLobbyState lobbyState;

    private final CommandHandler helloHandler = new HelloCommand.Handler() {
        @Override
        public State process(HelloCommand payload) {
            // Replies before registering the client, then returns lobbyState as the next state.
            sendCommand(new HelloCommand());
            serverCommunicator.clientRegistered();
            return lobbyState;
        }
    };

    public ServerStateManager(ServerCommunicator serverCommunicator) {
        super("General state manager");
        this.serverCommunicator = serverCommunicator;
        // matchState must exist before lobbyState, because the lobby is constructed with it as its
        // start-game target.
        matchState = new ServerMatchStateManager(serverCommunicator);
        lobbyState = new ServerLobbyState(serverCommunicator, matchState);
        initialState = new CommandState("Initial", helloHandler);

        // Closes the cycle between lobby and match: the lobby did not exist when the match manager
        // was constructed, so it is set afterwards.
        matchState.setLobbyState(lobbyState);
    }

    public ServerMatchStateManager getMatchState() {
        return matchState;
    }

    @Override
    public void connected(CommandSender commandSender) throws NetworkProtocolException {
        super.connected(commandSender);
        // Activation follows the connection, so each new connection begins with the handshake.
        setActive(true);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if(active) {
            // Every activation starts again at the initial handshake state, whatever state was
            // active before.
            setState(initialState);
        }
    }

    @Override
    protected Set<State> getAvailableStates() {
        return new HashSet<>(Arrays.asList(initialState, lobbyState, matchState));
    }

    @Override
    protected Map<State, State> getFinalStates() {
        // Empty map: this manager declares no exit states.
        return new HashMap<>();
    }

    public State getLobbyState() {
        return lobbyState;
    }
}
