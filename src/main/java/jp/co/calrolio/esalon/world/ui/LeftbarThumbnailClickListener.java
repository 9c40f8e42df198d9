/*
 * Forwards every click, together with the clicked view, to onThumbnailClicked on the
 * B1x_Home_leftbar given when the listener is built.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Passes the thumbnail click to onThumbnailClicked.
 */
class LeftbarThumbnailClickListener implements View.OnClickListener {
	final B1x_Home_leftbar leftbar;
	
	LeftbarThumbnailClickListener( B1x_Home_leftbar leftbar ) {
		this.leftbar = leftbar;
	}

	@Override
	public void onClick( View v ) {
		leftbar.onThumbnailClicked( v );
	}
}
