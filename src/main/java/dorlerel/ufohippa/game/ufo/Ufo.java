package dorlerel.ufohippa.game.ufo;

import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector2;

/**
 * One player's UFO: its position, velocity and held controls, and its motion for one simulation
 * step.
 *
 * Distances are in tiles and velocities in tiles per step; RoundBase runs 100 steps a second, so
 * a velocity of 0.1 is 10 tiles a second. Equality is identity, since rounds key their maps by
 * UFO.
 */
public class Ufo {
    /**
     * Size of the UFO seen from above: 1.8 tiles wide and 0.9 tall, so it fits a corridor one tile
     * high and a shaft two tiles wide. Shared instance; only read it or copy it.
     */
    public static final Vector2 DIAMETER = new Vector2(1.8f, 0.9f);
    /** Half of DIAMETER. Shared instance; only read it or copy it. */
    public static final Vector2 RADIUS = new Vector2(0.9f, 0.45f);

    /**
     * Speed gained per step while a direction is held: 40 tiles/s², so full speed is reached in
     * about a third of a second.
     */
    private static final float ACCELERATION = 0.004f;
    /**
     * Fraction of the velocity lost every step, held or not: the UFO keeps drifting after the keys
     * are released, losing half its speed in about 0.35 s and gliding about five tiles from full
     * speed. Braking with the opposite key stops it from full speed within about one tile.
     */
    private static final float DRAG = 0.02f;
    /**
     * Speed limit, 10 tiles a second. A wall hit at this speed gives a collision strength of 0.85
     * in RoundBase, and the UFO never moves more than a fraction of its 0.45 half height per step,
     * so the tile checks cannot be skipped.
     */
    private static final float MAX_SPEED = 0.1f;
    /** Speed of a new bullet: 30 tiles a second, three times the UFO speed limit. */
    private static final float BULLET_SPEED = 0.3f;
    /**
     * Distance from the UFO centre at which a bullet starts: just past the 0.9 half width, so it
     * does not hit the UFO that shot it.
     */
    private static final float BULLET_START_DISTANCE = 1.0f;
    /** Steps between two shots: two shots a second. */
    private static final int FIRE_DELAY = 50;
    /**
     * Steps after a teleport before the next one is allowed: one second, time enough to leave the
     * target teleport, so the UFO does not jump straight back.
     */
    private static final int TELEPORT_DELAY = 100;
    private static final ColorRGB BULLET_COLOR = ColorRGB.WHITE;

    /**
     * The controls a UFO can hold. The order is the order in which PlayerData sends them.
     */
    public enum Control {
        LEFT,
        RIGHT,
        UP,
        DOWN,
        FIRE
    }

    private final String playerName;
    private final boolean aiPlayer;
    private Vector2 position;
    private Vector2 velocity = new Vector2(0, 0);
    /**
     * Indexed by Control.ordinal(), so the array grows with the enum and the order of the
     * constants matters.
     */
    private final boolean[] controlStates = new boolean[Control.values().length];
    /** Unit direction of the last held direction controls, or null if none has been held yet. */
    private Vector2 aim;
    private UfoSkin skin;
    private int fireTimer;
    private int teleportTimer;

    /** A resting UFO with no controls held. */
    public Ufo(String playerName, Vector2 position, boolean aiPlayer) {
        this.playerName = playerName;
        this.position = new Vector2(position);
        this.aiPlayer = aiPlayer;
    }

    /** The copy moves independently of the original. */
    public Ufo(Ufo original) {
        playerName = original.playerName;
        aiPlayer = original.aiPlayer;
        position = new Vector2(original.position);
        velocity = new Vector2(original.velocity);
        System.arraycopy(original.controlStates, 0, controlStates, 0, controlStates.length);
        // aim is copied so the two UFOs never share a vector.
        aim = original.aim == null ? null : new Vector2(original.aim);
        // The skin is shared, not copied.
        skin = original.skin;
        fireTimer = original.fireTimer;
        teleportTimer = original.teleportTimer;
    }

