package dorlerel.ufohippa.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.LevelUtil;
import dorlerel.ufohippa.game.level.Teleport;
import dorlerel.ufohippa.game.level.TileSet;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.ufo.Ufo.Control;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.BulletHit;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.BulletShootData;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.UfoCollision;
import dorlerel.ufohippa.server.ServerGame;
import dorlerel.ufohippa.server.ServerRound;
import dorlerel.ufohippa.server.UpdateInfo;
import dorlerel.ufohippa.server.UpdateInfo.SoundEffect;

/**
 * The rules of a round as the server runs them: ServerGame builds the ServerRound, and every step
 * goes through ServerGame.update with the 10 ms step the GameRunner aims at.
 */
public class RoundRulesTest {
    /**
     * Seconds per step: 100 steps make 1 s and 200 steps the two safe seconds.
     */
    private static final double STEP = 0.01;

    /** A walled 30 x 20 field (walls at x 0 and 29, y 0 and 19), as the editor makes it. */
    private Level level;
    private ServerGame game;
    private ServerRound round;
    private Map<Ufo, Double> finishedTagTimes;
    /**
     * Every step's info, in order. Its size is the number of steps run so far.
     */
    private final List<UpdateInfo> infos = new ArrayList<UpdateInfo>();

    @Before
    public void setUp() throws Exception {
        level = new Level(null, "test", new TileSet("new_tiles.xml"));
        game = new ServerGame(new ServerRound.RoundListener() {
            @Override
            public void roundFinished(Map<Ufo, Double> tagTimes) {
                // Null until the round ends.
                finishedTagTimes = tagTimes;
            }
        });
    }

    private Ufo ufo(String name, float x, float y) {
        Ufo ufo = new Ufo(name, new Vector2(x, y), false);
        // Saucers must be added before startRound so the round includes them.
        game.addUfo(ufo);
        return ufo;
    }

    private void startRound(Ufo tag) {
        round = game.initializeRound(level, 1);
        round.setTagUfo(tag);
    }

    /** Runs steps and returns what the last one reported. */
    private UpdateInfo step(int steps) {
        UpdateInfo info = null;
        for (int i = 0; i < steps; i++) {
            // A fresh info per step, so each one reports only that step.
            info = new UpdateInfo();
            game.update(STEP, info);
            infos.add(info);
        }
        return info;
    }

    /**
     * Held keys accelerate the saucer up to its speed limit, it drifts on after release, and a wall
     * turns the speed into the wall around, keeping the elasticity share of it.
     */
    @Test(timeout = 5000)
    public void saucerFliesOnControlsAndBouncesOffWalls() {
        Ufo ufo = ufo("A", 5.5f, 10.5f);
        startRound(ufo);

        ufo.setControlState(Control.RIGHT, true);
        // One second of thrust from x 5.5. Speed is capped at 0.1 a step.
        step(100);
        assertTrue(ufo.getPosition().x > 9);
        assertEquals(10.5f, ufo.getPosition().y, 1e-4);
        assertTrue(ufo.getVelocity().x > 0.09f && ufo.getVelocity().x <= 0.1f + 1e-6f);

        ufo.setControlState(Control.RIGHT, false);
        float before = ufo.getVelocity().x;
        step(10);
        // After release the saucer slows down but still moves.
        assertTrue(ufo.getVelocity().x > 0 && ufo.getVelocity().x < before);

        // On into the right wall (tile 29): the saucer stops at its edge and comes back with 0.85
        // of its full speed.
        ufo.setControlState(Control.RIGHT, true);
        boolean bounced = false;
        // At most 6 s of flight.
        for (int i = 0; i < 600 && !bounced; i++) {
            UpdateInfo info = step(1);
            if (ufo.getVelocity().x < 0) {
                bounced = true;
                // 0.85 x 0.1 = 0.085 back the other way.
                assertEquals(-0.85f * 0.1f, ufo.getVelocity().x, 1e-5);
                // It stops at 28.1: the wall at x 29 minus half the 1.8 width.
                assertEquals(29 - 0.9f, ufo.getPosition().x, 1e-4);
                assertTrue(info.getSoundEffects().contains(SoundEffect.WALL_COLLISION));
            }
        }
        assertTrue(bounced);
    }

