package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Routes the import button click to the grid activity.
 */
class AlbumGridSecondClickListener implements View.OnClickListener {

	final C41_AlbumGrid activity;

	AlbumGridSecondClickListener(C41_AlbumGrid activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		activity.onImportClicked();
	}
}
