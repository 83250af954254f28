package dorlerel.ufohippa.game;

/**
 * An immutable class representing the status ({@link #pressed}) of an input action
 * ({@link #action}). It is used when clients send their key presses to the server.
 */
public class InputStatus {
    private final PlayerInputAction action;
    private final boolean pressed;
    
    /**
     * Holds one action and whether it is pressed; the client sends these in key updates to the
     * server.
     */
    public InputStatus(PlayerInputAction action, boolean pressed) {
        super();
        this.action = action;
        this.pressed = pressed;
    }

    public PlayerInputAction getAction() {
        return action;
    }

    public boolean isPressed() {
        return pressed;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if the action is null.
        return "InputStatus{" + "action=" + action.toString() + ", pressed=" + pressed + '}';
    }
}
