/*
 * Best-first A* search over the level's available tiles. Each popped node enqueues its four
 * orthogonal neighbours and, when both adjoining sides are open, a diagonal. A normal teleport
 * also adds jumps to its target tiles at no extra cost. The estimator decides the ordering, the
 * extra cost per tile and when to stop. The search keeps the teleport target map as state between
 * calls; randomizeTeleports rebuilds that map, and findRoute may switch it to all targets.
 */
package dorlerel.ufohippa.game.ai.pathfindingai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.LevelUtil;
import dorlerel.ufohippa.game.level.LevelUtil.TilePosition;
import dorlerel.ufohippa.game.level.Teleport;
import dorlerel.ufohippa.game.level.Teleport.Type;

public class LevelAStar {
	/**
	 * Ordered by RouteNode estimate, lowest first; cleared at the start of each search.
	 */
	private final Queue<RouteNode> queue = new PriorityQueue<RouteNode>();
	private final Set<TilePosition> visited = new HashSet<TilePosition>();
	private final Level level;
	private final Map<TilePosition, Collection<TilePosition>> teleportTargets = new HashMap<TilePosition, Collection<TilePosition>>();
	/**
	 * True once every normal teleport maps to all the others rather than to one random target.
	 */
	private boolean allTeleports;

	public LevelAStar(Level level) {
		this.level = level;
		randomizeTeleports(false);
	}

	/**
	 * With all false, each normal teleport gets one random other normal teleport as its target,
	 * and a lone teleport gets an empty list.
	 */
	public void randomizeTeleports(boolean all) {
		for (Teleport teleport : level.getTeleports()) {
			if (teleport.getType() == Type.NORMAL) {
				TilePosition position = new TilePosition(teleport.getX(), teleport.getY());
				List<TilePosition> availableTargets = new ArrayList<TilePosition>();
				for (Teleport targetTeleport : level.getTeleports()) {
					if ((targetTeleport.getType() == Type.NORMAL) && (targetTeleport != teleport)) {
						availableTargets.add(new TilePosition(targetTeleport.getX(), targetTeleport.getY()));
					}
				}
				Collection<TilePosition> targets = new ArrayList<TilePosition>();
				if (all) {
					targets.addAll(availableTargets);
				} else if (!availableTargets.isEmpty()) {
					// With only one normal teleport there is no target.
					targets.add(availableTargets.get((int) (Math.random() * availableTargets.size())));
				}
				teleportTargets.put(position, targets);
			}
		}
		allTeleports = all;
	}

	/**
	 * With safe false, a search that runs out of tiles before finishing is retried once with all
	 * teleport targets.
	 */
	public Route findRoute(TilePosition start, Estimator estimator, boolean safe) {
		queue.clear();
		visited.clear();

		// The start node has no previous node, so Route leaves it out.
		enqueue(null, start, 0, false, estimator);
		int iterations = 0;
		RouteNode bestPath = null;
		while (!queue.isEmpty()) {
			RouteNode node = queue.remove();
			// Tracks the lowest-estimate node popped so far, so there is still a best-effort route
			// if the goal is never reached.
			if ((bestPath == null) || (node.compareTo(bestPath) < 0)) {
				bestPath = node;
			}
			TilePosition position = node.getPosition();
			// A tile can be queued more than once by different neighbours; only the first pop
			// expands it.
			if (visited.contains(position)) {
				continue;
			}
			visited.add(position);
			if (estimator.isFinished(iterations, position)) {
				return new Route(node);
			}
			int x = position.getX();
			int y = position.getY();
			float currentCost = node.getCurrentCost();
			float adjacentCost = currentCost + 1f;
			// Diagonals cost slightly more than a straight step, so a straight line is preferred
			// when costs tie.
			float diagonalCost = currentCost + 1.1f;
			boolean s = enqueue(node, x, y - 1, adjacentCost, false, estimator);
			boolean w = enqueue(node, x - 1, y, adjacentCost, false, estimator);
			boolean e = enqueue(node, x + 1, y, adjacentCost, false, estimator);
			boolean n = enqueue(node, x, y + 1, adjacentCost, false, estimator);
			// Diagonals are taken only when both orthogonal neighbours are free, so paths never
			// cut wall corners.
			if (w && s) {
				enqueue(node, x - 1, y - 1, diagonalCost, false, estimator);
			}
			if (e && s) {
				enqueue(node, x + 1, y - 1, diagonalCost, false, estimator);
			}
			if (w && n) {
				enqueue(node, x - 1, y + 1, diagonalCost, false, estimator);
			}
			if (e && n) {
				enqueue(node, x + 1, y + 1, diagonalCost, false, estimator);
			}
			if (teleportTargets.containsKey(position)) {
				for (TilePosition targetPosition : teleportTargets.get(position)) {
					// A jump keeps the current cost and is marked discontinuous, so the follower
					// does not steer toward it as a straight line.
					enqueue(node, targetPosition.getX(), targetPosition.getY(), currentCost, true, estimator);
				}
			}
			++iterations;
		}
		// After randomizeTeleports(true), allTeleports is true, so the recursive call cannot
		// recurse again.
		if (allTeleports || safe) {
			return new Route(bestPath);
		}
		randomizeTeleports(true);
		return findRoute(start, estimator, false);
	}

	private boolean enqueue(RouteNode previousNode, int x, int y, float currentCost, boolean discontinuous, Estimator estimator) {
		if (LevelUtil.isAvailablePosition(level.getTiles(), x, y)) {
			// The estimator's penalty is added here, so it applies to orthogonal and diagonal
			// steps but not to teleport jumps.
			enqueue(previousNode, new TilePosition(x, y), currentCost + estimator.getPositionPenalty(x, y), discontinuous, estimator);
			return true;
		}
		return false;
	}

	private void enqueue(RouteNode previousNode, TilePosition position, float currentCost, boolean discontinuous, Estimator estimator) {
		if (visited.contains(position)) {
			return;
		}
		// Any normal teleport may lower the remaining estimate.
		float estimateLeft = estimator.getEstimate(position);
		for (Teleport teleport : level.getTeleports()) {
			if (teleport.getType() == Type.NORMAL) {
				estimateLeft = Math.min(estimateLeft, estimator.getEstimate(new TilePosition(teleport.getX(), teleport.getY())));
			}
		}
		queue.offer(new RouteNode(previousNode, position, currentCost, estimateLeft, discontinuous));
	}
}
