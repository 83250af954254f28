package dorlerel.ufohippa.game.level;

import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.game.util.ColorRGB;

/**
 * The grid of a level: a tile and an optional colour in each cell. x runs from 0 to width - 1
 * left to right and y from 0 to height - 1 bottom to top; cell (x, y) covers the square from
 * (x, y) to (x + 1, y + 1) in level units. Coordinates outside the grid are not checked and throw
 * IndexOutOfBoundsException.
 */
public class TileMap {

    /** One cell, as returned by getAllTiles. */
    public static class TileIteration {
        public final int x;
        public final int y;
        public final Tile tile;
        /** Null for a cell without a colour. */
        public final ColorRGB color;

        public TileIteration(int x, int y, Tile tile, ColorRGB color) {
            this.x = x;
            this.y = y;
            this.tile = tile;
            this.color = color;
        }
    }

    /** Columns, indexed [x][y]. */
    private final List<List<Tile>> tiles = new ArrayList<List<Tile>>();
    /** Colours, indexed [x][y] like tiles; null where a cell has no colour. */
    private final List<List<ColorRGB>> colors = new ArrayList<List<ColorRGB>>();

    /**
     * Creates a map of the given size with every cell set to the given tile, without colour.
     */
    public TileMap(int width, int height, Tile tile) {
        // A width of 0 gives an empty map whose height is 0.
        for (int x = 0; x < width; x++) {
            List<Tile> tileColumn = new ArrayList<Tile>();
            List<ColorRGB> colorColumn = new ArrayList<ColorRGB>();
            for (int y = 0; y < height; y++) {
                tileColumn.add(tile);
                colorColumn.add(null);
            }
            tiles.add(tileColumn);
            colors.add(colorColumn);
        }
    }

    public int getWidth() {
        return tiles.size();
    }

    /**
     * A map without columns has height 0.
     */
    public int getHeight() {
        // Takes the height from column 0. The row operations keep every column the same length.
        return tiles.isEmpty() ? 0 : tiles.get(0).size();
    }

    public Tile getTile(int x, int y) {
        return tiles.get(x).get(y);
    }

    /**
     * Returns the colour of a cell, or null if it has none.
     */
    public ColorRGB getColor(int x, int y) {
        return colors.get(x).get(y);
    }

    /**
     * Sets a cell's tile and clears its colour.
     */
    public void setTile(int x, int y, Tile tile) {
        setTile(x, y, tile, null);
    }

    /**
     * Sets a cell's tile and colour; a null colour leaves the cell without one.
     */
    public void setTile(int x, int y, Tile tile, ColorRGB color) {
        // Setting the tile first means an out-of-range y throws before the colour grid is touched.
        tiles.get(x).set(y, tile);
        colors.get(x).set(y, color);
    }

    /**
     * Returns every cell, column by column. The list is a snapshot: later changes to the map do
     * not show in it.
     */
    public List<TileIteration> getAllTiles() {
        List<TileIteration> allTiles = new ArrayList<TileIteration>();
        for (int x = 0; x < tiles.size(); x++) {
            List<Tile> tileColumn = tiles.get(x);
            List<ColorRGB> colorColumn = colors.get(x);
            for (int y = 0; y < tileColumn.size(); y++) {
                allTiles.add(new TileIteration(x, y, tileColumn.get(y), colorColumn.get(y)));
            }
        }
        return allTiles;
    }

    /**
     * Inserts a copy of column x at x, moving column x and the ones right of it one step right.
     */
    void insertColumn(int x) {
        // get(x) runs before add, so x must be an existing column, 0 to width - 1. At x = width it
        // throws and the map is unchanged. The new column is its own list, so later setTile calls
        // on the copy do not reach the original.
        tiles.add(x, new ArrayList<Tile>(tiles.get(x)));
        // The colour list is copied, but the ColorRGB objects are shared with the original column.
        colors.add(x, new ArrayList<ColorRGB>(colors.get(x)));
    }

    /**
     * Removes column x, moving the columns right of it one step left.
     */
    void removeColumn(int x) {
        // Removing the last column leaves a width and height of 0.
        tiles.remove(x);
        colors.remove(x);
    }

    /**
     * Inserts a copy of row y at y, moving row y and the ones above it one step up.
     */
    void insertRow(int y) {
        for (int x = 0; x < tiles.size(); x++) {
            // get(y) runs before add, so y must be below the height. The value at y is duplicated,
            // and the old one moves to y + 1.
            tiles.get(x).add(y, tiles.get(x).get(y));
            colors.get(x).add(y, colors.get(x).get(y));
        }
    }

    /**
     * Removes row y, moving the rows above it one step down.
     */
    void removeRow(int y) {
        for (int x = 0; x < tiles.size(); x++) {
            // Removing the last row leaves the columns empty, so the height is 0 while the width
            // stays the same.
            tiles.get(x).remove(y);
            colors.get(x).remove(y);
        }
    }
}
