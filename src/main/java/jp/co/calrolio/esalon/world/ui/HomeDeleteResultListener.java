/*
 * Dialog callback that calls B11_Home.onDeleteCurrent only on OK; CANCEL and DISMISS do nothing.
 */
package jp.co.calrolio.esalon.world.ui;

class HomeDeleteResultListener implements DialogCallback {
	final B11_Home home;

	HomeDeleteResultListener(B11_Home home) {
		this.home = home;
	}

	@Override
	public void onResult(DialogResult result) {
		if (result == DialogResult.OK) {
			home.onDeleteCurrent();
		}
	}
}
