/*
 * Handles the result of registering an imported image. It first closes the progress dialog. On
 * success it returns the new target id to the previous screen; otherwise it shows an error dialog.
 * Only state -1 with code 0, and a non-null id from finishCapture, counts as success.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.content.Intent;

import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.composite.CaptureListener;

class RegistImportResultListener implements CaptureListener {

	final C51_RegistImportImage activity;

	RegistImportResultListener(C51_RegistImportImage activity) {

		this.activity = activity;
	}

	@Override
	public void onCaptureDone(int state, int code) {

		// プログレスダイアログ終了処理
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}

		String targetId = null;
		DialogType type = null;
		DialogCallback callback = null;
		switch (state) {
			case -1:
				switch (code) {
					case 0: // 登録成功
						// 本画像IDの取得
						targetId = EsalonApplication.getSessionHub().captureManager.finishCapture();
						// A null id is shown as a storage error. This break leaves only the inner
						// switch, and the outer break follows.
						if (targetId == null) {
							type = DialogType.ERROR_STORAGE;
							callback = activity.resultCallback;
							break;
						}
						// 戻り値をセット
						Intent ret = new Intent();
						// The id is returned under the key extra_target_id, together with
						// RESULT_OK.
						ret.putExtra("extra_target_id", targetId);
						activity.setResult(Activity.RESULT_OK, ret);
						// 前画面に戻る
						activity.finish();
						return;
					case 1: // 登録失敗（顔認識エラー）
						type = DialogType.ERROR_FACE;
						callback = activity.resultCallback;
						break;
					default:
						type = DialogType.ERROR_SERVER;
						callback = activity.resultCallback;
						break;
				}
				break;
			case 27:
				type = DialogType.ERROR_MEMORY;
				callback = activity.resultCallback;
				break;
			case 24:
				type = DialogType.ERROR_STORAGE;
				callback = activity.resultCallback;
				break;
			case 23:
				type = DialogType.ERROR_NETWORK;
				callback = activity.resultCallback;
				break;
			// States 33, 32 and 31 show their dialog with no callback; every other error here
			// passes the activity's resultCallback.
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
				callback = activity.resultCallback;
				break;
		}

		new ErrorDialog(activity, type, callback).show();
	}
}
