/*
 * Click handler that forwards every click on its view to B11_Home.onExportClicked.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class HomeExportActionListener implements View.OnClickListener {
	final B11_Home home;

	HomeExportActionListener(B11_Home home) {
		this.home = home;
	}

	@Override
	public void onClick(View v) {
		home.onExportClicked();
	}

}
