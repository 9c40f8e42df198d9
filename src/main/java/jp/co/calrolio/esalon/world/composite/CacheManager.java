package jp.co.calrolio.esalon.world.composite;

import android.content.Context;

public class CacheManager {
	public ImageCache imageCache;
	public FileCache fileCache;
	public PageLoader stampCache;
	public CaptureManager hairStore;
	public CompositeRepository compositeStore;
	public SyncStarter syncStarter;
	
	public CacheManager(Context context) {
		// ImageFiles is set up before the caches that use its paths are built.
		ImageFiles.init(context);
		ImageFiles.checkAlbumDirs(context);
		this.imageCache = new ImageCache();
		this.fileCache = new FileCache();
		this.stampCache = new PageLoader();
		this.hairStore = new CaptureManager();
		this.compositeStore = new CompositeRepository();
		this.compositeStore.open(context);
		this.syncStarter = new SyncStarter();
	}
	
	public void release() {
		if(this.imageCache != null) {
			this.imageCache.release();
			this.imageCache = null;
		}
		if(this.fileCache != null) {
			this.fileCache.release();
			this.fileCache = null;
		}
		if(this.stampCache != null) {
			this.stampCache.reset();
			this.stampCache = null;
		}
		if(this.hairStore != null) {
			this.hairStore.reset();
			this.hairStore = null;
		}
		if(this.compositeStore != null) {
			// Note that this calls close2, not close.
			this.compositeStore.close2();
			this.compositeStore = null;
		}
		if(this.syncStarter != null) {
			this.syncStarter.reset();
			this.syncStarter = null;
		}
		// ImageFiles is released last, after every cache that might still need its paths.
		ImageFiles.release();
	}
}
