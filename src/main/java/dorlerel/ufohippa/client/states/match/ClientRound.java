/*
 * Client-side round that plays a ricochet sound when a bullet bounces and lets server events
 * remove bullets by id and reset the leftover synchronized time.
 */
package dorlerel.ufohippa.client.states.match;

import java.util.List;

import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.game.Round;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.ufo.Ufo;

public class ClientRound extends Round {

    private final SoundManager soundManager;
    
    public ClientRound( SoundManager soundManager, Level level, List<Ufo> ufos, int playingTime ) {
        super(level, ufos, playingTime);
        this.soundManager = soundManager;
    }
    
    public void serverSynchronized() {
        // Clears the base round's leftover synchronized time, called when a server update has been
        // applied.
        synchronizedTimeLeftOver = 0.0;
    }

    @Override
    protected void bulletBounced() {
        soundManager.playEffectRicochet();
    }

    public void bulletHitUfo(int bulletId, Ufo ufo) {
        // The id is boxed so remove is called with an Integer object as the bullet key.
        bullets.remove(Integer.valueOf(bulletId));
    }
    
    public void bulletHitWall(int bulletId) {
        bullets.remove(Integer.valueOf(bulletId));
    }
}
