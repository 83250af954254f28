package dorlerel.ufohippa.game.ufo;

import dorlerel.ufohippa.game.util.ColorRGB;

/**
 * The look of a player's UFO: its hull colour.
 */
public class UfoSkin {
    private final ColorRGB color;

    /**
     * The colour is kept as given, not copied.
     */
    public UfoSkin(ColorRGB color) {
        this.color = color;
    }

    public ColorRGB getColor() {
        return color;
    }
}
