/*
 * Click listener that forwards each click, with its view, to the camera preview's onIoSwitchClick
 * handler.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class CameraPreviewIoSwitchClickListener implements View.OnClickListener {
	final C11_CameraPreview activity;
	
	CameraPreviewIoSwitchClickListener( C11_CameraPreview activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		// 内外カメラ切替ボタンが押された場合
		activity.onIoSwitchClick( v );
	}
}
