/*
 * Declares the game's sound operations: shutting down, starting and stopping music, and one call
 * per sound-effect event.
 */
package dorlerel.ufohippa.client.sound;

public interface SoundManager {
    void shutdown();

    void playGameMusic(MusicType music);
    void playMenuMusic();
    void stopMusic(boolean fade);

    void playEffectBoxAppear();
    void playEffectBulletHit();
    void playEffectRicochet();
    void playEffectShoot();
    void playEffectStealth();
    void playEffectTick();
    void playEffectTimeOver();
    void playEffectUfoCollision();
    void playEffectWallCollision();
    void playEffectTeleport();

    /**
     * Selects between the two game-music sets, OLD and NEW.
     */
    static enum MusicType {
        OLD, NEW
    }
}
