/*
 * Downloads a filtered entry list with two title lines, and loads single bitmaps through a lock
 * pool of thirty keys. startFetch runs ImageLoadTask: its worker calls fetchDiff, and its
 * main-thread callback passes the entries to the listener. getBitmap runs synchronously on the
 * calling thread. It acquires the name, downloads or reads from disk, then calls finishLoad, which
 * on a null bitmap deletes the file and drops the entry so the next call downloads again.
 */
package jp.co.calrolio.esalon.world.composite;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.net.EsalonFileFetcher;

public class ImageCache {

	ImageLoadTask task;
	ImageLoadListener listener;
	
	private KeyedLockPool lockPool;

	public ImageCache() {
		this.task = null;
		this.listener = null;
		try {
			this.lockPool = new KeyedLockPool(30);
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
	 * Reads the file line by line, splits each line on commas and keeps the first three fields as
	 * a String[3]. For example "a,b,c,d" adds {a,b,c}, while "a,b" and ",b,c" are skipped. "a,b,"
	 * is skipped too, since split drops the trailing empty field. Returns false on any read error
	 * and keeps the rows read so far.
	 */
	private boolean loadEntries(List outList, String pathName) {
		boolean result = true;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(pathName));
			while(true) {
				String line = reader.readLine();
				if(line == null) {
					break;
				}
				String[] fields = line.split("[,]");
				if((fields != null) && (fields.length >= 3)) {
					if(fields[0] != null) {
						if(fields[0].length() > 0) {
							outList.add(new String[] { fields[0], fields[1], fields[2] });
						}
					}
				}
			}
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			result = false;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			result = false;
		}
		finally {
			if(reader != null) {
				try {
					reader.close();
				}
				catch(IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Uses the same eviction step as in FileCache, but what gets deleted is the evicted name's
	 * fullPath entry rather than a resolved folder.
	 */
	private boolean tryAcquire(String fileName) {
		boolean needsFetch = false;
		if(this.lockPool != null) {
			String[] discard = new String[1];
			needsFetch = this.lockPool.acquire(fileName, discard);
			if(discard[0] != null) {
				this.deleteCached(discard[0]);
				lockPool.remove(discard[0]);
				discard[0] = null;
			}
		}
		return needsFetch;
	}
	
	private void finishLoad(boolean fetchResult, String fileName) {
		if(fetchResult == false) {
			// Discard on fetch or save error
			// Delete the file and discard the pool entry
			this.deleteCached(fileName);
			if(this.lockPool != null) {
				this.lockPool.discard(fileName);
			}
		}
		if(this.lockPool != null) {
			// Release the entry and wake up waiting callers
			this.lockPool.release(fileName);
		}
	}
	
	private void deleteCached(String fileName) {
		try {
			ImageFiles.deleteRecursive(ImageFiles.fullPath(322, fileName), true);
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		}
	}
	
	private Bitmap loadCached(String fileName) {
		Bitmap bitmap = null;
		bitmap = ImageFiles.loadBitmap(322, fileName);
		return bitmap;
	}
	
	private Bitmap loadFromNetwork(String fileName) {
		Bitmap bitmap = null;
		try {
			File file = new File(ImageFiles.fullPath(322, fileName));
			String url = ImageFiles.pathFor(322, fileName);
			EsalonFileFetcher fetcher = new EsalonFileFetcher();
			int status = fetcher.downloadImageData(file, url);
			if(status == -1) {
				// Download image succeeded
				bitmap = ImageFiles.loadBitmap(322, fileName);
			}
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		}
		return bitmap;
	}
	
	/**
	 * Lines that are missing come back as null. For example a one-line file gives outLines[1] ==
	 * null and still returns true.
	 */
	private boolean readTwoLines(String[] outLines, String pathName) {
		boolean result = true;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(pathName));
			outLines[0] = reader.readLine();
			outLines[1] = reader.readLine();
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			result = false;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			result = false;
		}
		finally {
			if(reader != null) {
				try {
					reader.close();
				}
				catch(IOException e) {
				}
			}
		}
		return result;
	}

	/*
	 * Fetch the entry list and the title lines
	 */
	final boolean fetchDiff(ImageLoadResult outResult, boolean[] gender, boolean[] hairLength, int order, int thema) {
		boolean result = true;
		// 初期化
		outResult.status = -1;
		outResult.items = null;
		outResult.firstLine = null;
		outResult.secondLine = null;
		outResult.entries = null;
		try {
			// 配列確保
			outResult.items = new ArrayList();
			outResult.entries = new ArrayList();
			File entryFile = new File(ImageFiles.fullPath(320, null));
			File titleFile = new File(ImageFiles.fullPath(321, null));
			EsalonFileFetcher fetcher = new EsalonFileFetcher();
			int status = fetcher.downloadList(entryFile, titleFile, gender, hairLength, order, thema);
			switch(status) {
			case -1:
				result = this.loadEntries(outResult.entries, entryFile.getAbsolutePath());
				if(result == false) {
					// Load entry list failed
					outResult.status = 24;
				}
				else {
					String[] outLines = new String[2];
					result = this.readTwoLines(outLines, titleFile.getAbsolutePath());
					if(result == false) {
						// Load title lines failed
						outResult.status = 24;
					}
					else {
						// OK
						outResult.firstLine = outLines[0];
						outResult.secondLine = outLines[1];
					}
				}
				break;
			default:
				outResult.status = status;
				result = false;
				break;
			}
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			result = false;
			// 予期しないエラー
			outResult.status = 24;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			result = false;
			// 予期しないエラー
			outResult.status = 27;
		}
		finally {
			// On any failure, entries is emptied so the listener gets an empty list rather than a
			// partial one.
			if(outResult.status != -1) {
				outResult.entries.clear();
			}
		}
		return result;
	}

	/*
	 * Load image, fetching it when it is not cached
	 */
	public Bitmap getBitmap(String fileName) {
		Bitmap bitmap = null;
		boolean needsFetch = this.tryAcquire(fileName);
		if(needsFetch == true) {
			bitmap = this.loadFromNetwork(fileName);
		}
		else {
			bitmap = this.loadCached(fileName);
		}
		this.finishLoad((bitmap != null), fileName);
		return bitmap;
	}
	
	/*
	 * Release image cache
	 */
	public void release() {
		// Clearing the pool wakes callers blocked in getBitmap's acquire; they get false and read
		// from disk.
		this.listener = null;
		this.task = null;
		if(this.lockPool != null) {
			this.lockPool.clear();
			this.lockPool = null;
		}
	}
	
	public void setListener(ImageLoadListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Always returns true; the result arrives later through the listener set with setListener.
	 */
	public boolean startFetch(boolean[] gender, boolean[] hairLength, int order, int thema) {
		boolean result = true;
		ImageLoadParams param = new ImageLoadParams(this);
		param.gender = gender;
		param.hairLength = hairLength;
		param.order = order;
		param.thema = thema;
		this.task = new ImageLoadTask(this);
		this.task.execute(param);
		return result;
	}
}
