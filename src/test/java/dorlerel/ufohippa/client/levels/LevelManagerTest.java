/*
 * Tests LevelManager against the real levels folder under the working directory: the order and
 * lookup of the shipped levels, and folder order, refresh and listeners with folders the test
 * makes. makeFolder records only folders it actually created, and removeFolders deletes those and
 * their files after each test, leaving existing folders untouched.
 */
package dorlerel.ufohippa.client.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.TileSet;

/** LevelManager reads levels/<folder>/<name>.level under the working directory. */
public class LevelManagerTest {
    /** Folders made by the test under levels/, removed again afterwards. */
    private final List<File> madeFolders = new ArrayList<File>();

    private File makeFolder(String name) {
        File folder = new File(LevelManager.levelsPath, name);
        // mkdir returns false for a folder that already exists, so such a folder is used but never
        // deleted afterwards.
        if (folder.mkdir()) {
            madeFolders.add(folder);
        }
        return folder;
    }

    @After
    public void removeFolders() {
        for (File folder : madeFolders) {
            // Only files directly in the folder are removed; File.delete fails on a folder that
            // still has contents.
            for (File file : folder.listFiles()) {
                file.delete();
            }
            folder.delete();
        }
    }

    @Test(timeout = 10000)
    public void findsTheShippedLevelsInFolderOrder() {
        LevelManager levelManager = new LevelManager();
        List<String> folders = new ArrayList<String>(levelManager.getLevelFolders());
        assertEquals(LevelManager.NEW_LEVELS, folders.get(0));

        List<String> names = new ArrayList<String>();
        for (LevelDescriptor level : levelManager.getAllLevels()) {
            names.add(level.getFolderName() + "/" + level.getName());
        }
        // The first five levels are the shipped ones of the new-levels folder, listed by name
        // within it.
        assertEquals(Arrays.asList("Ufohippa 3/Arena", "Ufohippa 3/Islands", "Ufohippa 3/Layers",
                "Ufohippa 3/Pillars", "Ufohippa 3/Pipeworks"), names.subList(0, 5));

        // getLevel takes the level name alone, without its folder, and gives null for an unknown
        // name.
        assertFalse(LevelManager.isOldLevel(levelManager.getLevel("Arena")));
        assertNull(levelManager.getLevel("No such level"));
    }

    /**
     * The new levels come first, the old ones next, then every other folder by name; a refresh
     * finds a level saved since and tells the listeners.
     */
    @Test(timeout = 10000)
    public void ordersFoldersAndRefreshes() throws Exception {
        makeFolder(LevelManager.OLD_LEVELS);
        makeFolder(LevelManager.RECEIVED_LEVELS);
        File testFolder = makeFolder("A level manager test");
        LevelManager levelManager = new LevelManager();
        List<String> folders = new ArrayList<String>(levelManager.getLevelFolders());
        // retainAll drops any other folders present on the machine but keeps the list's order, so
        // only the relative order of these five is checked.
        folders.retainAll(Arrays.asList(LevelManager.NEW_LEVELS, LevelManager.OLD_LEVELS,
                "A level manager test", LevelManager.CREATED_LEVELS, LevelManager.RECEIVED_LEVELS));
        assertEquals(Arrays.asList(LevelManager.NEW_LEVELS, LevelManager.OLD_LEVELS,
                "A level manager test", LevelManager.CREATED_LEVELS, LevelManager.RECEIVED_LEVELS), folders);
        assertTrue(levelManager.getLevels("A level manager test").isEmpty());

        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still needs a count it can change.
        final int[] refreshes = new int[1];
        levelManager.addRefreshListener(new LevelManager.Listener() {
            @Override
            public void levelsRefreshed() {
                refreshes[0]++;
            }
        });
        File file = new File(testFolder, "Saved.level");
        LevelDescriptor.save(new Level(null, "test", new TileSet("new_tiles.xml")), file);
        levelManager.refresh();
        // One refresh calls the listener exactly once.
        assertEquals(1, refreshes[0]);
        // The level is found under its file name without the .level extension.
        LevelDescriptor saved = levelManager.getLevel("Saved");
        assertEquals("A level manager test", saved.getFolderName());
    }
}
