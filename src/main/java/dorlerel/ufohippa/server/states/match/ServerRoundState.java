/*
 * Round stage for one client connection. On activation it sends StartRoundCommand with the round
 * number, the current level name, and the start positions and start tag from the shared context.
 * The client's StartRoundReply synchronizes on START_ROUND with a runnable that starts the round.
 * Key updates are mapped from the client's local player indexes to player names and passed to the
 * shared context, and EndRoundReply moves on to the results state.
 */
package dorlerel.ufohippa.server.states.match;

import dorlerel.ufohippa.game.InputStatus;
import dorlerel.ufohippa.game.PlayerAction;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.commands.match.EndRoundReplyCommand;
import dorlerel.ufohippa.network.commands.match.KeyUpdateCommand;
import dorlerel.ufohippa.network.commands.match.StartRoundCommand;
import dorlerel.ufohippa.network.commands.match.StartRoundReplyCommand;
import dorlerel.ufohippa.server.ServerCommunicator;
import dorlerel.ufohippa.server.SharedContext;

public class ServerRoundState extends CommandState {
    private final ServerCommunicator serverCommunicator;
    private final State nextState;

    private static final Object START_ROUND = "START_ROUND";

    private final CommandHandler startRoundReplyHandler = new StartRoundReplyCommand.Handler() {
        @Override
        public State process(StartRoundReplyCommand payload) {
            serverCommunicator.synchronize(START_ROUND, new Runnable() {
                @Override
                public void run() {
                    serverCommunicator.getSharedContext().startRound();
                }
            });
            return null;
        }
    };

    private final CommandHandler keyUpdateHandler = new KeyUpdateCommand.Handler() {
        @Override
        public State process(KeyUpdateCommand payload) {
            // One command can carry several updates, and each is handled on its own.
            for (InputStatus status : payload.getStatusUpdates()) {
                // The index is local to this client and is translated through this connection's
                // player name array. Indexes outside that array are skipped, e.g. index 2 with two
                // client players.
                int playerIndex = status.getAction().getPlayerIndex();
                String[] clientPlayers = serverCommunicator.getClientPlayers();
                if (playerIndex >= 0 && playerIndex < clientPlayers.length) {
                    PlayerAction action = status.getAction().getAction();
                    boolean pressed = status.isPressed();
                    String playerName = clientPlayers[playerIndex];
                    serverCommunicator.getSharedContext().handlePlayerAction(playerName, action, pressed);
                }
            }
            return null;
        }
    };

    private final CommandHandler endRoundReplyHandler = new EndRoundReplyCommand.Handler() {
        @Override
        public State process(EndRoundReplyCommand payload) {
            // Moves to the results state on the client's reply, with no further checks in this
            // state.
            return nextState;
        }
    };

    public ServerRoundState(ServerCommunicator serverCommunicator,
            State nextState) {
        super("Round");
        this.serverCommunicator = serverCommunicator;
        this.nextState = nextState;
        registerHandlers(startRoundReplyHandler, keyUpdateHandler,
                endRoundReplyHandler);
    }

    /**
     * Reads the start positions and tag already stored in the shared context; the round number
     * comes from the caller.
     */
    private void startRound(int roundNumber) {
        SharedContext sharedContext = serverCommunicator.getSharedContext();
        RoundStartInfo startInfo = sharedContext.getStartInfo();
        sendCommand(new StartRoundCommand(roundNumber, sharedContext.getMatch()
            .getCurrentLevel().getName(), startInfo.getStartingPositions(),
            startInfo.getStartTag()));
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if(active) {
            // The number is the match's currentRound, which starts at 0 and rises by one on each
            // nextRound.
            startRound(serverCommunicator.getSharedContext().getMatch().getRoundNumber());
        }
    }
}
