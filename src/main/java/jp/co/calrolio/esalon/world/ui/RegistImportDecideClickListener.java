/*
 * Forwards a click on its view to the import screen's onDecideClicked, whichever view was clicked.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class RegistImportDecideClickListener implements View.OnClickListener {

	final C51_RegistImportImage activity;

	RegistImportDecideClickListener(C51_RegistImportImage activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		activity.onDecideClicked();
	}
}
