/*
 * Keeps the local players' count, names and colors for the lobby and broadcasts changes to
 * registered listeners. Three player slots always exist, and the count (1 to 3) decides how many
 * are reported, so slots beyond it keep their data and reappear when the count rises. Setters
 * change state only when the value actually differs and notify only when asked. A new listener is
 * called at once with the current state.
 */
package dorlerel.ufohippa.client.lobby.model;

import java.util.Collection;
import java.util.HashSet;

import dorlerel.ufohippa.game.util.ColorRGB;

public class PlayerSettingsModel {

    public interface Listener {
        void playersChanged(int newPlayerCount, String[] newName, ColorRGB[] newColors);
    }

    private int playerCount = 1;
    /**
     * Three fixed slots with default names and colors; a slot index outside 0 to 2 makes the
     * setters throw ArrayIndexOutOfBoundsException.
     */
    private final PlayerInfo[] playerInfos = new PlayerInfo[] {
            new PlayerInfo("Player 1", ColorRGB.RED),
            new PlayerInfo("Player 2", ColorRGB.GREEN),
            new PlayerInfo("Player 3", ColorRGB.BLUE)
    };

    private final Collection<Listener> listeners = new HashSet<Listener>();

    public void setPlayerCount(int playerCount, boolean notify) {
        // Clamps to 1..3; for example, 5 becomes 3 and 0 becomes 1. A clamped value equal to the
        // current count changes nothing and fires nothing.
        playerCount = Math.max(1, Math.min(3, playerCount));
        if(this.playerCount != playerCount) {
            this.playerCount = playerCount;
            if(notify) {
                firePlayerInfoChanged();
            }
        }
    }

    public void setPlayerName(int playerIndex, String name, boolean notify) {
        // Slots are replaced with new PlayerInfo objects, not changed in place, and
        // PlayerInfo.equals decides whether the edit counts as a change.
        PlayerInfo oldPlayerInfo = playerInfos[playerIndex];
        PlayerInfo newPlayerInfo = new PlayerInfo(name, oldPlayerInfo.getColor());
        if(!newPlayerInfo.equals(oldPlayerInfo)) {
            playerInfos[playerIndex] = newPlayerInfo;
            // With notify false the slot is updated silently; listeners see it with the next
            // notified change or when they register.
            if(notify) {
                firePlayerInfoChanged();
            }
        }
    }

    public void setPlayerColor(int playerIndex, ColorRGB color, boolean notify) {
        PlayerInfo oldPlayerInfo = playerInfos[playerIndex];
        PlayerInfo newPlayerInfo = new PlayerInfo(oldPlayerInfo.getName(), color);
        if(!newPlayerInfo.equals(oldPlayerInfo)) {
            playerInfos[playerIndex] = newPlayerInfo;
            if(notify) {
                firePlayerInfoChanged();
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
        firePlayerInfoChanged(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void firePlayerInfoChanged() {
        for(Listener listener : listeners) {
            firePlayerInfoChanged(listener);
        }
    }

    private void firePlayerInfoChanged(Listener listener) {
        // The arrays are built fresh for each listener and sized to the count. For example, with 2
        // players each listener gets two names and two colors, and slot 2 is left out.
        String[] playerNames = new String[playerCount];
        ColorRGB[] playerColors = new ColorRGB[playerCount];

        for(int i = 0; i < playerCount; i++) {
            playerNames[i] = playerInfos[i].getName();
            playerColors[i] = playerInfos[i].getColor();
        }

        listener.playersChanged(playerCount, playerNames, playerColors);
    }

    public int getPlayerCount() {
        return playerCount;
    }

    /**
     * Like the notifications, returns only the first playerCount entries in a new array.
     */
    public String[] getPlayerNames() {
        String[] names = new String[playerCount];
        for(int i = 0; i < playerCount; i++) {
            names[i] = playerInfos[i].getName();
        }
        return names;
    }

    public ColorRGB[] getPlayerColors() {
        ColorRGB[] colors = new ColorRGB[playerCount];
        for(int i = 0; i < playerCount; i++) {
            colors[i] = playerInfos[i].getColor();
        }
        return colors;
    }

}
