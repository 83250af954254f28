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
            if (obj == null || getClass() != obj.getClass()) { return false; }
            TilePosition other = (TilePosition) obj;
            return x == other.x && y == other.y;
        }

        @Override
        public int hashCode() {
            // Different positions may share a hash, for example (0, 31) and (1, 0). Equality still
            // tells them apart.
            return 31 * x + y;
        }
    }

    /**
     * Tells whether a UFO fits at the tile position: the tile and its right neighbour lie inside
     * the map and have no collision. A UFO is 1.8 tiles wide, so it covers two tiles; PathFindingAI
     * maps a UFO centre x to the tile (int) (x - 0.5), the left one of the two, so that a UFO
     * resting against a wall on either side still has an available position.
     */
    public static boolean isAvailablePosition(TileMap tiles, int x, int y) {
        // x must stop one short of the last column so that x + 1 stays inside. With a width of 30,
        // the largest available x is 28.
        if (x < 0 || x >= tiles.getWidth() - 1 || y < 0 || y >= tiles.getHeight()) {
            return false;
        }
        for (int testX = x; testX <= x + 1; testX++) {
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
            // The last column is scanned too, but isAvailablePosition always rejects it.
            for (int x = 0; x < tiles.getWidth(); x++) {
                if (isAvailablePosition(tiles, x, y)) {
                    positions.add(new TilePosition(x, y));
                }
            }
        }
        return positions;
    }
}
