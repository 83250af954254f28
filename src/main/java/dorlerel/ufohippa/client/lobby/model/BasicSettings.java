/*
 * Immutable bundle of a match's basic options: playing time, AI player count, bonus items, public
 * visibility and joining mid-game. AllMatchSettings holds it and unpacks it into listener calls.
 */
package dorlerel.ufohippa.client.lobby.model;

public class BasicSettings {
    private final int playingTime;
    private final int aiPlayers;
    private final boolean bonusItems;
    private final boolean publicGame;
    private final boolean allowJoiningDuringGame;

    public BasicSettings(int playingTime, int aiPlayers, boolean bonusItems, boolean publicGame, boolean allowJoiningDuringGame) {
        this.playingTime = playingTime;
        this.aiPlayers = aiPlayers;
        this.bonusItems = bonusItems;
        this.publicGame = publicGame;
        this.allowJoiningDuringGame = allowJoiningDuringGame;
    }

    /**
     * Defaults to zero playing time, zero AI players and every flag false; AllMatchSettings starts
     * with this.
     */
    public BasicSettings() {
        this(0, 0, false, false, false);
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
