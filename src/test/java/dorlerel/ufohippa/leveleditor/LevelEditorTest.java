/*
 * Drives one LevelEditor, hosted in a Swing frame, through a single end-to-end scenario: painting
 * and picking tiles, placing and removing teleports, saving, loading, reopening, and taking the
 * view off the screen and back. Every call into the editor or its input handler goes through
 * onEdt, which runs the call on the event thread and waits for it. Assertions on the test thread
 * therefore see each edit finished. Private fields of the editor, renderer and game renderer are
 * read by reflection through field. close deactivates the editor before it disposes of the frame.
 */
package dorlerel.ufohippa.leveleditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.level.Teleport;
import dorlerel.ufohippa.game.level.Tile;
import dorlerel.ufohippa.game.level.TileSet;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.leveleditor.LevelEditor.Tool;
import dorlerel.ufohippa.leveleditor.gl.OpenGLLevelEditorRenderer;

/**
 * The level editor in a window (its GL view must be up before a level is loaded), edited through
 * the input handler its view calls with the tile under the mouse, on the event thread as the view
 * does; then saved, loaded back and opened again.
 */
public class LevelEditorTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so saved level files
     * do not outlive the test.
     */
    @Rule
    public TemporaryFolder levelsFolder = new TemporaryFolder();

    /**
     * editor and frame stay null if the test fails before creating them, which is why close checks
     * both for null.
     */
    private LevelEditor editor;
    private JFrame frame;
    /**
     * Taken by reflection from the renderer; mousePressed and mouseDragged on it receive the tile
     * coordinates as x and y, apart from the MouseEvent.
     */
    private OpenGLLevelEditorRenderer.InputHandler input;

    /**
     * Looks only at fields declared by the object's exact runtime class, not at inherited ones. A
     * missing name throws NoSuchFieldException and fails the test.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The FutureTask holds the callable's result or exception until invokeAndWait returns, and
     * task.get hands it back, wrapping a failure in ExecutionException. invokeAndWait itself
     * throws if it is called from the event thread, so this must only be used from the test
     * thread.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    @After
    public void close() throws Exception {
        onEdt(() -> {
            if (editor != null) {
                editor.setActive(false);
            }
            if (frame != null) {
                frame.dispose();
            }
            return null;
        });
    }

    /**
     * A synthetic event at pixel (0, 0) with a click count of 1. Left maps to BUTTON1 and right to
     * BUTTON3, and modifiers carries the Ctrl or Alt mask the handler checks.
     */
    private MouseEvent event(int id, boolean left, int modifiers) {
        return new MouseEvent(editor.getComponent(), id, 0, modifiers, 0, 0, 1, false,
                left ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3);
    }

    private void press(int x, int y, boolean left, int modifiers) throws Exception {
        onEdt(() -> {
            input.mousePressed(x, y, left, event(MouseEvent.MOUSE_PRESSED, left, modifiers));
            return null;
        });
    }

    private void tool(Tool tool) throws Exception {
        onEdt(() -> {
            editor.setTool(tool);
            return null;
        });
    }

    @Test(timeout = 30000)
    public void editsSavesAndReopensALevel() throws Exception {
        TileSet tileSet = new TileSet("new_tiles.xml");
        Tile empty = tileSet.getAllTiles().get(0);
        // Index 4 of the tile set is taken to be the block, and the check on the next line makes a
        // reordered tile set fail here rather than in a later assertion.
        Tile block = tileSet.getAllTiles().get(4);
        assertEquals("block", block.getName());
        ColorRGB orange = new ColorRGB(1f, 0.5f, 0f);

        // The frame is shown and the editor activated before waitForActive, because the GL view
        // must be up before newLevel loads a level.
        editor = onEdt(() -> {
            LevelEditor levelEditor = new LevelEditor();
            frame = new JFrame("LevelEditorTest");
            frame.add(levelEditor.getComponent());
            frame.setSize(400, 300);
            frame.setVisible(true);
            levelEditor.setActive(true);
            return levelEditor;
        });
        OpenGLLevelEditorRenderer renderer = (OpenGLLevelEditorRenderer) field(editor, "renderer");
        // Blocks the test thread, outside onEdt, until the view reports that it is active.
        renderer.waitForActive();
        input = (OpenGLLevelEditorRenderer.InputHandler) field(renderer, "inputHandler");
        Level level = onEdt(() -> {
            editor.newLevel("Tester", "new_tiles.xml");
            editor.setTool(Tool.DRAW);
            editor.setPrimaryTile(block);
            editor.setSecondaryTile(empty);
            editor.setTileColor(orange);
            return (Level) field(editor, "level");
        });
        // A new level has no file until it is saved.
        assertNull(editor.getLevelPath());

        // Paint: a coloured block by click and by drag; a tile that takes no colour gets none.
        press(3, 4, true, 0);
        // Press at 3 and drags to 4 and 5 on row 4 paint blocks at x 3, 4 and 5 in orange. The
        // right-button press at (4, 4) then paints the secondary tile, empty, so blocks are left
        // at 3 and 5 only.
        onEdt(() -> {
            input.mouseDragged(4, 4, true, event(MouseEvent.MOUSE_DRAGGED, true, 0));
            input.mouseDragged(5, 4, true, event(MouseEvent.MOUSE_DRAGGED, true, 0));
            return null;
        });
        press(4, 4, false, 0);
        assertEquals(block, level.getTile(5, 4));
        assertEquals(orange, level.getTiles().getColor(5, 4));
        assertEquals(empty, level.getTile(4, 4));
        assertNull(level.getTiles().getColor(4, 4));
        // Ctrl picks the tile under the mouse, Alt its colour (here none).
        press(3, 4, false, InputEvent.CTRL_DOWN_MASK);
        assertEquals(block, editor.getSecondaryTile());
        // Alt takes the colour of (2, 2), which is uncoloured. The secondary-button press at (6,
        // 4) therefore paints the block picked by Ctrl with no colour.
        press(2, 2, true, InputEvent.ALT_DOWN_MASK);
        press(6, 4, false, 0);
        assertEquals(block, level.getTile(6, 4));
        assertNull(level.getTiles().getColor(6, 4));

        // Teleports: a click on a teleport removes it, whatever the tool's type.
        tool(Tool.TELEPORT_NORMAL);
        // Three normal teleports are placed at (7, 7), (20, 7) and (24, 7). With the anywhere
        // tool, the click at (24, 7) removes the teleport there, and (11, 10) adds an anywhere
        // teleport, so the count is 3.
        press(7, 7, true, 0);
        press(20, 7, true, 0);
        press(24, 7, true, 0);
        tool(Tool.TELEPORT_ANYWHERE);
        press(24, 7, true, 0);
        press(11, 10, true, 0);
        assertEquals(3, level.getTeleports().size());

        // Save, load back, and open again in the editor.
        File file = new File(levelsFolder.newFolder("Created"), "Edited.level");
        onEdt(() -> {
            editor.saveLevel(file);
            return null;
        });
        assertEquals(file, editor.getLevelPath());
        // The descriptor's name comes from the file name without its extension.
        LevelDescriptor descriptor = LevelManager.getLevel(file);
        assertEquals("Edited", descriptor.getName());
        Level loaded = descriptor.load();
        assertEquals("Tester", loaded.getAuthor());
        assertEquals(level.getWidth(), loaded.getWidth());
        assertEquals(level.getHeight(), loaded.getHeight());
        for (int x = 0; x < level.getWidth(); x++) {
            for (int y = 0; y < level.getHeight(); y++) {
                assertEquals(level.getTile(x, y), loaded.getTile(x, y));
                ColorRGB color = level.getTiles().getColor(x, y);
                ColorRGB loadedColor = loaded.getTiles().getColor(x, y);
                // Colours are compared component by component, with null on both sides for tiles
                // that carry no colour.
                assertEquals(color == null ? null : Arrays.asList(color.getRed(), color.getGreen(), color.getBlue()),
                        loadedColor == null ? null : Arrays.asList(loadedColor.getRed(), loadedColor.getGreen(),
                                loadedColor.getBlue()));
            }
        }
        assertEquals(3, loaded.getTeleports().size());
        for (int i = 0; i < 3; i++) {
            Teleport teleport = level.getTeleports().get(i);
            Teleport loadedTeleport = loaded.getTeleports().get(i);
            // Teleports are compared in list order by type and position, so the saved file must
            // keep their order.
            assertEquals(Arrays.asList(teleport.getType(), teleport.getX(), teleport.getY()),
                    Arrays.asList(loadedTeleport.getType(), loadedTeleport.getX(), loadedTeleport.getY()));
        }

        // Reopening the saved file and saving it under another name must give byte-identical
        // files, so loading and saving again loses and changes nothing that was written.
        File copy = new File(file.getParentFile(), "Copy.level");
        onEdt(() -> {
            editor.setLevel(file, descriptor);
            editor.saveLevel(copy);
            return null;
        });
        assertEquals(copy, editor.getLevelPath());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));

        // Taken off the screen and put back, as the lobby is while a match is played: the view's
        // new GL context gets a new game renderer, which is handed the level being edited.
        Object oldGameRenderer = field(renderer, "gameRenderer");
        onEdt(() -> {
            editor.setActive(false);
            frame.getContentPane().removeAll();
            frame.validate();
            frame.add(editor.getComponent());
            frame.validate();
            editor.setActive(true);
            return null;
        });
        Object gameRenderer = field(renderer, "gameRenderer");
        // Polls until the renderer holds a different game renderer and that one has been given a
        // round. Only the test timeout bounds this loop.
        while (gameRenderer == oldGameRenderer || field(gameRenderer, "round") == null) {
            Thread.sleep(5);
            gameRenderer = field(renderer, "gameRenderer");
        }
        assertSame(field(renderer, "round"), field(gameRenderer, "round"));
    }
}
