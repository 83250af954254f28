package dorlerel.ufohippa.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the results of a single round.
 */
public class RoundResults {
    private final Map<String, Integer> oldPlayerPoints;
    private final Map<String, Double> playerTagTimes;
    private final Map<String, Integer> addedPlayerPoints;
    private final List<String[]> currentRoundPlayersOrder;
    private final List<String[]> allRoundsOldPlayersOrder;
    private final List<String[]> allRoundsNewPlayersOrder;

    /**
     * Constructs round results with the given tag times and round points
     *
     * @param playerTagTimes
     * 		the individual round tag times
     * @param oldPlayerPoints
     * 		the total points before the round
     * @param addedPlayerPoints
     * 		the points added in this round
     */
    public RoundResults(Map<String, Double> playerTagTimes, Map<String, Integer> oldPlayerPoints, Map<String, Integer> addedPlayerPoints) {
        this.playerTagTimes = playerTagTimes;
        this.oldPlayerPoints = oldPlayerPoints;
        this.addedPlayerPoints = addedPlayerPoints;
        currentRoundPlayersOrder = createOrder(addedPlayerPoints);
        allRoundsOldPlayersOrder = createOrder(oldPlayerPoints);

        Map<String, Integer> newAllRoundsPlayerPoints = new HashMap<String, Integer>();
        for (String playerName : oldPlayerPoints.keySet())
            newAllRoundsPlayerPoints.put(playerName, oldPlayerPoints.get(playerName) + addedPlayerPoints.get(playerName));
        allRoundsNewPlayersOrder = createOrder(newAllRoundsPlayerPoints);
    }

    private List<String[]> createOrder(Map<String, Integer> playerPoints) {
        // Build a mapping from each point total to the list of players with that number
        Map<Integer, List<String>> playersByPoints = new TreeMap<Integer, List<String>>();
        for (Map.Entry<String, Integer> entry : playerPoints.entrySet()) {
            String playerName = entry.getKey();
            int points = entry.getValue();
            if (!playersByPoints.containsKey(points))
                playersByPoints.put(points, new ArrayList<String>());
            List<String> players = playersByPoints.get(points);
            players.add(playerName);
        }

        // Build the results of the order
        List<String[]> playersOrder = new ArrayList<String[]>();
        // Players with equal points share one array; their order inside it follows the input map's
        // iteration order.
        for (List<String> tiedPlayers : playersByPoints.values())
            playersOrder.add(0, tiedPlayers.toArray(new String[tiedPlayers.size()]));

        // All done
        return playersOrder;
    }

    /**
     * Creates round results based on the provided earned raw points and tag times
     * @param playerPoints the currently earned raw points before this round
     * @param playerTagTimes the tag times for this round
     * @return the results of the round
     */
    public static RoundResults createRoundResults(Map<String, Integer> playerPoints, final Map<String, Double> playerTagTimes) {
        // Order from longest to shortest tag times
        List<String> order = new ArrayList<String>(playerTagTimes.keySet());
        Collections.sort(order, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                double time1 = playerTagTimes.get(o1);
                double time2 = playerTagTimes.get(o2);

                // Sorts descending, so the longest tag time comes first.
                if (time1 > time2)
                    return -1;
                else if (time1 < time2)
                    return 1;
                else
                    return 0;
            }
        });

        // Calculate the new points
        Map<String, Integer> newPlayerPoints = new HashMap<String, Integer>();
        int points = 0;
        // Starting below any real time means the first player never earns a step, so the longest
        // tagged players get 0 points.
        double previous = -1;
        for (String playerName : order) {
            double time = playerTagTimes.get(playerName);
            // Points rise by one for each strictly shorter distinct time, and ties share points.
            // For times 5, 5, 3, 1 the points are 0, 0, 1, 2.
            if (time < previous)
                ++points;
            previous = time;
            newPlayerPoints.put(playerName, points);
        }
        return new RoundResults(playerTagTimes, playerPoints, newPlayerPoints);
    }

    public Map<String, Double> getPlayerTagTimes() {
        return playerTagTimes;
    }

    public Map<String, Integer> getOldPlayerPoints() {
        return oldPlayerPoints;
    }

    public Map<String, Integer> getAddedPlayerPoints() {
        return addedPlayerPoints;
    }

    /**
     * Gets the sorted most points to least points {@code string[]} list of
     * player names of the player points added in this round.
     *
     * @return the order of players the player points added in this round
     */
    public List<String[]> getCurrentRoundPlayersOrder() {
        return currentRoundPlayersOrder;
    }

    /**
     * Gets the sorted most points to least points {@code string[]} list of
     * player names of the player points before this round's points were added.
     *
     * @return the order of players with the player points before this round's
     *         points were added
     */
    public List<String[]> getAllRoundsOldPlayersOrder() {
        return allRoundsOldPlayersOrder;
    }

    /**
     * Gets the sorted most points to least points {@code string[]} list of
     * player names of the player points after this round's points were added.
     *
     * @return the order of players with the player points after this round's
     *         points were added
     */
    public List<String[]> getAllRoundsNewPlayersOrder() {
        return allRoundsNewPlayersOrder;
    }
}
