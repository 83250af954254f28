/*
 * Extends the shared round simulation with server-side work. Each update stores the UpdateInfo it
 * is given and lets the base class step the world, while the overridden hooks record player
 * states, shots, teleports, tag handovers, collisions and bullet hits into that UpdateInfo.
 * Teleports and tag changes also set flags that ServerGame uses to notify AIs. When the remaining
 * time reaches zero, the accumulated tag times go to the RoundListener.
 */
package dorlerel.ufohippa.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import dorlerel.ufohippa.game.Round;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.level.LevelUtil.TilePosition;
import dorlerel.ufohippa.game.level.Teleport;
import dorlerel.ufohippa.game.level.Teleport.Type;
import dorlerel.ufohippa.game.ufo.Bullet;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.ufo.Ufo.Control;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.BulletHit;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.BulletShootData;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.PlayerData;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.UfoCollision;
import dorlerel.ufohippa.server.UpdateInfo.SoundEffect;

public class ServerRound extends Round {
    public interface RoundListener {
        void roundFinished(Map<Ufo,Double> tagTimes);
    }
    private final RoundListener listener;
    /**
     * Advanced only when a shot actually produces a bullet, so ids run 0, 1, 2 without gaps.
     */
    private int bulletId = 0;
    private UpdateInfo updateInfo;

    public ServerRound(Level level,
            Collection<Ufo> ufos, int playingTime, RoundListener listener) {
        super(level, ufos, playingTime);
        this.listener = listener;
    }
        
    public void update(double deltaTime, UpdateInfo updateInfo) {
        // Stored before stepping because the hooks called from super.update write into it.
        this.updateInfo = updateInfo;

        super.update(deltaTime);

        if (remainingTime == 0.0) {
            // Copies the tag times into a new map so the listener gets its own map.
            Map<Ufo, Double> tagTimes = new HashMap<>();
            for (Entry<Ufo, Double> entry : this.tagTimes.entrySet()) {
                tagTimes.put(entry.getKey(), entry.getValue());
            }
            listener.roundFinished(tagTimes);
        }
    }

    @Override
    protected void updateOnce() {
        for (Ufo ufo : ufos) {
            
            // Snapshot of every control in Control.values() order, sent with the position and
            // velocity as this ufo's player data.
            boolean[] controls = new boolean[Control.values().length];
            for (int i = 0; i < controls.length; i++) {
                controls[i] = ufo.getControlState(Control.values()[i]);
            }
            updateInfo.addPlayerData(new PlayerData(ufo.getPlayerName(), 
                    new Vector2(ufo.getPosition()), 
                    new Vector2(ufo.getVelocity()), controls));
            
            if (ufo.getControlState(Control.FIRE)) {
                // Clearing FIRE makes shooting one-shot: a held button fires once, until a new
                // press sets it again.
                ufo.setControlState(Control.FIRE, false);
                Bullet bullet = ufo.shoot();
                // shoot may return null, in which case nothing is sent and no id is used.
                if (bullet != null) {
                    int bulletId = this.bulletId++;
                    addBullet(bulletId, bullet);
                    updateInfo.bulletShot(new BulletShootData(bulletId, 
                            ufo.getPlayerName(), bullet.getBounceProbability(), 
                            bullet.getPosition(), bullet.getVelocity()));
                }
            }
            
            checkUfoTeleports(ufo);
            checkBulletUfoCollisions();
        }
    }

    private void checkUfoTeleports(Ufo ufo) {
        for (Teleport teleport : level.getTeleports()) {
            checkUfoTeleport (teleport, ufo);
        }        
    }
    
