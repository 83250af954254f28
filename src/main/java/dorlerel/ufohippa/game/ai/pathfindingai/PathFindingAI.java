/*
 * Steers a UFO along A* routes. A timer sets a flag every ROUTING_DELAY milliseconds, and the next
 * getControls call re-plans: an untagged UFO flees the tag holder, and the tag holder chases
 * non-AI UFOs. Between re-plans it steers toward a blend of the next route nodes and drops nodes
 * it has reached. initialize must run before getControls, and start before stop.
 */
package dorlerel.ufohippa.game.ai.pathfindingai;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import dorlerel.ufohippa.game.ai.AIController;
import dorlerel.ufohippa.game.ai.RoundView;
import dorlerel.ufohippa.game.level.LevelUtil.TilePosition;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.ufo.Ufo.Control;
import dorlerel.ufohippa.game.util.Vector2;

public class PathFindingAI implements AIController {
	/**
	 * Milliseconds between the timer's re-plan requests.
	 */
	private static final int ROUTING_DELAY = 500;
	/** The probability of AI UFO to shoot in every frame. */
	private static final float SHOOT_PROBABILITY = 0.05f;
	/** One timer per start; stop cancels it, which ends its thread. */
	private Timer timer;
	private TimerTask task;
	/**
	 * Volatile because the timer thread writes it while the game thread reads and clears it.
	 */
	private volatile boolean shouldUpdate;
	private String playerName;
	private Route route;
	private LevelAStar aStar;

	@Override
	public String getName() {
		return "Good";
	}

	@Override
	public void initialize(RoundView round, String playerName) {
		this.playerName = playerName;
		aStar = new LevelAStar(round.getLevel());
	}

	@Override
	public void start() {
		task = new TimerTask() {
			@Override
			public void run() {
				shouldUpdate = true;
			}
		};
		timer = new Timer();
		// The first run has no delay, so the first getControls call re-plans.
		timer.schedule(task, 0, ROUTING_DELAY);
	}

	@Override
	public void eventOccurred() {
		// Restores single random teleport targets and clears the route, which forces a re-plan on
		// the next call.
		aStar.randomizeTeleports(false);
		route = null;
	}

	@Override
	public void getControls(RoundView round, Map<Control, Boolean> controlMap) {
		if (route == null) {
			shouldUpdate = true;
		}
		Ufo myUfo = round.findUfo(playerName);
		Vector2 myPosition = myUfo.getPosition();
		if (shouldUpdate) {
			Ufo tagUfo = round.getTagUfo();
			// An untagged UFO flees from the tag holder; the tag holder hunts non-AI opponents.
			if (tagUfo != myUfo) {
				Vector2 tagPosition = tagUfo.getPosition();
				// Safe mode returns the best node found instead of retrying with all teleports.
				route = aStar.findRoute(getTilePosition(myPosition), new EscapeEstimator(round.getLevel(), getTilePosition(tagPosition)), true);
			} else {
				List<TilePosition> opponentPositions = new ArrayList<TilePosition>();
				for (Ufo ufo : round.getAllUfos()) {
					if ((ufo != myUfo) && (!ufo.isAIPlayer())) {
						opponentPositions.add(getTilePosition(ufo.getPosition()));
					}
				}
				// Not safe, so a failed chase is retried once with every teleport target.
				route = aStar.findRoute(getTilePosition(myPosition), new MultiTargetEstimator(round.getLevel(), opponentPositions), false);
			}
			shouldUpdate = false;
		}
		if (route != null) {
			// Head toward a weighted mix of the next few route nodes
			Iterator<RouteNode> it = route.getNodes().iterator();
			while (it.hasNext()) {
				RouteNode node = it.next();
				TilePosition targetPosition = node.getPosition();
				Vector2 direction = getVectorPosition(targetPosition);
				direction.sub(myPosition);
				// A squared length below 1 means the node centre is within one unit; the node is
				// removed from the route.
				if (direction.getLength2() < 1f) {
					// Too near the target; next
					it.remove();
					continue;
				}
				// Up to three later nodes are added with weights 1/2, 1/3 and 1/4, stopping at a
				// teleport jump. For example, nodes 1 and 2 tiles ahead give 1 + 2/2.
				for (int i = 0; (i < 3) && it.hasNext(); ++i) {
					node = it.next();
					if (node.isDiscontinuous()) {
						break;
					}
					targetPosition = node.getPosition();
					Vector2 direction2 = getVectorPosition(targetPosition);
					direction2.sub(myPosition);
					direction.addScaled(direction2, 1f / (i + 2));
				}
				seek(controlMap, direction);
				break;
			}
			// Clears the route once the iterator reaches its end; then route == null forces a
			// re-plan on the next call.
			if (!it.hasNext()) {
				route = null;
			}
		}
		controlMap.put(Control.FIRE, Math.random() < SHOOT_PROBABILITY);
	}

	private static TilePosition getTilePosition(Vector2 position) {
		// Example: position (3.7, 2.9) becomes tile (3, 2).
		return new TilePosition((int) (position.x - 0.5f), (int) position.y);
	}

	private static Vector2 getVectorPosition(TilePosition position) {
		// Returns the tile centre, the point the UFO steers toward.
		return new Vector2(position.getX() + 0.5f, position.getY() + 0.5f);
	}

	private static void seek(Map<Control, Boolean> controlMap, Vector2 direction) {
		// For direction (2, -0.1) the ratio is 20, so LEFT and RIGHT are set, while 1/20 = 0.05
		// leaves DOWN and UP unwritten in the map.
		float ratio = Math.abs(direction.x / direction.y);
		if (ratio > 0.1) {
			controlMap.put(Control.LEFT, direction.x < 0f);
			controlMap.put(Control.RIGHT, direction.x > 0f);
		}
		if (1f / ratio > 0.1) {
			controlMap.put(Control.DOWN, direction.y < 0f);
			controlMap.put(Control.UP, direction.y > 0f);
		}
	}

	@Override
	public void stop() {
		// Cancelling the timer ends its thread.
		task.cancel();
		timer.cancel();
	}
}
