/*
 * Forwards every click, together with the clicked view, to onHairClicked on the B1x_Home_leftbar
 * given when the listener is built.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Passes the hair button click to onHairClicked.
 */
class LeftbarHairClickListener implements View.OnClickListener {
	final B1x_Home_leftbar leftbar;
	
	LeftbarHairClickListener( B1x_Home_leftbar leftbar ) {
		this.leftbar = leftbar;
	}

	@Override
	public void onClick( View v ) {
		leftbar.onHairClicked( v );
	}
}
