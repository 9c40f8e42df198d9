/*
 * Runs fetchDiff off the main thread. Then, on the main thread, it clears the owner's task and
 * passes the status, entries and title lines to the listener if one is set.
 */
package jp.co.calrolio.esalon.world.composite;

import android.os.AsyncTask;

class ImageLoadTask extends AsyncTask<ImageLoadParams, Void, ImageLoadResult> {
	final ImageCache owner;
	
	ImageLoadTask(ImageCache owner) {
		super();
		this.owner = owner;
	}

	protected ImageLoadResult loadInBackground(ImageLoadParams... params) {
		// Only the first params element is read.
		ImageLoadParams param = params[0];
		ImageLoadResult result = new ImageLoadResult(this.owner);
		this.owner.fetchDiff(result, param.gender, param.hairLength, param.order, param.thema);
		return result;
	}
	
	protected void onLoaded(ImageLoadResult result) {
		this.owner.task = null;
		if(this.owner.listener != null) {
			this.owner.listener.onLoaded(result.status, result.entries, result.firstLine, result.secondLine);
		}
	}

	@Override
	protected ImageLoadResult doInBackground(ImageLoadParams... params) {
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(ImageLoadResult result) {
		onLoaded(result);
	}
}
