package dorlerel.ufohippa.game.ufo;

import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector2;

/**
 * A shot in flight. The velocity is in level units per simulation step (100 steps a second).
 */
public class Bullet {
    private final Vector2 position;
    private final Vector2 velocity;
    /**
     * Chance in [0,1] of surviving a hit on a wall; RoundBase compares it with how steep the hit
     * is and sets it to 0 after the first bounce.
     */
    private float bounceProbability;
    private boolean alive = true;

    /**
     * The vectors are kept, not copied. The colour is not kept: bullets are drawn in one colour.
     */
    public Bullet(float bounceProbability, Vector2 position, Vector2 velocity, ColorRGB color) {
        this.bounceProbability = bounceProbability;
        this.position = position;
        this.velocity = velocity;
    }

    /** The copy moves independently of the original. */
    public Bullet(Bullet original) {
        // The copy keeps the current bounce chance, so a copy of a bullet that has already bounced
        // cannot bounce again.
        bounceProbability = original.bounceProbability;
        position = new Vector2(original.position);
        velocity = new Vector2(original.velocity);
        // A dead bullet copies as dead.
        alive = original.alive;
    }

    /**
     * Moves the bullet one step.
     */
    public void update() {
        // Moves by the full velocity with no collision check. Walls and UFOs are dealt with by
        // whoever reacts to the new position.
        position.add(velocity);
    }

    /** The live position; changing it moves the bullet. */
    public Vector2 getPosition() {
        return position;
    }

    /** The live velocity; RoundBase flips its components on a bounce. */
    public Vector2 getVelocity() {
        return velocity;
    }

    public float getBounceProbability() {
        return bounceProbability;
    }

    public void setBounceProbability(float bounceProbability) {
        this.bounceProbability = bounceProbability;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }
}
