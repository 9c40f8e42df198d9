package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Passes a click on the new button to the left bar.
 */
class LeftbarNewClickListener implements View.OnClickListener {
	final B1x_Home_leftbar leftbar;
	
	LeftbarNewClickListener( B1x_Home_leftbar leftbar ) {
		this.leftbar = leftbar;
	}

	@Override
	public void onClick( View v ) {
		leftbar.onClickNew( v );
	}
}
