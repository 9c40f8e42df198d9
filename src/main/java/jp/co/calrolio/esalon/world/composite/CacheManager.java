/*
 * Builds and tears down the composite helpers as one unit. The constructor prepares ImageFiles
 * first, then creates the two caches, the loaders, the repository and the sync starter, and opens
 * the repository with the context. release() shuts each helper down and nulls its field, then
 * releases ImageFiles last. Callers must not touch these fields after release().
 */
package jp.co.calrolio.esalon.world.composite;

import android.content.Context;

public class CacheManager {
	public ImageCache imageCache;
	public FileCache fileCache;
	public PageLoader pageLoader;
	public CaptureManager captureManager;
	public CompositeRepository compositeRepository;
	public SyncStarter syncStarter;
	
	public CacheManager(Context context) {
		ImageFiles.init(context);
		ImageFiles.checkAlbumDirs(context);
		this.imageCache = new ImageCache();
		this.fileCache = new FileCache();
		this.pageLoader = new PageLoader();
		this.captureManager = new CaptureManager();
		this.compositeRepository = new CompositeRepository();
		this.compositeRepository.open(context);
		this.syncStarter = new SyncStarter();
	}
	
	/**
	 * Each field is checked before use, so fields that are already null are skipped.
	 */
	public void release() {
		if(this.imageCache != null) {
			this.imageCache.release();
			this.imageCache = null;
		}
		if(this.fileCache != null) {
			this.fileCache.release();
			this.fileCache = null;
		}
		if(this.pageLoader != null) {
			this.pageLoader.reset();
			this.pageLoader = null;
		}
		if(this.captureManager != null) {
			this.captureManager.reset();
			this.captureManager = null;
		}
		if(this.compositeRepository != null) {
			this.compositeRepository.close();
			this.compositeRepository = null;
		}
		if(this.syncStarter != null) {
			this.syncStarter.reset();
			this.syncStarter = null;
		}
		ImageFiles.release();
	}
}
