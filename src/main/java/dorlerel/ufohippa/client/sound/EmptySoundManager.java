/*
 * Implements every SoundManager call as an empty method, so it can stand in for a real sound
 * manager: each call returns at once without loading or playing anything.
 */
package dorlerel.ufohippa.client.sound;

public class EmptySoundManager implements SoundManager {
    public void shutdown() {}

    public void playGameMusic(MusicType music) {}

    public void playMenuMusic() {}

    public void stopMusic(boolean fade) {}

    public void playEffectBoxAppear() {}

    public void playEffectBulletHit() {}

    public void playEffectRicochet() {}

    public void playEffectShoot() {}

    public void playEffectStealth() {}

    public void playEffectTick() {}

    public void playEffectTimeOver() {}

    public void playEffectUfoCollision() {}

    public void playEffectWallCollision() {}

    public void playEffectTeleport() {}
}
