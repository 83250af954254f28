/*
 * Runs a match as a nested state machine that moves through starting, round and results states and
 * ends in an empty back-to-lobby state. Each activation begins at the starting state. The
 * back-to-lobby state is mapped as final to whatever lobby state was passed to setLobbyState, so
 * the owner must call that before a match can end.
 */
package dorlerel.ufohippa.client.states.match;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.network.EmptyState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.StateManager;

public class ClientMatchStateManager extends StateManager {
    
    private final ClientResultsState resultsState;
    private final ClientMatchStartingState matchStartingState;
    private final ClientRoundState roundState;
    /**
     * Holds no handlers; it only marks the end of the match so getFinalStates can map it to the
     * lobby.
     */
    private final State backToLobbyState = new EmptyState("Back to lobby");
    private State lobbyState;
    
    public ClientMatchStateManager( SoundManager soundManager, LevelManager levelManager, Object gameLock ) {
        super( "Match state manager" );
        
        // The sub states in the play part of the game.
        resultsState = new ClientResultsState(backToLobbyState);
        // Results is built first because the round state takes it as its next state; the round
        // state is then injected back into results, and the starting state receives the round
        // state as its successor.
        roundState = new ClientRoundState( soundManager, resultsState, gameLock );
        resultsState.setRoundState( roundState );
        matchStartingState = new ClientMatchStartingState( soundManager, levelManager, roundState );
    }
    
    @Override
    public void setActive( boolean active ) {
        super.setActive(active);
        if( active )
            setState( matchStartingState );
    }
    
    @Override
    protected Set<State> getAvailableStates() {
        return new HashSet<State>( Arrays.asList( 
                matchStartingState,
                roundState,
                resultsState,
                backToLobbyState) );
    }

    @Override
    protected Map<State, State> getFinalStates() {
        HashMap<State, State> finalStates = new HashMap<State, State>();
        // lobbyState is read on each call, so if setLobbyState has not run yet the final state
        // maps to null.
        finalStates.put(backToLobbyState, lobbyState);
        return  finalStates;
    }
    
    public ClientMatchStartingState getMatchStartingState() {
        return matchStartingState;
    }
    
    public ClientRoundState getRoundState() {
        return roundState;
    }
    
    public ClientResultsState getResultsState() {
        return resultsState;
    }
    
    public void setLobbyState( State lobbyState ) {
        this.lobbyState = lobbyState;
    }
}
