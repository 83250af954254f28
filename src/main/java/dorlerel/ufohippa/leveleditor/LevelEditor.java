/*
 * Holds the level being edited with its file path, the active tool, left and right brush tiles and
 * a paint color, and turns mouse events from the OpenGL renderer into edits of that level. The
 * constructor gives the renderer an InputHandler whose callbacks receive tile coordinates and act
 * according to the current tool. Creating or loading a level wraps it in a client round that the
 * renderer is initialised with, while the brush and color setters notify registered
 * ChangeListeners so the palette can follow.
 */
package dorlerel.ufohippa.leveleditor;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.client.sound.EmptySoundManager;
import dorlerel.ufohippa.client.states.match.ClientRound;
import dorlerel.ufohippa.game.Round;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.level.Teleport;
import dorlerel.ufohippa.game.level.Tile;
import dorlerel.ufohippa.game.level.TileSet;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.leveleditor.gl.OpenGLLevelEditorRenderer;
import dorlerel.ufohippa.util.XmlException;

/**
 * This class encapsulates the function of the level editor.
 */
public class LevelEditor {
    /**The available drawing tools for the level editor. */
    public enum Tool {
        /** Draw tiles. */
        DRAW,
        /** Fill a contiguous area with a tile. */
        FLOOD_FILL,
        /** Create normal teleport pads. */
        TELEPORT_NORMAL,
        /** Creates teleport pads that can activated from anywhere. */
        TELEPORT_ANYWHERE,
        /** Add a column to the map. */
        ADD_COLUMN,
        /** Remove current column from the map. */
        REMOVE_COLUMN,
        /** Add a row to the map. */
        ADD_ROW,
        /** Remove current row from the map. */
        REMOVE_ROW
    }

    private final OpenGLLevelEditorRenderer renderer;

    /**
     * Null until newLevel or setLevel succeeds; mouse events are ignored while it is null.
     */
    private Level level;
    /**
     * Null for a level that has never been saved or loaded from a file.
     */
    private File levelPath;

    /**
     * Null until setTool is called; the input handler switches on it, and a switch on null throws
     * NullPointerException.
     */
    private Tool tool;

    /**
     * Painted by the left mouse button; secondaryTile is used for any other button.
     */
    private Tile primaryTile;
    private Tile secondaryTile;
    /**
     * When null, tiles are placed without a color.
     */
    private ColorRGB tileColor;

    /** Listeners for events that should be reflected in the palette presented to the user. */
    private List<ChangeListener> changeListeners = new ArrayList<>();

    public LevelEditor() {
        // The lock is created here and shared only with the renderer.
        Object lock = new Object();
        ResourceManager resourceManager = new ResourceManager();
        renderer = new OpenGLLevelEditorRenderer(lock, resourceManager);
        renderer.setInputHandler(new InputHandler());
    }

    public void newLevel(String author, String tileSetName) {
        try {
            // If building the tile set or level throws XmlException, it is logged and the current
            // level and path are kept.
            Level level = new Level(null, author, new TileSet(tileSetName));
            setLevel(level);
            // Cleared only after the level is in place, so a new level has no save path until
            // saveLevel.
            levelPath = null;
        } catch (XmlException e) {
            Logger.exception(e);
        }
    }

    public void setLevel(File path, LevelDescriptor level) {
        levelPath = path;
        Level levelToLoad = level.load();
        setLevel(levelToLoad);
    }

    private void setLevel(Level levelToLoad) {
        level = levelToLoad;
        List<Ufo> ufos = new ArrayList<>();
        // The round uses a silent sound manager and no UFOs, and is used only to initialise the
        // renderer.
        Round round = new ClientRound(new EmptySoundManager(), levelToLoad, ufos, 10);
        // Listeners hear the new tile set name before the renderer reloads.
        for (ChangeListener changeListener : changeListeners) {
            changeListener.tileSetChanged(level.getTileSet().getName());
        }
        renderer.loadTileSet(level.getTileSet());
        renderer.initialize(round);
    }

    public void saveLevel(File path) {
        // The path is recorded only after save returns.
        LevelDescriptor.save(level, path);
        levelPath = path;
    }

    public File getLevelPath() {
        return levelPath;
    }

    public JComponent getComponent() {
        return renderer.getComponent();
    }

    public void setTool(Tool tool) {
        this.tool = tool;
        // The tool is kept here for input dispatch and passed to the renderer as well.
        renderer.setTool(tool);
    }

    public void setPrimaryTile(Tile tile) {
        // Listeners are told even if the same tile is set again.
        primaryTile = tile;
        for (ChangeListener changeListener : changeListeners) {
            changeListener.tileChanged(tile, true);
        }
    }
    public Tile getPrimaryTile() {
        return primaryTile;
    }

