/*
 * Holds one media image's id and orientation, plus its content Uri, built by appending the id to
 * the collection Uri; for example, id 42 adds the segment 42.
 */
package jp.co.calrolio.gallery;

import android.net.Uri;

class ThumbnailItem {
	long id = 0;
	Uri uri = null;
	int orientation = 0;
	
	public ThumbnailItem(Uri uri, long id, int orientation) {
		this.id = id;
		this.uri = Uri.withAppendedPath(uri, Long.toString(this.id));
		this.orientation = orientation;
	}

	public long getId() {
		return this.id;
	}
	
	public Uri getUri() {
		return uri;
	}

	public int getOrientation() {
		return orientation;
	}
}
