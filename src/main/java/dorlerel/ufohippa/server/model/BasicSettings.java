/*
 * Immutable bundle of lobby options whose constructor clamps each numeric value into its allowed
 * range. Changes go through the new... methods. Each returns a fresh instance that copies the
 * other five fields and reruns the clamping, so every instance holds in-range values.
 */
package dorlerel.ufohippa.server.model;

public class BasicSettings {
    public static final int MAX_HUMAN_PLAYER_COUNT = 12;
    public static final int MAX_AI_PLAYERS = 4;

    /**
     * Upper bound on all participants: 12 humans plus 4 AI gives 16.
     */
    public static final int MAX_PLAYER_COUNT = MAX_HUMAN_PLAYER_COUNT
            + MAX_AI_PLAYERS;

    /**
     * Upper bound for playingTime; its unit is not defined here.
     */
    private static final int MAX_PLAYING_TIME = 10;

    private final int maxPlayers;
    private final int playingTime;
    private final int aiPlayers;
    private final boolean bonusItems;

    private final boolean publicGame;
    private final boolean allowJoiningDuringGame;

    public BasicSettings(int maxPlayers, int playingTime, int aiPlayers, boolean bonusItems, boolean publicGame, boolean allowJoiningDuringGame) {
        // Clamped to 1..MAX_HUMAN_PLAYER_COUNT: 20 becomes 12, and 0 or a negative value becomes
        // 1.
        this.maxPlayers = Math.max(1, Math.min(MAX_HUMAN_PLAYER_COUNT, maxPlayers));
        // Clamped to 1..MAX_PLAYING_TIME: 15 becomes 10, and 0 becomes 1.
        this.playingTime = Math.max(1, Math.min(MAX_PLAYING_TIME, playingTime));
        // Clamped to 0..MAX_AI_PLAYERS.
        this.aiPlayers = Math.max(0, Math.min(MAX_AI_PLAYERS, aiPlayers));
        this.bonusItems = bonusItems;
        this.publicGame = publicGame;
        this.allowJoiningDuringGame = allowJoiningDuringGame;
    }

    public BasicSettings() {
        // Defaults are 8 players, playing time 3, no AI players and all three flags off.
        this(8, 3, 0, false, false, false);
    }

    /**
     * Leaves the receiver unchanged, so the caller must keep the returned instance;
     * newMaxPlayers(13) yields maxPlayers 12 through the clamp.
     */
    public BasicSettings newMaxPlayers(int maxPlayers) {
        return new BasicSettings(maxPlayers, this.playingTime, this.aiPlayers, this.bonusItems, this.publicGame, this.allowJoiningDuringGame);
    }

    public BasicSettings newPlayingTime(int playingTime) {
        return new BasicSettings(this.maxPlayers, playingTime, this.aiPlayers, this.bonusItems, this.publicGame, this.allowJoiningDuringGame);
    }

    public BasicSettings newNumberOfAIPlayers(int aiPlayers) {
        return new BasicSettings(this.maxPlayers, this.playingTime, aiPlayers, this.bonusItems, this.publicGame, this.allowJoiningDuringGame);
    }

    public BasicSettings newBonusItems(boolean bonusItems) {
        return new BasicSettings(this.maxPlayers, this.playingTime, this.aiPlayers, bonusItems, this.publicGame, this.allowJoiningDuringGame);
    }

    public BasicSettings newPublicGame(boolean publicGame) {
        return new BasicSettings(this.maxPlayers, this.playingTime, this.aiPlayers, this.bonusItems, publicGame, this.allowJoiningDuringGame);
    }

    public BasicSettings newAllowJoiningDuringGame(boolean allowJoiningDuringGame) {
        return new BasicSettings(this.maxPlayers, this.playingTime, this.aiPlayers, this.bonusItems, this.publicGame, allowJoiningDuringGame);
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public int getPlayingTime() {
        return playingTime;
    }

    public int getAiPlayers() {
        return aiPlayers;
    }

    public boolean isBonusItems() {
        return bonusItems;
    }

    public boolean isPublicGame() {
        return publicGame;
    }

    public boolean isAllowJoiningDuringGame() {
        return allowJoiningDuringGame;
    }
}
