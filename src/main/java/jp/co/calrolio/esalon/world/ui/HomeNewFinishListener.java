package jp.co.calrolio.esalon.world.ui;

/**
 * Closes the activity whatever result the dialog returns.
 */
class HomeNewFinishListener implements DialogCallback {
	final B13_HomeNew activity;
	
	HomeNewFinishListener( B13_HomeNew activity ) {
		this.activity = activity;
	}
	
    @Override
    public void onResult( DialogResult result ) {
		activity.finish();
    }
}
