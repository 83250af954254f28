/*
 * Loads all music tracks and sound effects up front through an FMOD-backed SoundSystem, then plays
 * them on request. Music comes from three subfolders of music (old, new, menu), each loaded as a
 * looping stream, while effects are samples from sounds/. At most one track is held in
 * currentMusic: starting a track first calls stopFade to stop the previous one, and a fade-out
 * runs as a timer task that lowers the volume and then stops the track. Public methods synchronize
 * on the manager and the timer thread takes the same lock, so music changes and fade ticks never
 * interleave.
 */
package dorlerel.ufohippa.client.sound;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dorlerel.ufohippa.client.sound.fmod.FmodException;
import dorlerel.ufohippa.client.sound.fmod.FmodSoundSystem;
import dorlerel.ufohippa.general.Logger;

public class SoundManagerImpl implements SoundManager {
    /**
     * Relative paths resolve against the process working directory, so the music and sounds
     * folders must sit there.
     */
    private static final File musicPath = new File("music");
    private static final String soundPath = "sounds/";

    /**
     * Every Sound below is loaded through this system, and shutdown shuts it down.
     */
    private final SoundSystem soundSystem = new FmodSoundSystem();

    private final List<Sound> oldGameMusics = new ArrayList<Sound>();
    private final List<Sound> newGameMusics = new ArrayList<Sound>();
    private final List<Sound> menuMusics = new ArrayList<Sound>();

    private final Sound soundBoxAppear;
    private final Sound soundBulletHit;
    private final Sound soundRicochet;
    private final Sound[] soundShoot;
    private final Sound soundStealth;
    private final Sound soundTeleport;
    private final Sound soundTick;
    private final Sound soundTimeOver;
    private final Sound soundUfoCollision;
    private final Sound soundWallCollision;

    /**
     * Track now playing, or null; volatile because the fade timer thread reads it, though every
     * read and write here happens under the manager's lock.
     */
    private volatile Sound currentMusic;

    private final Timer fadeTimer = new Timer();
    /**
     * The active fade task, or null; a running tick compares itself with this field to learn
     * whether it has been replaced.
     */
    private volatile TimerTask fadeTask;

    public SoundManagerImpl() {
        // Requires music/old to exist and be listable: otherwise listFiles returns null, and the
        // loop below iterates the result directly.
        final File[] oldGameMusicFiles = new File(musicPath, "old").listFiles(new FileFilter() {
            @Override
            public boolean accept(final File file) {
                // Skips subfolders and dot-files, so only plain visible files become tracks.
                return !file.isDirectory() && !file.getName().startsWith(".");
            }
        });

        final File[] newGameMusicFiles = new File(musicPath, "new").listFiles(new FileFilter() {
            @Override
            public boolean accept(final File file) {
                return !file.isDirectory() && !file.getName().startsWith(".");
            }
        });

        final File[] menuMusicFiles = new File(musicPath, "menu").listFiles(new FileFilter() {
            @Override
            public boolean accept(final File file) {
                return !file.isDirectory() && !file.getName().startsWith(".");
            }
        });

        // A track whose load throws FmodException is logged and skipped, so a list can end up with
        // fewer tracks than files, or none.
        for (File file : oldGameMusicFiles) {
            try {
                oldGameMusics.add(soundSystem.loadStream(file, true));
            }
            catch (FmodException e) {
                Logger.exception(e);
            }
        }

        for (File file : newGameMusicFiles) {
            try {
                newGameMusics.add(soundSystem.loadStream(file, true));
            }
            catch (FmodException e) {
                Logger.exception(e);
            }
        }

        for (File file : menuMusicFiles) {
            try {
                menuMusics.add(soundSystem.loadStream(file, true));
            }
            catch (FmodException e) {
                Logger.exception(e);
            }
        }

        // Unlike the music loads, these are not wrapped in a try, so any exception they throw
        // leaves the constructor.
        soundBoxAppear = soundSystem.loadSample(soundPath + "BoxAppear.wav");
        soundBulletHit = soundSystem.loadSample(soundPath + "BulletHit.wav");
        soundRicochet = soundSystem.loadSample(soundPath + "Ricochet.wav");
        // Two shooting variants; playEffectShoot picks one at random on each call.
        soundShoot = new Sound[] {
            soundSystem.loadSample(soundPath + "Shoot1.wav"),
            soundSystem.loadSample(soundPath + "Shoot2.wav")
        };
        soundStealth = soundSystem.loadSample(soundPath + "Stealth.wav");
        soundTeleport = soundSystem.loadSample(soundPath + "Teleport.wav");
        soundTick = soundSystem.loadSample(soundPath + "Tick.wav");
        soundTimeOver = soundSystem.loadSample(soundPath + "TimeOver.wav");
        soundUfoCollision = soundSystem.loadSample(soundPath + "UfoCollision.wav");
        soundWallCollision = soundSystem.loadSample(soundPath + "WallCollision.wav");
    }

