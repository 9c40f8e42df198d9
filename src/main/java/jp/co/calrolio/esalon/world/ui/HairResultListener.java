/*
 * Receives the result of a hair list load. It first closes the progress dialog and re-enables the
 * controls. State -1 then hands the paths to the hair screen without any dialog. Each other listed
 * state picks its own error type, and any unlisted state shows the unknown error. All of these
 * dialogs are shown with no callback.
 */
package jp.co.calrolio.esalon.world.ui;

import java.util.List;

import jp.co.calrolio.esalon.world.composite.ImageLoadListener;

class HairResultListener implements ImageLoadListener {

	final D11_Hair hairActivity;

	HairResultListener(D11_Hair hairActivity) {

		this.hairActivity = hairActivity;
	}

	@Override
	public void onLoaded(int state, List paths, String targetId, String designCode) {

		// プログレスダイアログ終了処理
		if (hairActivity.progressDialog != null) {
			hairActivity.progressDialog.dismiss();
			hairActivity.progressDialog = null;
		}

		hairActivity.setControlsEnabled(true);

		DialogType type = null;
		DialogCallback callback = null;

		switch (state) {
			case -1:
				hairActivity.onHairListLoaded(paths, targetId, designCode);
				return;
			case 27:
				type = DialogType.ERROR_MEMORY;
				break;
			case 24:
				type = DialogType.ERROR_STORAGE;
				break;
			case 23:
				type = DialogType.ERROR_NETWORK;
				break;
			case 33:
				type = DialogType.ERROR_CLIENT_NORMAL;
				break;
			case 32:
				type = DialogType.ERROR_SERVER_NORMAL;
				break;
			case 31:
				type = DialogType.ERROR_SERVER_FATAL;
				break;
			default:
				type = DialogType.ERROR_UNKNOWN;
				break;
		}

		new ErrorDialog(hairActivity, type, callback).show();
	}
}
