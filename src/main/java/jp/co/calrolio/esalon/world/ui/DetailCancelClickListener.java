package jp.co.calrolio.esalon.world.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener that only cancels the detail screen. The clicked view is ignored.
 */
class DetailCancelClickListener implements OnClickListener{

	/**
	 * The detail screen is held strongly while this listener stays set on a view.
	 */
	final D21_HairDetail3 detail;
	
	DetailCancelClickListener(D21_HairDetail3 detail){
		this.detail = detail;
	}
	
	@Override
	public void onClick(View v){
		// Every click cancels, whichever view carries this listener.
		detail.onCancelClicked();
	}
}
