/*
 * Grid adapter showing one square thumbnail per path in the supplied list, sized to the activity's
 * column width and loaded through the session hub's composite repository as each cell is
 * requested. A missing list, out-of-range positions and failed loads show the crash alert image.
 * clear() empties the caller's list too, since the adapter keeps that same instance, and leaves
 * the grid with no items.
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

/**
 * グリッド表示用アダプタ
 */
class HomeGridAdapter extends BaseAdapter {
    final B21_HomeGrid      activity;
    private ArrayList         imagePaths = null;
    
    public HomeGridAdapter( B21_HomeGrid activity, ArrayList imagePaths ) {
    	super();
    	
    	this.activity = activity;
    	this.imagePaths = imagePaths;
    }
    
    public String getImagePath( int index ) {
    	// Returns null past the end or after clear(); the index must not be negative.
    	return ( imagePaths != null && index < imagePaths.size() ) ? ( String ) imagePaths.get( index ) : null;
    }
    
    public void clear() {
		if ( imagePaths != null ) {
			imagePaths.clear();
			imagePaths = null;
		}
    }
    
    @Override
    public int getCount() {
        return ( imagePaths == null ) ? 0 : imagePaths.size();
    }

    @Override
    public Object getItem( int position ){
        return null;
    }

    @Override
    public long getItemId( int position ) {
        // Every three positions share an id: positions 0 to 2 give 0, and 3 to 5 give 1.
        return position / 3;
    }
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ImageView imageView = ( ImageView ) convertView;
        
        try {
            // Build a cell only when no recycled one is passed in.
            if ( imageView == null ) {
            	imageView = new ImageView( activity );
            	AbsListView.LayoutParams param = new AbsListView.LayoutParams( activity.columnWidth, activity.columnWidth );
            	imageView.setLayoutParams( param );
            }
            
            if ( imagePaths == null || position < 0 || position >= imagePaths.size() ) {
            	imageView.setImageResource( R.drawable.alert_image_crash );
            }
            else {
	            Bitmap bmp = EsalonApplication.getSessionHub().compositeRepository.loadThumbnail( ( String ) imagePaths.get( position ) );
	            
				if ( bmp == null ) {
					imageView.setImageResource( R.drawable.alert_image_crash );
				}
				else
					imageView.setImageBitmap( bmp );
            }
        }
        catch ( Exception e ) {
        	// Errors, including running out of memory while decoding, are logged rather than
        	// rethrown, so a recycled cell may keep its old image.
        	ErrorReporter.logException( activity, e );
        }
        catch ( OutOfMemoryError e ) {
        	ErrorReporter.logException( activity, e );
        }
        
        return imageView;
    }
}
