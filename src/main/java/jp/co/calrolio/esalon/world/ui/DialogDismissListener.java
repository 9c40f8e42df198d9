/*
 * When an alert dialog closes by any route, clears the owning ErrorDialog's dialog and callback
 * through release().
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final ErrorDialog owner;

	DialogDismissListener(ErrorDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.release();
	}

}
