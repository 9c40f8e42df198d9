package jp.co.calrolio.esalon.world.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.calrolio.esalon.world.composite.ImageListener;

class EditImageResponseListener implements ImageListener{

	final E10_Edit editor;
	
	EditImageResponseListener(E10_Edit editor){
		this.editor = editor;
	}
	
	@Override
	public void onImageLoaded(int resultCode, String hairId, Bitmap hairImage, Rect hairBounds){
		// The loading dialog is dismissed first, so it closes for every result code.
		if(editor.loadingDialog != null){
			editor.loadingDialog.dismiss();
			editor.loadingDialog = null;
		}
		// On -1 the image is handed to the compositor before composeImage runs. Client and server
		// errors pass no callback; network, storage, memory and unknown errors pass the editor
		// itself.
		switch(resultCode){
		case -1:
			editor.compositor.setHair(hairImage, hairBounds);
			editor.composeImage();
			break;
		case 23:
			new ErrorDialog(editor, DialogType.ERROR_NETWORK, editor).show();
			break;
		case 33:
			new ErrorDialog(editor, DialogType.ERROR_CLIENT_NORMAL, null).show();
			break;
		case 32:
			new ErrorDialog(editor, DialogType.ERROR_SERVER_NORMAL, null).show();
			break;
		case 31:
			new ErrorDialog(editor, DialogType.ERROR_SERVER_FATAL, null).show();
			break;
		case 24:
			new ErrorDialog(editor, DialogType.ERROR_STORAGE, editor).show();
			break;
		case 27:
			new ErrorDialog(editor, DialogType.ERROR_MEMORY, editor).show();
			break;
		default:
			new ErrorDialog(editor, DialogType.ERROR_UNKNOWN, editor).show();
			break;
		}
	}

}
