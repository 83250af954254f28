package dorlerel.ufohippa.client.resource;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.media.opengl.GL;

import dorlerel.ufohippa.general.Logger;

/**
 * Class to asynchronously create resources.
 */
public class DelayedResourceLoader implements ResourceLoader {

    /**
     * Work for the background thread: the non-GL load() stage.
     */
    private final BlockingQueue<ResourceGL> loadQueue;
    /**
     * Holds resources waiting for loadGl, which update() drains on the GL thread. It is a plain
     * LinkedList, yet the loader thread also offers to it.
     */
    private final Queue<ResourceGL> finishQueue;

    private boolean loading;
    private boolean finishing;
    private int loadedCount;
    /**
     * Set by update() to allow the loader thread to take one resource. The thread clears it after
     * each load, so about one resource loads per update call.
     */
    private boolean active;

    public DelayedResourceLoader() {
        this.loadQueue = new LinkedBlockingQueue<>();
        this.finishQueue = new LinkedList<>();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DelayedResourceLoader.this.run();
            }
        }, "Delayed resource loader");
        // This thread loops forever and is never stopped or marked as a daemon.
        thread.start();
    }

    @Override
    public <T extends ResourceGL> T enqueue(T resource) {
        // put only blocks if the queue is full. LinkedBlockingQueue is unbounded here, so this
        // returns at once.
        try {
            this.loadQueue.put(resource);
        } catch (InterruptedException e) {
            Logger.exception(e);
        }
        return resource;
    }

    /**
     * Update the resource loader
     *
     * @param gl OpenGL
     */
    public void update(GL gl) {
        synchronized (this) {
            active = true;
            notify();
        }
        // At most one GL upload per call keeps each frame's cost bounded.
        ResourceGL resource = finishQueue.poll();
        if (resource != null) {
            finishing = true;
            resource.loadGl(gl);
            // Each resource is counted twice, once after load and once after loadGl, so
            // loadedCount reaches twice the resource count.
            loadedCount++;
            finishing = false;
        }
    }

    /**
     * Check if there's nothing more to load
     *
     * @return All resources are loaded
     */
    public boolean isFinished() {
        // The flags cover the window in which a resource has left one queue but has not yet
        // reached the next stage or finished.
        return loadQueue.isEmpty() && !loading && finishQueue.isEmpty() && !finishing;
    }

    /**
     * Get the resource loading status
     *
     * @return Status between 0.0 and 1.0
     */
    public float getStatus() {
        // With nothing enqueued yet this is 0/0, which gives NaN.
        return (float) loadedCount / ((float) loadedCount + (float) loadQueue.size() + (float) finishQueue.size());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Run the resource loader
     */
    private void run() {
        while (true) {
            if (!active) {
                try {
                    synchronized (this) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                }
            } else {
                try {
                    // take() blocks if the queue is empty, even when active is set.
                    ResourceGL resource = loadQueue.take();
                    loading = true;
                    resource.load();
                    loadedCount++;
                    finishQueue.offer(resource);
                    loading = false;
                    active = false;
                } catch (InterruptedException e) {
                    Logger.exception(e);
                }
            }
        }
    }

}
