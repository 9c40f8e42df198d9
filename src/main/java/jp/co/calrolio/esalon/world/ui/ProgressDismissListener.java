/*
 * When a progress dialog closes, clears the owning ErrorDialog's dialog and callback through
 * release().
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnDismissListener {
	final ErrorDialog owner;

	ProgressDismissListener(ErrorDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.release();
	}

}
