/*
 * Handles the between-rounds results phase of a match. Round results from the server go to the
 * match for display; the local continue input steps through results and, when the match says so,
 * asks the server to continue. The server's continue reply leads to the round state, while a
 * match-ended command notifies listeners and leads to back-to-lobby. setMatch and setRoundState
 * must be called before commands or input arrive, since the handlers dereference match and return
 * nextState as given.
 */
package dorlerel.ufohippa.client.states.match;

import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.client.InputListener;
import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.game.PlayerInputAction;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.commands.match.ClientDroppedCommand;
import dorlerel.ufohippa.network.commands.match.ContinueCommand;
import dorlerel.ufohippa.network.commands.match.ContinueReplyCommand;
import dorlerel.ufohippa.network.commands.match.MatchEndedCommand;
import dorlerel.ufohippa.network.commands.match.RoundResultsCommand;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand;

public class ClientResultsState extends CommandState implements InputListener {
    
    private final List<Listener> listeners = new ArrayList<Listener>();
    /**
     * Set through setRoundState after construction, because the round state and this state each
     * need the other.
     */
    private State nextState;
    private final State backToLobbyState;
    private Match match;
    
    /**
     * Round updates can still arrive here; registering this handler consumes them without effect.
     */
    private final CommandHandler roundUpdateHandler = new RoundUpdateCommand.Handler() {
        @Override
        public State process(RoundUpdateCommand payload) {
            // No effect in this state.
            return null;
        }
    };
     
    /**
     * Only hands the results to the match; the state does not change until a continue reply or
     * match-ended command arrives.
     */
    private final CommandHandler roundResultsHandler = new RoundResultsCommand.Handler() {
        @Override
        public State process(RoundResultsCommand payload) {
            // Round is ending. Pass results received from the server.
            match.showResults( payload.getRoundResults() );
            return null;
        }
    };
    
    private CommandHandler continueReplyHandler = new ContinueReplyCommand.Handler() {
        @Override
        public State process(ContinueReplyCommand payload) {
            // Server has allowed the match to continue. Proceed to the next game state.
            return nextState;
        }
    };
    
    /**
     * Listeners are told before the state switches, while the match data is still in place.
     */
    private CommandHandler matchEndedHandler = new MatchEndedCommand.Handler() {
        @Override
        public State process(MatchEndedCommand payload) {
            // Server has ended the match.
            notifyMatchEnded();
            
            // Change state to back to lobby.
            return backToLobbyState;
        }
    };
    
    /**
     * Removes each named dropped player from the match's players so later results no longer
     * include them.
     */
    private final CommandHandler dropHandler = new ClientDroppedCommand.Handler() {
        @Override
        public State process(ClientDroppedCommand payload) {
            for(String playerName : payload.getPlayerNames() )
                match.getPlayers().remove(playerName);
            return null;
        }
    };
    
    public ClientResultsState( State backToLobbyState ) {
        super( "Results" );
        
        this.backToLobbyState = backToLobbyState;
        registerHandlers( 
                roundResultsHandler, 
                continueReplyHandler, 
                matchEndedHandler, 
                dropHandler,
                
                // No effect in this state.
                roundUpdateHandler);
    }
    
    public void setRoundState( State nextState ) {
        // Store the state to proceed to when the server allows the match to continue.
        this.nextState = nextState;
    }
    
    public void setMatch( Match match ) {
        this.match = match;
    }
    
    /**
     * Only delegates; nothing is reset when the state becomes active or inactive.
     */
    @Override
    public void setActive( boolean active ) {
        super.setActive(active);
    } 

    /**
     * Movement and fire input have no meaning in the results phase, so it is ignored.
     */
    @Override
    public void setInputActionState(PlayerInputAction action, boolean pressed) {
    }
    
    @Override
    public void continuePressed() {
        // The same listener can receive continue presses while other states run; they are ignored
        // unless this state is active.
        if( isActiveState() ) {
            // Notify the server that the next part of the match should be started. Wait for reply.
            boolean shouldContinue = match.nextResults();
            if( shouldContinue )
                sendCommand(new ContinueCommand());
        }
    }
    
    /**
     * Called by the match-ended handler just before it returns the back-to-lobby state.
     */
    public void notifyMatchEnded() {
        for( Listener listener : listeners )
            listener.matchEnded();
    }
    
    public void addListener( Listener listener ) {
        listeners.add( listener );
    }
    
    public static interface Listener {
        public void matchEnded();
    }
}
