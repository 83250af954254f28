/*
 * Sends a command to all clients on behalf of SharedContext.
 */
package dorlerel.ufohippa.server;

import dorlerel.ufohippa.network.Command;

public interface SharedContextCommander {
    void broadcastCommand(Command command);

}
