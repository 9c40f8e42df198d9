/*
 * One queued load: the path and holder to fill, the check state to restore, and the bitmap the
 * worker sets. needsLoad false marks a stop request.
 */
package jp.co.calrolio.esalon.world.ui;

import android.graphics.Bitmap;

class ThumbnailRequest {

  final ThumbnailLoader loader;
  String path;
  Bitmap bitmap;
	ThumbnailHolder holder;
  boolean checked;
  boolean needsLoad;

	ThumbnailRequest(ThumbnailLoader loader) {

    this.loader = loader;
  }
}
