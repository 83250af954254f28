package dorlerel.ufohippa.client.states.match;

import dorlerel.ufohippa.game.Round;

/**
 * Runs round updates on a dedicated thread, which begins paused until start() is called.
 */
public class ClientGameRunner {
    
    private final GameRunnable runner;
    private final Round round;
    private final Object gameLock;
    
    public ClientGameRunner( Round round, Object gameLock ) {
        this.round = round;
        this.gameLock = gameLock;
        
        runner = new GameRunnable();
        Thread thread = new Thread(runner, "Client game runner");
        thread.start();
    }
    
    public void start() {
        runner.start();
    }
    
    public void stop() {
        runner.stop();
    }
    
    private void update( double deltaTime ) {
        // Synchronize against the lock object used by the asynchronous communication thread.
        synchronized (gameLock) {
            // Every update holds gameLock, so network handlers that change the round must hold the
            // same lock.
            round.update( deltaTime );
        }
    }
    
    private class GameRunnable implements Runnable {

        private final Object lock = new Object();
        private boolean alive = true;
        private boolean running = false;
        
        @Override
        public void run() {
            long time = System.nanoTime();
            
            // stop() sets running to true so that a paused thread wakes, sees alive as false, and
            // exits.
            while( alive ) {
                synchronized(lock) {
                    while( !running ) {
                        try {
                            lock.wait();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        // The clock resets after every wait, so a paused period does not count as
                        // one huge delta.
                        time = System.nanoTime();
                    }
                }
                
                if( alive ) {
                    // Calculate the delta time for the update since the last iteration of the loop.
                    long currentTime = System.nanoTime();
                    long deltaTime = currentTime - time;
                    time = currentTime;

                    // Update the game world.
                    update( deltaTime / 1000000000.0 );

                    // Sleep between each update to gain deterministic update times as far as possible.
                    try {
                        // The target step is about 10 ms. For example, if the update took 4 ms,
                        // the thread sleeps 6 ms; at 10 ms or more it does not sleep.
                        Thread.sleep( Math.max( 0, 10 - ( System.nanoTime() - currentTime ) / 1000000 ) );
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        
        public void start() {
            setRunning(true);
        }
        
        public void stop() {
            synchronized(lock) {
                alive = false;
                running = true;
                lock.notifyAll();
            }
        }
        
        public void setRunning( boolean running ) {
            synchronized(lock) {
                this.running = running;
                lock.notifyAll();
            }
        }
    }
}
