/*
 * Logs each sort spinner selection under the tag D11 and passes the chosen position to the control
 * bar. A cleared selection is only logged.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;
import android.widget.AdapterView;

import jp.co.calrolio.esalon.world.app.ErrorReporter;

class ControlbarSortListener implements AdapterView.OnItemSelectedListener {

	final D11_Hair_controlbar controlbar;

	ControlbarSortListener(D11_Hair_controlbar controlbar) {

		this.controlbar = controlbar;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {

		ErrorReporter.logMessage("D11", "Sort item selected!");
		// Only the spinner position is forwarded; the view and id are not used.
		controlbar.onSortSelected(position);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {

		ErrorReporter.logMessage("D11", "Sort nothing selected!");
	}
}
