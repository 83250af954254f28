/*
 * Scores tiles by Euclidean distance to the nearest of a set of target tiles, and finishes when a
 * target tile is popped. Tiles beside walls get the same extra penalty as in EscapeEstimator.
 */
package dorlerel.ufohippa.game.ai.pathfindingai;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.LevelUtil;
import dorlerel.ufohippa.game.level.LevelUtil.TilePosition;

public class MultiTargetEstimator implements Estimator {
	private final Level level;
	private final Set<TilePosition> targets;

	public MultiTargetEstimator(Level level, Collection<TilePosition> targets) {
		this.level = level;
		// Copied into a HashSet so that isFinished can look up positions quickly.
		this.targets = new HashSet<TilePosition>(targets);
	}

	@Override
	public float getEstimate(TilePosition position) {
		// With no targets every tile scores Float.MAX_VALUE and isFinished is never true, so the
		// search runs until the queue empties.
		float minEstimate = Float.MAX_VALUE;
		for (TilePosition target : targets) {
			int deltaX = target.getX() - position.getX();
			int deltaY = target.getY() - position.getY();
			// Example: a target at (3,4) seen from (0,0) gives sqrt(9+16) = 5.
			float estimate = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			minEstimate = Math.min(minEstimate, estimate);
		}
		return minEstimate;
	}

	@Override
	public boolean isFinished(int iterations, TilePosition position) {
		// Stops on the first target tile popped, which is the nearest one under A* ordering.
		return targets.contains(position);
	}

	@Override
	public float getPositionPenalty(int x, int y) {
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
		float[] penalties = new float[] { 0f, 0.4f, 0.5f, 0.6f, 0.7f };
		// Indexed by the blocked count 0 to 4, from no wall to walls on all sides.
		return penalties[blockedNeighbours];
	}
}
