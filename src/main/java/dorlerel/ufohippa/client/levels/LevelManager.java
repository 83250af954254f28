package dorlerel.ufohippa.client.levels;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import dorlerel.ufohippa.game.level.LevelDescriptor;

/**
 * Manages level for editing and playing.
 */
public class LevelManager {

  /** Folder in which level game folders are located. */
  public static final File levelsPath = new File("levels");

  /** Folder name for new game levels. */
  public static final String NEW_LEVELS = "Ufohippa 3";

  /** Folder in which new game levels are located. */
  public static final File newLevelsPath = new File(levelsPath, NEW_LEVELS);

  /** Folder name for old game levels. */
  public static final String OLD_LEVELS = "Old levels";

  /** Folder in which old game levels are located. */
  public static final File oldLevelsPath = new File(levelsPath, OLD_LEVELS);

  /** Folder name for received game levels. */
  public static final String RECEIVED_LEVELS = "Received";

  /** Folder in which received game levels are located. */
  public static final File receivedLevelsPath = new File(levelsPath, RECEIVED_LEVELS);

  /** Folder name for game levels created in editor. */
  public static final String CREATED_LEVELS = "Created";

  /** Folder in which game levels created in editor are located. */
  public static final File createdLevelsPath = new File(levelsPath, CREATED_LEVELS);

  /** List of folder names for levels. In order of descending priority. */
  private final SortedSet<String> folders = new TreeSet<String>(new FolderComparator());
  /**
   * Keyed by folder name; an entry is replaced on refresh but never removed, so a folder deleted
   * from disk keeps its old levels here while being absent from folders.
   */
  private final Map<String, LevelCollection> levelCollections = new HashMap<String, LevelCollection>();
  private final List<Listener> listeners = new ArrayList<Listener>();

  public LevelManager() {
    refresh();
  }

  public Collection<String> getLevelFolders() {
    return Collections.unmodifiableCollection(folders);
  }

  /**
   * Throws NullPointerException for a folder name that was not found by the last refresh.
   */
  public Collection<LevelDescriptor> getLevels(String folderName) {
    LevelCollection levelCollection = levelCollections.get(folderName);
    return Collections.unmodifiableCollection(levelCollection.levels);
  }

  /**
   * Rescans the levels folder and rebuilds every collection, then notifies listeners. Throws
   * NullPointerException if the levels folder does not exist, since listFiles then returns null.
   */
  public void refresh() {
    folders.clear();
    FileFilter foldersFilter = new FileFilter () {
      @Override
      public boolean accept(final File file) {
        return file.isDirectory() && (!file.getName().equals(".svn"));
      }
    };
    for (File folder: levelsPath.listFiles(foldersFilter)) {
      String folderName = folder.getName();
      folders.add(folderName);
      LevelCollection levelCollection = new LevelCollection();
      FileFilter levelFilter = new FileFilter () {
        @Override public boolean accept(final File file) {
          return (!file.isDirectory()) && file.getName().endsWith(".level");
        }
      };
      // Level order inside a folder comes from the natural ordering of LevelDescriptor in the
      // TreeSet, not from the order the file system lists the files in.
      for (File levelFile: folder.listFiles(levelFilter)) {
        levelCollection.addLevel(getLevel(levelFile));
      }
      levelCollections.put(folderName, levelCollection);
    }
    for (Listener listener: listeners) {
      listener.levelsRefreshed();
    }
  }

  /**
   * Searches folders in HashMap order, so when two folders hold a level with the same name, which
   * one is returned is not fixed. Returns null if no level matches.
   */
  public LevelDescriptor getLevel(String name) {
    for (LevelCollection levelCollection: levelCollections.values()) {
      for (LevelDescriptor level: levelCollection.levels) {
        if (level.getName().equals(name)) {
          return level;
        }
      }
    }
    return null;
  }

  public static LevelDescriptor getLevel(File levelFile) {
    String folderName = levelFile.getParentFile().getName();
    // Takes the part before the first ".level", so "a.level.level" and "a.level" both give "a".
    String levelName = levelFile.getName().split("\\.level")[0];
    return new LevelDescriptor(folderName, levelName, levelFile);
  }

  public static boolean isOldLevel(final LevelDescriptor levelDescriptor) {
    return levelDescriptor.getFolderName().equals(OLD_LEVELS);
  }

  /**
   * Returns a new list on each call, grouped by folder in priority order and sorted by level
   * within each folder.
   */
  public Collection<? extends LevelDescriptor> getAllLevels() {
    List<LevelDescriptor> allLevels = new ArrayList<LevelDescriptor>();
    for (String folder: folders) {
      for (LevelDescriptor level: levelCollections.get(folder).levels) {
        allLevels.add(level);
      }
    }
    return allLevels;
  }

  public void addRefreshListener(final Listener listener) {
    listeners.add(listener);
  }

  private static class LevelCollection {
    private final SortedSet<LevelDescriptor> levels = new TreeSet<LevelDescriptor>();

    public void addLevel(final LevelDescriptor levelDescriptor) {
      levels.add(levelDescriptor);
    }
  }

  private class FolderComparator implements Comparator<String> {
    // Note: Because a TreeSet uses the comparator to decide what items are equal
    // in addition to ordering elements, this comparator should still do
    // a String-based comparison at the end to return zero iff the items are the
    // same folder and return non-zero otherwise.
    private FolderComparator() {
      // Lower rank sorts first: NEW_LEVELS (-2) comes before OLD_LEVELS (-1), and every other
      // folder (0) comes after both.
      staticOrder.put(LevelManager.OLD_LEVELS, -1);
      staticOrder.put(LevelManager.NEW_LEVELS, -2);
    }

    private final Map<String, Integer> staticOrder = new HashMap<String, Integer>();

    @Override
    public int compare(String o1, String o2) {
      Integer rank1I = staticOrder.get(o1);
      Integer rank2I = staticOrder.get(o2);
      int rank1 = rank1I != null ? rank1I : 0;
      int rank2 = rank2I != null ? rank2I : 0;
      // The ranks lie between -2 and 0, so the subtraction cannot overflow.
      int delta = rank1 - rank2;
      if (delta != 0) {
        return delta;
      }
      // Folders of equal rank fall back to name order, which keeps distinct names from comparing
      // as equal in the TreeSet.
      return o1.compareTo(o2);
    }
  }

  public interface Listener {

    void levelsRefreshed();
  }
}
