/*
 * Holds one grid cell's views and its load state. pendingPath is the path requested at bind time,
 * and path is set only when that image has loaded. reset drops all references.
 */
package jp.co.calrolio.esalon.world.ui;

import android.widget.CheckBox;
import android.widget.ImageView;

public class ThumbnailHolder {

	final HairThumbnailAdapter adapter;
	public ImageView thumbnail;
	public CheckBox checkBox;
	public String path;
	public String pendingPath;
	public ImageView newBadge;
	public boolean isNew;

	public ThumbnailHolder(HairThumbnailAdapter adapter) {

		this.adapter = adapter;
	}

	public void reset() {

		thumbnail = null;
		checkBox = null;
		path = null;
		pendingPath = null;

		newBadge = null;
		isNew = false;
	}
}
