package jp.co.calrolio.esalon.world.ui;

/**
 * Closes the grid activity whatever result the dialog returns.
 */
class HomeGridFinishListener implements DialogCallback {
	final B21_HomeGrid activity;
	
	HomeGridFinishListener( B21_HomeGrid activity ) {
		this.activity = activity;
	}
	
    @Override
    public void onResult( DialogResult result ) {
		activity.finish();
    }
}
