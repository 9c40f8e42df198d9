package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Passes the third left bar button click to onThumbnailClicked.
 */
class LeftbarThirdClickListener implements View.OnClickListener {
	final B1x_Home_leftbar activity;
	
	LeftbarThirdClickListener( B1x_Home_leftbar activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		activity.onThumbnailClicked( v );
	}
}
