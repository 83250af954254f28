/*
 * Hook the lobby calls on a screen before switching to it.
 */
package dorlerel.ufohippa.client.lobby.gui;

public interface LobbyMode {
	void activate();
}
