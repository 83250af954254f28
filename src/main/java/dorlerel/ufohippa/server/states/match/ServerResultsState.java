/*
 * Results stage after each round. On activation it sends the round results to the client. When the
 * client asks to continue, it either starts another round or ends the match.
 */
package dorlerel.ufohippa.server.states.match;

import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.commands.match.ContinueCommand;
import dorlerel.ufohippa.network.commands.match.ContinueReplyCommand;
import dorlerel.ufohippa.network.commands.match.MatchEndedCommand;
import dorlerel.ufohippa.network.commands.match.RoundResultsCommand;
import dorlerel.ufohippa.server.ServerCommunicator;

public class ServerResultsState extends CommandState {
    private final ServerCommunicator serverCommunicator;
    /**
     * Not final because the round state is built with this state as its target, so the link is set
     * later through setNextRoundState.
     */
    private State nextRoundState;
    private State backToLobbyState;

    private static final Object CONTINUE = "Continue";

    private CommandHandler continueHandler = new ContinueCommand.Handler() {
        @Override
        public State process(ContinueCommand payload) {
            // With more rounds left, it synchronizes on CONTINUE with a runnable that initializes
            // the next round, confirms with ContinueReplyCommand and returns to the round state.
            // Otherwise it sends MatchEndedCommand and exits to backToLobbyState.
            if(serverCommunicator.getSharedContext().hasMoreRounds()) {
                serverCommunicator.synchronize(CONTINUE, new Runnable() {
                    @Override
                    public void run() {
                        serverCommunicator.getSharedContext().initializeNextRound();
                    }
                });
                // Sent only after synchronize returns.
                sendCommand(new ContinueReplyCommand());
                return nextRoundState;
            } else {
                sendCommand(new MatchEndedCommand());
                return backToLobbyState;
            }
        }
    };

    public ServerResultsState(ServerCommunicator serverCommunicator, State backToLobbyState) {
        super("Results");
        this.serverCommunicator = serverCommunicator;
        this.backToLobbyState = backToLobbyState;
        registerHandlers(continueHandler);
    }

    public void setNextRoundState(State nextState) {
        this.nextRoundState = nextState;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if(active) {
            // The results come from the shared context, not from this state.
            sendCommand(new RoundResultsCommand(serverCommunicator.getSharedContext().getRoundResults()));
        }
    }
}
