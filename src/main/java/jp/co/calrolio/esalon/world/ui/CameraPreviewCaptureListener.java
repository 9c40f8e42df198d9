/*
 * Countdown callback for the camera preview: ticks above zero update the countdown icon, and the
 * zero tick takes the picture.
 */
package jp.co.calrolio.esalon.world.ui;

class CameraPreviewCaptureListener implements CountdownListener {
	final C11_CameraPreview activity;
	
	CameraPreviewCaptureListener( C11_CameraPreview activity ) {
		this.activity = activity;
	}

	@Override
	public void onTick( int remaining ) {
		if ( remaining == 0 ) {
			// カウントダウンが終了したら撮影する
			if ( activity.camera != null )
				activity.camera.takePicture( activity, null, activity );
		}
		else
			activity.setCountdownIcon( remaining );
	}
}
