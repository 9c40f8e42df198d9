/*
 * Click listener that forwards any click to the camera preview activity's openAlbum, ignoring
 * which view was clicked.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class CameraPreviewAlbumClickListener implements View.OnClickListener {
	final C11_CameraPreview activity;
	
	CameraPreviewAlbumClickListener( C11_CameraPreview activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		// アルバムボタンが押された場合の処理
		activity.openAlbum();
	}
}
