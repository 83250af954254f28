/*
 * Shows the names of the current match's players, each in its own colour, in a grid of fixed slots
 * inside a titled panel. The panel registers with the settings manager, and each time the active
 * match settings change it moves one player listener from the old settings to the new ones. When
 * the settings become null it clears the grid by feeding that listener an empty player list. On
 * every change the listener rebuilds the whole grid and pads it with blank labels.
 */
package dorlerel.ufohippa.client.lobby.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import dorlerel.ufohippa.client.lobby.model.AllMatchSettings;
import dorlerel.ufohippa.client.lobby.model.PlayerInfo;

public class AllPlayersPanel extends TitledPanel {

  public AllPlayersPanel(final ClientSettingsManager clientSettingsManager,
      final int playersPerRow) {
    super("All players");
    setOpaque(false);
    // Number of player slots shown in the grid.
    final int maxPlayerCount = 16;
    // Rows are the slot count divided by players per row, rounded up: with 16 slots and 5 per row,
    // (16 + 5 - 1) / 5 = 4 rows.
    final JPanel list = new JPanel(new GridLayout(
        (maxPlayerCount + playersPerRow - 1) / playersPerRow, playersPerRow));
    list.setOpaque(false);
    // Until the first player list arrives, the grid holds a single blank label.
    list.add(new JLabel(" "));
    final AllMatchSettings.Listener listener = new AllMatchSettings.Listener() {
      @Override
      public void playersChanged(List<PlayerInfo> players) {
        list.removeAll();
        int i = 0;
        for (PlayerInfo player: players) {
          JLabel label = new JLabel(player.getName());
          label.setForeground(player.getColor().toAwtColor());
          list.add(label);
          ++i;
        }
        // Fills the remaining slots with blanks up to 16; with more than 16 players no blanks are
        // added.
        for (; i < maxPlayerCount; ++i) {
          list.add(new JLabel(" "));
        }
        if (isDisplayable()) {
          revalidate();
          getParent().repaint();
        }
      }
      @Override
      public void levelsChanged(List<String> levels) { }
      @Override
      public void basicSettingsChanged(int playingTime,
          int aiPlayers, boolean bonusItems, boolean publicGame,
          boolean allowJoiningDuringGame) { }
    };
    clientSettingsManager.addClientChangeListener(
        new ClientChangeListener() {
          private AllMatchSettings settings;
          @Override public void clientChanged(AllMatchSettings settings) {
            // Detach from the previous settings first, or they would keep rewriting the grid.
            if (this.settings != null) {
              this.settings.removeListener(listener);
            }
            this.settings = settings;
            if (settings != null) {
              settings.addListener(listener);
            }
            else {
              listener.playersChanged(new ArrayList<PlayerInfo>());
            }
          }
        }
    );
    setLayout(new BorderLayout());
    add(list, BorderLayout.CENTER);
  }
}
