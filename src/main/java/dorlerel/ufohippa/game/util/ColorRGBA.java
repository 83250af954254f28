package dorlerel.ufohippa.game.util;

/**
 * Immutable RGB color with an alpha (opacity) component, 0 transparent and 1 opaque.
 *
 * Components are stored as given, in the range [0,1].
 */
public class ColorRGBA {
    private final float r;
    private final float g;
    private final float b;
    private final float a;

    /**
     * Nothing is clamped or checked. Callers keep each component in [0,1].
     */
    public ColorRGBA(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public float getRed() { return r; }
    public float getGreen() { return g; }
    public float getBlue() { return b; }
    public float getAlpha() { return a; }
}
