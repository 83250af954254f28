/*
 * Chooses a round's start setup. It takes the level's first positions, one per player, and
 * shuffles them. It then picks one random player name as the start tag.
 */
package dorlerel.ufohippa.server.states.match;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.server.model.PlayerInfo;

public class RoundStartInfo {
    private final Vector2[] startingPositions;
    private final String startTag;

    public RoundStartInfo(LevelDescriptor level, List<PlayerInfo> players) {
        int playerCount = players.size();

        Vector2[] possibleStartingPositions = level.load().getStartingPositions();
        assert possibleStartingPositions.length >= playerCount;
        // Only the first playerCount positions are kept: with 6 positions and 4 players, positions
        // 0..3 are shuffled and 4..5 go unused.
        List<Vector2> possibleStartingPositionsList = Arrays.asList(Arrays.copyOf(possibleStartingPositions, playerCount));
        Collections.shuffle(possibleStartingPositionsList);
        startingPositions = possibleStartingPositionsList.toArray(new Vector2[playerCount]);
        // Math.random is below 1.0, so the index falls in 0..playerCount-1; with 3 players, 0.7
        // gives index 2.
        int tagIndex = (int) (Math.random() * playerCount);
        startTag = players.get(tagIndex).getName();
    }

    public Vector2[] getStartingPositions() {
        return startingPositions;
    }

    public String getStartTag() {
        return startTag;
    }
}
