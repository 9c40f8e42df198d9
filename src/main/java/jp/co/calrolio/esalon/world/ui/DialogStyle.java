/*
 * Visual kind that ErrorDialog derives from a DialogType to pick the title, the icon and the
 * widget.
 */
package jp.co.calrolio.esalon.world.ui;

enum DialogStyle {
	PROGRESS, ERROR, CONFIRM, INFORMATION, PROGRESS_ANALYZE
}
