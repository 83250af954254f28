package dorlerel.ufohippa.server.model;

import dorlerel.ufohippa.game.ai.AIController;
import dorlerel.ufohippa.game.util.ColorRGB;

/**
 * Immutable settings of one player in the server's lobby: name, colour and, for a computer
 * player, the AI controller that steers it.
 */
public class PlayerInfo {
    private final String name;
    private final ColorRGB color;
    private final AIController aiController;
    private final boolean aiPlayer;

    /**
     * The colour and controller are kept as given. Nothing checks that aiPlayer agrees with
     * whether aiController is null.
     */
    public PlayerInfo(String name, ColorRGB color, AIController aiController, boolean aiPlayer) {
        this.name = name;
        this.color = color;
        this.aiController = aiController;
        this.aiPlayer = aiPlayer;
    }

    public String getName() {
        return name;
    }

    public ColorRGB getColor() {
        return color;
    }

    /**
     * @return the AI controller, or null for a human player
     */
    public AIController getAiController() {
        return aiController;
    }

    public boolean isAiPlayer() {
        return aiPlayer;
    }
}
