/*
 * A lobby screen that shows help text from an HTML resource in a vertically scrolling pane filling
 * the panel's width. Below it is a large button that runs the supplied back command. A
 * half-transparent white wash is painted over whatever shows through the non-opaque panel, and the
 * scroll pane and button are drawn above it. activate does nothing for this mode.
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
import javax.swing.JScrollPane;

import dorlerel.ufohippa.util.ResourceUtil;

public class HelpPanel extends JPanel implements LobbyMode {

  public HelpPanel(final Runnable backCommand) {
    setOpaque(false);
    // A single fill column between 20-pixel margins lets the text take the full width.
    double[] columns = {
        20,
        TableLayout.FILL,
        20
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

    final String helpText =
        ResourceUtil.getResourceText("help.html");
    JEditorPane textPane = new JEditorPane("text/html", helpText);
    textPane.setEditable(false);
    textPane.setOpaque(false);
    // With horizontal scrolling off, the HTML wraps to the pane's width, and a vertical bar
    // appears only when the text is taller than the pane.
    JScrollPane scrollPane = new JScrollPane(textPane,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    add(scrollPane, "1, 1, f, f"); // Center, top.

    JButton backButton = new JButton("Back to menu") {
      @Override
      public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // Width times 1.5 is truncated to an int and height grows by 8, so 101x26 becomes 151x34.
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
    add(backButton, "1, 3, c, c");
  }

  @Override
  public void activate() { }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Alpha 0x7f is about half opaque, a lighter wash than a higher alpha would give.
    g.setColor(new Color(255, 255, 255, 0x7f));
    Rectangle clip = g.getClipBounds();
    // Fills just the clip bounds, the region being repainted.
    g.fillRect(clip.x, clip.y, clip.width, clip.height);
  }
}
