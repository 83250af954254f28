/*
 * Callback receiving the match settings that become active in the client.
 */
package dorlerel.ufohippa.client.lobby.gui;

import dorlerel.ufohippa.client.lobby.model.AllMatchSettings;

public interface ClientChangeListener {
  void clientChanged(AllMatchSettings matchSettings);
}
