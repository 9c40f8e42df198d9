/*
 * Fetches or re-reads a preview bitmap and its companion rectangle file, guarded by a lock pool of
 * five keys that decides per name whether to download or read from disk. startLoad takes the pool
 * lock on the calling thread, then runs FileCacheTask. Its worker fills an ImageSlot through
 * loadFile or loadLocal, and back on the main thread it calls finishLoad and then the listener.
 * Every startLoad must reach finishLoad, or later callers for that name keep waiting.
 */
package jp.co.calrolio.esalon.world.composite;

import java.io.File;

import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.net.EsalonFileFetcher;

public class FileCache {

	/**
	 * Holds the latest task started; a later startLoad overwrites it, and the earlier task still
	 * reports through its owner.
	 */
	FileCacheTask task;
	ImageListener listener;

	private KeyedLockPool lockPool;

	public FileCache() {
		this.task = null;
		this.listener = null;
		try {
			this.lockPool = new KeyedLockPool(5);
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			this.lockPool = null;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			this.lockPool = null;
		}
	}
	
	/**
	 * Returns true when the caller must download. If the pool was full, acquire names an idle
	 * entry to evict; that entry's folder is deleted and the entry is dropped from the pool.
	 * Without a pool this returns false, so files are only read from disk.
	 */
	private boolean tryAcquire(String fileName) {
		boolean needsFetch = false;
		// Makes the entry's folder before locking, whether or not the pool exists.
		this.makeEntryDir(fileName);
		if(this.lockPool != null) {
			String[] discard = new String[1];
			needsFetch = this.lockPool.acquire(fileName, discard);
			if(discard[0] != null) {
				this.deleteLocal(discard[0]);
				lockPool.remove(discard[0]);
				discard[0] = null;
			}
		}
		return needsFetch;
	}
	
	/**
	 * May block the calling thread inside acquire while another load of the same name is still
	 * running. Returns whether a download was chosen.
	 */
	public boolean startLoad(String fileName) {
		boolean needsFetch = this.tryAcquire(fileName);
		ItemState item = new ItemState(this);
		item.needsFetch = needsFetch;
		item.key = fileName;
		this.task = new FileCacheTask(this);
		this.task.execute(item);
		return needsFetch;
	}

	/*
	 * Download both files
	 */
	final void loadFile(String fileName, ImageSlot outSlot) {
		// status ends as -1 only when both downloads succeed. The rectangle file is fetched only
		// after the preview succeeds; otherwise the preview's failure code stays.
		outSlot.status = this.downloadFile(fileName, outSlot);
		if(outSlot.status == -1) {
			outSlot.status = this.downloadAsset(fileName, outSlot);
			if(outSlot.status == -1) {
				outSlot.status = -1;
			}
		}
	}
	
	/*
	 * Update the lock pool after a load
	 */
	void finishLoad(boolean fetchResult, String fileName) {
		// A failed load deletes the name's folder and drops its entry, so the next startLoad for
		// that name downloads again. The release that follows still wakes waiting callers, which
		// then miss and refetch.
		if(fetchResult == false) {
			// Discard on fetch or save error
			// Delete the file and discard the pool entry
			this.deleteLocal(fileName);
			if(this.lockPool != null) {
				this.lockPool.discard(fileName);
			}
		}
		if(this.lockPool != null) {
			// Release the entry and wake up waiting callers
			this.lockPool.release(fileName);
		}
	}

	private boolean makeEntryDir(String fileName) {
		boolean result = true;
		try {
			ImageFiles.ensureDir(ImageFiles.resolveDir(300, fileName), false);
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			result = false;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			result = false;
		}
		return result;
	}
	
	private boolean deleteLocal(String fileName) {
		boolean result = true;
		try {
			ImageFiles.deleteRecursive(ImageFiles.resolveDir(300, fileName), true);
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			result = false;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			result = false;
		}
		return result;
	}

	/*
	 * Load file
	 */
	private int downloadFile(String fileName, ImageSlot outSlot) {
		int status = 24;
		outSlot.bitmap = null;
		try {
			// ファイル取得
			File file = new File(ImageFiles.fullPath(300, fileName));
			String url = ImageFiles.pathFor(300, fileName);
			EsalonFileFetcher fetcher = new EsalonFileFetcher();
			status = fetcher.downloadPreview(file, url);
			// The fetcher's -1 with a decodable bitmap gives -1, and -1 with an undecodable file
			// gives 24. A 25 becomes 27, and any other code is returned unchanged.
			switch(status) {
			case -1:
				// Download preview succeeded
				outSlot.bitmap = ImageFiles.loadBitmap(300, fileName);
				if(outSlot.bitmap != null) {
					status = -1;
				}
				else {
					// Load preview failed
					status = 24;
				}
				break;
			case 25:
				// Mapped to the out-of-memory status
				status = 27;
				break;
			default:
				// Download preview failed
				break;
			}
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			status = 24;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			status = 27;
		}
		return status;
	}

	/*
	 * Load asset
	 */
	private int downloadAsset(String fileName, ImageSlot outSlot) {
		// Uses the same status mapping as downloadFile, applied to the rectangle file, whose
		// parsed bounds go into outSlot.bounds.
		int status = 24;
		outSlot.bounds = null;
		try {
			File file = new File(ImageFiles.fullPath(301, fileName));
			String url = ImageFiles.pathFor(301, fileName);
			EsalonFileFetcher fetcher = new EsalonFileFetcher();
			status = fetcher.downloadAsset(file, url);
			switch(status) {
			case -1:
				// Download asset succeeded
				outSlot.bounds = ImageFiles.readRect(file.getAbsolutePath());
				if(outSlot.bounds != null) {
					status = -1;
				}
				else {
					// Load asset failed
					status = 24;
				}
				break;
			case 25:
				// Mapped to the out-of-memory status
				status = 27;
				break;
			default:
				// Download asset failed
				break;
			}
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			status = 24;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			status = 27;
		}
		return status;
	}
	
	/*
	 * Load from disk
	 */
	final void loadLocal(String fileName, ImageSlot outSlot) {
		// Stops at the first file that cannot be read, so when the bitmap fails the rectangle file
		// is never read.
		try {
			outSlot.bitmap = ImageFiles.loadBitmap(300, fileName);
			if(outSlot.bitmap == null) {
				// Load preview failed
				outSlot.status = 24;
				return;
			}
			// The asset is read from fullPath, while deletion and the folder use resolveDir.
			outSlot.bounds = ImageFiles.readRect(ImageFiles.fullPath(301, fileName));
			if(outSlot.bounds == null) {
				// Load asset failed
				outSlot.status = 24;
				return;
			}
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			outSlot.status = 24;
			return;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			outSlot.status = 27;
			return;
		}
		outSlot.status = -1;
	}

	/*
	 * Release file cache
	 */
	public void release() {
		// Clearing the pool wakes any caller blocked in acquire, and they return without a
		// download.
		this.listener = null;
		this.task = null;
		if(this.lockPool != null) {
			this.lockPool.clear();
			this.lockPool = null;
		}
	}
	
	public void setListener(ImageListener listener) {
		this.listener = listener;
	}
}
