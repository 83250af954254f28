/*
 * Runs a round's physics at a fixed step of FRAME_LENGTH. updateConstantRate counts tag time,
 * moves the UFOs, then resolves UFO–UFO and UFO–tile overlaps. updateUnsynchronizedConstantRate
 * moves bullets and resolves bullet–tile hits, while bullet–UFO hits run only when a subclass
 * calls checkBulletUfoCollisions. Collision results reach subclasses through the empty protected
 * hooks ufosCollided, ufoCollided and bulletBounced, and through bulletDestroyed. Before
 * updateConstantRate runs with a tagged UFO, tagTimes must hold an entry for that UFO, or unboxing
 * the missing value throws NullPointerException.
 */
package dorlerel.ufohippa.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.Tile;
import dorlerel.ufohippa.game.ufo.Bullet;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.util.Vector2;

/**
 * The shared state and simulation of a round: UFO movement and collisions,
 * bullets and tag timing.
 */
public class RoundBase {
    private static final int FPS = 100;
    /**
     * One step is 0.01; 100 steps add 1.0 to the safe-tag countdown and to tag times.
     */
    protected static final double FRAME_LENGTH = 1.0 / FPS;

    /**
     * Share of the approaching speed that is reversed in a UFO bounce; also passed to reflect for
     * tile bounces.
     */
    private static final float ELASTICITY = 0.85f;

    protected final Level level;
    protected final Collection<Ufo> ufos;
    /**
     * While null, updateConstantRate neither counts down the safe timer nor adds tag time.
     */
    protected Ufo tagUfo;
    /**
     * Remaining safe-tag time in the same units as FRAME_LENGTH; clamped at 0 by
     * updateConstantRate.
     */
    private double safeTagTimer;
    protected final Map<Ufo, Double> tagTimes = new HashMap<Ufo, Double>();
    /**
     * Keyed by the id given to addBullet; a destroyed bullet is only marked not alive and keeps
     * its entry.
     */
    protected final Map<Integer, Bullet> bullets = new HashMap<Integer, Bullet>();

    /**
     * Incremented once at the end of each updateConstantRate call.
     */
    protected int frameCounter = 0;

    /**
     * Constructs a new round with the given level and UFOs.
     *
     * @param level
     * 		the level this round will use
     * @param ufos
     * 		the ufos currently in the round
     */
    public RoundBase(Level level, Collection<Ufo> ufos) {
        this.level = level;
        // The collection is stored as given, so dropPlayers removes UFOs from the caller's
        // collection too.
        this.ufos = ufos;
    }

    /**
     * A copy constructor.  Constructs a new round matching the state of the other
     * round, except that the two rounds operate independent of one another.
     *
     * @param original
     * 		the round to copy
     */
    public RoundBase(RoundBase original) {
        // Level is shared
        level = original.level;

        // Players need to be separated
        ArrayList<Ufo> ufos = new ArrayList<Ufo>();
        // Maps each original UFO to its copy so tagUfo and the tagTimes keys can be pointed at the
        // copies; a null original.tagUfo maps to null.
        Map<Ufo, Ufo> ufoMap = new HashMap<Ufo, Ufo>();
        for (Ufo ufo : original.ufos) {
            Ufo newUfo = new Ufo(ufo);
            ufoMap.put(ufo, newUfo);
            ufos.add(newUfo);
        }
        this.ufos = ufos;
        tagUfo = ufoMap.get(original.tagUfo);
        safeTagTimer = original.safeTagTimer;
        for (Map.Entry<Ufo, Double> entry : original.tagTimes.entrySet())
            tagTimes.put(ufoMap.get(entry.getKey()), entry.getValue());

        // Bullets are separated
        for (Map.Entry<Integer, Bullet> entry : original.bullets.entrySet())
            bullets.put(entry.getKey(), new Bullet(entry.getValue()));
    }

    public void setTagUfo(Ufo tagUfo) {
        this.tagUfo = tagUfo;
        // A new tagger gets 2.0 of safe time, i.e. 200 steps with no tag time added.
        safeTagTimer = 2;
    }

    public Ufo getTagUfo() {
        return tagUfo;
    }

    /**
     * Returns true if a safe tag has been issued, meaning that the tag time will
     * not increase.
     */
    public boolean isSafeTag() {
        return safeTagTimer > 0;
    }

    public Level getLevel() {
        return level;
    }

