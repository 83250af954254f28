package dorlerel.ufohippa.game.level;

/**
 * One kind of tile in a tile set, as listed in the tile set resource. Tiles are equal when their
 * names are equal, so the same tile loaded with two copies of a tile set (the level's and the
 * editor's tile bar) counts as one.
 */
public class Tile {

    /** How a tile stops UFOs and bullets. */
    public enum Collision {
        /** UFOs and bullets pass through. */
        NONE,
        /** A wall: UFOs bounce off its sides and corners and bullets bounce or are destroyed. */
        SOLID
    }

    private final String name;
    private final Collision collision;
    private final boolean visible;
    private final boolean coloring;
    private final String image2dName;
    private final String modelClass;

    /**
     * Package-private, so only code in the level package creates tiles.
     */
    Tile(String name, Collision collision, boolean visible, boolean coloring, String image2dName,
            String modelClass) {
        // The name must not be null, because equals and hashCode call methods on it.
        this.name = name;
        this.collision = collision;
        this.visible = visible;
        this.coloring = coloring;
        this.image2dName = image2dName;
        this.modelClass = modelClass;
    }

    /**
     * The name that identifies the tile in its tile set and in level files.
     */
    public String getName() {
        return name;
    }

    public Collision getCollision() {
        return collision;
    }

    /**
     * An invisible tile is not drawn, so the background shows through.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Whether the tile can be given a colour in the level editor.
     */
    public boolean supportsColoring() {
        return coloring;
    }

    /**
     * Resource name of the tile's 2D image, for example "tiles/wall.png". It is shown in the level
     * editor's tile bar and textures background and cube tiles.
     */
    public String getImage2dName() {
        return image2dName;
    }

    /**
     * Fully qualified name of the Renderable class that draws the tile, or null for a tile drawn
     * as a flat background quad or a cube.
     */
    public String getModelClass() {
        return modelClass;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) { return false; }
        // Only the name counts. Two tiles with the same name but a different collision or image
        // are equal, and a set keeps just one of them.
        return name.equals(((Tile) obj).name);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, in line with equals.
        return name.hashCode();
    }
}
