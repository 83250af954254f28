/*
 * Collects everything that happened during one server update (player states, shots, collisions,
 * bullet hits and sound effects) so it can be sent as one round update. ServerRound fills it, and
 * the two flags tell ServerGame whether AIs should be notified.
 */
package dorlerel.ufohippa.server;

import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.BulletHit;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.BulletShootData;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.PlayerData;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand.UfoCollision;

public class UpdateInfo {

    private List<PlayerData> playerDatas = new ArrayList<>();
    private List<BulletShootData> shootDatas = new ArrayList<>();
    private List<UfoCollision> ufoCollisions = new ArrayList<>();
    private List<BulletHit> bulletHits = new ArrayList<>();
    private List<SoundEffect> soundEffects = new ArrayList<>();
    /**
     * Set by a teleport or tag handover and never cleared here, so each flag stays true for the
     * life of this instance.
     */
    private boolean teleported;
    private boolean tagChanged;
    
    /**
     * Sounds the server asks clients to play: WALL_COLLISION for hard wall hits and TELEPORT for
     * teleports.
     */
    public enum SoundEffect {
        WALL_COLLISION,
        TELEPORT
    }
    public void addPlayerData(PlayerData playerData) {
        this.playerDatas.add(playerData);
    }
    
    public void bulletShot (BulletShootData shootData) {
        this.shootDatas.add(shootData);
    }
    
    public void ufosCollided (UfoCollision collision) {
        this.ufoCollisions.add(collision);
    }
    
    public void bulletHit (BulletHit bulletHit) {
        this.bulletHits.add(bulletHit);
    }
    
    public void addSoundEffect (SoundEffect soundEffect) {
        this.soundEffects.add(soundEffect);
    }

    /**
     * Ignores the two flags; only the five lists count.
     */
    public boolean isEmpty() {
        return playerDatas.isEmpty() && shootDatas.isEmpty() && ufoCollisions.isEmpty() && 
                bulletHits.isEmpty() && soundEffects.isEmpty();
    }

    /**
     * The getters return the live lists, not copies.
     */
    public List<PlayerData> getPlayerDatas() {
        return playerDatas;
    }

    public List<BulletShootData> getShootDatas() {
        return shootDatas;
    }

    public List<UfoCollision> getUfoCollisions() {
        return ufoCollisions;
    }

    public List<BulletHit> getBulletHits() {
        return bulletHits;
    }

    public List<SoundEffect> getSoundEffects() {
        return soundEffects;
    }

    public void setTeleported() {
        teleported = true;
    }
    
    public boolean isTeleported() {
        return teleported;
    }

    public void setTagChanged() {
        tagChanged = true;
    }
    
    public boolean wasTagChanged() {
        return tagChanged;
    }
}
