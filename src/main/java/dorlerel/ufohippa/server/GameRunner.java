/*
 * Drives a ServerGame on its own thread in ticks of about 10 ms and notifies listeners when the
 * round advances a frame. The constructor starts the thread at once, but the thread waits on a
 * lock until start() sets the running flag. stop() ends the loop and then stops the game. Each
 * tick passes the elapsed seconds to ServerGame.update, and if the frame counter changed, it hands
 * the UpdateInfo to every listener.
 */
package dorlerel.ufohippa.server;

import java.util.ArrayList;
import java.util.Collection;

public class GameRunner {
	private final ServerGame serverGame;
	private final GameRunnable runner;
	
	private final Collection<UpdateListener> updateListeners = new ArrayList<UpdateListener>();
	
	/**
	 * The frame counter at the last notification. It starts at 0, so a round whose counter is
	 * still 0 triggers no notification.
	 */
	private int previousFrame = 0;
	
	public GameRunner(ServerGame serverGame) {
		this.serverGame = serverGame;
		this.runner = new GameRunnable();
		
		Thread thread = new Thread(runner, "Server game runner");
		thread.start();
	}
	
	public void start() {
		serverGame.start();
		runner.start();
	}
	
	public void stop() {
		runner.stop();
		serverGame.stop();
	}
	
	private void update(double deltaTime) {
		UpdateInfo updateInfo = new UpdateInfo();
		serverGame.update(deltaTime, updateInfo);
		
		if (runner.alive) {
			ServerRound round = serverGame.getRound();
			int currentFrame = round.getFrameCounter();
			
			if (previousFrame != currentFrame) {
				for (UpdateListener updateListener : updateListeners)
					updateListener.roundUpdated(round, updateInfo);
				previousFrame = currentFrame;
			} else {
				assert updateInfo.isEmpty();
			}
		}
	}
	
	public void addUpdateListener(UpdateListener listener) {
		updateListeners.add(listener);
	}

	private class GameRunnable implements Runnable {
		private final Object lock = new Object();
		
		private boolean alive = true;
		private boolean running = false;
		
		@Override
		public void run() {
			long time = System.nanoTime();
			
			while (alive) {
				synchronized (lock) {
					while (!running) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The clock is reset after every wake, so time spent waiting is not
						// counted in the next delta.
						time = System.nanoTime();
					}
				}
				
				// stop() sets running to true only to release the wait. This check stops one more
				// update from running after that.
				if (alive) {
					long currentTime = System.nanoTime();
					long deltaTime = currentTime - time;
					time = currentTime;
					
					// Advance by the elapsed seconds, then sleep for the rest of a 10 ms tick
					update(deltaTime / 1000000000.0);
					try {
						// For example, an update of 3 ms sleeps 7 ms. Updates of 10 ms or more
						// sleep 0.
						Thread.sleep(Math.max(0, 10 - (System.nanoTime() - currentTime) / 1000000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public void start() {
			setRunning(true);
		}
		
		public void stop() {
			synchronized (lock) {
				this.alive = false;
				this.running = true;
				lock.notifyAll();
			}
		}
		
		public void setRunning(boolean running) {
			synchronized (lock) {
				this.running = running;
				lock.notifyAll();
			}
		}
	}
}
