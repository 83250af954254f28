package dorlerel.ufohippa.game.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import dorlerel.ufohippa.game.level.LevelUtil.TilePosition;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.server.model.BasicSettings;

/**
 * A playing field: a grid of tiles from one tile set, with tile colours, teleports and the
 * starting positions of the UFOs. Levels are loaded and saved through LevelDescriptor; the level
 * editor changes them in place.
 */
public class Level {
    /** Size of a level made with the new level constructor. */
    private static final int NEW_LEVEL_WIDTH = 30;
    private static final int NEW_LEVEL_HEIGHT = 20;

    private final LevelDescriptor descriptor;
    private final String author;
    private final TileSet tileSet;
    private final TileMap tiles;
    private final List<Teleport> teleports;
    /** UFO centres in level units, for example (3.5, 2.5) for the centre of tile (3, 2). */
    private final List<Vector2> startingPositions;

    /**
     * Creates a new empty walled level for the editor.
     *
     * @param descriptor the descriptor the level belongs to, or null for a level not saved yet
     */
    public Level(LevelDescriptor descriptor, String author, TileSet tileSet) {
        this.descriptor = descriptor;
        this.author = author;
        this.tileSet = tileSet;
        // These are the first tile with no collision and the first solid tile in getAllTiles
        // order. If the set has no such tile, the variable stays null and the map cells get null.
        Tile emptyTile = null;
        Tile wallTile = null;
        for (Tile tile : tileSet.getAllTiles()) {
            if (emptyTile == null && tile.getCollision() == Tile.Collision.NONE) {
                emptyTile = tile;
            }
            if (wallTile == null && tile.getCollision() == Tile.Collision.SOLID) {
                wallTile = tile;
            }
        }
        tiles = new TileMap(NEW_LEVEL_WIDTH, NEW_LEVEL_HEIGHT, emptyTile);
        // Walls ring the border. The corner cells are set by both loops, which leaves them the
        // same.
        for (int x = 0; x < NEW_LEVEL_WIDTH; x++) {
            tiles.setTile(x, 0, wallTile);
            tiles.setTile(x, NEW_LEVEL_HEIGHT - 1, wallTile);
        }
        for (int y = 0; y < NEW_LEVEL_HEIGHT; y++) {
            tiles.setTile(0, y, wallTile);
            tiles.setTile(NEW_LEVEL_WIDTH - 1, y, wallTile);
        }
        teleports = new ArrayList<Teleport>();
        startingPositions = new ArrayList<Vector2>();
    }

    /**
     * Creates a level from its parts, as read from a level file. The lists are kept, not copied.
     */
    Level(LevelDescriptor descriptor, String author, TileSet tileSet, TileMap tiles,
            List<Teleport> teleports, List<Vector2> startingPositions) {
        this.descriptor = descriptor;
        this.author = author;
        this.tileSet = tileSet;
        this.tiles = tiles;
        // Changes the editor makes through these lists are what save writes back.
        this.teleports = teleports;
        this.startingPositions = startingPositions;
    }

    /**
     * The descriptor the level was loaded from, or null for a new level made in the editor.
     */
    public LevelDescriptor getDescriptor() {
        return descriptor;
    }

    public String getAuthor() {
        return author;
    }

    public TileSet getTileSet() {
        return tileSet;
    }

    public TileMap getTiles() {
        return tiles;
    }

    public Tile getTile(int x, int y) {
        return tiles.getTile(x, y);
    }

    public int getWidth() {
        return tiles.getWidth();
    }

    public int getHeight() {
        return tiles.getHeight();
    }

    /**
     * The level's own teleport list; the editor adds and removes teleports through it.
     */
    public List<Teleport> getTeleports() {
        return teleports;
    }

