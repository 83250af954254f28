/*
 * The strategy LevelAStar asks for a tile's remaining estimate, when to stop, and a per-tile cost
 * penalty.
 */
package dorlerel.ufohippa.game.ai.pathfindingai;

import dorlerel.ufohippa.game.level.LevelUtil.TilePosition;

public interface Estimator {
	float getEstimate(TilePosition position);
	
	boolean isFinished(int iterations, TilePosition position);

	float getPositionPenalty(int x, int y);
}
