/*
 * Handles the Cancel button of a confirm dialog: reports CANCEL to the owner's callback, then
 * dismisses the owner's dialog, skipping either step if that field is already null.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	final ErrorDialog owner;

	CancelListener(ErrorDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (null != owner.callback) {
			owner.callback.onResult(DialogResult.CANCEL);
		}

		if (null != owner.dialog) {
			owner.dialog.dismiss();
		}
	}

}
