/*
 * Runs the start-of-match exchange with one client. On activation it sends MatchStarting with this
 * client's players. The client's reply triggers a synchronize on MATCH_STARTING, after which the
 * full player list, the basic settings and the shuffled level names are sent. The client's reply
 * to the level list triggers a second synchronize, whose runnable initializes the next round, and
 * then moves on to the round state.
 */
package dorlerel.ufohippa.server.states.match;

import java.util.List;

import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.commands.lobby.AllBasicSettingsCommand;
import dorlerel.ufohippa.network.commands.match.MatchStartingCommand;
import dorlerel.ufohippa.network.commands.match.MatchStartingReplyCommand;
import dorlerel.ufohippa.network.commands.match.SendLevelsCommand;
import dorlerel.ufohippa.network.commands.match.SendLevelsReplyCommand;
import dorlerel.ufohippa.network.commands.match.SendPlayersCommand;
import dorlerel.ufohippa.server.ServerCommunicator;
import dorlerel.ufohippa.server.model.BasicSettings;
import dorlerel.ufohippa.server.model.PlayerInfo;
import dorlerel.ufohippa.server.model.ServerMatch;

public class ServerMatchStartingState extends CommandState {
    private final ServerCommunicator serverCommunicator;
    private final State nextState;

    /**
     * Distinct keys name the two synchronization points of this stage.
     */
    private static final Object MATCH_STARTING = "MATCH_STARTING";
    private static final Object SEND_LEVELS = "SEND_LEVELS";

    private final CommandHandler matchStartingReplyHandler = new MatchStartingReplyCommand.Handler() {
        @Override
        public State process(MatchStartingReplyCommand payload) {
            // matchStarting runs only after synchronize returns, so the shared data is read and
            // sent after this point.
            serverCommunicator.synchronize(MATCH_STARTING);
            matchStarting();
            return null;
        }
    };

    private final CommandHandler sendLevelsReplyHandler = new SendLevelsReplyCommand.Handler() {
        @Override
        public State process(SendLevelsReplyCommand payload) {
            // nextState is returned only after synchronize returns; the runnable prepares the
            // shared context for the round state that follows.
            serverCommunicator.synchronize(SEND_LEVELS, new Runnable() {
                @Override
                public void run() {
                    serverCommunicator.getSharedContext().initializeNextRound();
                }
            });
            return nextState;
        }
    };

    public ServerMatchStartingState(ServerCommunicator serverCommunicator,
            State nextState) {
        super("Starting game");
        this.serverCommunicator = serverCommunicator;
        this.nextState = nextState;
        registerHandlers(matchStartingReplyHandler, sendLevelsReplyHandler);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if(active) {
            // Sends only this connection's client player names; the full player list follows in
            // matchStarting.
            sendCommand(new MatchStartingCommand(serverCommunicator.getClientPlayers()));
        }
    }

    /**
     * Sends three commands in a fixed order: players, then basic settings, then level names.
     */
    private void matchStarting() {
        List<PlayerInfo> players = serverCommunicator.getSharedContext().getPlayers();
        int playerCount = players.size();
        // Parallel arrays: index i holds the name and colour of the i-th player in list order.
        String[] names = new String[playerCount];
        ColorRGB[] colors = new ColorRGB[playerCount];
        int i = 0;
        for(PlayerInfo player : players) {
            names[i] = player.getName();
            colors[i] = player.getColor();
            i++;
        }
        sendCommand(new SendPlayersCommand(playerCount, names, colors));

        BasicSettings basicSettings = serverCommunicator.getSharedContext().getBasicSettings();
        // Only playing time, AI count and bonus items are sent; max players and the public and
        // joining flags are not part of this command.
        sendCommand(new AllBasicSettingsCommand(basicSettings.getPlayingTime(), basicSettings.getAiPlayers(), basicSettings.isBonusItems()));

        ServerMatch serverMatch = serverCommunicator.getSharedContext().getMatch();
        LevelDescriptor[] levels = serverMatch.getLevels();
        String[] levelNames = new String[levels.length];
        // Names follow the shuffled order fixed in ServerMatch, so the client receives the level
        // sequence the server plays.
        for(int levelIndex = 0; levelIndex < levels.length; levelIndex++) {
            levelNames[levelIndex] = levels[levelIndex].getName();
        }
        sendCommand(new SendLevelsCommand(levelNames));
    }
}
