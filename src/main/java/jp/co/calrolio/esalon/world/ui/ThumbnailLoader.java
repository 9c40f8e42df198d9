/*
 * Runs thumbnail loads on worker threads fed by one blocking queue and hands results back through
 * a handler. Each enqueue records the holder's pendingPath at that moment, so a later rebind
 * cannot change which image is fetched. stopWorkers queues six requests whose needsLoad is false,
 * and each worker that takes one exits.
 */
package jp.co.calrolio.esalon.world.ui;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ThumbnailLoader {

    /**
     * Also the number of stop requests, giving one for each thread started by a single
     * startWorkers call.
     */
    private static final int NUM_WORKERS = 6;

    boolean cancelled = false;
    BlockingQueue queue = new LinkedBlockingQueue();
    /**
     * Built with the no-argument constructor, so it delivers results on the looper of the thread
     * that creates this loader.
     */
    Handler handler = new ThumbnailHandler(this);

    public ThumbnailLoader(HairThumbnailAdapter adapter) {

    }

    public void shutdown() {

        // The handler checks this flag, so results that are already posted are dropped. Stop
        // requests are queued again after the clear for workers still waiting on this queue.
        cancelled = true;
        queue.clear();
        stopWorkers();
        queue = null;
        handler = null;
    }

    public void enqueue(ThumbnailHolder holder, boolean checked) {

        ThumbnailRequest request = new ThumbnailRequest(this);
        request.holder = holder;
        request.bitmap = null;
        request.path = holder.pendingPath;
        request.needsLoad = true;
        request.checked = checked;
        queue.offer(request);
    }

    public void startWorkers() {

        for (int i = 0; i < NUM_WORKERS; i++)
            new Thread(new ThumbnailWorker(this)).start();
    }

    public void stopWorkers() {

        for (int i = 0; i < NUM_WORKERS; i++) {
            ThumbnailRequest request = new ThumbnailRequest(this);
            request.holder = null;
            request.bitmap = null;
            request.path = null;
            request.needsLoad = false;
            request.checked = false;
            queue.offer(request);
        }
    }
}