    /**
     * Returns the stored starting positions. A level without any, such as one made in the editor,
     * which has no tool for them, gets BasicSettings.MAX_PLAYER_COUNT positions spread evenly over
     * its available positions whose two tiles hold no teleport, in row order from the bottom; a
     * UFO starts centred on the two tiles, at (x + 1, y + 0.5). If there are fewer such positions
     * than that, some are used more than once.
     */
    public Vector2[] getStartingPositions() {
        if (!startingPositions.isEmpty()) {
            // The array is new, but it holds the stored Vector2 objects, so changing one moves
            // that starting position.
            return startingPositions.toArray(new Vector2[startingPositions.size()]);
        }
        List<TilePosition> freePositions = new ArrayList<TilePosition>();
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                // A position covers tiles x and x + 1, so both are checked for a teleport.
                if (LevelUtil.isAvailablePosition(tiles, x, y) && !hasTeleport(x, y)
                        && !hasTeleport(x + 1, y)) {
                    freePositions.add(new TilePosition(x, y));
                }
            }
        }
        if (freePositions.isEmpty()) {
            return new Vector2[0];
        }
        int count = BasicSettings.MAX_PLAYER_COUNT;
        Vector2[] positions = new Vector2[count];
        for (int i = 0; i < count; i++) {
            // Spreads count picks evenly over the free list. For example, with a count of 4 and 10
            // free positions, the indices are 0, 2, 5 and 7. With 3 free positions they are 0, 0,
            // 1 and 2.
            TilePosition position = freePositions.get(i * freePositions.size() / count);
            // x + 1 is the border between the two tiles, which is the UFO's centre.
            positions[i] = new Vector2(position.getX() + 1f, position.getY() + 0.5f);
        }
        return positions;
    }

    /**
     * The stored starting positions only, as saved in the level file.
     */
    List<Vector2> getStoredStartingPositions() {
        return startingPositions;
    }

    /**
     * Returns the positions where a UFO fits, as LevelUtil.isAvailablePosition decides. The set is
     * new on each call.
     */
    public Set<TilePosition> getAvailablePositions() {
        return LevelUtil.getAvailablePositions(tiles);
    }

    /**
     * Inserts a copy of column x at x. Teleports and starting positions from column x rightwards
     * move one step right with their tiles.
     */
    public void insertColumn(int x) {
        // The map changes first. For an x that is not an existing column this throws before any
        // teleport or position moves.
        tiles.insertColumn(x);
        ListIterator<Teleport> iterator = teleports.listIterator();
        while (iterator.hasNext()) {
            Teleport teleport = iterator.next();
            // Teleports are immutable, so a moved one is replaced in place. The use of >= is
            // needed because the old column x ends up at x + 1, which leaves the copy at x without
            // teleports.
            if (teleport.getX() >= x) {
                iterator.set(new Teleport(teleport.getType(), teleport.getX() + 1, teleport.getY()));
            }
        }
        for (Vector2 position : startingPositions) {
            // Starting positions are changed in place. A centre at exactly x, on the border with
            // column x - 1, moves too.
            if (position.x >= x) {
                position.x += 1;
            }
        }
    }

    /**
     * Removes column x together with the teleports and starting positions in it. Those right of it
     * move one step left.
     */
    public void removeColumn(int x) {
        tiles.removeColumn(x);
        ListIterator<Teleport> iterator = teleports.listIterator();
        while (iterator.hasNext()) {
            Teleport teleport = iterator.next();
            if (teleport.getX() == x) {
                iterator.remove();
            } else if (teleport.getX() > x) {
                iterator.set(new Teleport(teleport.getType(), teleport.getX() - 1, teleport.getY()));
            }
        }
        Iterator<Vector2> positionIterator = startingPositions.iterator();
        while (positionIterator.hasNext()) {
            Vector2 position = positionIterator.next();
            // Truncation picks the centres inside column x, for example 3.5 when x is 3.
            if ((int) position.x == x) {
                positionIterator.remove();
            } else if (position.x >= x + 1) {
                position.x -= 1;
            }
        }
    }

    /**
     * Inserts a copy of row y at y. Teleports and starting positions from row y upwards move one
     * step up with their tiles.
     */
    public void insertRow(int y) {
        tiles.insertRow(y);
        ListIterator<Teleport> iterator = teleports.listIterator();
        while (iterator.hasNext()) {
            Teleport teleport = iterator.next();
            if (teleport.getY() >= y) {
                iterator.set(new Teleport(teleport.getType(), teleport.getX(), teleport.getY() + 1));
            }
        }
        for (Vector2 position : startingPositions) {
            if (position.y >= y) {
                position.y += 1;
            }
        }
    }

    /**
     * Removes row y together with the teleports and starting positions in it. Those above it move
     * one step down.
     */
    public void removeRow(int y) {
        tiles.removeRow(y);
        ListIterator<Teleport> iterator = teleports.listIterator();
        while (iterator.hasNext()) {
            Teleport teleport = iterator.next();
            if (teleport.getY() == y) {
                iterator.remove();
            } else if (teleport.getY() > y) {
                iterator.set(new Teleport(teleport.getType(), teleport.getX(), teleport.getY() - 1));
            }
        }
        Iterator<Vector2> positionIterator = startingPositions.iterator();
        while (positionIterator.hasNext()) {
            Vector2 position = positionIterator.next();
            // Truncation picks the centres inside row y, for example 2.5 when y is 2.
            if ((int) position.y == y) {
                positionIterator.remove();
            } else if (position.y >= y + 1) {
                position.y -= 1;
            }
        }
    }

    /**
     * This is a linear scan of the teleports. getStartingPositions calls it twice per cell.
     */
    private boolean hasTeleport(int x, int y) {
        for (Teleport teleport : teleports) {
            if (teleport.getX() == x && teleport.getY() == y) {
                return true;
            }
        }
        return false;
    }
}
