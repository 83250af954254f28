/*
 * Process-wide display and sound switches, set from the command line before the frame is built and
 * read by ApplicationFrame and MainDirect; sound starts enabled, fullscreen and 720p start off.
 */
package dorlerel.ufohippa.client;

public class GlobalConfigs {

	private static boolean soundsEnabled = true;
	private static boolean use720p = false;
	private static boolean fullscreen;

	public static void setSoundsEnabled(boolean soundsEnabled) {
		GlobalConfigs.soundsEnabled = soundsEnabled;
	}

	public static boolean isSoundsEnabled() {
		return soundsEnabled;
	}

	public static void set720p(boolean use720p) {
		GlobalConfigs.use720p = use720p;
	}
	
	public static boolean is720p() {
		return use720p;
	}

	public static void setFullscreen(boolean fullscreen) {
		GlobalConfigs.fullscreen = fullscreen;
	}

	public static boolean isFullscreen() {
		return fullscreen;
	}
	
	
}
