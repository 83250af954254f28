package dorlerel.ufohippa.general;

/**
 * An easily stoppable thread that executes the same command over and over until stopped.
 */
public class StoppableThread {

    private final Object lock = new Object();
    private final Thread thread;
    /**
     * Neither flag is volatile; the worker reads alive outside the lock.
     */
    private boolean alive = true;
    private boolean running = false;

    public StoppableThread(String name, final Runnable runnable) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker starts immediately, but it blocks until start() sets running to true.
                while (alive) {
                    synchronized (lock) {
                        while (!running) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                Logger.exception(e);
                            }
                        }
                    }
                    // Checked again after waking, so a stop() that arrives while the thread is
                    // waiting will not run the command one more time.
                    if (alive) runnable.run();
                }
            }
        }, name);
        thread.start();
    }

    /**
     * Starts this thread running.
     */
    public void start() {
        setRunning(true);
    }

    /**
     * Stops this thread. StoppableThread cannot be restarted after this is called
     */
    public void stop() {
        // Setting running to true releases a paused worker so that it sees alive as false and
        // exits the loop.
        synchronized (lock) {
            interrupt();
            alive = false;
            running = true;
            lock.notifyAll();
        }
    }

    /**
     * Setting running to false pauses the worker after its current command, but not partway
     * through one.
     */
    public void setRunning(boolean running) {
        synchronized (lock) {
            this.running = running;
            lock.notifyAll();
        }
    }

    /**
     * Interrupts the underlying thread Runnable but leaves the StoppableThread in its current run state.
     */
    public void interrupt() {
        thread.interrupt();
    }

    public boolean isAlive() {
        return alive;
    }
}
