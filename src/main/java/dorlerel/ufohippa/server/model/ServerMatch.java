/*
 * Tracks one match on the server: a level order shuffled once, the index of the current round, and
 * each player's running points keyed by name. resetPoints seeds the scores and applyResults adds
 * each round's points to them. nextRound advances the index that getCurrentLevel reads.
 */
package dorlerel.ufohippa.server.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorlerel.ufohippa.game.RoundResults;
import dorlerel.ufohippa.game.level.LevelDescriptor;

public class ServerMatch {
    private final LevelDescriptor[] levels;
    private int currentRound = 0;
    private final Map<String, Integer> points = new HashMap<>();

    public ServerMatch(Collection<LevelDescriptor> levels) {
        List<LevelDescriptor> shuffledLevels = new ArrayList<>(levels);
        // Shuffling once here fixes the level order for the whole match, so getLevels and
        // getCurrentLevel always agree on the sequence.
        Collections.shuffle(shuffledLevels);
        this.levels = shuffledLevels.toArray(new LevelDescriptor[shuffledLevels.size()]);
    }

    public void resetPoints(List<PlayerInfo> players) {
        for(PlayerInfo player : players) {
            // Sets each listed player to zero. Names not in the list keep their old score, and a
            // duplicate name just sets zero again.
            points.put(player.getName(), 0);
        }
    }

    public LevelDescriptor[] getLevels() {
        return levels;
    }

    public LevelDescriptor getCurrentLevel() {
        // nextRound does not bound currentRound, so reading past the last level throws
        // ArrayIndexOutOfBoundsException.
        return levels[currentRound];
    }

    public void nextRound() {
        currentRound++;
    }

    public Map<String, Integer> getPoints() {
        // Returns a copy, so changes made by the caller do not reach the stored scores.
        return new HashMap<>(points);
    }

    public void applyResults(RoundResults roundResults) {
        for (Map.Entry<String, Integer> entry : roundResults.getAddedPlayerPoints().entrySet()) {
            String playerName = entry.getKey();
            Integer oldPoints = points.get(playerName);
            Integer newPoints = entry.getValue();
            // Adds the round's points to the running total, e.g. 5 plus 3 stores 8. Each name
            // needs an entry from resetPoints first, because the stored Integer is unboxed for the
            // sum.
            points.put(playerName, oldPoints + newPoints);
        }
    }

    public int getRoundNumber() {
        return currentRound;
    }
}
