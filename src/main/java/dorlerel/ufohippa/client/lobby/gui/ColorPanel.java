/*
 * A small swatch that shows a player colour as its background and lets the user choose a new
 * colour by clicking it. A click opens a colour chooser, and a confirmed choice both updates the
 * swatch and notifies every registered listener. setColor only changes the display and notifies no
 * one. Listeners are kept in a set, so adding the same one twice leaves one entry.
 */
package dorlerel.ufohippa.client.lobby.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import dorlerel.ufohippa.game.util.ColorRGB;

public class ColorPanel extends JPanel {

  private ColorRGB color = null;

  private final Collection<Listener> listeners = new HashSet<Listener>();

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(10, 10);
  }

  public ColorPanel() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // With no colour set yet, the chooser starts from its own default.
        Color awtColor = JColorChooser.showDialog(
            SwingUtilities.windowForComponent(ColorPanel.this),
            "Choose player color", color == null ? null : color.toAwtColor());
        // A null result means the dialog was cancelled, so the current colour stays.
        if (awtColor != null) {
          ColorRGB color = new ColorRGB(awtColor);
          setColor(color);
          fireColorChanged(color);
        }
      }
    });
  }

  public void setColor(ColorRGB color) {
    this.color = color;
    // A null colour is shown as a white background.
    if (color == null) {
      setBackground(Color.white);
    }
    else {
      setBackground(color.toAwtColor());
    }
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
    // A new listener is told the current colour at once, unless no colour is set yet.
    if (color != null) {
      listener.colorChanged(color);
    }
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  private void fireColorChanged(ColorRGB newColor) {
    for (Listener listener: listeners) {
      listener.colorChanged(newColor);
    }
  }

  public interface Listener {

    void colorChanged(ColorRGB color);
  }
}
