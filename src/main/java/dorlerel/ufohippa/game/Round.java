package dorlerel.ufohippa.game;

import java.util.Collection;

import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.ufo.Ufo;

/**
 * A round of play, extending RoundBase with fixed-step time updates.
 */
public abstract class Round extends RoundBase {
    /** Play time left that did not match the synchronized time step. */
    protected double synchronizedTimeLeftOver;

    /** Play time left that did not match the unsynchronized time step. */
    protected double unsynchronizedTimeLeftOver;

    /** The round's remaining play time. */
    protected double remainingTime;

    /**
     * Every ufo begins with zero tag time; playingTime is in minutes, so 2 gives 120 seconds.
     */
    public Round(Level level, Collection<Ufo> ufos, int playingTime) {
        super(level, ufos);

        for (Ufo ufo : ufos) {
            tagTimes.put(ufo, 0.0);
        }

        remainingTime = playingTime * 60;
    }

    /**
     * Consumes delta in fixed 0.01 steps; leftover time carries into the next call. A delta of
     * 0.035 runs three steps and keeps 0.005.
     */
    public void update(double delta) {
        synchronizedTimeLeftOver += delta;

        if (synchronizedTimeLeftOver >= FRAME_LENGTH) {
            while (synchronizedTimeLeftOver >= FRAME_LENGTH) {
                synchronizedTimeLeftOver -= FRAME_LENGTH;
                updateConstantRate();
            }

            // Runs once per call and only after at least one synchronized step ran.
            updateOnce();
        }

        unsynchronizedTimeLeftOver += delta;

        while (unsynchronizedTimeLeftOver >= FRAME_LENGTH) {
            unsynchronizedTimeLeftOver -= FRAME_LENGTH;
            updateUnsynchronizedConstantRate();
        }

        remainingTime -= delta;

        // Clamped so the remaining time never goes below zero.
        if (remainingTime < 0) {
            remainingTime = 0;
        }
    }

    public int getRemainingSeconds() {
        // Rounds up, so 0.2 seconds left still shows as 1.
        return (int) Math.ceil(remainingTime);
    }

    protected void updateOnce() {
        // Do nothing.
    }

    public int getFrameCounter() {
        return frameCounter;
    }
}