    /**
     * Stops any fade and the current track before shutting the sound system down, then cancels the
     * timer, after which it cannot schedule further fades.
     */
    synchronized public void shutdown() {
        stopFade();
        soundSystem.shutdown();
        fadeTimer.cancel();
    }

    /**
     * stopFade cancels any fade and stops the previous track first, so starting music does not
     * layer two tracks.
     */
    synchronized public void playGameMusic(final MusicType music) {
        stopFade();

        switch (music) {
        case OLD:
            // Math.random() is in [0, 1), so the index is in [0, size-1]; with 3 tracks, 0.7 gives
            // index 2. An empty list makes get throw IndexOutOfBoundsException.
            currentMusic = oldGameMusics.get((int)(Math.random() * oldGameMusics.size()));
            break;

        case NEW:
            currentMusic = newGameMusics.get((int)(Math.random() * newGameMusics.size()));
            break;
        }

        Logger.info("Playing game music: " + currentMusic.getName());
        currentMusic.play();
    }

    synchronized public void playMenuMusic() {
        stopFade();
        currentMusic = menuMusics.get((int)(Math.random() * menuMusics.size()));
        Logger.info("Playing menu music: " + currentMusic.getName());
        currentMusic.play();
    }

    /**
     * Despite the name, this is the common immediate stop: it cancels any pending fade, then stops
     * and forgets the current track. Every caller holds the manager's lock, including the fade
     * tick.
     */
    private void stopFade() {
        if (fadeTask != null) {
            fadeTask.cancel();
            fadeTask = null;
        }
        if (currentMusic != null) {
            currentMusic.stop();
            currentMusic = null;
        }
    }

    /**
     * Without fade, stops at once; with fade, schedules a task and returns immediately, leaving
     * the track playing until the fade ends.
     */
    synchronized public void stopMusic(final boolean fade) {
        if (!fade) {
            stopFade();
            return;
        }
        Logger.info("Fading out music");
        // With no track playing there is nothing to fade. Calling this again mid-fade replaces
        // fadeTask, the earlier task cancels itself on its next tick, and the new fade restarts
        // from full volume.
        if (currentMusic != null) {
            final int FADE_RATE = 10;
            final int FADE_LENGTH = 2000;
            // Lowers the volume every FADE_RATE ms until silent, then stops the music
            fadeTask = new TimerTask() {
                private int count = 0;

                public void run() {
                    // Ticks run under the manager's lock, like the music changes; a tick that
                    // waited while stopFade replaced this fade leaves the new track alone.
                    synchronized (SoundManagerImpl.this) {
                        if (fadeTask != this) {
                            cancel();
                            return;
                        }
                        // Volume falls by FADE_RATE/FADE_LENGTH = 0.005 per tick: tick 0 gives
                        // 1.0, tick 100 gives 0.5, tick 200 gives 0, about 2000 ms in; Math.max
                        // clamps at 0 so an exact 0 is always reached.
                        final float volume = Math.max(0, 1 - ((float)count * FADE_RATE) / FADE_LENGTH);
                        currentMusic.setVolume(volume);
                        count++;
                        // At silence, stopFade stops and clears the track and nulls fadeTask, then
                        // cancel ends this task's schedule.
                        if (volume == 0) {
                            stopFade();
                            cancel();
                        }
                    }
                }
            };
            // Delay 0 runs the first tick at once; fixed-rate scheduling keeps ticks FADE_RATE ms
            // apart on the timer's single thread.
            fadeTimer.scheduleAtFixedRate(fadeTask, 0, FADE_RATE);
        }
    }

    /**
     * Effects take the same lock as music calls, so an effect waits while a fade tick runs.
     */
    synchronized public void playEffectBoxAppear() {
        soundBoxAppear.play();
    }

    synchronized public void playEffectBulletHit() {
        soundBulletHit.play();
    }

    synchronized public void playEffectRicochet() {
        soundRicochet.play();
    }

    synchronized public void playEffectShoot() {
        playRandomSound(soundShoot);
    }

    private void playRandomSound(Sound[] sounds) {
        // The index is in [0, length-1] since Math.random() < 1; with two sounds, values below 0.5
        // pick the first.
        sounds[(int)(Math.random() * sounds.length)].play();
    }

    synchronized public void playEffectStealth() {
        soundStealth.play();
    }

    synchronized public void playEffectTick() {
        soundTick.play();
    }

    synchronized public void playEffectTimeOver() {
        soundTimeOver.play();
    }

    synchronized public void playEffectUfoCollision() {
        soundUfoCollision.play();
    }

    synchronized public void playEffectWallCollision() {
        soundWallCollision.play();
    }

    synchronized public void playEffectTeleport() {
        soundTeleport.play();
    }
}
