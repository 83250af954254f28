package dorlerel.ufohippa.client.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import dorlerel.ufohippa.client.sound.fmod.FmodException;
import dorlerel.ufohippa.client.sound.fmod.FmodSoundSystem;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.general.logger.LoggerHandler;

/**
 * SoundManagerImpl over the FMOD stand-in (target/native), reading music/ from the working
 * directory and the effects from the resources, as the game builds it.
 */
public class SoundManagerTest {

    /**
     * The menu track comes from music/menu and the game tracks from music/old and music/new, and
     * no sound fails to load or play.
     */
    @Test(timeout = 10000)
    public void playsMenuMusicEffectsAndGameMusic() throws Exception {
        final List<String> log = new CopyOnWriteArrayList<String>();
        final String testThread = Thread.currentThread().getName();
        // Only INFO and above is passed on, and only the test thread's messages are kept.
        Logger.registerLogger(new LoggerHandler() {
            @Override
            public void handle(Logger.Level level, String threadName, Date date, String message) {
                // Threads that other tests left behind may still log.
                if (threadName.equals(testThread)) {
                    log.add(message);
                }
            }
        }, Logger.Level.INFO);
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Errors the sound code prints, rather than throws, land here. Autoflush keeps the text
        // current.
        System.setErr(new PrintStream(errors, true, "UTF-8"));
        try {
            SoundManager soundManager = new SoundManagerImpl();
            try {
                soundManager.playMenuMusic();
                soundManager.playEffectShoot();
                soundManager.playEffectTeleport();
                soundManager.playGameMusic(SoundManager.MusicType.OLD);
                soundManager.playGameMusic(SoundManager.MusicType.NEW);
                soundManager.playEffectTick();
            } finally {
                // Shut down even if a play call throws, and before stderr is restored.
                soundManager.shutdown();
            }
        } finally {
            // Restored even when construction or shutdown throws.
            System.setErr(err);
        }
        // Only the music calls log a line here, in the order they were played. The effects add
        // nothing.
        assertEquals(Arrays.asList("Playing menu music: menu.wav", "Playing game music: old.wav",
                "Playing game music: new.wav"), log);
        assertFalse(errors.toString("UTF-8"), errors.toString("UTF-8").contains("EXCEPTION"));
    }

    /** A missing file comes back from FMOD as an FmodException with FMOD's description. */
    @Test(timeout = 10000)
    public void missingMusicFileGivesFmodException() {
        FmodSoundSystem soundSystem = new FmodSoundSystem();
        try {
            soundSystem.loadStream(new File("music/menu/missing.ogg"), true);
            fail("loaded a missing file");
        } catch (FmodException e) {
            // The message is FMOD's own text for a missing file.
            assertEquals("File not found.", e.getMessage());
        } finally {
            // Shut down even when the load unexpectedly succeeds.
            soundSystem.shutdown();
        }
    }
}
