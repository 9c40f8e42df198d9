package jp.co.calrolio.esalon.world.ui;

/**
 * This is a dialog callback whose result is never inspected.
 */
class DetailCancelCallback implements DialogCallback{

	/**
	 * The detail screen is held strongly for as long as this callback is.
	 */
	final D21_HairDetail3 detail;
	
	DetailCancelCallback(D21_HairDetail3 detail){
		this.detail = detail;
	}
	
	@Override
	public void onResult(DialogResult result){
		// Any dialog result, OK or not, cancels the detail screen.
		detail.onCancelClicked();
	}
}
