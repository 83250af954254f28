/*
 * Lets the user enter a server address and port, then connect or disconnect with a single button.
 * The panel tracks one of three connection states. setState switches the button text and decides
 * which controls are enabled. The button's action reads that state to call either connect or
 * disconnect on the supplied handler. Apart from starting in DISCONNECTED, the panel never changes
 * its own state, so the handler's owner must call setState, for example to CONNECTING and then
 * CONNECTED or back to DISCONNECTED. Pressing Enter in the address field acts like clicking the
 * button.
 */
package dorlerel.ufohippa.client.lobby.gui;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import dorlerel.ufohippa.server.Server;

public class ConnectPanel extends TitledPanel {

  private final JComboBox addressField;
  private final JComboBox portField;
  private final JButton connectButton;

  public static enum ConnectState {
    CONNECTED, DISCONNECTED, CONNECTING
  };

  public interface ConnectHandler {
    void connect(String address, int port);
    void disconnect();
  }

  private ConnectState state;

  public ConnectPanel(String title,
      final ConnectHandler connectHandler) {
    super(title);
    setOpaque(false);

    // Columns hold the label, an address box that takes the remaining width and the port box, with
    // 5-pixel margins between them.
    double[] tableCols = new double[] {
        5, // Margin
        TableLayout.PREFERRED,
        5, // Margin
        TableLayout.FILL,
        5, // Margin
        TableLayout.PREFERRED,
        5, // Margin
    };
    double[] tableRows = new double[] {
        TableLayout.PREFERRED,
        5, // Margin
        TableLayout.PREFERRED,
    };
    TableLayout layout = new TableLayout(tableCols, tableRows);
    setLayout(layout);
    // Constraints are column and row, then optional alignment; the button spans columns 1 to 5 of
    // row 2, centred.
    add(new JLabel("Address:"), "1, 0");
    addressField = new JComboBox();
    addressField.setEditable(true);
    addressField.setSelectedItem("");
    add(addressField, "3, 0, f, c");
    portField = new JComboBox();
    // TODO avoid hardcoding the maximum port string size
    portField.setPrototypeDisplayValue("88888");
    portField.setMaximumSize(portField.getPreferredSize());
    portField.setEditable(true);
    // The port box starts with the server's default port as text.
    portField.setSelectedItem(String.valueOf(Server.DEFAULT_PORT));
    add(portField, "5, 0, l, c");
    connectButton = new JButton("Connect");
    add(connectButton, "1, 2, 5, 2, c, c");

    addressField.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          // The combo box takes the typed text only after this listener, so it is taken here.
          addressField.setSelectedItem(addressField.getEditor().getItem());
          connectButton.doClick();
        }
      }
    });
    connectButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // In CONNECTING neither branch runs, even though the button is disabled then. A port that
        // is not a number is reported and nothing is connected.
        if (state == ConnectState.DISCONNECTED) {
          int port;
          try {
            port = Integer.parseInt((String) portField.getSelectedItem());
          } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(ConnectPanel.this),
                "The port must be a number.", "Connection failed", JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          // The address is passed on exactly as typed, unchecked.
          connectHandler.connect((String) addressField.getSelectedItem(), port);
        }
        else if (state == ConnectState.CONNECTED) {
          connectHandler.disconnect();
        }
      }
    });
    setState(ConnectState.DISCONNECTED);
  }

  public void setState(ConnectState state) {
    this.state = state;
    switch(state) {
      case DISCONNECTED: {
        connectButton.setText("Connect");
        connectButton.setEnabled(true);
        addressField.setEnabled(true);
        portField.setEnabled(true);
        break;
      }
      // CONNECTING leaves the button text as it was in the previous state; only the enabled flags
      // change.
      case CONNECTING: {
        connectButton.setEnabled(false);
        addressField.setEnabled(false);
        portField.setEnabled(false);
        break;
      }
      case CONNECTED: {
        connectButton.setText("Disconnect");
        connectButton.setEnabled(true);
        addressField.setEnabled(false);
        portField.setEnabled(false);
        break;
      }
    }
  }
}
