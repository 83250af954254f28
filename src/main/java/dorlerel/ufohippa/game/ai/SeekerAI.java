package dorlerel.ufohippa.game.ai;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.util.Vector2;

public class SeekerAI implements AIController {
    /**
     * One timer per start; stop cancels it, which ends its thread.
     */
    private Timer timer;
    private TimerTask task;
    private volatile boolean shouldUpdate;
    private String playerName;

    @Override
    public String getName() {
        return "Blind";
    }

    @Override
    public void initialize(RoundView round, String playerName) {
        this.playerName = playerName;
    }

    @Override
    public void start() {
        // Only re-evaluate the controls every 500 ms
        task = new TimerTask() {
            @Override
            public void run() {
                // Set from the timer thread and read in getControls, so the controls change at
                // most once per tick.
                shouldUpdate = true;
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 500);
    }

    @Override
    public void eventOccurred() {
        // Do nothing: the controls are re-evaluated on the next tick anyway.
    }

    @Override
    public void getControls(RoundView round, Map<Ufo.Control, Boolean> controls) {
        if (shouldUpdate) {
            Ufo tagUfo = round.getTagUfo();
            Ufo myUfo = round.findUfo(playerName);
            if (tagUfo != myUfo) {
                // Move away from the tagged ufo
                Vector2 direction = new Vector2(myUfo.getPosition());
                direction.sub(tagUfo.getPosition());
                seek(controls, direction);
            } else {
                // Move towards the nearest other ufo
                Vector2 minDirection = null;
                for (Ufo ufo : round.getAllUfos()) {
                    if (ufo != myUfo) {
                        Vector2 direction = new Vector2(ufo.getPosition());
                        direction.sub(myUfo.getPosition());
                        if (minDirection == null) {
                            minDirection = direction;
                        } else if (direction.getLength2() < minDirection.getLength2()) {
                            minDirection = direction;
                        }
                    }
                }
                // Stays null when myUfo is the only ufo in the round; there is no one to seek.
                if (minDirection != null) {
                    seek(controls, minDirection);
                }
            }
            // Cleared only after an update, so ticks that arrive between calls are merged into one
            // update.
            shouldUpdate = false;
        }
    }

    // Sets the controls of an axis only when that axis contributes noticeably to the direction
    private static void seek(Map<Ufo.Control, Boolean> controls, Vector2 direction) {
        // Worked example: direction (3, 0.2) gives ratio 15, so only LEFT/RIGHT are set; (0.2, 3)
        // gives 0.067, so only UP/DOWN are set. Float division means y == 0 yields an infinite
        // ratio rather than an exception.
        float ratio = Math.abs(direction.x / direction.y);
        if (ratio > 0.1) {
            controls.put(Ufo.Control.LEFT, direction.x < 0);
            controls.put(Ufo.Control.RIGHT, direction.x > 0);
        }
        // An axis skipped here keeps whatever value it last had in the map, so earlier presses on
        // that axis persist.
        if (1.0f / ratio > 0.1) {
            controls.put(Ufo.Control.DOWN, direction.y < 0);
            controls.put(Ufo.Control.UP, direction.y > 0);
        }
    }

    @Override
    public void stop() {
        task.cancel();
        timer.cancel();
    }
}
