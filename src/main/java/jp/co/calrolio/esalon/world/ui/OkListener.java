/*
 * Handles the OK button: reports OK to the owning ErrorDialog's callback, then dismisses its
 * dialog, skipping either step if that field is already null.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.DialogInterface;

class OkListener implements DialogInterface.OnClickListener {
	final ErrorDialog owner;

	OkListener(ErrorDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (null != owner.callback) {
			owner.callback.onResult(DialogResult.OK);
		}

		if (null != owner.dialog) {
			owner.dialog.dismiss();
		}
	}

}