    public void updateConstantRate() {
        if (tagUfo != null) {
            // Decrement, clamp, then test: if the timer is at 0.005 it drops to -0.005, is clamped
            // to 0, and that same step already adds 0.01 of tag time.
            safeTagTimer -= FRAME_LENGTH;
            if (safeTagTimer < 0)
                safeTagTimer = 0;

            // Accumulate tag time
            if (!isSafeTag())
                tagTimes.put(tagUfo, tagTimes.get(tagUfo) + FRAME_LENGTH);
        }

        // Update and collide UFOs
        for (Ufo ufo : ufos)
            ufo.update();
        // UFO pairs are separated before the tile pass, so the tile push-out has the last word on
        // position in each step.
        checkUfoUfoCollisions();
        checkUfoTileCollisions();

        frameCounter++;
    }

    /**
     * Bullets advance on their own schedule; bullet–UFO hits are not tested here.
     */
    public void updateUnsynchronizedConstantRate() {
        // Update and collide bullets
        for (Bullet bullet : bullets.values())
            bullet.update();
        checkBulletTileCollisions();
    }

    private void checkUfoUfoCollisions() {
        for (Ufo ufo1 : ufos) {
            for (Ufo ufo2 : ufos) {
                // Stopping the inner loop at ufo1 tests each unordered pair once, with ufo2 always
                // an earlier element than ufo1; this needs both loops to iterate in the same
                // order.
                if (ufo1 == ufo2)
                    break;
                float strength = checkUfoUfoCollision(ufo1, ufo2);
                if (strength > 0)
                    ufosCollided(ufo1, ufo2, strength);
            }
        }
    }

    private void checkUfoTileCollisions() {
        for (Ufo ufo : ufos)
            checkUfoTileCollision(ufo);
    }

    private void checkBulletTileCollisions() {
        // Iterates a copy so a bulletDestroyed override can remove entries without breaking the
        // loop.
        Map<Integer, Bullet> map = new HashMap<Integer, Bullet>(bullets);
        for (Map.Entry<Integer, Bullet> bulletEntry : map.entrySet()) {
            boolean destroyed = checkBulletTileCollision(bulletEntry.getValue());
            if (destroyed)
                bulletDestroyed(bulletEntry.getKey(), null);
        }
    }

    protected void checkBulletUfoCollisions() {
        Map<Integer, Bullet> map = new HashMap<Integer, Bullet>(bullets);
        for (Map.Entry<Integer, Bullet> bulletEntry : map.entrySet()) {
            for (Ufo ufo : ufos) {
                // Every bullet is tested against every UFO, so one bullet can be reported
                // destroyed once for each UFO it touches in the same call.
                boolean destroyed = checkBulletUfoCollision(bulletEntry.getValue(), ufo);
                if (destroyed)
                    bulletDestroyed(bulletEntry.getKey(), ufo);
            }
        }
    }

    protected void ufosCollided(Ufo ufo1, Ufo ufo2, float strength) {
        // Do nothing.
    }

    protected void bulletDestroyed(int bulletId, Ufo ufo) {
        Bullet bullet = bullets.get(bulletId);
        // Unknown ids are ignored; the entry is left in the map.
        if (bullet != null)
            bullet.setAlive(false);
    }

    protected void bulletBounced() {
        // Do nothing
    }

    private float checkUfoUfoCollision(Ufo ufo1, Ufo ufo2) {
        Vector2 ufo1Position = ufo1.getPosition();
        Vector2 ufo2Position = ufo2.getPosition();
        Vector2 positionDelta = new Vector2(
                ufo2Position.x - ufo1Position.x,
                ufo2Position.y - ufo1Position.y);

        Vector2 scaledPositionDelta = new Vector2(positionDelta);
        // Dividing the delta component-wise by the diameter turns the overlap test into a unit
        // circle: a scaled delta of (0.6, 0) gives testDot 0.36, so the UFOs overlap.
        scaledPositionDelta.divide(Ufo.DIAMETER);
        float testDot = scaledPositionDelta.getLength2();
        if (testDot < 1) {
            Vector2 move = new Vector2(positionDelta);
            move.multiply(Ufo.RADIUS);
            // Each UFO is pushed apart by delta × RADIUS × (1 − testDot); with testDot 0.36 that
            // is 0.64 of delta × RADIUS each way, and the push shrinks to zero as the pair nears
            // touching.
            move.scale(1 - testDot);
            ufo1Position.sub(move);
            ufo2Position.add(move);

            Vector2 ufo1Velocity = ufo1.getVelocity();
            Vector2 ufo2Velocity = ufo2.getVelocity();
            Vector2 speedDelta = new Vector2(
                    ufo2Velocity.x - ufo1Velocity.x,
                    ufo2Velocity.y - ufo1Velocity.y);
            Vector2 normal = new Vector2(scaledPositionDelta);
            normal.normalize();
            float velocityDot = normal.dot(speedDelta) * ELASTICITY;
            // A negative value means ufo2 is moving toward ufo1 along the normal from ufo1 to
            // ufo2; separating pairs get only the position push and return 0, so ufosCollided is
            // not called.
            if (velocityDot < 0) {
                Vector2 impulse = new Vector2(normal);
                impulse.scale(velocityDot);

                ufo1Velocity.add(impulse);
                ufo2Velocity.sub(impulse);
                // Strength is the squared relative speed measured before the impulse.
                return speedDelta.getLength2();
            }
        }
        return 0.0f;
    }

