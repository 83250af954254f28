/*
 * Builds the "Round settings" editor and binds its spinners and check boxes in both directions to
 * a shared AllServerSettings. Each user change reads the current basic settings, applies one newX
 * call for the changed field and stores the result with setBasicSettings. Each
 * basicSettingsChanged notification writes all six values back into the controls. Level and player
 * notifications are ignored here.
 */
package dorlerel.ufohippa.client.lobby.gui;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.server.model.AllServerSettings;
import dorlerel.ufohippa.server.model.PlayerInfo;

public class HostedGameSettingsPanel extends TitledPanel {
  public HostedGameSettingsPanel(final AllServerSettings allServerSettings) {
    super("Round settings");
    setOpaque(false);
    // Setup layout
    final double[] columns = { 5, TableLayout.PREFERRED, TableLayout.PREFERRED, 5 };
    double[] rows = { 0, TableLayout.PREFERRED, TableLayout.PREFERRED,
        TableLayout.PREFERRED, TableLayout.PREFERRED,
        TableLayout.PREFERRED, 5 };
    setLayout(new TableLayout(columns, rows));
    
    // Both spinners accept 1 to 100 in steps of 1 and start at 1, while the computer players
    // spinner gets the default unbounded integer model starting at 0.
    final JSpinner playerCount = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
    final JSpinner playingTime = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
    final JSpinner aiPlayers = new JSpinner();
    final JCheckBox bonusItems = new JCheckBox();
    final JCheckBox publicGame = new JCheckBox();
    final JCheckBox allowJoining = new JCheckBox();

    add(new JLabel("Round time (minutes):"), "1, 1");
    add(playingTime, "2, 1");
    add(new JLabel("Computer players"), "1, 2");
    add(aiPlayers, "2, 2");

    // Listen changes from user
    playerCount.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // The cast holds because number models built from int values return Integer.
        int value = (Integer) playerCount.getValue();
        // The other basic settings are taken from the current value, so only the maximum player
        // count is replaced.
        allServerSettings.setBasicSettings(
            allServerSettings.getBasicSettings().newMaxPlayers(value));
      }
    });
    playingTime.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        int value = (Integer) playingTime.getValue();
        allServerSettings.setBasicSettings(
            allServerSettings.getBasicSettings().newPlayingTime(value));
      }
    });
    aiPlayers.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        int value = (Integer) aiPlayers.getValue();
        allServerSettings.setBasicSettings(
            allServerSettings.getBasicSettings().newNumberOfAIPlayers(value));
      }
    });
    // Check boxes use action events, which fire on user clicks but not on setSelected, so the
    // server-to-GUI updates below do not trigger these listeners.
    bonusItems.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        allServerSettings.setBasicSettings(
            allServerSettings.getBasicSettings().newBonusItems(bonusItems.isSelected()));
      }
    });
    publicGame.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        allServerSettings.setBasicSettings(
            allServerSettings.getBasicSettings().newPublicGame(publicGame.isSelected()));
      }
    });
    allowJoining.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        allServerSettings.setBasicSettings(
            allServerSettings.getBasicSettings().newAllowJoiningDuringGame(allowJoining.isSelected()));
      }
    });

    // Listen changes from server
    allServerSettings.addListener(new AllServerSettings.Listener() {
      // Setting a spinner to a value different from the one shown fires its ChangeListener, which
      // writes that same value back through setBasicSettings; the check boxes write nothing back.
      @Override
      public void basicSettingsChanged(int newMaxPlayers, int newPlayingTime, int newAiPlayers,
          boolean newBonusItems, boolean newPublicGame, boolean newAllowJoiningDuringGame) {
        playerCount.setValue(newMaxPlayers);
        playingTime.setValue(newPlayingTime);
        aiPlayers.setValue(newAiPlayers);
        bonusItems.setSelected(newBonusItems);
        publicGame.setSelected(newPublicGame);
        allowJoining.setSelected(newAllowJoiningDuringGame);
      }

      @Override
      public void levelsChanged(List<LevelDescriptor> levels) {
      }

      @Override
      public void playersChanged(List<PlayerInfo> players) {
      }
    });
  }
}
