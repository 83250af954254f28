package dorlerel.ufohippa.game;

/**
 * Enumeration of possible player actions.
 */
public enum PlayerAction {
    /** Right control action. */
    RIGHT,
    /** Up control action. */
    UP,
    /** Down control action. */
    DOWN,
    /** Action control action. */
    ACTION,
    /** Left control action. */
    LEFT
}
