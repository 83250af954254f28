package dorlerel.ufohippa.client.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import dorlerel.ufohippa.client.sound.fmod.FmodException;
import dorlerel.ufohippa.client.sound.fmod.FmodSoundSystem;

/**
 * SoundManagerImpl over the FMOD stand-in (target/native), reading music/ from the working
 * directory and the effects from the resources, as the game builds it.
 */
public class SoundManagerTest {

    /**
     * Menu music and effects play; after the FMOD updates have ended the effects, the looping menu
     * track is still there to be stopped when the game music takes over; shutdown returns.
     */
    @Test(timeout = 10000)
    public void playsMenuMusicEffectsAndGameMusic() throws Exception {
        SoundManager soundManager = new SoundManagerImpl();
        try {
            soundManager.playMenuMusic();
            soundManager.playEffectShoot();
            soundManager.playEffectTeleport();
            soundManager.playEffectUfoCollision();
            // The FMOD timer updates once a second; a one-shot ends at its second update.
            Thread.sleep(2100);
            soundManager.playGameMusic(SoundManager.MusicType.OLD);
            soundManager.playGameMusic(SoundManager.MusicType.NEW);
            soundManager.playEffectTick();
        } finally {
            soundManager.shutdown();
        }
    }

    /** A missing file comes back from FMOD as an FmodException with FMOD's description. */
    @Test(timeout = 10000)
    public void missingMusicFileGivesFmodException() {
        FmodSoundSystem soundSystem = new FmodSoundSystem();
        try {
            soundSystem.loadStream(new File("music/menu/missing.ogg"), true);
            fail("loaded a missing file");
        } catch (FmodException e) {
            assertEquals("File not found.", e.getMessage());
        } finally {
            soundSystem.shutdown();
        }
    }
}
