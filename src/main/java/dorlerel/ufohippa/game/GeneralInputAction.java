/*
 * Defines the input actions that belong to no player, such as menu, continue and full-screen
 * toggle; each constant is a distinct instance, compared by identity.
 */
package dorlerel.ufohippa.game;

public class GeneralInputAction extends InputAction {
    public static final GeneralInputAction MENU = new GeneralInputAction();
    public static final GeneralInputAction CONTINUE = new GeneralInputAction();
    public static final GeneralInputAction CONTINUE_ALT = new GeneralInputAction();
    public static final GeneralInputAction TOGGLE_FULL_SCREEN = new GeneralInputAction();
}