    /**
     * Moves the UFO one step: the held directions accelerate it and set its aim, drag slows it,
     * the speed is limited and the position advances by the velocity.
     */
    public void update() {
        Vector2 direction = new Vector2(0, 0);
        if (getControlState(Control.LEFT))
            direction.add(Vector2.LEFT);
        if (getControlState(Control.RIGHT))
            direction.add(Vector2.RIGHT);
        if (getControlState(Control.UP))
            direction.add(Vector2.UP);
        if (getControlState(Control.DOWN))
            direction.add(Vector2.DOWN);
        // Opposite keys cancel out; a diagonal accelerates no faster than a straight line.
        if (direction.getLength2() > 0) {
            // Only reached with a nonzero direction, because normalizing a zero vector gives NaN.
            // A diagonal such as LEFT+UP = (-1,1) becomes about (-0.707,0.707).
            direction.normalize();
            // direction is a fresh vector each step, so aim is never aliased. It keeps the last
            // held direction after the keys are released.
            aim = direction;
            velocity.addScaled(direction, ACCELERATION);
        }

        // Drag is applied after acceleration. Held steadily, the speed would settle at 0.004 ×
        // 0.98 / 0.02 = 0.196, so the cap below is what actually limits it.
        velocity.scale(1 - DRAG);
        // Also caps a bullet's knockback, which RoundBase adds to the velocity in full.
        float speed = velocity.getLength();
        if (speed > MAX_SPEED)
            velocity.scale(MAX_SPEED / speed);

        // The position moves only after the cap, so one step never covers more than 0.1.
        position.add(velocity);

        // The timers fall by one per update. After a shot sets 50, the next shot is allowed 50
        // updates later.
        if (fireTimer > 0)
            fireTimer--;
        if (teleportTimer > 0)
            teleportTimer--;
    }

    /**
     * Fires a bullet in the aim direction.
     *
     * @return the new bullet, or null if the UFO has not aimed yet or fired too recently
     */
    public Bullet shoot() {
        // A UFO that has never held a direction cannot fire.
        if (aim == null || fireTimer > 0)
            return null;
        // The delay starts only when a bullet is actually made.
        fireTimer = FIRE_DELAY;

        Vector2 bulletPosition = new Vector2(position);
        bulletPosition.addScaled(aim, BULLET_START_DISTANCE);
        Vector2 bulletVelocity = new Vector2(aim);
        bulletVelocity.scale(BULLET_SPEED);
        // Each bullet gets its own bounce chance, drawn from [0,1).
        return new Bullet((float) Math.random(), bulletPosition, bulletVelocity, getBulletColor());
    }

    /**
     * Asked when the UFO touches a teleport. A yes starts the teleport cool-down, so it must only
     * be asked when the UFO is about to be moved.
     *
     * @return whether the UFO may teleport now
     */
    public boolean teleport() {
        if (teleportTimer > 0)
            return false;
        teleportTimer = TELEPORT_DELAY;
        return true;
    }

    /** The live position; changing it moves the UFO. */
    public Vector2 getPosition() {
        return position;
    }

    public void setPosition(Vector2 position) {
        // The given vector is copied, unlike getPosition, which hands out the live one.
        this.position = new Vector2(position);
    }

    /** The live velocity; changing it changes the UFO's motion. */
    public Vector2 getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector2 velocity) {
        this.velocity = new Vector2(velocity);
    }

    public boolean getControlState(Control control) {
        return controlStates[control.ordinal()];
    }

    public void setControlState(Control control, boolean pressed) {
        controlStates[control.ordinal()] = pressed;
    }

    /**
     * Returns a new vector each call, so the caller may scale it.
     *
     * @return the unit aim direction, or null if the UFO has not aimed yet
     */
    public Vector2 getCrosshair() {
        return aim == null ? null : new Vector2(aim);
    }

    public UfoSkin getSkin() {
        return skin;
    }

    public void setSkin(UfoSkin skin) {
        this.skin = skin;
    }

    public ColorRGB getBulletColor() {
        return BULLET_COLOR;
    }

    public String getPlayerName() {
        return playerName;
    }

    public boolean isAIPlayer() {
        return aiPlayer;
    }
}
