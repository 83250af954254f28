package dorlerel.ufohippa.game;

/**
 * The general input action class.
 */
public class InputAction {
    /**
     * Base type for input actions, which are told apart by identity, not by value.
     */
    public InputAction() {
    }
}
