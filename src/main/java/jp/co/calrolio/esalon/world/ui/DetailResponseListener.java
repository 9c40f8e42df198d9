/*
 * Handles the end of a hair detail load. It first closes the detail screen's loading dialog, then
 * either passes the hair id, image flags, data and title to the detail screen or shows the error
 * dialog that matches the result code.
 */
package jp.co.calrolio.esalon.world.ui;

import jp.co.calrolio.esalon.world.composite.LoadResultListener;

class DetailResponseListener implements LoadResultListener{

	final D21_HairDetail3 detail;
	
	DetailResponseListener(D21_HairDetail3 detail){
		this.detail = detail;
	}
	
	@Override
	public void onResult(int resultCode, String hairId,
			boolean[] hasImage, String data, String title){
		// 通信結果を待つダイアログを片付ける
		if(detail.loadingDialog != null){
			detail.loadingDialog.dismiss();
			detail.loadingDialog = null;
		}
		switch(resultCode){
		case -1:
			// 読込完了したら画面を更新する
			detail.onResult(hairId, hasImage, data, title);
			break;
		case 23:
			// エラーが発生したらエラーダイアログを表示
			new ErrorDialog(detail, DialogType.ERROR_NETWORK, null).show();
			break;
		// Client and server errors give the dialog the screen's errorCallback. Network, storage,
		// memory and unknown errors pass null.
		case 33:
			new ErrorDialog(detail, DialogType.ERROR_CLIENT_NORMAL, detail.errorCallback).show();
			break;
		case 32:
			new ErrorDialog(detail, DialogType.ERROR_SERVER_NORMAL, detail.errorCallback).show();
			break;
		case 31:
			new ErrorDialog(detail, DialogType.ERROR_SERVER_FATAL, detail.errorCallback).show();
			break;
		case 24:
			new ErrorDialog(detail, DialogType.ERROR_STORAGE, null).show();
			break;
		case 27:
			new ErrorDialog(detail, DialogType.ERROR_MEMORY, null).show();
			break;
		default:
			new ErrorDialog(detail, DialogType.ERROR_UNKNOWN, null).show();
			break;
		}
		
	}
}
