/*
 * Runs one FileCache load off the main thread, then hands its ImageSlot back on the main thread,
 * where the pool entry is released before the listener is told.
 */
package jp.co.calrolio.esalon.world.composite;

import android.os.AsyncTask;

class FileCacheTask extends AsyncTask<ItemState, Void, ImageSlot> {
	final FileCache owner;
	
	FileCacheTask(FileCache owner) {
		super();
		this.owner = owner;
	}

	protected ImageSlot loadInBackground(ItemState... items) {
		// Only the first ItemState is used.
		ItemState item = items[0];
		String fileName = item.key;
		ImageSlot outSlot = new ImageSlot(this.owner, fileName);
		// needsFetch means the pool asked for a fetch; otherwise the files already on disk are read.
		if(item.needsFetch == true) {
			this.owner.loadFile(fileName, outSlot);
		}
		else {
			this.owner.loadLocal(fileName, outSlot);
		}
		return outSlot;
	}
	
	protected void onLoaded(ImageSlot slot) {
		// Only status -1 counts as success. The listener can still receive a bitmap when only the
		// rectangle file failed.
		boolean fetchResult = (slot.status == -1) ? true : false;
		this.owner.finishLoad(fetchResult, slot.name);
		this.owner.task = null;
		if(this.owner.listener != null) {
			this.owner.listener.onImageLoaded(slot.status, slot.name, slot.bitmap, slot.bounds);
		}
	}

	@Override
	protected ImageSlot doInBackground(ItemState... params) {
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(ImageSlot result) {
		onLoaded(result);
	}
}
