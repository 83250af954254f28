/*
 * Defines the fixed set of per-player input actions: one for each PlayerAction, for player indexes
 * 0 to 2. Each action gets an integer, so it can be identified by that number and looked up again.
 * Each private constructor call takes the next ordinal from a static counter and registers the
 * instance in a lookup map, which fromOrdinal reads. The set is closed, because the only
 * constructor is private and only the constants below call it.
 */
package dorlerel.ufohippa.game;

import java.util.HashMap;
import java.util.Map;

/**
 * Class representing actions which are naturally bound to a player and is not
 * just some general action such as menu or continue. Player input actions are
 * bound to a player index and to a PlayerAction.
 */
public final class PlayerInputAction extends InputAction {
    /**
     * These two statics are declared above the constants, so they are initialized first; every
     * constant's constructor uses them, and moving them below the constants would leave actions
     * null while the constructors run.
     */
    private static int currentOrdinal = 0;
    private static final Map<Integer, PlayerInputAction> actions = new HashMap<>();

    /**
     * Ordinals follow declaration order, from PLAYER_1_LEFT as 0 to PLAYER_3_ACTION as 14, and
     * list LEFT before RIGHT, so they do not follow PlayerAction's order.
     */
    public static final PlayerInputAction PLAYER_1_LEFT = new PlayerInputAction(0,
            PlayerAction.LEFT);
    public static final PlayerInputAction PLAYER_1_RIGHT = new PlayerInputAction(0,
            PlayerAction.RIGHT);
    public static final PlayerInputAction PLAYER_1_UP = new PlayerInputAction(0, PlayerAction.UP);
    public static final PlayerInputAction PLAYER_1_DOWN = new PlayerInputAction(0,
            PlayerAction.DOWN);
    public static final PlayerInputAction PLAYER_1_ACTION = new PlayerInputAction(0,
            PlayerAction.ACTION);

    public static final PlayerInputAction PLAYER_2_LEFT = new PlayerInputAction(1,
            PlayerAction.LEFT);
    public static final PlayerInputAction PLAYER_2_RIGHT = new PlayerInputAction(1,
            PlayerAction.RIGHT);
    public static final PlayerInputAction PLAYER_2_UP = new PlayerInputAction(1, PlayerAction.UP);
    public static final PlayerInputAction PLAYER_2_DOWN = new PlayerInputAction(1,
            PlayerAction.DOWN);
    public static final PlayerInputAction PLAYER_2_ACTION = new PlayerInputAction(1,
            PlayerAction.ACTION);

    public static final PlayerInputAction PLAYER_3_LEFT = new PlayerInputAction(2,
            PlayerAction.LEFT);
    public static final PlayerInputAction PLAYER_3_RIGHT = new PlayerInputAction(2,
            PlayerAction.RIGHT);
    public static final PlayerInputAction PLAYER_3_UP = new PlayerInputAction(2, PlayerAction.UP);
    public static final PlayerInputAction PLAYER_3_DOWN = new PlayerInputAction(2,
            PlayerAction.DOWN);
    public static final PlayerInputAction PLAYER_3_ACTION = new PlayerInputAction(2,
            PlayerAction.ACTION);

    private final int playerIndex;
    private final PlayerAction action;
    private final int ordinal;

    private PlayerInputAction(int playerIndex, PlayerAction action) {
        this.playerIndex = playerIndex;
        this.action = action;
        // The post-increment gives the first action 0 and leaves the counter at the next free
        // number.
        ordinal = currentOrdinal++;

        actions.put(ordinal, this);
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public PlayerAction getAction() {
        return action;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /**
     * Returns null for an ordinal that has no action, such as 15 or a negative number.
     */
    public static PlayerInputAction fromOrdinal(int ordinal) {
        return actions.get(ordinal);
    }

    @Override
    public String toString() {
        // Gives, for example, LEFT_0 for PLAYER_1_LEFT, since the stored index is zero-based.
        return action.name() + "_" + playerIndex;
    }
}
