/*
 * Lifecycle of a computer-controlled player: initialize, start, event notices, repeated filling of
 * a control map, then stop.
 */
package dorlerel.ufohippa.game.ai;

import java.util.Map;

import dorlerel.ufohippa.game.ufo.Ufo;

public interface AIController {
	String getName();

	void initialize(RoundView round, String playerName);

	void start();

	void eventOccurred();

	void getControls(RoundView round, Map<Ufo.Control, Boolean> controlMap);

	void stop();
}
