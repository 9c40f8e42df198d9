/*
 * Lists every image in the internal and then the external media store and shows each one as a
 * rotated, cropped thumbnail. The constructor reads all ids and orientations up front. getView
 * then fetches each mini thumbnail on the calling thread when a view asks for it. getItem gives
 * the image's content Uri, and getItemId gives its media id.
 */
package jp.co.calrolio.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {
	
	private ArrayList items = new ArrayList();
	private ContentResolver resolver = null;
	private Context context = null;
	private int thumbWidth = 200;
	private int thumbHeight = 200;
	
	public ThumbnailAdapter (Context c, int width, int height) {
		super();
		this.resolver = c.getContentResolver();
		this.context = c;
		this.thumbWidth = width;
		this.thumbHeight = height;
		this.loadItems(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		this.loadItems(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/**
	 * Appends one item per row, in query order, reading the _id and orientation columns.
	 */
	private void loadItems(Uri uri) {
		Cursor cursor = this.resolver.query(uri, null, null, null, null);
		while(cursor.moveToNext()) {
			long assetId = cursor.getLong(cursor.getColumnIndex("_id"));
			int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
			this.items.add(new ThumbnailItem(uri, assetId, orientation));
		}
		cursor.close();
	}
	
	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		Uri uri = null;
		// Positions past the end give null here and 0 from getItemId.
		if(this.items.size() > position) {
			ThumbnailItem item = (ThumbnailItem) this.items.get(position);
			if(item != null) {
				uri = item.getUri();
			}
		}
		return uri;
	}

	public long getItemId(int position) {
		long id = 0;
		if(this.items.size() > position) {
			ThumbnailItem item = (ThumbnailItem) this.items.get(position);
			if(item != null) {
				id = item.getId();
			}
		}
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = null;
		if(convertView == null) {
			view = new ImageView(this.context);
		} else {
			view = (ImageView) convertView;
		}
		ThumbnailItem item = (ThumbnailItem) this.items.get(position);
		if(item != null) {
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.resolver, item.getId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
			// Orientation is in degrees. For example, a 400x300 thumbnail with orientation 90 is
			// redrawn as 300x400 before cropping.
			if(item.getOrientation() != 0 && bitmap != null) {
				Matrix matrix = new Matrix();
	            matrix.setRotate(item.getOrientation());
	            bitmap =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false); 
			}
            // extractThumbnail scales and centre-crops to the configured size, so a 300x400 bitmap
            // becomes thumbWidth by thumbHeight, for example 200x200.
            view.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, this.thumbWidth, this.thumbHeight));
		}
		return view;
	}
}
