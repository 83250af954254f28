/*
 * Nested state machine for one match on one connection. It moves from the starting state into
 * rounds that alternate with results. The results state finally exits to an empty back-to-lobby
 * state, which getFinalStates maps to the lobby.
 */
package dorlerel.ufohippa.server.states.match;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dorlerel.ufohippa.network.EmptyState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.StateManager;
import dorlerel.ufohippa.server.ServerCommunicator;

public class ServerMatchStateManager extends StateManager {
    private final ServerResultsState resultsState;
    private final ServerMatchStartingState matchStartingState;
    private final ServerRoundState roundState;
    /**
     * Used only as an exit marker; getFinalStates maps it to the lobby.
     */
    private final State backToLobbyState = new EmptyState("Back to lobby");
    private State lobbyState;

    public ServerMatchStateManager(ServerCommunicator serverCommunicator) {
        super("Match state manager");

        // The build order resolves the round/results cycle: results is built first, round takes it
        // as its next state, and setNextRoundState then points results back at round.
        resultsState = new ServerResultsState(serverCommunicator, backToLobbyState);
        roundState = new ServerRoundState(serverCommunicator, resultsState);
        resultsState.setNextRoundState(roundState);
        matchStartingState = new ServerMatchStartingState(serverCommunicator, roundState);
    }

    public ServerRoundState getRoundState() {
        return roundState;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if(active) {
            // Each activation begins a new match at the starting state.
            setState(matchStartingState);
        }
    }

    @Override
    protected Set<State> getAvailableStates() {
        return new HashSet<>(Arrays.asList(matchStartingState, roundState, resultsState, backToLobbyState));
    }

    @Override
    protected Map<State, State> getFinalStates() {
        final HashMap<State, State> finalStates = new HashMap<>();
        // setLobbyState must have been called before this map is built; otherwise the marker maps
        // to null.
        finalStates.put(backToLobbyState, lobbyState);
        return finalStates;
    }

    /**
     * Set after construction, because the lobby is built with this manager as its target.
     */
    public void setLobbyState(State lobbyState) {
        this.lobbyState = lobbyState;
    }
}
