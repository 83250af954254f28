/*
 * Controls one loaded sound: playing, stopping, volume, and its name.
 */
package dorlerel.ufohippa.client.sound;

public interface Sound {
    void play();
    void stop();
    String getName();
    void setVolume(float volume);
}
