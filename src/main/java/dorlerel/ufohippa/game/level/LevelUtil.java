package dorlerel.ufohippa.game.level;

import java.util.HashSet;
import java.util.Set;

/**
 * Tile position helpers shared by the server round and the path-finding AI.
 */
public class LevelUtil {

    /** The column and row of a tile. Equal positions are equal objects, for sets and map keys. */
    public static class TilePosition {
        private final int x;
        private final int y;

        public TilePosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof TilePosition)) {
                return false;
            }
            TilePosition other = (TilePosition) obj;
            return x == other.x && y == other.y;
        }

        @Override
        public int hashCode() {
            return 31 * x + y;
        }
    }

    /**
     * Tells whether a UFO centred on the tile (x + 0.5, y + 0.5) fits there: the tile and its left
     * and right neighbours lie inside the map and have no collision. The neighbours count because
     * a UFO is 1.8 tiles wide and reaches 0.4 into each of them; at 0.9 tall it stays within its
     * own row. Positions outside the map, or next to its left or right edge, are not available.
     */
    public static boolean isAvailablePosition(TileMap tiles, int x, int y) {
        if (x < 1 || x >= tiles.getWidth() - 1 || y < 0 || y >= tiles.getHeight()) {
            return false;
        }
        for (int testX = x - 1; testX <= x + 1; testX++) {
            if (tiles.getTile(testX, y).getCollision() != Tile.Collision.NONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns every available position of the map, as isAvailablePosition decides.
     */
    public static Set<TilePosition> getAvailablePositions(TileMap tiles) {
        Set<TilePosition> positions = new HashSet<TilePosition>();
        for (int y = 0; y < tiles.getHeight(); y++) {
            for (int x = 0; x < tiles.getWidth(); x++) {
                if (isAvailablePosition(tiles, x, y)) {
                    positions.add(new TilePosition(x, y));
                }
            }
        }
        return positions;
    }
}
