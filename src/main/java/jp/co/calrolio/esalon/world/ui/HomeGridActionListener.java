/*
 * Click handler that forwards every click to B11_Home.onGridClicked, whichever view was clicked.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class HomeGridActionListener implements View.OnClickListener {
	final B11_Home home;

	HomeGridActionListener(B11_Home home) {
		this.home = home;
	}

	@Override
	public void onClick(View v) {
		home.onGridClicked();
	}

}
