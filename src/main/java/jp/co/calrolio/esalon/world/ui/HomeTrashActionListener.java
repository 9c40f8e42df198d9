/*
 * Click handler that forwards every click to B11_Home.onTrashClicked without inspecting the view.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class HomeTrashActionListener implements View.OnClickListener {
	final B11_Home home;

	HomeTrashActionListener(B11_Home home) {
		this.home = home;
	}

	@Override
	public void onClick(View v) {
		home.onTrashClicked();
	}

}
