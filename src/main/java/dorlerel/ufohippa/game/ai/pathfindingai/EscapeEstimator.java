/*
 * Scores tiles for fleeing the tag UFO. A tile farther from the tag tile gets a lower estimate, so
 * A* favours it. The search stops after a fixed number of iterations, not at a goal. Tiles beside
 * walls get a small extra cost.
 */
package dorlerel.ufohippa.game.ai.pathfindingai;

import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.LevelUtil;
import dorlerel.ufohippa.game.level.LevelUtil.TilePosition;

public class EscapeEstimator implements Estimator {
	private final Level level;
	private final TilePosition tagPosition;

	public EscapeEstimator(Level level, TilePosition tagPosition) {
		this.level = level;
		this.tagPosition = tagPosition;
	}

	@Override
	public float getEstimate(TilePosition position) {
		int deltaX = tagPosition.getX() - position.getX();
		int deltaY = tagPosition.getY() - position.getY();
		float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		// The farther from the tag UFO, the lower the estimate.
		float estimate = (float) Math.pow(distance, 0.2f) * 1000;
		return 1000000f - estimate;
	}

	@Override
	public boolean isFinished(int iterations, TilePosition position) {
		// Position is ignored, so LevelAStar returns the route to whichever node it pops at
		// iteration 1000.
		return iterations == 1000;
	}

	@Override
	public float getPositionPenalty(int x, int y) {
		// Counts blocked neighbours on all four sides.
		int blockedNeighbours = 0;
		if (!LevelUtil.isAvailablePosition(level.getTiles(), x, y - 1)) {
			++blockedNeighbours;
		}
		if (!LevelUtil.isAvailablePosition(level.getTiles(), x - 1, y)) {
			++blockedNeighbours;
		}
		if (!LevelUtil.isAvailablePosition(level.getTiles(), x + 1, y)) {
			++blockedNeighbours;
		}
		if (!LevelUtil.isAvailablePosition(level.getTiles(), x, y + 1)) {
			++blockedNeighbours;
		}
		// Indexed by the blocked count 0 to 4, so a corridor tile with two walls costs an extra
		// 0.5.
		float[] penalties = new float[] { 0f, 0.4f, 0.5f, 0.6f, 0.7f };
		return penalties[blockedNeighbours];
	}
}
