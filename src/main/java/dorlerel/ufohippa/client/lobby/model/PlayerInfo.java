package dorlerel.ufohippa.client.lobby.model;

import dorlerel.ufohippa.game.util.ColorRGB;

/**
 * Immutable name and colour of one player, as the lobby shows them. Two infos are equal when
 * their names and colours are.
 */
public class PlayerInfo {
    private final String name;
    private final ColorRGB color;

    public PlayerInfo(String name, ColorRGB color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public ColorRGB getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        PlayerInfo that = (PlayerInfo) o;

        // The name and colour must not be null, because equals and hashCode call methods on both.
        if (!name.equals(that.name)) { return false; }
        if (!color.equals(that.color)) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal infos get equal hash codes.
        int result = name.hashCode();
        result = 31 * result + color.hashCode();
        return result;
    }
}
