package dorlerel.ufohippa.game.util;

import java.nio.DoubleBuffer;

/**
 * Mutable 3D vector used for mesh positions and normals, camera points and colors as vectors.
 *
 * Operations change this vector in place; callers copy first (new Vector3(other)) when the
 * original must be kept.
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * With normalize set the vector is scaled to length 1, e.g. for normals computed from
     * positions: (0,3,4) gives (0,0.6,0.8).
     */
    public Vector3(float x, float y, float z, boolean normalize) {
        this(x, y, z);
        if (normalize) {
            // A zero vector gives 0/0 and becomes NaN in every component.
            float length = getLength();
            this.x /= length;
            this.y /= length;
            this.z /= length;
        }
    }

    public Vector3(Vector3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    /**
     * Takes the first three values of the buffer (as filled by gluProject/gluUnProject), read by
     * absolute index so the buffer position is left alone.
     */
    public Vector3(DoubleBuffer buffer) {
        // The buffer must hold at least three values, or get throws IndexOutOfBoundsException.
        x = (float) buffer.get(0);
        y = (float) buffer.get(1);
        z = (float) buffer.get(2);
    }

    /**
     * Moves this vector toward other: factor 0 keeps this vector, 1 gives other, 0.5 the midpoint.
     */
    public void blend(Vector3 other, float blendFactor) {
        // A factor outside [0,1] extrapolates past either end. For example, 2 moves this vector to
        // twice the distance beyond other.
        x = (1 - blendFactor) * x + blendFactor * other.x;
        y = (1 - blendFactor) * y + blendFactor * other.y;
        z = (1 - blendFactor) * z + blendFactor * other.z;
    }

    public void sub(Vector3 other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
    }

    public float getLength() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /** A new array {x, y, z}, e.g. for glNormal3fv and glVertex3fv. */
    public float[] toFloatArray() {
        // Each call returns a new array, so changing it does not change the vector.
        return new float[] { x, y, z };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        Vector3 that = (Vector3) o;

        return Float.compare(that.x, x) == 0 && Float.compare(that.y, y) == 0 && Float.compare(that.z, z) == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same bits that equals compares, so equal vectors always hash alike.
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + Float.floatToIntBits(z);
        return result;
    }
}
