/*
 * Receives a capture outcome for C21_CameraPostview, first dismissing its analyze dialog and then
 * choosing an error dialog from iRet and iSubRet. With iRet -1, an iSubRet of 0 shows nothing, 1
 * shows the face error and anything else shows the server error. Other iRet values map through the
 * switch, and unlisted codes such as 0 give the unknown error. Every dialog reports back through
 * postview.errorCallback.
 */
package jp.co.calrolio.esalon.world.ui;

import jp.co.calrolio.esalon.world.composite.CaptureListener;

class PostviewResultListener implements CaptureListener {
    final C21_CameraPostview postview;

    PostviewResultListener( C21_CameraPostview postview) {
        this.postview = postview;
    }

    @Override
    public void onCaptureDone( int iRet, int iSubRet) {
        if (this.postview.analyzeDialog != null) {
            this.postview.analyzeDialog.dismiss();
            // Clearing the field tells the postview no analyze dialog is showing, so a second
            // callback skips the dismiss.
            this.postview.analyzeDialog = null;
        }
        if( iRet == -1) {
            if( iSubRet == 0) {
                return;
            }
            if( iSubRet == 1) {
                // 顔のエラー
                ErrorDialog oErrorDialog = new ErrorDialog( this.postview, DialogType.ERROR_FACE, this.postview.errorCallback);
                oErrorDialog.show();
                return;
            }
            ErrorDialog oErrorDialog = new ErrorDialog( this.postview, DialogType.ERROR_SERVER, this.postview.errorCallback);
            oErrorDialog.show();
        }  else switch( iRet) {
		case 23:	// 通信エラー
            // The variable declared here is in scope for the whole switch; later cases assign it
            // before use, which Java allows.
            ErrorDialog oErrorDialog = new ErrorDialog( this.postview, DialogType.ERROR_NETWORK, this.postview.errorCallback);
            oErrorDialog.show();
			break;
		case 24:	// ストレージのエラー
            oErrorDialog = new ErrorDialog( this.postview, DialogType.ERROR_STORAGE, this.postview.errorCallback);
            oErrorDialog.show();
			break;
		case 27:	// メモリ不足
            oErrorDialog = new ErrorDialog( this.postview, DialogType.ERROR_MEMORY, this.postview.errorCallback);
            oErrorDialog.show();
			break;
		case 31:	// サーバの致命的エラー
            oErrorDialog = new ErrorDialog( this.postview, DialogType.ERROR_SERVER_FATAL, this.postview.errorCallback);
            oErrorDialog.show();
			break;
		case 32:	// サーバ側のエラー
            oErrorDialog = new ErrorDialog( this.postview, DialogType.ERROR_SERVER_NORMAL, this.postview.errorCallback);
            oErrorDialog.show();
			break;
		case 33:	// クライアント側のエラー
            oErrorDialog = new ErrorDialog( this.postview, DialogType.ERROR_CLIENT_NORMAL, this.postview.errorCallback);
            oErrorDialog.show();
			break;
		default:
            oErrorDialog = new ErrorDialog( this.postview, DialogType.ERROR_UNKNOWN, this.postview.errorCallback);
            oErrorDialog.show();
		    break;
		}
    }
}
