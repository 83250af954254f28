/*
 * Base panel that draws an etched border with the given title around its contents.
 */
package dorlerel.ufohippa.client.lobby.gui;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TitledPanel extends JPanel {
    public TitledPanel(String title) {
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), title));
    }
}
