package jp.co.calrolio.esalon.world.ui;

class DetailRefreshCallback implements DialogCallback{

	final D21_HairDetail3 detail;
	
	DetailRefreshCallback(D21_HairDetail3 detail){
		this.detail = detail;
	}
	
	@Override
	public void onResult(DialogResult result){
		// Any dialog result, OK or not, cancels the detail screen.
		detail.onCancelClicked();
	}
}
