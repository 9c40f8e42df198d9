/*
 * Forwards every click, together with the clicked view, to onEditClicked on the B1x_Home_leftbar
 * given when the listener is built.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Passes the edit button click to onEditClicked.
 */
class LeftbarEditClickListener implements View.OnClickListener {
	final B1x_Home_leftbar leftbar;
	
	LeftbarEditClickListener( B1x_Home_leftbar leftbar ) {
		this.leftbar = leftbar;
	}

	@Override
	public void onClick( View v ) {
		leftbar.onEditClicked( v );
	}
}
