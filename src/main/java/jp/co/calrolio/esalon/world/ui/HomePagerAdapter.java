/*
 * Pager adapter that shows one full composite image per path, loading it through the session hub's
 * composite repository whenever a page is built; with no paths it shows a single dummy page.
 * Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, and destroyItem detaches
 * the view and drops its bitmap.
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

/**
 * 画像をページ表示するためのアダプタ
 */
class HomePagerAdapter extends PagerAdapter {
    final B11_Home activity;
    private ArrayList         imagePaths = null;
    
    public HomePagerAdapter( B11_Home activity, ArrayList imagePaths ) {
    	super();
    	this.activity = activity;
    	this.imagePaths = imagePaths;
    }
    
    @Override
    public int getCount() {
        return ( imagePaths != null && imagePaths.size() > 0 ) ? imagePaths.size() : 1;
    }
    
    @Override
    public int getItemPosition( Object object ) {
    	return PagerAdapter.POSITION_NONE;
    }
    
    /**
     * Linear search that returns 0 when fn is absent, so a missing path selects the first page;
     * the list must be non-null.
     */
    public int indexOfPath( String fn ) {
    	for ( int i = 0; i < imagePaths.size(); i++ ) {
    		if ( ( ( String ) imagePaths.get( i ) ).equals( fn ) )
    			return i;
    	}
    	
    	return 0;
    }
    
	@Override
	public Object instantiateItem( ViewGroup container, int position ) {
		ImageView ret = null;
		
		try {
			// A container that is not a ViewPager throws ClassCastException here, which is logged
			// and makes the method return null.
			ViewPager pager = ( ViewPager ) container;
			ret = new ImageView( activity );
			
			pager.addView( ret, 0 );
			
			if ( imagePaths != null && imagePaths.size() > 0 ) {
				if ( position >= imagePaths.size() ) {
					// 該当する画像が無い場合は、「画像がありません」画像を設定する
					ret.setImageResource( R.drawable.alert_image_crash );
				}
				else {
					String imagePath = ( String ) imagePaths.get( position );
					
					Bitmap bmp = EsalonApplication.getSessionHub().compositeRepository.loadComposite( imagePath );
					
					if ( bmp != null )
						ret.setImageBitmap( bmp );
					else {
						ret.setImageResource( R.drawable.alert_image_crash );
					}
				}
			}
			else {
				// ダミーイメージを設定する
				ret.setImageResource( R.drawable.dummy_image );
			}
		}
		catch ( Exception e ) {
			ErrorReporter.logException( activity, e );
		}
		catch ( OutOfMemoryError e ) {
			ErrorReporter.logException( activity, e );
		}
		
		return ret;
	}
	
	@Override
	public void destroyItem( ViewGroup container, int position, Object object ) {
		ImageView view = ( ImageView ) object;
		ViewPager pager = ( ViewPager ) container;
		
		pager.removeView( view );
		
		view.setImageBitmap( null );
	}

	@Override
	public boolean isViewFromObject( View view, Object object ) {
		return ( ( view == object ) ? true : false );
	}
	
	public String getImagePath( int index ) {
		return ( imagePaths != null && index < imagePaths.size() ) ? ( String ) imagePaths.get( index ) : null;
	}
	
	public void removeImage( int index ) {
		// Out-of-range indexes change nothing; a removal notifies so the pager rebuilds its pages.
		if ( imagePaths != null && index < imagePaths.size() ) {
			imagePaths.remove( index );
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The adapter holds the caller's list itself, so this empties it too; getCount then reports
	 * one page.
	 */
	public void clear() {
		if ( imagePaths != null ) {
			imagePaths.clear();
			imagePaths = null;
		}
	}
	
	public int size() {
		// Unlike getCount, reports 0 rather than one dummy page when the list is empty or cleared.
		return ( imagePaths == null ) ? 0 : imagePaths.size();
	}
}
