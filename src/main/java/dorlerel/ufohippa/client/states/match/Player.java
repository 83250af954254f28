/*
 * Holds one match participant's name, index and the ufo skin built from its colour; the round
 * state sorts players by this index to assign starting positions.
 */
package dorlerel.ufohippa.client.states.match;

import dorlerel.ufohippa.game.ufo.UfoSkin;
import dorlerel.ufohippa.game.util.ColorRGB;

public class Player {
    private final String name;
    private final UfoSkin skin;
    private final int index;

    public Player(int index, String name, ColorRGB color) {
        this.index = index;
        this.name = name;
        this.skin = new UfoSkin(color);
    }

    public String getName() {
        return name;
    }

    public UfoSkin getSkin() {
        return skin;
    }

    public int getIndex() {
        return index;
    }
}
