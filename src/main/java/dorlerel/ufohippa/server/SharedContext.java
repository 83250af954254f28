/*
 * Holds the match-wide server state and runs its round lifecycle: startGame sets up the match, and
 * initializeNextRound prepares start info for the current level. startRound builds ufos and AIs,
 * creates a ServerGame and starts a GameRunner, while stopRound advances the round number and
 * stops the runner. Runner updates are broadcast through the commander. When a round ends, the
 * listener turns tag times into results, applies them to the match, stops the round and broadcasts
 * the end. Player input reaches the ufos through handlePlayerAction.
 */
package dorlerel.ufohippa.server;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import dorlerel.ufohippa.game.PlayerAction;
import dorlerel.ufohippa.game.RoundResults;
import dorlerel.ufohippa.game.ai.AIController;
import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.ufo.Ufo.Control;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.network.commands.match.EndRoundCommand;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand;
import dorlerel.ufohippa.server.model.AllServerSettings;
import dorlerel.ufohippa.server.model.BasicSettings;
import dorlerel.ufohippa.server.model.PlayerInfo;
import dorlerel.ufohippa.server.model.ServerMatch;
import dorlerel.ufohippa.server.states.match.RoundStartInfo;

public class SharedContext {
    private ServerMatch serverMatch;
    private List<PlayerInfo> players;
    private BasicSettings basicSettings;
    private GameRunner gameRunner;
    private ServerGame serverGame;
    /**
     * Maps client actions to ufo controls; it is filled in the constructor, with ACTION mapping to
     * FIRE.
     */
    private final Map<PlayerAction, Ufo.Control> controls = new EnumMap<>(PlayerAction.class);
    private RoundStartInfo startInfo;
    private RoundResults roundResults;
    
    private final UpdateListener updateListener = new UpdateListener() {
    	private volatile int currentTimeStamp = 0;
    	private volatile int sentTimeStamp = 0;
        @Override
        public void roundUpdated(ServerRound round, UpdateInfo updateInfo) {
            // A new update is broadcast only after the previous one has been serialized, and
            // updates arriving in between are dropped. For example, with both stamps at 0 the
            // first update is sent and current becomes 1; later updates are skipped while sent is
            // still 0, and once serialization sets sent to 1 the next one goes out.
            if (currentTimeStamp == sentTimeStamp) {
				commander.broadcastCommand(new RoundUpdateCommand(updateInfo) {
					// Incremented when the command object is created, so current runs ahead of
					// sent until this command is written.
					int timeStamp = ++currentTimeStamp;
					@Override
					public void serialize(DataOutputStream dos) throws IOException {
						super.serialize(dos);
						sentTimeStamp = timeStamp;
					}
				});
			}
        }        
    };
    
    private final ServerRound.RoundListener roundListener = new ServerRound.RoundListener() {
        @Override
        public void roundFinished(Map<Ufo, Double> tagTimes) {
            Map<String, Double> playerTagTimes = new HashMap<>();
            for (Entry<Ufo, Double> entry : tagTimes.entrySet()) {
                playerTagTimes.put(entry.getKey().getPlayerName(), entry.getValue());
            }
            Map<String, Integer> points = serverMatch.getPoints();
            // Players who dropped out before this round have points but no ufo, so no tag time.
            points.keySet().retainAll(playerTagTimes.keySet());
            // Results are built from the retained points and tag times and applied to the match;
            // only then is the round stopped, which advances the round number.
            roundResults = RoundResults.createRoundResults(points, playerTagTimes);
            serverMatch.applyResults(roundResults);
            stopRound();
            commander.broadcastCommand(new EndRoundCommand(playerTagTimes));
        }
    };
   
    private final SharedContextCommander commander;
    
    public SharedContext(SharedContextCommander commander) {
        controls.put(PlayerAction.LEFT,Control.LEFT);        
        controls.put(PlayerAction.RIGHT,Control.RIGHT);        
        controls.put(PlayerAction.UP,Control.UP);        
        controls.put(PlayerAction.DOWN,Control.DOWN);        
        controls.put(PlayerAction.ACTION,Control.FIRE);        
        this.commander = commander;
    }
    
    public void startGame(AllServerSettings allServerSettings) {
        serverMatch = new ServerMatch(allServerSettings.getLevels());
        players = allServerSettings.getPlayers();
        serverMatch.resetPoints(players);
        basicSettings = allServerSettings.getBasicSettings();
    }
    
    public void initializeNextRound() {
        // Uses the round number directly as an index, so callers check hasMoreRounds first.
        LevelDescriptor level = serverMatch.getLevels()[serverMatch.getRoundNumber()];
        level.load();
        startInfo = new RoundStartInfo(level, getPlayers());        
    }
    
    public boolean hasMoreRounds() {
        // True while the round number is a valid index into the level array.
        return serverMatch.getRoundNumber() < serverMatch.getLevels().length;
    }

    public void startRound() {
        serverGame = new ServerGame(roundListener);
        LevelDescriptor level = serverMatch.getCurrentLevel();
        Vector2[] startingPositions = startInfo.getStartingPositions();
        // Players and starting positions are matched by order, so the i-th player starts at the
        // i-th position.
        int i = 0;

        // create the actual ufos
        for (PlayerInfo player : players) {
            Ufo ufo = new Ufo(player.getName(), 
                    startingPositions[i],
                    player.isAiPlayer());
            AIController aiController = player.getAiController();

            serverGame.addUfo(ufo);
            if (aiController != null) {
                serverGame.addAI(aiController, ufo);
            }
            i++;
        }

        ServerRound round = serverGame.initializeRound(level.load(),
                basicSettings.getPlayingTime());
        // Overrides the random tag chosen in initializeRound with the start tag from the start
        // info.
        round.setTagUfo(serverGame.getUfo(startInfo.getStartTag()));
        gameRunner = new GameRunner(serverGame);
        gameRunner.addUpdateListener(updateListener);
        gameRunner.start();
    }

    public void stopRound() {
        // Advances the round number before stopping the runner, so hasMoreRounds and
        // initializeNextRound then refer to the next level.
        serverMatch.nextRound();
        gameRunner.stop();
    }
    
    public ServerMatch getMatch() {
        return serverMatch;
    }

    public List<PlayerInfo> getPlayers() {
        return players;
    }

    public void handlePlayerAction(String playerName, PlayerAction action,
            boolean pressed) {
        Ufo ufo = serverGame.getUfo(playerName);
        ufo.setControlState(controls.get(action), pressed);
    }

    public RoundStartInfo getStartInfo() {
        return startInfo;
    }

    public BasicSettings getBasicSettings() {
        return basicSettings;
    }

    public RoundResults getRoundResults() {
        return roundResults;
    }
}
