package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Passes the first left bar button click to onHairClicked.
 */
class LeftbarFirstClickListener implements View.OnClickListener {
	final B1x_Home_leftbar activity;
	
	LeftbarFirstClickListener( B1x_Home_leftbar activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		activity.onHairClicked( v );
	}
}
