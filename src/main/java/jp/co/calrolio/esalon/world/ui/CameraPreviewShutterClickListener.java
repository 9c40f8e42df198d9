/*
 * Click listener that forwards each click, with its view, to the camera preview's onShutterClick
 * handler.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class CameraPreviewShutterClickListener implements View.OnClickListener {
	final C11_CameraPreview activity;
	
	CameraPreviewShutterClickListener( C11_CameraPreview activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		// シャッターが押された場合
		activity.onShutterClick( v );
	}
}
