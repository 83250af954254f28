/*
 * A lobby screen that shows credits text from an HTML resource above a large button that runs the
 * supplied back command. Its own painting lays a translucent white wash over whatever shows
 * through the non-opaque panel. The children, including the non-opaque text pane, are painted
 * after the wash, so they appear on top of it. activate does nothing for this mode.
 */
package dorlerel.ufohippa.client.lobby.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import dorlerel.ufohippa.util.ResourceUtil;

public class CreditsPanel extends JPanel implements LobbyMode {

  public CreditsPanel(final Runnable backCommand) {
    setOpaque(false);
    // Two fill columns share the spare width equally, which centres the middle column at its
    // preferred width.
    double[] columns = {
        TableLayout.FILL,
        20, // Margin
        TableLayout.PREFERRED,
        20, // Margin
        TableLayout.FILL
    };
    double[] rows = {
        20, // Margin
        TableLayout.FILL,
        20, // Margin
        TableLayout.PREFERRED,
        20 // Margin
    };
    TableLayout layout = new TableLayout(columns, rows);
    setLayout(layout);

    final String creditsText =
        ResourceUtil.getResourceText("credits.html");
    JEditorPane textPane = new JEditorPane("text/html", creditsText);
    textPane.setEditable(false);
    textPane.setOpaque(false);
    add(textPane, "2, 1, f, f"); // Center, top.

    JButton backButton = new JButton("Back to menu") {
      @Override
      public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // The button is half again as wide and 8 pixels taller than its default; 100x26 becomes
        // 150x34.
        return new Dimension(
            (int) (preferredSize.width * 1.5),
            (preferredSize.height + 8));
      }
    };
    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        backCommand.run();
      }
    });
    // The font is doubled in size, and the button never takes keyboard focus.
    backButton.setFont(getFont().deriveFont(getFont().getSize() * 2f));
    backButton.setFocusable(false);
    add(backButton, "2, 3, c, c");
  }

  @Override
  public void activate() { }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Alpha 0xbf is about three-quarters opaque white.
    g.setColor(new Color(255, 255, 255, 0xbf));
    // Only the clip bounds, the area being repainted, is filled.
    Rectangle clip = g.getClipBounds();
    g.fillRect(clip.x, clip.y, clip.width, clip.height);
  }
}
