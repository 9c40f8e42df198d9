/*
 * Callback with a load status, name, bitmap and its bounds.
 */
package jp.co.calrolio.esalon.world.composite;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ImageListener {
    void onImageLoaded(int status, String name, Bitmap bitmap, Rect rect);
}
