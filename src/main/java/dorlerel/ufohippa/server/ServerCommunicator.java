/*
 * Operations one client's state manager uses on the server: registering, player settings, chat,
 * the shared context, and synchronization across all registered clients.
 */
package dorlerel.ufohippa.server;

import dorlerel.ufohippa.game.util.ColorRGB;

public interface ServerCommunicator {
    void playerSettingsChanged(int playerCount, String[] playerNames, ColorRGB[] playerColors);
    void synchronize(Object key);
    void synchronize(Object key, Runnable sharedCommand);
    SharedContext getSharedContext();
    void clientRegistered();
    void messageReceived(String message);
    String[] getClientPlayers();
}
