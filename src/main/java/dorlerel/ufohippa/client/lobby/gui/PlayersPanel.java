/*
 * Builds the lobby panel where local players are set up: a row of radio buttons choosing one to
 * three players, and one name-and-color sub-panel per player slot. Each widget is wired both ways
 * to a shared PlayerSettingsModel. Model listeners push the count, names and colors into the
 * widgets, and widget listeners write user edits back with notification on. Because the model
 * calls each new listener at once, every widget shows the current state as soon as it is
 * registered. After an edit, the model's broadcast refreshes all sub-panels together.
 */
package dorlerel.ufohippa.client.lobby.gui;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import dorlerel.ufohippa.client.lobby.model.PlayerSettingsModel;
import dorlerel.ufohippa.game.util.ColorRGB;

public class PlayersPanel extends TitledPanel {

    public PlayersPanel(String title, final PlayerSettingsModel playerSettings,
             boolean horizontal) {
        super(title);
        setOpaque(false);

        // Horizontal: the count row spans all three columns, and the three player panels sit side
        // by side, each taking a third of the width between 5-pixel gutters.
        if(horizontal) {
            setLayout(new TableLayout(new double[] { 5, .33, 5, .33, 5, .33, 5 },
                                  new double [] { 0, TableLayout.PREFERRED, TableLayout.PREFERRED, 5 }));
            add(createPlayerCountPanel(playerSettings, horizontal), "1, 1, 5, 1");
            add(createPlayerPanel(playerSettings, 0), "1, 2");
            add(createPlayerPanel(playerSettings, 1), "3, 2");
            add(createPlayerPanel(playerSettings, 2), "5, 2");
        }
        else {
        // Vertical: one preferred-width column with the count row and the three player panels
        // stacked, separated by 5-pixel rows; the zero-height first row leaves no gap under the
        // title border.
        TableLayout layout = new TableLayout(
                new double[] { 5, TableLayout.PREFERRED, 5 },
                new double [] { 0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 });
        setLayout(layout);
        add(createPlayerCountPanel(playerSettings, horizontal), "1, 1, l, t");
        add(createPlayerPanel(playerSettings, 0), "1, 3");
        add(createPlayerPanel(playerSettings, 1), "1, 5");
        add(createPlayerPanel(playerSettings, 2), "1, 7");
        }
    }

    private JPanel createPlayerCountPanel(final PlayerSettingsModel playerSettings, boolean horizontal) {
        // Gap between the label and each radio button: 5 pixels in the horizontal layout, none in
        // the vertical one.
        int MARGIN = horizontal ? 5 : 0;
        
        TableLayout layout = new TableLayout(new double[] { TableLayout.PREFERRED, MARGIN, TableLayout.PREFERRED, MARGIN, TableLayout.PREFERRED, MARGIN, TableLayout.PREFERRED },
                                             new double[] { TableLayout.PREFERRED });
        JPanel playerCountPanel = new JPanel(layout);
        playerCountPanel.setOpaque(false);

        ButtonGroup playerCount = new ButtonGroup();
        final JRadioButton playerCount1 = new JRadioButton("1");
        playerCount1.setOpaque(false);
        final JRadioButton playerCount2 = new JRadioButton("2");
        playerCount2.setOpaque(false);
        final JRadioButton playerCount3 = new JRadioButton("3");
        playerCount3.setOpaque(false);
        playerCount.add(playerCount1);
        playerCount.add(playerCount2);
        playerCount.add(playerCount3);

        playerCountPanel.add(new JLabel("Players: "), "0, 0");
        playerCountPanel.add(playerCount1, "2, 0");
        playerCountPanel.add(playerCount2, "4, 0");
        playerCountPanel.add(playerCount3, "6, 0");

        // Mirrors the model's count onto the radio buttons. setSelected does not fire action
        // events, so this does not loop back into setPlayerCount. A count outside 1 to 3 would
        // leave the selection unchanged, but the model clamps to that range.
        playerSettings.addListener(new PlayerSettingsModel.Listener() {
            public void playersChanged(int newPlayerCount, String[] newName, ColorRGB[] newColors) {
                switch(newPlayerCount) {
                    case 1: playerCount1.setSelected(true); break;
                    case 2: playerCount2.setSelected(true); break;
                    case 3: playerCount3.setSelected(true); break;
                }
            }
        });

        // Each button carries its fixed count; clicking writes it to the model, which ignores a
        // count equal to the current one.
        class CountActionListener implements ActionListener {
            private final int count;

            CountActionListener(int count) {
                this.count = count;
            }

            public void actionPerformed(ActionEvent e) {
                playerSettings.setPlayerCount(count, true);
            }
        }
        playerCount1.addActionListener(new CountActionListener(1));
        playerCount2.addActionListener(new CountActionListener(2));
        playerCount3.addActionListener(new CountActionListener(3));

        return playerCountPanel;
    }

    private JPanel createPlayerPanel(final PlayerSettingsModel playerSettings, final int index) {
        final JPanel playerPanel = new JPanel(
                new TableLayout(new double[] { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED }));
        playerPanel.setOpaque(false);
        final JTextField nameField = new JTextField(10);
        final ColorPanel colorChooser = new ColorPanel();
        // Borrowing the text field's border frames the color swatch the same way as the name field
        // above it.
        colorChooser.setBorder(nameField.getBorder());
        playerPanel.add(new JLabel("Name:"), "0, 0");
        playerPanel.add(nameField, "2, 0");
        playerPanel.add(new JLabel("Color:"), "0, 1");
        playerPanel.add(colorChooser, "2, 1");

        // Shows this slot only while it is within the player count; for example, with 2 players
        // slots 0 and 1 show and slot 2 hides. The arrays are only as long as the count, so they
        // are read only for visible slots.
        playerSettings.addListener(new PlayerSettingsModel.Listener() {
            public void playersChanged(int newPlayerCount, String[] newName, ColorRGB[] newColors) {
                playerPanel.setVisible(newPlayerCount > index);
                if(newPlayerCount > index) {
                    nameField.setText(newName[index]);
                    colorChooser.setColor(newColors[index]);
                }
            }
        });

        // The name is committed both on Enter and when focus leaves the field. If both happen, the
        // second call finds the name unchanged, and the model sends no extra notification.
        nameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                playerSettings.setPlayerName(index, nameField.getText(), true);
            }
        });

        nameField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                playerSettings.setPlayerName(index, nameField.getText(), true);
            }
        });

        // Color picks go straight to the model for this slot.
        colorChooser.addListener(new ColorPanel.Listener() {
            public void colorChanged(ColorRGB newColor) {
                playerSettings.setPlayerColor(index, newColor, true);
            }
        });

        return playerPanel;
    }

}
