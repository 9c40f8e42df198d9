/*
 * Takes requests from the loader's queue, pauses 100 ms, fetches each bitmap from the session
 * image cache, and posts the request to the loader's handler. It exits on a stop request, on an
 * interrupt, or once shutdown has cleared the queue or handler.
 */
package jp.co.calrolio.esalon.world.ui;

import android.os.Message;

import java.util.concurrent.BlockingQueue;

import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

class ThumbnailWorker implements Runnable {

	final ThumbnailLoader loader;

	ThumbnailWorker(ThumbnailLoader loader) {

		this.loader = loader;
	}

	@Override
	public void run() {

		while (true) {
			ThumbnailRequest request;
			// Read once, so shutdown nulling the field between take and size does not throw.
			BlockingQueue queue = loader.queue;
			try {
				request = (ThumbnailRequest) queue.take();
			} catch (NullPointerException e) {
				return;
			} catch (Exception e) {
				return;
			}
			if (!request.needsLoad) return;
			// Skip loading while the queue is backed up
			if (queue.size() > 21) continue;

			try {
				Thread.sleep(100);
			} catch (Exception e) {
				return;
			}

			try {
				request.bitmap = EsalonApplication.getSessionHub().imageCache.getBitmap(request.path);
			} catch (Exception e) {
				ErrorReporter.logException(null, e);
				request.bitmap = null;
			}

			Message msg = new Message();
			msg.obj = request;
			try {
				loader.handler.sendMessage(msg);
			} catch (NullPointerException e) {
				return;
			} catch (Exception e) {
				ErrorReporter.logException(null, e);
			}
		}
	}
}
