package dorlerel.ufohippa.game.util;

/**
 * Mutable 2D vector used for positions, velocities and sizes in level units, with y growing
 * upward.
 *
 * All operations change this vector in place; callers copy first (new Vector2(other)) when the
 * original must be kept.
 */
public class Vector2 {
    /**
     * Unit directions. They are shared instances, so they must only be read, never changed.
     */
    public static final Vector2 UP = new Vector2(0, 1);
    public static final Vector2 DOWN = new Vector2(0, -1);
    public static final Vector2 LEFT = new Vector2(-1, 0);
    public static final Vector2 RIGHT = new Vector2(1, 0);

    /**
     * The fields are public and mutable, so anyone holding a reference can change the vector.
     */
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 other) {
        x = other.x;
        y = other.y;
    }

    public void add(Vector2 other) {
        x += other.x;
        y += other.y;
    }

    public void sub(Vector2 other) {
        x -= other.x;
        y -= other.y;
    }

    /** Adds other times factor, e.g. (1,1) plus (2,0) scaled by 0.5 gives (2,1). */
    public void addScaled(Vector2 other, float factor) {
        x += other.x * factor;
        y += other.y * factor;
    }

    public void scale(float factor) {
        x *= factor;
        y *= factor;
    }

    /** Multiplies component by component: (2,3) times (0.9,0.45) gives (1.8,1.35). */
    public void multiply(Vector2 other) {
        x *= other.x;
        y *= other.y;
    }

    /** Divides component by component: (0.9,0.45) divided by (1.8,0.9) gives (0.5,0.5). */
    public void divide(Vector2 other) {
        // A zero component in other gives an infinite result, or NaN when this component is also
        // zero.
        x /= other.x;
        y /= other.y;
    }

    /**
     * Replaces each component by its reciprocal (not the negation): a size of (256,128) gives the
     * step (1/256,1/128). A zero component becomes infinite.
     */
    public void inverse() {
        x = 1 / x;
        y = 1 / y;
    }

    /** Scales to length 1. A zero vector has no direction and becomes NaN. */
    public void normalize() {
        scale(1 / getLength());
    }

    /**
     * Bounces off a surface with the given unit normal: the part of this vector moving into the
     * surface (against the normal) is reversed and scaled by elasticity, the part along the surface
     * is kept. With elasticity 0.5, (1,-1) off UP gives (1,0.5). A vector already moving away from
     * the surface (or along it) is left unchanged, so an overlap that lasts several steps does not
     * turn it back into the surface.
     */
    public void reflect(Vector2 normal, float elasticity) {
        float normalSpeed = dot(normal);
        // With elasticity 0, the normal part becomes zero and the vector slides along the surface.
        if (normalSpeed < 0) {
            addScaled(normal, -(1 + elasticity) * normalSpeed);
        }
    }

    public float dot(Vector2 other) {
        return x * other.x + y * other.y;
    }

    /** Squared length, cheaper than getLength() for comparisons: (3,4) gives 25. */
    public float getLength2() {
        return dot(this);
    }

    public float getLength() {
        return (float) Math.sqrt(getLength2());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Float.compare makes NaN equal to NaN and 0.0 unequal to -0.0. This matches hashCode,
        // which uses floatToIntBits.
        if (o == null || getClass() != o.getClass()) { return false; }

        Vector2 that = (Vector2) o;

        return Float.compare(that.x, x) == 0 && Float.compare(that.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }
}
