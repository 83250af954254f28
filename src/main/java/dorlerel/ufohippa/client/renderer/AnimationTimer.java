package dorlerel.ufohippa.client.renderer;

/**
 * The AnimationTimer keeps the time for animated rendering.
 * 
 */
public class AnimationTimer {
    /**
     * Accumulates without bound; a double keeps sub-millisecond steps exact over very long runs,
     * which a float would lose.
     */
    private double time = 0.0;

    /**
     * The method <code>reset</code> is called to reset the timer.
     * 
     */
    public void reset() {
        time = 0.0;
    }

    /**
     * The method <code>update</code> is called to update the timer with delta
     * time.
     * 
     * @param deltaTime The delta time to update with.
     */
    public void update(double deltaTime) {
        this.time += deltaTime;
    }

    /**
     * The method <code>getTime</code> is called to get the current time.
     * 
     * @return The current time.
     */
    public double getTime() {
        return time;
    }
}
