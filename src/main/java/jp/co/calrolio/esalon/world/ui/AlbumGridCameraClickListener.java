/*
 * Forwards a click on its view to the album grid's onCameraClicked, whichever view was clicked.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class AlbumGridCameraClickListener implements View.OnClickListener {

	final C41_AlbumGrid activity;

	AlbumGridCameraClickListener(C41_AlbumGrid activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		activity.onCameraClicked();
	}
}
