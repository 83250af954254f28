/*
 * Loads streams from files, with optional looping, and samples by path name, and shuts the backend
 * down.
 */
package dorlerel.ufohippa.client.sound;

import java.io.File;

public interface SoundSystem {
    void shutdown();

    Sound loadStream(File filename, boolean loop);
    Sound loadSample(String filename);
}
