/*
 * Dialog callback that runs B11_Home.onExportImage only on OK, ignoring CANCEL and DISMISS.
 */
package jp.co.calrolio.esalon.world.ui;

class HomeExportResultListener implements DialogCallback {
	final B11_Home home;

	HomeExportResultListener(B11_Home home) {
		this.home = home;
	}

	@Override
	public void onResult(DialogResult result) {
		if (result == DialogResult.OK) {
			home.onExportImage();
		}
	}
}
