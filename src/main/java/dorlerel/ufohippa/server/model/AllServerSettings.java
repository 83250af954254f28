/*
 * Holds the server's editable lobby settings (basic options, a level list and a player list) and
 * pushes each change to registered listeners. Each mutator replaces or edits one part and then
 * notifies all listeners of just that part. A newly added listener is sent all three parts at
 * once, so it starts in sync without waiting for the next change.
 */
package dorlerel.ufohippa.server.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import dorlerel.ufohippa.game.level.LevelDescriptor;

public class AllServerSettings {
    /**
     * Starts with the defaults of the no-argument BasicSettings constructor (8 players, playing
     * time 3, no AI players, all flags off) until setBasicSettings replaces it.
     */
    private BasicSettings basicSettings = new BasicSettings();

    private final List<LevelDescriptor> levels = new ArrayList<>();

    private final List<PlayerInfo> players = new ArrayList<>();

    /**
     * A HashSet, so adding the same listener twice registers it once, and the order in which
     * listeners are notified is not fixed.
     */
    private final Collection<Listener> listeners = new HashSet<>();

    public void setBasicSettings(BasicSettings basicSettings) {
        this.basicSettings = basicSettings;
        fireBasicSettingsChanged();
    }

    /**
     * Clears and refills the existing list instead of swapping the reference, so listeners keep
     * receiving the same list object across changes; an empty array leaves no levels.
     */
    public void setLevels(LevelDescriptor[] levels) {
        this.levels.clear();
        this.levels.addAll(Arrays.asList(levels));
        fireLevelSettingsChanged();
    }

    /**
     * Read-only view, so level changes have to go through setLevels, addLevel or removeLevel,
     * which notify listeners.
     */
    public Collection<LevelDescriptor> getLevels() {
        return Collections.unmodifiableCollection(levels);
    }

    public List<PlayerInfo> getPlayers() {
        return players;
    }

    public void addLevel(LevelDescriptor level) {
        levels.add(level);
        fireLevelSettingsChanged();
    }

    /**
     * Removes only the first equal entry; listeners are notified even when nothing matched.
     */
    public void removeLevel(LevelDescriptor level) {
        levels.remove(level);
        fireLevelSettingsChanged();
    }

    public void setPlayers(PlayerInfo[] players) {
        this.players.clear();
        this.players.addAll(Arrays.asList(players));
        firePlayersSettingsChanged();
    }

    /**
     * Sends the current basic settings, levels and players to the new listener only, in that
     * order, so it can build its state from scratch.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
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

    /**
     * Unpacks the settings into separate values, so the listener receives values rather than the
     * BasicSettings object.
     */
    private void fireBasicSettingsChanged(Listener listener) {
        listener.basicSettingsChanged(basicSettings.getMaxPlayers(), basicSettings.getPlayingTime(),
                basicSettings.getAiPlayers(), basicSettings.isBonusItems(),
                basicSettings.isPublicGame(), basicSettings.isAllowJoiningDuringGame());
    }

    private void fireLevelSettingsChanged() {
        for(Listener listener : listeners) {
            fireLevelSettingsChanged(listener);
        }
    }

    private void fireLevelSettingsChanged(Listener listener) {
        listener.levelsChanged(levels);
    }

    private void firePlayersSettingsChanged() {
        for(Listener listener : listeners) {
            firePlayersSettingsChanged(listener);
        }
    }

    private void firePlayersSettingsChanged(Listener listener) {
        listener.playersChanged(players);
    }

    public BasicSettings getBasicSettings() {
        return basicSettings;
    }

    /**
     * levelsChanged and playersChanged receive the model's own backing lists, not copies.
     */
    public interface Listener {
        void basicSettingsChanged(int maxPlayers, int playingTime,
                                  int aiPlayers, boolean bonusItems,
                                  boolean publicGame, boolean allowJoiningDuringGame);
        void levelsChanged(List<LevelDescriptor> levels);
        void playersChanged(List<PlayerInfo> players);
    }
}