    private void checkUfoTileCollision(Ufo ufo) {
        Vector2 ufoPosition = ufo.getPosition();
        float ufoLeft = ufoPosition.x - Ufo.RADIUS.x;
        float ufoRight = ufoLeft + Ufo.DIAMETER.x;
        float ufoBottom = ufoPosition.y - Ufo.RADIUS.y;
        float ufoTop = ufoBottom + Ufo.DIAMETER.y;

        int tileLeft = (int) ufoLeft;
        int tileHCenter = (int) ufoPosition.x;
        // An edge lying exactly on a tile boundary belongs to the tile below it: ufoRight 5.0
        // gives tileRight 4, while 5.3 gives 5.
        int tileRight = (int) ufoRight - (ufoRight == (int) ufoRight ? 1 : 0);
        int tileBottom = (int) ufoBottom;
        int tileVCenter = (int) ufoPosition.y;
        int tileTop = (int) ufoTop - (ufoTop == (int) ufoTop ? 1 : 0);

        // Check bottom
        if (level.getTile(tileHCenter, tileBottom).getCollision() != Tile.Collision.NONE &&
                level.getTile(tileHCenter, tileBottom + 1).getCollision() == Tile.Collision.NONE) {
            // Push back out of the tile
            ufoPosition.y = tileBottom + 1 + Ufo.RADIUS.y;
            // Each side push needs the neighbouring tile toward the UFO's centre to be empty, so
            // it only fires on a tile face exposed to the UFO.
            ufoCollision(ufo, Vector2.UP);
        }

        // Check top
        if (level.getTile(tileHCenter, tileTop).getCollision() != Tile.Collision.NONE &&
                level.getTile(tileHCenter, tileTop - 1).getCollision() == Tile.Collision.NONE) {
            // Push back out of the tile
            ufoPosition.y = tileTop - Ufo.RADIUS.y;
            ufoCollision(ufo, Vector2.DOWN);
        }

        // Check left
        if (level.getTile(tileLeft, tileVCenter).getCollision() != Tile.Collision.NONE &&
                level.getTile(tileLeft + 1, tileVCenter).getCollision() == Tile.Collision.NONE) {
            // Push back out of the tile
            ufoPosition.x = tileLeft + 1 + Ufo.RADIUS.x;
            ufoCollision(ufo, Vector2.RIGHT);
        }

        // Check right
        if (level.getTile(tileRight, tileVCenter).getCollision() != Tile.Collision.NONE &&
                level.getTile(tileRight - 1, tileVCenter).getCollision() == Tile.Collision.NONE) {
            // Push back out of the tile
            ufoPosition.x = tileRight - Ufo.RADIUS.x;
            // After this pass only corners can still overlap; they are handled below.
            ufoCollision(ufo, Vector2.LEFT);
        }

        // Check corners
        Collection<Corner> corners = new ArrayList<Corner>();
        for (int y = tileBottom; y <= tileTop; ++y) {
            for (int x = tileLeft; x <= tileRight; ++x) {
                Tile tile = level.getTile(x, y);
                Tile.Collision collision = tile.getCollision();
                // Only SOLID tiles get corner checks; other non-NONE collision kinds act only
                // through the side checks above.
                if (collision == Tile.Collision.SOLID) {
                    // Mark which surrounding tiles inside the UFO bounds are passable
                    boolean[][] passables = new boolean[3][3];
                    for (int y1 = y - 1; y1 <= y + 1; ++y1) {
                        for (int x1 = x - 1; x1 <= x + 1; ++x1) {
                            // Shifts offsets -1..1 to indices 0..2; a neighbour outside the UFO's
                            // tile box counts as not passable.
                            passables[y1 - y + 1][x1 - x + 1] = x1 >= tileLeft && x1 <= tileRight &&
                                    y1 >= tileBottom && y1 <= tileTop && level.getTile(x1, y1).getCollision() == Tile.Collision.NONE;
                        }
                    }

                    // Layout of the surrounding tiles
                    //
                    // +---+---+---+
                    // | 6 | 7 | 8 |
                    // +---+---+---+
                    // | 3 | X | 5 |
                    // +---+---+---+
                    // | 0 | 1 | 2 |
                    // +---+---+---+
                    int BOTTOM = 0, VCENTER = 1, TOP = 2;
                    int LEFT = 0, HCENTER = 1, RIGHT = 2;

                    // A corner is exposed only when its diagonal neighbour and both adjacent
                    // neighbours are passable.
                    boolean bottomLeftPassable = passables[BOTTOM][LEFT],
                            bottomPassable = passables[BOTTOM][HCENTER],
                            bottomRightPassable = passables[BOTTOM][RIGHT],
                            leftPassable = passables[VCENTER][LEFT],
                            rightPassable = passables[VCENTER][RIGHT],
                            topLeftPassable = passables[TOP][LEFT],
                            topPassable = passables[TOP][HCENTER],
                            topRightPassable = passables[TOP][RIGHT];

                    // Check the bottom left corner
                    if (bottomLeftPassable && leftPassable && bottomPassable)
                        corners.add(new Corner(x, y, Corner.Direction.BOTTOMLEFT));

                    // Check the bottom right corner
                    if (bottomRightPassable && rightPassable && bottomPassable)
                        corners.add(new Corner(x, y, Corner.Direction.BOTTOMRIGHT));

                    // Check the top left corner
                    if (topLeftPassable && topPassable && leftPassable)
                        corners.add(new Corner(x, y, Corner.Direction.TOPLEFT));

                    // Check the top right corner
                    if (topRightPassable && topPassable && rightPassable)
                        corners.add(new Corner(x, y, Corner.Direction.TOPRIGHT));
                }
            }
        }

        for (Corner corner : corners) {
            Vector2 cornerDelta = new Vector2(corner.getX() - ufoPosition.x, corner.getY() - ufoPosition.y);
            Vector2 scaledDelta = new Vector2(cornerDelta);
            scaledDelta.divide(Ufo.RADIUS);
            float testDot = scaledDelta.getLength2();
            // Same unit-circle test as for UFO pairs but scaled by RADIUS, so it is true when the
            // corner point lies inside the UFO's ellipse.
            if (testDot < 1) {
                Vector2 move = new Vector2(cornerDelta);
                move.multiply(Ufo.RADIUS);
                move.scale(1 - testDot);
                ufoPosition.sub(move);

                Vector2 normal = new Vector2(scaledDelta);
                normal.scale(-1);
                // The normal points from the corner toward the UFO's centre.
                normal.normalize();
                ufoCollision(ufo, normal);
            }
        }
    }