    /**
     * Saucers 1.5 apart side by side touch (the saucer is 1.8 wide), 1.0 apart one above the other
     * don't (it is 0.9 high). The tag stays put on a touch within the two safe seconds, passes on
     * the next touch, and only tag time outside the safe seconds counts to the end of the round.
     */
    @Test(timeout = 5000)
    public void tagPassesOnCollisionOutsideTheSafeTime() {
        Ufo a = ufo("A", 10.5f, 10.5f);
        Ufo b = ufo("B", 12.0f, 10.5f);
        Ufo c = ufo("C", 20.5f, 5.5f);
        // C and D are 1.0 apart vertically and stay 0.95 apart after D's step, still more than the
        // 0.9 height.
        Ufo d = ufo("D", 20.5f, 6.5f);
        startRound(a);
        b.setVelocity(new Vector2(-0.05f, 0));
        d.setVelocity(new Vector2(0, -0.05f));

        // This first step falls inside the safe seconds.
        UpdateInfo info = step(1);
        d.setVelocity(new Vector2(0, 0));
        assertEquals(1, info.getUfoCollisions().size());
        UfoCollision collision = info.getUfoCollisions().get(0);
        // The two names may come in either order.
        assertTrue((collision.getPlayer1Name() + collision.getPlayer2Name()).matches("AB|BA"));
        assertNull(collision.getNewTagName());
        assertFalse(info.wasTagChanged());
        assertSame(a, round.getTagUfo());
        // Pushed apart
        assertTrue(b.getPosition().x - a.getPosition().x > 1.8f);
        assertEquals(0.95f, d.getPosition().y - c.getPosition().y, 0.01f);

        step(200);
        assertFalse(round.isSafeTag());
        assertSame(a, round.getTagUfo());
        // Index 0 is the first step. After that the pushed-apart saucers never touch again.
        for (UpdateInfo earlier : infos.subList(1, infos.size())) {
            assertTrue(earlier.getUfoCollisions().isEmpty());
        }

        a.setVelocity(new Vector2(0, 0));
        b.setVelocity(new Vector2(0, 0));
        // 1.5 apart again, with B moving in, now outside the safe time.
        b.setPosition(new Vector2(a.getPosition().x + 1.5f, a.getPosition().y));
        b.setVelocity(new Vector2(-0.05f, 0));
        info = step(1);
        assertEquals("B", info.getUfoCollisions().get(0).getNewTagName());
        assertTrue(info.wasTagChanged());
        assertSame(b, round.getTagUfo());
        assertTrue(round.isSafeTag());
        // The pass happened on step number passStep.
        int passStep = infos.size();

        // Up to 60 s, the length of the round.
        for (int i = 0; i < 6000 && finishedTagTimes == null; i++) {
            step(1);
        }
        assertNotNull(finishedTagTimes);
        assertEquals(0, round.getRemainingSeconds());
        double timeA = finishedTagTimes.get(a);
        double timeB = finishedTagTimes.get(b);
        // A's tag time is its time before the pass minus its two safe seconds, e.g. passStep 202
        // gives 0.02 s. The tolerance is about one step.
        assertEquals((passStep - 200) * STEP, timeA, 0.011);
        // B's time runs from the pass to 60 s, minus two safe seconds, e.g. 60 - 2.02 - 2 = 55.98.
        assertEquals(60 - passStep * STEP - 2, timeB, 0.021);
        // C was never tagged, so its time is exactly 0.
        assertEquals(0.0, finishedTagTimes.get(c), 0);
    }

