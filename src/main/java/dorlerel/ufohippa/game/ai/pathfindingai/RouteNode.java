/*
 * A search node that links to its predecessor, its cost so far, and whether it was reached by a
 * teleport jump. Comparison uses cost plus estimate, which orders the A* priority queue.
 */
package dorlerel.ufohippa.game.ai.pathfindingai;

import dorlerel.ufohippa.game.level.LevelUtil.TilePosition;

public class RouteNode implements Comparable<RouteNode> {
	/**
	 * Null for the start node; Route stops walking back at that point.
	 */
	private final RouteNode previousNode;
	private final TilePosition position;
	private final float currentCost;
	private final boolean discontinuous;
	private final float estimate;

	public RouteNode(RouteNode previousNode, TilePosition position, float currentCost, float estimateLeft, boolean discontinuous) {
		this.previousNode = previousNode;
		this.position = position;
		this.currentCost = currentCost;
		this.discontinuous = discontinuous;
		// Example: cost 3 and estimate 5 give a priority of 8.
		this.estimate = currentCost + estimateLeft;
	}

	public RouteNode getPreviousNode() {
		return previousNode;
	}

	public TilePosition getPosition() {
		return position;
	}

	public float getCurrentCost() {
		return currentCost;
	}

	public boolean isDiscontinuous() {
		return discontinuous;
	}

	@Override
	public int compareTo(RouteNode o) {
		if (estimate < o.estimate) {
			return -1;
		}
		if (estimate > o.estimate) {
			return 1;
		}
		return 0;
	}
}