    public void setSecondaryTile(Tile tile) {
        secondaryTile = tile;
        for (ChangeListener changeListener : changeListeners) {
            changeListener.tileChanged(tile, false);
        }
    }
    public Tile getSecondaryTile() {
        return secondaryTile;
    }

    public void setTileColor(ColorRGB color) {
        tileColor = color;
        for (ChangeListener changeListener : changeListeners) {
            changeListener.tileColorChanged(color);
        }
    }

    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void setActive(boolean active) {
        renderer.setActive(active);
    }

    public interface ChangeListener {
        /**
         * Notifies that the active tile has changed.
         * @param tile The new tile.
         * @param primary Whether the tile is the primary or secondary brush.
         */
        public void tileChanged(Tile tile, boolean primary);

        /**
         * Notifies that the current tile set has changed.
         * @param tileSetName The name of the tile set.
         */
        public void tileSetChanged(String tileSetName);

        /**
         * Notifies that the current color to paint with has changed.
         * @param color The new color.
         */
        public void tileColorChanged(ColorRGB color);
    }

    private class InputHandler implements OpenGLLevelEditorRenderer.InputHandler {
        @Override
        public void mousePressed(int tileX, int tileY, boolean leftButton, MouseEvent e) {
            if (level != null) {
                switch (tool) {
                    case DRAW:
                        // Control is checked before Alt, so Ctrl+Alt picks the tile rather than
                        // the color.
                        if (e.isControlDown()) {
                            // Control-click selects tile at given position.
                            Tile newTile = level.getTiles().getTile(tileX, tileY);
                            if (leftButton) {
                                setPrimaryTile(newTile);
                            } else {
                                setSecondaryTile(newTile);
                            }
                        } else if (e.isAltDown()) {
                            // Alt-click selects color of tile at given position.
                            ColorRGB color = level.getTiles().getColor(tileX, tileY);
                            setTileColor(color);
                        } else {
                            // A plain click paints with the brush of the pressed button; with no
                            // brush set nothing changes.
                            Tile tile = leftButton ? primaryTile : secondaryTile;

                            if (tile != null) {
                                // The color is applied only if one is chosen and the tile supports
                                // coloring; otherwise the tile is placed plain.
                                if (tileColor != null && tile.supportsColoring()) {
                                    level.getTiles().setTile(tileX, tileY, tile, tileColor);
                                } else {
                                    level.getTiles().setTile(tileX, tileY, tile);
                                }
                            }
                        }
                        break;
                    case TELEPORT_ANYWHERE:
                    case TELEPORT_NORMAL:
                        // Clicking a cell that holds teleports removes all of them and adds none,
                        // so the tool toggles a pad; clicking a NORMAL pad with TELEPORT_ANYWHERE
                        // removes it rather than changing its type.
                        boolean removed = false;
                        Iterator<Teleport> iterator = level.getTeleports().iterator();
                        while (iterator.hasNext()) {
                            Teleport teleport = iterator.next();
                            if (teleport.getX() == tileX && teleport.getY() == tileY) {
                                // Removing through the iterator keeps the scan valid while
                                // deleting.
                                iterator.remove();
                                removed = true;
                            }
                        }
                        if (!removed) {
                            Teleport.Type type;
                            if (tool == Tool.TELEPORT_NORMAL) {
                                type = Teleport.Type.NORMAL;
                            } else if (tool == Tool.TELEPORT_ANYWHERE) {
                                type = Teleport.Type.ANYWHERE;
                            } else {
                                // Unreachable given the two case labels that lead here.
                                throw new IllegalStateException();
                            }
                            level.getTeleports().add(new Teleport(type, tileX, tileY));
                        }
                        break;
                    case ADD_COLUMN:
                        // Column tools use only the clicked tileX, and row tools only tileY.
                        level.insertColumn(tileX);
                        break;
                    case REMOVE_COLUMN:
                        level.removeColumn(tileX);
                        break;
                    case ADD_ROW:
                        level.insertRow(tileY);
                        break;
                    case REMOVE_ROW:
                        level.removeRow(tileY);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void mouseReleased(int tileX, int tileY, boolean leftButton) {
            //nop
        }


        @Override
        public void mouseDragged(int tileX, int tileY, boolean leftButton, MouseEvent e) {
            if (level != null) {
                switch (tool) {
                    case DRAW:
                        Tile tile = leftButton ? primaryTile : secondaryTile;

                        if (tile != null) {
                            // Same painting rule as a plain click.
                            if (tileColor != null && tile.supportsColoring()) {
                                level.getTiles().setTile(tileX, tileY, tile, tileColor);
                            } else {
                                level.getTiles().setTile(tileX, tileY, tile);
                            }
                        }
                        break;
                    default:
                        //nop
                        break;
                }
            }
        }
    }
}
