package dorlerel.ufohippa.game.ai.pathfindingai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.Teleport;
import dorlerel.ufohippa.game.level.TileSet;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.server.ServerGame;
import dorlerel.ufohippa.server.ServerRound;
import dorlerel.ufohippa.server.UpdateInfo;

/**
 * A computer player steered by ServerGame as the server runs it: the tag holder hunts the human,
 * the others flee from the tag holder.
 */
public class PathFindingAITest {
    private Level level;
    private ServerGame game;
    private ServerRound round;

    @Before
    public void setUp() throws Exception {
        // A walled 30 x 20 field without teleports
        level = new Level(null, "test", new TileSet("new_tiles.xml"));
        // Round end is ignored.
        game = new ServerGame(tagTimes -> { });
    }

    @After
    public void tearDown() {
        // Stopped after every test so the computer player's threads end.
        game.stop();
    }

    private Ufo start(float aiX, float humanX, boolean aiTagged) {
        Ufo ai = new Ufo("Computer", new Vector2(aiX, 10.5f), true);
        Ufo human = new Ufo("Human", new Vector2(humanX, 10.5f), false);
        game.addUfo(ai);
        game.addUfo(human);
        // The computer player is added before the round is set up.
        game.addAI(new PathFindingAI(), ai);
        round = game.initializeRound(level, 1);
        round.setTagUfo(aiTagged ? ai : human);
        // Started only after the tag holder is set.
        game.start();
        return human;
    }

    /** The tag holder catches a human resting against the left wall and passes the tag on. */
    @Test(timeout = 10000)
    public void taggedComputerCatchesHumanAtTheWall() {
        // At x 1.9 the human's 0.9 half-width reaches the left wall's edge at x 1.
        Ufo human = start(14.5f, 1.9f, true);
        // At most 8 s of game time, stepped directly on the test thread.
        for (int i = 0; i < 800 && round.getTagUfo() != human; i++) {
            game.update(0.01, new UpdateInfo());
        }
        assertSame(human, round.getTagUfo());
    }

    /**
     * A computer player away from the tag holder moves further away from it, on a level whose
     * only NORMAL teleport, under the tag holder, leads nowhere. Once stopped, the computer
     * player leaves no timer thread behind.
     */
    @Test(timeout = 10000)
    public void computerFleesFromTagHolder() throws Exception {
        // Tile (11, 10) lies under the human at (11.5, 10.5), and there is no other NORMAL
        // teleport to lead to.
        level.getTeleports().add(new Teleport(Teleport.Type.NORMAL, 11, 10));
        // Threads that already exist, so that only new ones are checked after stop.
        Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        Ufo human = start(14.5f, 11.5f, false);
        Ufo ai = game.getUfo("Computer");
        assertNotNull(ai);
        for (int i = 0; i < 100; i++) {
            game.update(0.01, new UpdateInfo());
        }
        // The human stays exactly where it was, even though it stands on the teleport.
        assertEquals(11.5f, human.getPosition().x, 0);
        // They start 3 apart and must end more than 6 apart.
        assertTrue(ai.getPosition().x - human.getPosition().x > 6);
        game.stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Every new thread named Timer must end within 1 s of stop.
            if (!threads.contains(thread) && thread.getName().startsWith("Timer")) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
