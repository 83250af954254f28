package dorlerel.ufohippa.client.resource;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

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
     * Holds resources waiting for loadGl, which update() drains on the GL thread. The loader
     * thread offers to it, so it is a concurrent queue.
     */
    private final Queue<ResourceGL> finishQueue;

    private volatile boolean loading;
    private volatile boolean finishing;
    private final AtomicInteger loadedCount = new AtomicInteger();
    /**
     * Set by update() to allow the loader thread to take one resource. The thread clears it after
     * each load, so about one resource loads per update call.
     */
    private volatile boolean active;

    public DelayedResourceLoader() {
        this.loadQueue = new LinkedBlockingQueue<>();
        this.finishQueue = new ConcurrentLinkedQueue<>();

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
        // At most one GL upload per call keeps each frame's cost bounded. finishing is set before
        // the resource leaves finishQueue, as loading is in run().
        finishing = true;
        ResourceGL resource = finishQueue.poll();
        if (resource != null) {
            resource.loadGl(gl);
            // Each resource is counted twice, once after load and once after loadGl, so
            // loadedCount reaches twice the resource count.
            loadedCount.incrementAndGet();
        }
        finishing = false;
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
        float loaded = loadedCount.get();
        float total = loaded + loadQueue.size() + finishQueue.size();
        // With nothing enqueued yet there is nothing left to load.
        return total == 0 ? 1 : loaded / total;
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
                // loading is set before the resource leaves loadQueue, so isFinished, which reads
                // the stages in the order a resource passes them, always finds it in one of them.
                // With the queue empty the thread waits for the next update.
                loading = true;
                ResourceGL resource = loadQueue.poll();
                if (resource != null) {
                    resource.load();
                    loadedCount.incrementAndGet();
                    finishQueue.offer(resource);
                }
                loading = false;
                active = false;
            }
        }
    }

}
