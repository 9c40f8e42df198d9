package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Passes the second left bar button click to onEditClicked.
 */
class LeftbarSecondClickListener implements View.OnClickListener {
	final B1x_Home_leftbar activity;
	
	LeftbarSecondClickListener( B1x_Home_leftbar activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		activity.onEditClicked( v );
	}
}
