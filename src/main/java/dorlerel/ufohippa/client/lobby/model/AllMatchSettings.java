/*
 * Holds the match settings shown in the lobby, namely the basic options, the level name list and
 * the player list, and notifies listeners whenever any part is replaced. Each setter swaps in the
 * new data and then calls the matching callback on every listener. A newly added listener first
 * receives all three callbacks with the current values, so it needs no separate initial read.
 */
package dorlerel.ufohippa.client.lobby.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class AllMatchSettings {

    public interface Listener {
        void basicSettingsChanged(int playingTime, int aiPlayers, boolean bonusItems, boolean publicGame, boolean allowJoiningDuringGame);
        void levelsChanged(List<String> levels);
        void playersChanged(List<PlayerInfo> players);
    }

    private BasicSettings basicSettings;
    /**
     * The lists are final and refilled in place, and listeners receive these same list objects
     * rather than copies.
     */
    private final List<String> levels = new ArrayList<String>();
    private final List<PlayerInfo> players = new ArrayList<PlayerInfo>();

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and callback order among
     * listeners is unspecified.
     */
    private final Collection<Listener> listeners = new HashSet<Listener>();

    /**
     * Starts from the BasicSettings defaults, so the first notification has values to report.
     */
    public AllMatchSettings() {
        this.basicSettings = new BasicSettings();
    }

    public void setBasicSettings(BasicSettings basicSettings) {
        this.basicSettings = basicSettings;
        fireBasicSettingsChanged();
    }

    public void setLevels(String[] levelNames) {
        // Replaces rather than merges: an empty array leaves no levels and still notifies
        // listeners.
        levels.clear();
        levels.addAll(Arrays.asList(levelNames));
        fireLevelSettingsChanged();
    }

    public void setPlayers(PlayerInfo[] players) {
        this.players.clear();
        this.players.addAll(Arrays.asList(players));
        firePlayersSettingsChanged();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
        // Brings the new listener up to date with all three groups of settings straight away.
        fireBasicSettingsChanged(listener);
        fireLevelSettingsChanged(listener);
        firePlayersSettingsChanged(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void fireBasicSettingsChanged() {
        for(Listener listener : listeners) {
            fireBasicSettingsChanged(listener);
        }
    }

    private void fireBasicSettingsChanged(Listener listener) {
        listener.basicSettingsChanged(
                basicSettings.getPlayingTime(),
                basicSettings.getAiPlayers(),
                basicSettings.isBonusItems(),
                basicSettings.isPublicGame(),
                basicSettings.isAllowJoiningDuringGame()
                );
    }

    private void fireLevelSettingsChanged() {
        for(Listener listener : listeners) {
            fireLevelSettingsChanged(listener);
        }
    }

    private void fireLevelSettingsChanged(Listener listener) {
        listener.levelsChanged(
                levels
        );
    }

    private void firePlayersSettingsChanged() {
        for(Listener listener : listeners) {
            firePlayersSettingsChanged(listener);
        }
    }

    private void firePlayersSettingsChanged(Listener listener) {
        listener.playersChanged(
                players
        );
    }
}
