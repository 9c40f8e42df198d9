/*
 * Whatever result the dialog reports, this callback runs the camera postview's cancel handling
 * through onCancelClicked.
 */
package jp.co.calrolio.esalon.world.ui;

class CameraPostviewFinishListener implements DialogCallback {
	final C21_CameraPostview postview;
	
	CameraPostviewFinishListener( C21_CameraPostview postview ) {
		this.postview = postview;
	}
	
    @Override
    public void onResult( DialogResult result ) {
		postview.onCancelClicked();
    }
}
