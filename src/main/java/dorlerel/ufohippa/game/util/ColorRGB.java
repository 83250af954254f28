/*
 * Represents a color as three float components and derives new colors from it: blending toward
 * another color, scaling intensity and component-wise multiplication each return a fresh instance.
 * Values can be converted to an AWT Color or a Vector3, compared by a normalised distance, and
 * written with asString and read back with fromString, which accepts ',' or ';' between
 * components.
 */
package dorlerel.ufohippa.game.util;

import java.awt.Color;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import dorlerel.ufohippa.general.Logger;

/**
 * Immutable RGB color augmented with certain operations used direcly by the game engine.
 *
 * Color components are stored in the range [0,1], but can occasionally exceed that range.
 */
public class ColorRGB {
    public static final ColorRGB WHITE = new ColorRGB(1,1,1);
    public static final ColorRGB BLACK = new ColorRGB(0,0,0);
    public static final ColorRGB RED = new ColorRGB(1,0,0);
    public static final ColorRGB GREEN = new ColorRGB(0,1,0);
    public static final ColorRGB BLUE = new ColorRGB(0,0,1);
    public static final ColorRGB YELLOW = new ColorRGB(1,1,0);
    public static final ColorRGB PINK = new ColorRGB(1,0,1);
    public static final ColorRGB CYAN = new ColorRGB(0,1,1);
    public static final ColorRGB LIGHT_GRAY = new ColorRGB(0.75f, 0.75f, 0.75f);
    public static final ColorRGB GRAY = new ColorRGB(0.5f, 0.5f, 0.5f);
    public static final ColorRGB DARK_GRAY = new ColorRGB(0.25f, 0.25f, 0.25f);

    private final float r;
    private final float g;
    private final float b;

    public ColorRGB(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public ColorRGB(Color color) {
        // Passing null makes AWT allocate the array; the values are in the color's RGB space with
        // alpha dropped, so each lies in [0,1].
        float[] colorComponents = color.getRGBColorComponents(null);
        r = colorComponents[0];
        g = colorComponents[1];
        b = colorComponents[2];
    }

    public ColorRGB(ColorRGB colorRGB) {
        r = colorRGB.r;
        g = colorRGB.g;
        b = colorRGB.b;
    }

    /** Blend two colours together */
    public ColorRGB blend(ColorRGB other, float blendFactor) {
        // Linear interpolation: factor 0 gives this color and 1 gives other, so RED blended with
        // BLUE at 0.25 gives (0.75, 0, 0.25); factors outside [0,1] are not clamped.
        return new ColorRGB(
                (1-blendFactor) * r + blendFactor * other.r,
                (1-blendFactor) * g + blendFactor * other.g,
                (1-blendFactor) * b + blendFactor * other.b
        );
    }

    /** Lowers or increases intensity of the current colour, without changing the specific colour. */
    public ColorRGB blend(float blendFactor) {
        // Scaling WHITE by 0.5 gives GRAY; factors above 1 can push components past 1.
        return new ColorRGB(blendFactor * r, blendFactor * g, blendFactor * b);
    }

    /** Multiplies two color, using RGB component multiplication */
    public ColorRGB multiply(ColorRGB other) {
        // YELLOW times CYAN is (1·0, 1·1, 0·1), which is GREEN; WHITE leaves a color unchanged.
        return new ColorRGB(r * other.r, g * other.g, b * other.b);
    }

    public float getRed() { return r; }
    public float getGreen() { return g; }
    public float getBlue() { return b; }

    @Override
    public String toString() {
        return "ColorRGB{" +
                r + "," +
                g + "," +
                b + '}';
    }

    public Color toAwtColor() {
        // AWT's float constructor throws IllegalArgumentException for any component outside [0,1],
        // which results of blend can produce.
        return new Color(r,g,b);
    }

    public Vector3 toVector() {
        return new Vector3(r,g,b);
    }

    public float distanceTo(ColorRGB other) {
        // Euclidean distance between the colors as points; RED to BLACK is 1/√3, about 0.577.
        final Vector3 thisVector = this.toVector();
        final Vector3 otherVector = other.toVector();
        final Vector3 tempVector = new Vector3(otherVector);
        tempVector.sub(thisVector);
        // Divide by the square root of three so that the largest possible distance (black to white) is 1.
        return tempVector.getLength() / (float) Math.sqrt(3);
    }

    public String asString(char delimiter) {
        // RED with ',' gives "[1.0,0.0,0.0]"; fromString only splits on ',' and ';', so other
        // delimiters do not read back.
        return "[" + r + delimiter + g + delimiter + b + "]";
    }

    /** Reads the value as returned by asString */
    public static ColorRGB fromString(String string) {
        ColorRGB result = null;
        // An empty string throws StringIndexOutOfBoundsException here; text without the
        // surrounding brackets returns null without logging.
        if (string.charAt(0) == '[' && string.charAt(string.length()-1) == ']') {
            // Runs of delimiters count as one and tokens past the third are ignored, so
            // "[1;0.5;0]" reads as (1, 0.5, 0).
            StringTokenizer st = new StringTokenizer(string.substring(1, string.length()-1), ",;");
            try {
                float r = Float.parseFloat(st.nextToken());
                float g = Float.parseFloat(st.nextToken());
                float b = Float.parseFloat(st.nextToken());
                result = new ColorRGB(r,g,b);
            } catch (NoSuchElementException e) {
                Logger.exception(e);
            } catch (NumberFormatException e) {
                Logger.exception(e);
            }
        }
        return result;
    }
}