    private void ufoCollision(Ufo ufo, Vector2 normal) {
        Vector2 velocity = ufo.getVelocity();
        velocity.reflect(normal, ELASTICITY);
        // Bounce strength is the velocity along the normal after reflect, times 10 and clamped to
        // 0..1: 0.05 gives 0.5, and 0.2 or more gives 1.
        float strength = Math.max(0, Math.min(1, velocity.dot(normal) * 10));
        ufoCollided(ufo, strength);
    }

    protected void ufoCollided(Ufo ufo, float strength) {
        // Do nothing
    }

    private boolean checkBulletTileCollision(Bullet bullet) {
        float x = bullet.getPosition().x;
        float y = bullet.getPosition().y;
        float xVel = bullet.getVelocity().x;
        float yVel = bullet.getVelocity().y;
        int tileX = (int) x;
        int tileY = (int) y;

        // If it's off the level it's destroyed
        if (tileX < 0 || tileY < 0 || tileX >= level.getWidth() || tileY >= level.getHeight())
            return true;

        // If it's not in a solid tile it's not destroyed
        Tile tile = level.getTile(tileX, tileY);
        if (tile.getCollision() == Tile.Collision.NONE)
            return false;

        // Bullet hit a block, figure out if it can bounce
        boolean xBounce = level.getTile((int) (x - xVel), (int) y).getCollision() == Tile.Collision.NONE;
        // Stepping back one velocity along a single axis shows which face was crossed; if both or
        // neither step-back lands in an empty tile, the bullet is destroyed.
        boolean yBounce = level.getTile((int) x, (int) (y - yVel)).getCollision() == Tile.Collision.NONE;
        double angle;
        if (xBounce && !yBounce) {
            // With xVel = yVel the ratio is 1 and atan gives π/4, so unlikeliness is sqrt(0.5) ≈
            // 0.707; a yVel of 0 gives an infinite ratio and unlikeliness 1.
            angle = Math.abs(xVel / yVel);
        } else if (yBounce && !xBounce) {
            angle = Math.abs(yVel / xVel);
        } else {
            return true;
        }

        double unlikeliness = Math.sqrt(Math.atan(angle) * 2 / Math.PI);
        // The bullet survives only if its bounce probability is at least the unlikeliness; since
        // it is set to 0 after a bounce, a later hit survives only when unlikeliness is exactly 0.
        if (bullet.getBounceProbability() < unlikeliness)
            return true;

        // Reverse velocity
        if (xBounce)
            bullet.getVelocity().x *= -1;
        else if (yBounce)
            bullet.getVelocity().y *= -1;
        else
            assert false;

        // Lower the bounce probability and return not destroyed
        bullet.setBounceProbability(0);
        // Runs only after a bounce that keeps the bullet alive; destroyed bullets skip this hook.
        bulletBounced();
        return false;
    }

