/*
 * Holds one named image's bitmap, bounds and status, which starts at 21, tied to a FileCache.
 */
package jp.co.calrolio.esalon.world.composite;

import android.graphics.Bitmap;
import android.graphics.Rect;

class ImageSlot {
    final FileCache cache;
    public Bitmap bitmap;
    public Rect bounds;
    public int status;
    public String name;

    public ImageSlot(FileCache fileCache, String fileName) {
        this.cache = fileCache;
        this.status = 21;
        this.name = fileName;
        this.bitmap = null;
        this.bounds = null;
    }
}
