package dorlerel.ufohippa.client.lobby.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.server.model.AllServerSettings;

/** The host's level list and a player's colour swatch, as HostGamePanel shows them. */
public class LevelsAndColorPanelTest {

    private static void click(Component component, int x, int y) {
        // Dispatched straight to the component, with the position relative to it, one click and no
        // popup trigger, so no real pointer is needed.
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
    }

    /** A ticked level stays ticked when the levels are read again, as after the editor saves one. */
    @Test(timeout = 10000)
    public void tickedLevelStaysTickedAfterRefresh() throws Exception {
        final AllServerSettings settings = new AllServerSettings();
        final LevelManager levelManager = new LevelManager();
        final boolean[] ticked = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            SelectLevelsPanel panel = new SelectLevelsPanel(settings, levelManager);
            JTree tree = null;
            for (Component component : panel.getComponents()) {
                if (component instanceof JScrollPane) {
                    // The tree is the view of the panel's scroll pane. With no scroll pane it
                    // stays null, and with several the last one wins.
                    tree = (JTree) ((JScrollPane) component).getViewport().getView();
                }
            }
            // Row 0 is the first folder, row 1 its first level.
            Rectangle row = tree.getRowBounds(1);
            // The click lands 5 pixels in from the row's left edge, at half its height.
            click(tree, row.x + 5, row.y + row.height / 2);
            levelManager.refresh();
            // The renderer is asked for row 1 as a leaf, so the tick is read as it would be drawn
            // after the refresh.
            Component cell = tree.getCellRenderer().getTreeCellRendererComponent(tree,
                    tree.getPathForRow(1).getLastPathComponent(), false, false, true, 1, false);
            ticked[0] = ((JCheckBox) cell).isSelected();
        });
        // Exactly one level is in the settings, so the click ticked one level.
        assertEquals(1, settings.getLevels().size());
        assertTrue(ticked[0]);
    }

    /** A swatch clicked before any colour is set opens the colour chooser. */
    @Test(timeout = 10000)
    public void swatchWithoutColourOpensChooser() throws Exception {
        final ColorPanel swatch = new ColorPanel();
        // The chooser is modal, so the click is not waited for.
        SwingUtilities.invokeLater(() -> click(swatch, 5, 5));
        JDialog chooser = null;
        // Polls every 10 ms until a dialog is showing. If none opens, the test timeout ends the
        // loop.
        while (chooser == null) {
            Thread.sleep(10);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    chooser = (JDialog) window;
                }
            }
        }
        // Disposing on the event thread ends the modal dialog, and with it the click that opened
        // it.
        SwingUtilities.invokeAndWait(chooser::dispose);
    }
}