    /**
     * FIRE shoots once per press in the last flown direction and then waits out the fire delay;
     * a bullet hitting a saucer is gone and pushes it, one hitting a wall head-on is gone too.
     */
    @Test(timeout = 5000)
    public void bulletsFlyHitSaucersAndWalls() {
        Ufo a = ufo("A", 5.5f, 10.5f);
        Ufo b = ufo("B", 12.5f, 10.5f);
        startRound(b);

        // One step of RIGHT sets the flown direction, then the saucer is stopped so only the shot
        // moves.
        a.setControlState(Control.RIGHT, true);
        step(1);
        a.setControlState(Control.RIGHT, false);
        a.setVelocity(new Vector2(0, 0));

        a.setControlState(Control.FIRE, true);
        UpdateInfo info = step(1);
        // The round clears FIRE after shooting, so one press gives one shot.
        assertFalse(a.getControlState(Control.FIRE));
        assertEquals(1, info.getShootDatas().size());
        BulletShootData shot = info.getShootDatas().get(0);
        assertEquals("A", shot.getPlayerName());
        // Bullets fly at 0.3 a step in the flown direction.
        assertEquals(0.3f, shot.getVelocity().x, 1e-6);
        assertEquals(0f, shot.getVelocity().y, 1e-6);
        assertEquals(1, round.getBullets().size());

        a.setControlState(Control.FIRE, true);
        // Pressed again on the very next step, still within the fire delay, so nothing is shot.
        assertTrue(step(1).getShootDatas().isEmpty());

        BulletHit hit = null;
        // B is about 7 units away, some 23 steps at 0.3 a step.
        for (int i = 0; i < 100 && hit == null; i++) {
            info = step(1);
            if (!info.getBulletHits().isEmpty()) {
                hit = info.getBulletHits().get(0);
            }
        }
        assertNotNull(hit);
        assertEquals(shot.getBulletId(), hit.getBulletId());
        assertEquals("B", hit.getPlayerName());
        assertTrue(round.getBullets().isEmpty());
        // The hit pushes B in the bullet's direction.
        assertTrue(b.getVelocity().x > 0);

        // Head-on into the left wall: no bounce chance left
        a.setControlState(Control.LEFT, true);
        step(1);
        a.setControlState(Control.LEFT, false);
        a.setVelocity(new Vector2(0, 0));
        // Long enough to wait out the fire delay.
        step(60);
        a.setControlState(Control.FIRE, true);
        assertEquals(1, step(1).getShootDatas().size());
        hit = null;
        for (int i = 0; i < 100 && hit == null; i++) {
            info = step(1);
            if (!info.getBulletHits().isEmpty()) {
                hit = info.getBulletHits().get(0);
            }
        }
        assertNotNull(hit);
        // A hit without a player name is a wall hit.
        assertNull(hit.getPlayerName());
        assertTrue(round.getBullets().isEmpty());
    }

    /**
     * A NORMAL teleport moves the saucer to another NORMAL teleport with the same offset, and it
     * does not jump straight back; an ANYWHERE teleport lands it on the centre of a free tile.
     */
    @Test(timeout = 5000)
    public void teleportsMoveSaucers() {
        level.getTeleports().add(new Teleport(Teleport.Type.NORMAL, 5, 10));
        level.getTeleports().add(new Teleport(Teleport.Type.NORMAL, 20, 10));
        level.getTeleports().add(new Teleport(Teleport.Type.ANYWHERE, 10, 15));
        // A sits in tile (5, 10) at offset (0.6, 0.4), so it should come out at (20.6, 10.4).
        Ufo a = ufo("A", 5.6f, 10.4f);
        // B starts on the ANYWHERE teleport tile.
        Ufo b = ufo("B", 10.5f, 15.5f);
        startRound(a);

        UpdateInfo info = step(1);
        assertEquals(20.6f, a.getPosition().x, 1e-4);
        assertEquals(10.4f, a.getPosition().y, 1e-4);
        assertTrue(info.isTeleported());
        // Two TELEPORT effects, one for each saucer.
        assertEquals(2, info.getSoundEffects().stream().filter(e -> e == SoundEffect.TELEPORT).count());
        Vector2 landed = new Vector2(b.getPosition());
        // A fractional part of 0.5 on both axes means a tile centre.
        assertEquals(0.5f, landed.x - (int) landed.x, 1e-4);
        assertEquals(0.5f, landed.y - (int) landed.y, 1e-4);
        assertTrue(LevelUtil.isAvailablePosition(level.getTiles(), (int) landed.x, (int) landed.y));

        step(20);
        // A now sits on the teleport at (20, 10) but wasn't sent back.
        assertTrue(a.getPosition().x > 15);
    }
}
