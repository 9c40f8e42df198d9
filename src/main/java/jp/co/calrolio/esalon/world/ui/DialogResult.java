/*
 * Outcome passed to a DialogCallback: DISMISS comes from ErrorDialog.dismiss, while CANCEL and OK
 * come from the buttons.
 */
package jp.co.calrolio.esalon.world.ui;

public enum DialogResult {
	DISMISS, CANCEL, OK
}
