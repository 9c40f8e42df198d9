package jp.co.calrolio.esalon.world.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener that moves the detail screen on through onOkClicked. The clicked view is ignored.
 */
class DetailOkClickListener implements OnClickListener{

	/**
	 * The detail screen is held strongly while this listener stays set on a view.
	 */
	final D21_HairDetail3 detail;
	
	DetailOkClickListener(D21_HairDetail3 detail){
		this.detail = detail;
	}
	
	@Override
	public void onClick(View v){
		// Every click calls onOkClicked, whichever view carries this listener.
		detail.onOkClicked();
	}
}
