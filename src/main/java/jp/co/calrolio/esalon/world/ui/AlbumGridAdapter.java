/*
 * Shows a grid of square preview images, one for each path string in the list it holds. Each cell
 * reads its preview from the session capture manager on the UI thread as the cell is drawn. A
 * missing preview or a position outside the list shows the crash placeholder instead. setPaths
 * swaps in a new list and refreshes the grid.
 */
package jp.co.calrolio.esalon.world.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

class AlbumGridAdapter extends BaseAdapter {

	final C41_AlbumGrid activity;
	private ArrayList paths;

	public AlbumGridAdapter(C41_AlbumGrid activity, ArrayList paths) {

		this.activity = activity;
		this.paths = paths;
	}

	public String getPath(int position) {

		// A list that is not set, or a position past its end, gives null rather than throwing.
		return paths != null ? position < paths.size() ? (String) paths.get(position) : null : null;
	}

	public void clear() {

		if (paths != null) {
			paths.clear();
			paths = null;
		}
	}

	/**
	 * The old list is emptied before the new one is stored, so passing in the current list itself
	 * leaves the grid empty.
	 */
	public void setPaths(ArrayList paths) {

		clear();
		this.paths = paths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// Three consecutive positions share one id: positions 0 to 2 give 0, and 3 to 5 give 1.
		return position / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView image = (ImageView) convertView;

		try {
			if (image == null) {
				image = new ImageView(activity);
				// New cells are sized columnWidth by columnWidth, taken from the activity; reused
				// cells keep that size.
				image.setLayoutParams(new AbsListView.LayoutParams(activity.columnWidth, activity.columnWidth));
			}

			if ((paths != null) && (position >= 0) && (position < paths.size())) {
				Bitmap bitmap = EsalonApplication.getSessionHub().captureManager.getPreview((String) paths.get(position));
				if (bitmap == null) {
					image.setImageResource(R.drawable.alert_image_crash);
					return image;
				}
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.alert_image_crash);
			}
		} catch (Exception e) {
			ErrorReporter.logException(activity, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(activity, e);
		}

		return image;
	}
}