    private void checkUfoTeleport(Teleport teleport, Ufo ufo) {
        Vector2 teleportPosition = new Vector2(teleport.getX(), teleport.getY());
        // The teleport centre is its tile corner plus half a tile.
        teleportPosition.add(new Vector2(0.5f, 0.5f));
        Vector2 ufoPosition = ufo.getPosition();
        Vector2 positionDelta = new Vector2(teleportPosition.x - ufoPosition.x, teleportPosition.y - ufoPosition.y); 
        Vector2 scaledPositionDelta = new Vector2(positionDelta);
        Vector2 divider = new Vector2(Ufo.DIAMETER);
        divider.scale(0.5f);
        divider.add(new Vector2(0.5f, 0.5f));
        // Dividing the offset per axis by half the ufo diameter plus half a tile turns the overlap
        // test into checking whether the scaled offset lies inside the unit circle.
        scaledPositionDelta.divide(divider);
        float testDot = scaledPositionDelta.getLength2();
        // Because of the &&, ufo.teleport() is only called once the ufo is in range, and a false
        // result leaves the ufo where it is.
        if (testDot < 1 && ufo.teleport()) {
            Vector2 targetPosition = getTeleportTarget(teleport);
            switch (teleport.getType()) {
                case NORMAL:
                    // For NORMAL the target is a tile corner, so subtracting this teleport's tile
                    // gives a tile-to-tile offset; for example, going from tile (2,3) to (7,1)
                    // adds (5,-2) and keeps the ufo's place within the tile.
                    targetPosition.sub(new Vector2(teleport.getX(), teleport.getY()));
                    ufo.getPosition().add(targetPosition);
                    break;
                case ANYWHERE:
                    ufo.setPosition(targetPosition);
                    break;                
            }
            updateInfo.addSoundEffect(SoundEffect.TELEPORT);
            updateInfo.setTeleported();
        }
    }

    private Vector2 getTeleportTarget(Teleport teleport) {
        if (teleport.getType() == Type.NORMAL) {
            List<Teleport> validTargets = new ArrayList<Teleport>();
            for (Teleport testTeleport : level.getTeleports()) {
                if ( testTeleport != teleport && 
                        testTeleport.getType() == Type.NORMAL) {
                    validTargets.add(testTeleport);
                }
            }
            // With no other NORMAL teleport in the level the ufo stays where it is.
            Teleport targetTeleport = validTargets.isEmpty() ? teleport : validTargets.get((int)(Math.random()*validTargets.size()));
            return new Vector2(targetTeleport.getX(), targetTeleport.getY());
        } else if (teleport.getType() == Type.ANYWHERE) {
            Set<TilePosition> availablePositions = level.getAvailablePositions();
            TilePosition[] availablePositionsArray = availablePositions.toArray(new TilePosition[availablePositions.size()]);
            TilePosition position = availablePositionsArray[(int)(Math.random()*availablePositionsArray.length)];
            // Adds half a tile so the ufo lands in the middle of the chosen free tile, unlike the
            // NORMAL branch, whose corner is used as an offset.
            return new Vector2(position.getX()+0.5f, position.getY()+0.5f);            
        }
        // Reached only for a teleport type not handled above.
        throw new IllegalStateException();
    }

    @Override
    protected void ufosCollided(Ufo ufo1, Ufo ufo2, float strength) {
        Ufo newTag = null;
        
        // During a safe-tag period no handover happens; otherwise the tag passes only if one of
        // the two ufos is the tag, and it goes to the other one.
        if (!isSafeTag()) {
            if (tagUfo == ufo1) {
                newTag = ufo2;
            } else if (tagUfo == ufo2) {
                newTag = ufo1;
            }
        }

        if (newTag != null) {
            setTagUfo(newTag);
            updateInfo.setTagChanged();
        }

        assert ufo1 != null;
        assert ufo2 != null;
        
        // Every ufo collision is reported, with a null new tag when the tag did not move.
        updateInfo.ufosCollided(new UfoCollision(ufo1.getPlayerName(), 
                ufo2.getPlayerName(), newTag != null ? newTag.getPlayerName() : null, strength));
        
    }

    @Override
    protected void ufoCollided(Ufo ufo, float strength) {
        // Only impacts stronger than 0.3 play the wall sound, so grazing contacts stay silent.
        if (strength > 0.3) {
            updateInfo.addSoundEffect(SoundEffect.WALL_COLLISION);
        }
    }

    @Override
    protected void bulletDestroyed(int bulletId, Ufo ufo) {
        super.bulletDestroyed(bulletId, ufo);

        bullets.remove(bulletId);
        // A null player name marks a bullet destroyed without hitting a ufo.
        updateInfo.bulletHit(new BulletHit(bulletId, 
                ufo == null ? null : ufo.getPlayerName()));
    }
}
