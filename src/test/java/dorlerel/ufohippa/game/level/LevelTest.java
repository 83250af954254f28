package dorlerel.ufohippa.game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.server.model.BasicSettings;

/** The level rules: free positions, starting positions, and rows and columns moving their contents. */
public class LevelTest {
    private TileSet tileSet;
    /** A walled 30 x 20 field (walls at x 0 and 29, y 0 and 19), as the editor makes it. */
    private Level level;

    @Before
    public void setUp() throws Exception {
        tileSet = new TileSet("new_tiles.xml");
        level = new Level(null, "test", tileSet);
    }

    private boolean free(int x, int y) {
        return LevelUtil.isAvailablePosition(level.getTiles(), x, y);
    }

    /** A position is a tile and its right neighbour, both inside the map and without collision. */
    @Test(timeout = 5000)
    public void freePositionsAreTwoOpenTiles() {
        level.getTiles().setTile(10, 5, tileSet.getTile("block"));
        assertTrue(free(1, 5));
        assertTrue(free(27, 5));
        assertFalse(free(28, 5));
        assertFalse(free(0, 5));
        assertTrue(free(8, 5));
        assertFalse(free(9, 5));
        assertFalse(free(10, 5));
        assertTrue(free(11, 5));
        assertFalse(free(5, 0));
        assertFalse(free(5, 19));
        assertFalse(free(-1, 5) || free(30, 5) || free(5, -1) || free(5, 20));
        // Rows 1 to 18 hold x 1 to 27, less the two positions that touch the block.
        assertEquals(18 * 27 - 2, level.getAvailablePositions().size());
    }

    /**
     * A level without stored starts (made in the editor) gets a start for every player, each saucer
     * box (1.8 x 0.9 round its centre) on open tiles without a teleport and clear of the others;
     * stored starts are used as they are.
     */
    @Test(timeout = 5000)
    public void startsOfAnEditorLevelFitTheSaucers() {
        level.getTeleports().add(new Teleport(Teleport.Type.NORMAL, 2, 1));
        Vector2[] starts = level.getStartingPositions();
        assertEquals(BasicSettings.MAX_PLAYER_COUNT, starts.length);
        // (1, 1) and (2, 1) touch the teleport, so the first start is on the tiles 3 and 4.
        assertEquals(new Vector2(4f, 1.5f), starts[0]);
        for (int i = 0; i < starts.length; i++) {
            Vector2 start = starts[i];
            for (int x = (int) (start.x - 0.9f); x <= (int) (start.x + 0.89f); x++) {
                int y = (int) start.y;
                assertEquals(Tile.Collision.NONE, level.getTile(x, y).getCollision());
                assertFalse(x == 2 && y == 1);
            }
            for (int j = 0; j < i; j++) {
                assertTrue(Math.abs(start.x - starts[j].x) >= 1.8f || Math.abs(start.y - starts[j].y) >= 0.9f);
            }
        }

        level.getStoredStartingPositions().add(new Vector2(7.5f, 6.5f));
        assertEquals(1, level.getStartingPositions().length);
        assertEquals(new Vector2(7.5f, 6.5f), level.getStartingPositions()[0]);
    }

    /**
     * Inserting copies a row or column and moves what lies from it on one step; removing drops the
     * teleports and starts in it and moves those beyond it back.
     */
    @Test(timeout = 5000)
    public void rowsAndColumnsMoveTeleportsAndStarts() {
        Tile block = tileSet.getTile("block");
        level.getTiles().setTile(5, 3, block);
        level.getTeleports().add(new Teleport(Teleport.Type.NORMAL, 5, 5));
        level.getTeleports().add(new Teleport(Teleport.Type.ANYWHERE, 10, 8));
        level.getStoredStartingPositions().add(new Vector2(7.5f, 6.5f));
        level.getStoredStartingPositions().add(new Vector2(4.5f, 8.5f));

        level.insertColumn(5);
        assertEquals(31, level.getWidth());
        assertEquals(block, level.getTile(5, 3));
        assertEquals(block, level.getTile(6, 3));
        assertTeleport(0, Teleport.Type.NORMAL, 6, 5);
        assertTeleport(1, Teleport.Type.ANYWHERE, 11, 8);
        assertEquals(new Vector2(8.5f, 6.5f), level.getStartingPositions()[0]);
        assertEquals(new Vector2(4.5f, 8.5f), level.getStartingPositions()[1]);

        level.removeColumn(6);
        assertEquals(block, level.getTile(5, 3));
        assertEquals(Tile.Collision.NONE, level.getTile(6, 3).getCollision());
        assertEquals(1, level.getTeleports().size());
        assertTeleport(0, Teleport.Type.ANYWHERE, 10, 8);
        assertEquals(new Vector2(7.5f, 6.5f), level.getStartingPositions()[0]);

        level.insertRow(7);
        assertEquals(21, level.getHeight());
        assertTeleport(0, Teleport.Type.ANYWHERE, 10, 9);
        assertEquals(new Vector2(7.5f, 6.5f), level.getStartingPositions()[0]);
        assertEquals(new Vector2(4.5f, 9.5f), level.getStartingPositions()[1]);

        level.removeRow(6);
        assertEquals(20, level.getHeight());
        assertTeleport(0, Teleport.Type.ANYWHERE, 10, 8);
        assertEquals(1, level.getStartingPositions().length);
        assertEquals(new Vector2(4.5f, 8.5f), level.getStartingPositions()[0]);
        assertEquals(block, level.getTile(5, 3));

        level.removeRow(8);
        assertTrue(level.getTeleports().isEmpty());
        assertEquals(BasicSettings.MAX_PLAYER_COUNT, level.getStartingPositions().length);
    }

    private void assertTeleport(int index, Teleport.Type type, int x, int y) {
        Teleport teleport = level.getTeleports().get(index);
        assertEquals(type, teleport.getType());
        assertEquals(x, teleport.getX());
        assertEquals(y, teleport.getY());
    }
}
