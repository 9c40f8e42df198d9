/*
 * Whatever the dialog result, discards the capture manager's list and then closes the import
 * screen.
 */
package jp.co.calrolio.esalon.world.ui;

import jp.co.calrolio.esalon.world.app.EsalonApplication;

class RegistImportCancelListener implements DialogCallback {

	final C51_RegistImportImage activity;

	RegistImportCancelListener(C51_RegistImportImage activity) {

		this.activity = activity;
	}

	@Override
	public void onResult(DialogResult result) {

		EsalonApplication.getSessionHub().captureManager.deleteList();
		activity.finish();
	}
}
