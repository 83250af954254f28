/*
 * Holds the ufos and AI controllers of one round and drives them: ufos are registered by player
 * name, a round is built from them, and AIs are initialized and started against that round. Each
 * update steps the round and then feeds every AI's chosen controls back into its ufo.
 * initializeRound must run before start or update, since both wrap the current round in a
 * RoundView.
 */
package dorlerel.ufohippa.server;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import dorlerel.ufohippa.game.ai.AIController;
import dorlerel.ufohippa.game.ai.RoundView;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.ufo.Ufo.Control;

public class ServerGame {
    /**
     * Keyed by player name, so adding a second ufo with the same name replaces the first.
     */
    private final Map<String, Ufo> playerUfos = new HashMap<>();
    private ServerRound round;
    private final ServerRound.RoundListener listener;
    private final Map<AIController, Ufo> aiControllers = new HashMap<>();

    public ServerGame(ServerRound.RoundListener listener) {
        this.listener = listener;
    }
    
    public ServerRound initializeRound(Level level, int playingTime) {
        Collection<Ufo> ufos = playerUfos.values();
        round = new ServerRound(level, ufos, playingTime, listener);
        // Picks a uniformly random starting tag; SharedContext.startRound later replaces it with
        // the start tag from its RoundStartInfo.
        int tagIndex = (int)(Math.random() * ufos.size());
        round.setTagUfo(ufos.toArray(new Ufo[ufos.size()])[tagIndex]);
        return round;
    }

    public void addUfo (Ufo ufo) {
        playerUfos.put(ufo.getPlayerName(), ufo);
    }

    public void start() {
        // initialize AIs
        for (Entry<AIController, Ufo> entry : aiControllers.entrySet()) {
        	AIController controller = entry.getKey();
        	Ufo ufo = entry.getValue(); 
        	controller.initialize(new RoundView(round), ufo.getPlayerName());
        }
        // launch them
        for (AIController controller : aiControllers.keySet()) {
            controller.start();
        }        
    }
    
    public void update(double deltaTime, UpdateInfo updateInfo) {
        // The round steps first, so AIs decide on the state after this step and see the teleport
        // and tag flags it set.
        round.update(deltaTime, updateInfo);
        // update AIs
        for (Entry<AIController, Ufo> entry : aiControllers.entrySet()) {
        	AIController controller = entry.getKey();
        	if (updateInfo.isTeleported() || updateInfo.wasTagChanged()) {
        		controller.eventOccurred();
        	}
        	Ufo ufo = entry.getValue();        	
        	// A fresh map per AI means only the controls the AI writes are changed; the others
        	// keep their previous state.
        	Map<Control, Boolean> controls = new EnumMap<>(Control.class);
        	controller.getControls(new RoundView(round), controls);
        	for (Entry<Control, Boolean> controlEntry : controls.entrySet()) {
        		ufo.setControlState(controlEntry.getKey(), controlEntry.getValue());
        	}            
        }
    }
    
    public Ufo getUfo(String playerName) {
        return playerUfos.get(playerName);
    }

    public ServerRound getRound() {
        return round;
    }
    
    public void addAI(AIController controller, Ufo ufo) {
        aiControllers.put(controller, ufo);
    }

    public void stop() {
        for (AIController controller : aiControllers.keySet()) {
            controller.stop();
        }        
    }

}
