/*
 * Pages full-size images, one per path, for the album screen. Each original bitmap is loaded from
 * the session capture manager when its page is created. An empty or missing list still yields one
 * page, which shows a dummy image. removeItem notifies the pager, and every page reports
 * POSITION_NONE, so all pages are rebuilt and each one shows the image now at its index.
 */
package jp.co.calrolio.esalon.world.ui;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

class AlbumPagerAdapter extends PagerAdapter {

	final C30_Album activity;
	private ArrayList paths;

	public AlbumPagerAdapter(C30_Album activity, ArrayList paths) {

		this.activity = activity;
		this.paths = paths;
	}

	@Override
	public int getCount() {

		// With no paths the count is 1, not 0, so the single placeholder page exists.
		return (paths != null) && (paths.size() > 0) ? paths.size() : 1;
	}

	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}

	/**
	 * Returns 0 when the path is absent, which is the same result as a match on the first page.
	 */
	public int indexOfPath(String path) {
		for (int i = 0; i < paths.size(); i++) {
			if (((String) paths.get(i)).equals(path)) return i;
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ImageView image = null;

		try {
			ViewPager pager = (ViewPager) container;
			image = new ImageView(activity);
			// The page is added to the pager before loading, so a failed load still leaves a view
			// there for destroyItem to remove.
			pager.addView(image, 0);

			if ((paths != null) && (paths.size() > 0)) {
				if (position >= paths.size()) {
					image.setImageResource(R.drawable.alert_image_crash);
					return image;
				}
				Bitmap bitmap = EsalonApplication.getSessionHub().captureManager.getOriginal((String) paths.get(position));
				if (bitmap == null) {
					image.setImageResource(R.drawable.alert_image_crash);
					return image;
				}
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.dummy_image);
			}
		} catch (Exception e) {
			ErrorReporter.logException(activity, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(activity, e);
		}

		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Every page is removed, the placeholder too: paths has already changed when a removed
		// item's page is destroyed.
		ImageView image = (ImageView) object;
		ViewPager pager = (ViewPager) container;
		pager.removeView(image);
		image.setImageBitmap(null);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	public String getPath(int position) {

		return paths != null ? position < paths.size() ? (String) paths.get(position) : null : null;
	}

	public void removeItem(int position) {

		if ((paths != null) && (position < paths.size())) {
			paths.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the list object that was passed in, not a copy, then drops it, so the count falls
	 * back to the single placeholder page.
	 */
	public void clear() {

		if (paths != null) {
			paths.clear();
			paths = null;
		}
	}

	public int size() {

		return paths == null ? 0 : paths.size();
	}
}
