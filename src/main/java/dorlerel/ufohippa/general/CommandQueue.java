/*
 * Runs submitted Runnables one at a time, in arrival order, on a single background StoppableThread
 * whose loop calls processCommand repeatedly. Nothing runs until start, and after stop addTask
 * drops new tasks. waitForDone sleeps on this object's monitor and is woken by the notify issued
 * after each command.
 */
package dorlerel.ufohippa.general;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * A queue where each added command gets executed serially. Useful for running asynchronous tasks sequentially.
 */
public class CommandQueue {
    private final BlockingQueue<Runnable> commandQueue = new LinkedBlockingDeque<>();
    private final StoppableThread thread;

    public CommandQueue(String name) {
        thread = new StoppableThread(name, new Runnable() {
            @Override
            public void run() {
                processCommand();
            }
        });
    }

    public void addTask(Runnable runnable) {
        try {
            // Once stopped, isAlive is false and the task is discarded without notice.
            if (thread.isAlive()) commandQueue.put(runnable);
        } catch (InterruptedException e) {
            Logger.exception(e);
        }
    }

    private void processCommand() {
        try {
            // Blocks until a command arrives; the interrupt sent by stop ends the wait, and the
            // exception is ignored.
            Runnable command = commandQueue.take();
            command.run();
            synchronized (this) {
                notify();
            }
        } catch (InterruptedException e) {
            //nop
        }
    }

    public void start() {
        thread.start();
    }

    public void stop() {
        thread.stop();
    }

    /**
     * Waits until the queue is empty.
     */
    public void waitForDone() {
        synchronized (this) {
            // Emptiness holds as soon as the last command has been taken, and the check repeats
            // after each wake-up.
            while (!commandQueue.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Logger.exception(e);
                }
            }
        }
    }
}
