package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Passes a click on the new button to the left bar activity.
 */
class LeftbarNewClickListener implements View.OnClickListener {
	final B1x_Home_leftbar activity;
	
	LeftbarNewClickListener( B1x_Home_leftbar activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		activity.onClickNew( v );
	}
}
