/*
 * Plays sounds through the native FMOD library, bound with JNA, behind the SoundSystem interface.
 * The constructor creates one FMOD system, starts a timer that calls update every second, and
 * reads per-name master volumes. Loaded sounds are wrapped in the inner SoundImpl, which routes
 * each native call back through the outer synchronized methods, so after construction all FMOD
 * calls share the outer instance's monitor. Shutdown sets a flag and waits until the next tick
 * releases every sound and the system and then notifies.
 */
package dorlerel.ufohippa.client.sound.fmod;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import dorlerel.ufohippa.client.sound.Sound;
import dorlerel.ufohippa.client.sound.SoundSystem;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.util.ResourceUtil;

/**
 * Implementation of the FMOD 'SoundSystem' using the fmodex
 * dll
 */
public class FmodSoundSystem implements SoundSystem {

	private final FMOD fmod;
	private final FMODSystem system;
	private final Timer timer;
	private final Properties masterVolumes;
	
	private boolean destroyed;

	/**
	 * Every sound made by either load method is added here so that update can release it at
	 * shutdown.
	 */
	private final ArrayList<SoundImpl> loadedSounds = new ArrayList<SoundImpl>();

	/**
	 * Initialise FMOD.
	 * Loads the fmodex native library.
	 * Loads the properties file of master volumes by sound file names/resources
	 */
	public FmodSoundSystem() {
		fmod = Native.loadLibrary("fmodex", FMOD.class);

		PointerByReference pref = new PointerByReference();
		FmodException.check(fmod.FMOD_System_Create(pref));
		system = new FMODSystem();
		system.setPointer(pref.getValue());
		FmodException.check(fmod.FMOD_System_Init(system, 100, 0, Pointer.NULL));

		timer = new Timer("FMOD timer");
		// Runs update at once and then every 1000 ms on the timer's own non-daemon thread, which
		// keeps the JVM alive until update cancels it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				update();
			}
		}, 0, 1000);

		masterVolumes = new Properties();
		try (InputStream is = ResourceUtil.getResource("soundconfig.properties")) {
			masterVolumes.load(is);
		} catch (IOException e) {
			// A read failure is only logged, and any name without an entry then plays at 1.0.
			Logger.exception(e);
		}
	}

	@Override
	public synchronized void shutdown() {
		destroyed = true;
		try {
			// wait releases the monitor so the timer thread can enter update. This call returns
			// once update has freed everything and called notify.
			wait();
		} catch (InterruptedException e) {
			Logger.exception(e);
		}
	}

	/**
	 * Called periodically by the timer; once shutdown was requested, releases
	 * all sounds and the FMOD system and wakes up the waiting shutdown call.
	 */
	private synchronized void update() {
		FmodException.check(fmod.FMOD_System_Update(system));
		if (destroyed) {
			// The final pass runs while holding the monitor, so no load or play call can run
			// between the releases.
			timer.cancel();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Logger.exception(e);
			}
			for (SoundImpl sound : loadedSounds) {
				sound.release();
			}
			FmodException.check(fmod.FMOD_System_Release(system));
			system.setPointer(null);
			notify();
		}
	}

	private float getMasterVolume(String name) {
		// Names absent from the properties default to "1.0", and an entry of 0.5 yields 0.5f. A
		// non-numeric entry throws NumberFormatException when a SoundImpl is created.
		return Float.parseFloat(masterVolumes.getProperty(name, "1.0"));
	}

	@Override
	public synchronized Sound loadStream(File soundFile, boolean loop) {
		Logger.detail("Loading stream " + soundFile.getPath());
		PointerByReference pref = new PointerByReference();
		// create as stream, optionally with normal looping
		int flags = FMOD.MODE_CREATESTREAM;
		if (loop) {
			flags |= FMOD.MODE_LOOP_NORMAL;
		}
		FmodException.check(fmod.FMOD_System_CreateStream(system, soundFile.getPath(), flags, Pointer.NULL, pref));
		// The master-volume key here is the file's bare name, whereas loadSample keys by the full
		// resource name.
		SoundImpl sound = new SoundImpl(pref, soundFile.getName());
		loadedSounds.add(sound);
		return sound;
	}

	@Override
	public synchronized Sound loadSample(String soundResourceName) {
		byte[] bytes = ResourceUtil.getResourceBytes(soundResourceName);
		try {
			Logger.detail("Loading sample " + soundResourceName + " from resource");
			PointerByReference pref = new PointerByReference();
			FmodCreateSoundExInfo.ByReference exInfo = new FmodCreateSoundExInfo.ByReference();
			exInfo.length = bytes.length;
			// create sample from memory
			FmodException.check(fmod.FMOD_System_CreateSound(system, bytes, FMOD.MODE_OPENMEMORY | FMOD.MODE_CREATESAMPLE, exInfo, pref));
			SoundImpl sound = new SoundImpl(pref, soundResourceName);
			loadedSounds.add(sound);
			return sound;
		} catch (FmodException e) {
			// fall back to loading the sample from a temporary file
			String suffix = soundResourceName.substring(soundResourceName.lastIndexOf('.'));
			try {
				File soundFile = File.createTempFile(soundResourceName.replace("/", "_"), suffix);
				soundFile.deleteOnExit();
				try (FileOutputStream fos = new FileOutputStream(soundFile)) {
					fos.write(bytes);
				}
				Logger.detail("Loading sample " + soundResourceName + " from temp file " + soundFile.getPath());
				PointerByReference pref = new PointerByReference();
				FmodException.check(fmod.FMOD_System_CreateSound(system, soundFile.getPath(), FMOD.MODE_CREATESAMPLE, Pointer.NULL, pref));
				SoundImpl sound = new SoundImpl(pref, soundResourceName);
				loadedSounds.add(sound);
				return sound;
			} catch (IOException e1) {
				// A failure while writing the temp file surfaces as the original FmodException
				// from the in-memory attempt. A failure of the file-based CreateSound propagates
				// directly.
				throw e;
			}
		}
	}

	private synchronized void release(FMODSound fmodSound) {
		FmodException.check(fmod.FMOD_Sound_Release(fmodSound));
	}

	private synchronized FMODChannel play(FMODSound fmodSound) {
		PointerByReference pref = new PointerByReference();
		FmodException.check(fmod.FMOD_System_PlaySound(system, FMODChannel.FREE, fmodSound, false, pref));
		FMODChannel fmodChannel = new FMODChannel();
		fmodChannel.setPointer(pref.getValue());
		return fmodChannel;
	}

	private synchronized void setVolume(FMODChannel channel, float volume) {
		FmodException.check(fmod.FMOD_Channel_SetVolume(channel, volume));
	}

	private synchronized void stop(FMODChannel channel) {
		FmodException.check(fmod.FMOD_Channel_Stop(channel));
	}

	private class SoundImpl implements Sound {

		private final float masterVolume;
		private final FMODSound fmodSound;
		private final String name;
		private FMODChannel channel;

		public SoundImpl(PointerByReference pref, String theName) {
			name = theName;
			masterVolume = getMasterVolume(theName);
			fmodSound = new FMODSound();
			fmodSound.setPointer(pref.getValue());
		}

		public void release() {
			FmodSoundSystem.this.release(fmodSound);
		}

		@Override
		public void play() {
			// Each play replaces channel, so stop and setVolume act only on the most recent
			// playback. The master volume is then applied to that channel.
			channel = FmodSoundSystem.this.play(fmodSound);
			setVolume(masterVolume);
		}

		@Override
		public void stop() {
			if (channel != null) {
				FmodSoundSystem.this.stop(channel);
				channel = null;
			}
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setVolume(float volume) {
			// The volume is passed through unscaled, replacing the master volume set at play.
			// Before the first play, or after stop, the call does nothing.
			if (channel != null) {
				FmodSoundSystem.this.setVolume(channel, volume);
			}
		}

	}

}
