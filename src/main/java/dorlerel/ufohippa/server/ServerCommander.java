/*
 * Callback through which ServerData reports the complete player list after each change.
 */
package dorlerel.ufohippa.server;

public interface ServerCommander {
    void playerSettingsChanged(ServerData.PlayerInfo[] playerInfos);
}
