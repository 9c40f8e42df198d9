/*
 * Receives the outcome of an ErrorDialog: OK, CANCEL or DISMISS.
 */
package jp.co.calrolio.esalon.world.ui;

public interface DialogCallback {
	public void onResult(DialogResult result);
}