    private boolean checkBulletUfoCollision(Bullet bullet, Ufo ufo) {
        int accuracy = 5;
        for (int i = 0; i < accuracy; ++i) {
            Vector2 bulletPosition = new Vector2(bullet.getPosition());
            // Samples the next step at fractions 0, 0.2, 0.4, 0.6 and 0.8 of the velocity, so a
            // fast bullet can't jump over the UFO in a single step.
            bulletPosition.addScaled(bullet.getVelocity(), (float) i / accuracy);
            Vector2 ufoPosition = ufo.getPosition();
            Vector2 positionDelta = new Vector2(bulletPosition.x - ufoPosition.x, bulletPosition.y - ufoPosition.y);

            Vector2 scaledPositionDelta = new Vector2(positionDelta);
            scaledPositionDelta.divide(Ufo.DIAMETER);
            // Dividing by the diameter and doubling is the same as dividing by half the diameter,
            // so a hit means the sample point lies inside the UFO's ellipse.
            scaledPositionDelta.scale(2);
            float testDot = scaledPositionDelta.getLength2();
            if (testDot < 1) {
                // Knockback: the whole bullet velocity is added to the UFO once, at the first
                // sample that hits.
                ufo.getVelocity().addScaled(bullet.getVelocity(), 1);
                return true;
            }
        }
        return false;
    }

    public void addBullet(int bulletId, Bullet bullet) {
        // An existing bullet with the same id is replaced.
        bullets.put(bulletId, bullet);
    }

    public Collection<Bullet> getBullets() {
        // A live view of the map's values; later adds or removals show through it.
        return bullets.values();
    }

    public void dropPlayers(String[] players) {
        for (String player : players) {
            // Iterates a copy so removing from ufos mid-loop can't throw
            // ConcurrentModificationException; every UFO with a matching name is removed.
            for (Ufo ufo : new ArrayList<Ufo>(ufos)) {
                if (ufo.getPlayerName().equals(player))
                    ufos.remove(ufo);
            }
        }
    }

    public Iterable<Ufo> getUfos() {
        // Returns the stored collection itself, not a copy.
        return ufos;
    }

    /**
     * An augmented corner of a tile.  Figures out where it's at based on the tile
     * position and which corner it is.
     */
    private static class Corner {
        private final int x;
        private final int y;
        /**
         * Selects which of the tile's four corners this point is.
         */
        private final Direction direction;

        /**
         * Constructs a new corner with the given tile position and corner direction.
         *
         * @param x
         * 		the tile x
         * @param y
         * 		the tile y
         * @param direction
         * 		the corner direction
         */
        public Corner(int x, int y, Direction direction) {
            this.x = x;
            this.y = y;
            this.direction = direction;
        }

        /**
         * Gets the x position of the corner.
         *
         * @return the x position of the corner
         */
        public float getX() {
            // Right-hand corners lie one tile to the right of the tile's x.
            return x + (direction == Direction.BOTTOMRIGHT || direction == Direction.TOPRIGHT ? 1 : 0);
        }

        /**
         * Gets the y position of the corner.
         *
         * @return the y position of the corner
         */
        public float getY() {
            // Top corners lie one tile above the tile's y.
            return y + (direction == Direction.TOPLEFT || direction == Direction.TOPRIGHT ? 1 : 0);
        }

        public enum Direction {
            BOTTOMLEFT,
            BOTTOMRIGHT,
            TOPLEFT,
            TOPRIGHT
        }
    }
}
