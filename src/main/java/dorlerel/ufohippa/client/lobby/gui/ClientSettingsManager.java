/*
 * Adds and removes listeners told when the client's active match settings change.
 */
package dorlerel.ufohippa.client.lobby.gui;

public interface ClientSettingsManager {
  void addClientChangeListener(ClientChangeListener clientChangeListener);
  void removeClientChangeListener(ClientChangeListener clientChangeListener);
}
