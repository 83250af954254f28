/*
 * Tracks one match on the client: its players, its ordered levels and which screen phase it is in.
 * startRound enters ROUND, showResults stores that round's results and enters ROUND_RESULTS, and
 * each nextResults call steps through the result screens and reports whether the sequence has
 * ended back at WAITING.
 */
package dorlerel.ufohippa.client;

import java.util.Map;

import dorlerel.ufohippa.client.states.match.Player;
import dorlerel.ufohippa.game.Round;
import dorlerel.ufohippa.game.RoundResults;
import dorlerel.ufohippa.game.level.Level;

public class Match {

    public enum State {
        NONE,
        LOADING,
        WAITING,
        ROUND,
        ROUND_RESULTS,
        MATCH_RESULTS,
        END_RESULTS
    }

    private final Map<String, Player> players;
    private final Level[] levels;
    /**
     * Starts as NONE; only startRound, showResults and nextResults change it.
     */
    private State state = State.NONE;
    private Round currentRound;
    private RoundResults roundResults;
    private int roundNumber;

    public Match(Map<String, Player> players, Level[] levels) {
        this.players = players;
        this.levels = levels;
    }

    public void startRound(Round round, int roundNumber) {
        this.roundNumber = roundNumber;
        state = State.ROUND;
        currentRound = round;
    }

    public State getState() {
        return state;
    }

    public Level[] getLevels() {
        return levels;
    }

    public int getCurrentRoundNumber() {
        return roundNumber;
    }
    
    public Round getCurrentRound() {
        return currentRound;
    }

    public void showResults(RoundResults roundResults) {
        this.roundResults = roundResults;
        state = State.ROUND_RESULTS;
    }

    /**
     * Moves ROUND_RESULTS to MATCH_RESULTS, then MATCH_RESULTS to END_RESULTS after the last round
     * or to WAITING otherwise, and END_RESULTS to WAITING; true means WAITING was reached. Any
     * other state fails the assertion when assertions are enabled and returns false.
     */
    public boolean nextResults() {
        if (state == State.ROUND_RESULTS) {
            state = State.MATCH_RESULTS;
            return false;
        } else if (state == State.MATCH_RESULTS) {
            // Round numbers are compared as zero-based: with three levels, round 2 is the last.
            if (roundNumber == levels.length - 1) {
                state = State.END_RESULTS;
                return false;
            } else {
                state = State.WAITING;
                return true;
            }
        } else if (state == State.END_RESULTS) {
            state = State.WAITING;
            return true;
        }
        assert false;
        return false;
    }

    public RoundResults getRoundResults() {
        return roundResults;
    }

    public Map<String, Player> getPlayers() {
        return players;
    }

}
