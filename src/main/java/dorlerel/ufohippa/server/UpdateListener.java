/*
 * Receives a round together with the UpdateInfo gathered for it.
 */
package dorlerel.ufohippa.server;

public interface UpdateListener {
    void roundUpdated(ServerRound round, UpdateInfo info);
}
