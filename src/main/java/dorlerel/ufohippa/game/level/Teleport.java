package dorlerel.ufohippa.game.level;

/**
 * A teleport pad on one tile of a level.
 */
public class Teleport {

    public enum Type {
        /** Sends a UFO to another NORMAL teleport of the level, chosen at random (blue). */
        NORMAL,
        /** Sends a UFO to a random free position of the level (red). */
        ANYWHERE
    }

    /**
     * All fields are final. Level moves a teleport by replacing it with a new one.
     */
    private final Type type;
    private final int x;
    private final int y;

    public Teleport(Type type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public Type getType() {
        return type;
    }

    /** Column of the teleport's tile. */
    public int getX() {
        return x;
    }

    /** Row of the teleport's tile. */
    public int getY() {
        return y;
    }
}
