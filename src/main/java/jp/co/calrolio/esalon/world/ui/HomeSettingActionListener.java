/*
 * Click handler that forwards every click to B11_Home.onSettingClicked; the clicked view is
 * unused.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class HomeSettingActionListener implements View.OnClickListener {
	final B11_Home home;

	HomeSettingActionListener(B11_Home home) {
		this.home = home;
	}

	@Override
	public void onClick(View v) {
		home.onSettingClicked();
	}

}
