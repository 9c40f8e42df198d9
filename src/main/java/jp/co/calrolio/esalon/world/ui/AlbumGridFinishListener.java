/*
 * Closes the album grid screen when its dialog returns, whatever result the dialog reports.
 */
package jp.co.calrolio.esalon.world.ui;

class AlbumGridFinishListener implements DialogCallback {

	final C41_AlbumGrid activity;

	AlbumGridFinishListener(C41_AlbumGrid activity) {

		this.activity = activity;
	}

	@Override
	public void onResult(DialogResult result) {

		activity.finish();
	}
}
