/*
 * An ordered list of route nodes from the first step after the start to the end node, rebuilt by
 * following each node's previous links.
 */
package dorlerel.ufohippa.game.ai.pathfindingai;

import java.util.LinkedList;

import dorlerel.ufohippa.game.level.LevelUtil.TilePosition;

public class Route {
	private final LinkedList<RouteNode> nodes = new LinkedList<RouteNode>();

	public Route(RouteNode endNode) {
		RouteNode node = endNode;
		// The start node has a null previous node and is left out, so a route ending at the start
		// is empty.
		while (node.getPreviousNode() != null) {
			nodes.add(0, node);
			node = node.getPreviousNode();
		}
	}

	@SuppressWarnings("unused")
	private void printRoute() {
		System.out.print("Route: ");
		for (RouteNode node : nodes) {
			TilePosition position = node.getPosition();
			System.out.print("" + position.getX() + "," + position.getY() + " - ");
		}
		System.out.println();
	}

	/**
	 * Returns null for an empty route.
	 */
	public TilePosition getFirst() {
		if (nodes.isEmpty()) {
			return null;
		}
		return nodes.getFirst().getPosition();
	}

	/**
	 * The live list: PathFindingAI removes nodes it has reached through this iterator.
	 */
	public Iterable<RouteNode> getNodes() {
		return nodes;
	}
}
