/*
 * Builds and shows one modal message for a DialogType and reports the user's answer to an optional
 * DialogCallback. The constructor maps the type to a DialogStyle, takes the title and icon from
 * the style and the text from the type, then builds either a spinner ProgressDialog or an
 * AlertDialog with OK, plus Cancel for confirms. Button and dismiss listeners share the
 * package-private dialog and callback fields. A dismiss clears both fields via release(), so after
 * one close show() and dismiss() do nothing and the instance is spent.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;

import jp.co.calrolio.esalon.world.R;

public class ErrorDialog {
/* メンバ変数 */
	Dialog dialog;
	/**
	 * May be null; every reader checks it before calling, and release() nulls it together with
	 * dialog.
	 */
	DialogCallback callback;

/* 内部メソッド */
	private String messageFor(Context context, DialogType type) {
		String msg;
		Resources res = context.getResources();

		// The two progress types share the please-wait text; any type not listed here falls to the
		// unknown-error text.
		switch (type) {
		case IN_COMMUNICATION:
		case IN_ANALYZE:
			msg = res.getString(R.string.oai_esalon_msgbody_please_wait);
			break;

		case ERROR_MEMORY:
			msg = res.getString(R.string.oai_esalon_msgbody_error_out_of_memory);
			break;

		case ERROR_STORAGE:
			msg = res.getString(R.string.oai_esalon_msgbody_error_storage);
			break;

		case ERROR_NETWORK:
			msg = res.getString(R.string.oai_esalon_msgbody_error_communication);
			break;

		case ERROR_SERVER:
			msg = res.getString(R.string.oai_esalon_msgbody_error_server);
			break;

		case ERROR_FACE:
			msg = res.getString(R.string.oai_esalon_msgbody_error_face_not_found);
			break;

		case ERROR_SELECT_HAIR:
			msg = res.getString(R.string.oai_esalon_msgbody_error_select_hair);
			break;

		case ERROR_COMPOSITE_SOME:
			msg = res.getString(R.string.oai_esalon_msgbody_error_composite_some);
			break;

		case ERROR_COMPOSITE_ALL:
			msg = res.getString(R.string.oai_esalon_msgbody_error_composite_all);
			break;

		case ERROR_EDIT_SAVE:
			msg = res.getString(R.string.oai_esalon_msgbody_error_edit_save);
			break;

		case CONFIRM_DEL_COMPOSITE_ALBUM:
			msg = res.getString(R.string.oai_esalon_msgbody_is_delete_composite);
			break;

		case CONFIRM_DEL_MY_ALBUM:
			msg = res.getString(R.string.oai_esalon_msgbody_is_delete_album);
			break;

		case CONFIRM_RESET_SELECTED:
			msg = res.getString(R.string.oai_esalon_msgbody_is_reset_selected);
			break;

		case CONFIRM_STORE_EXTERNAL:
			msg = res.getString(R.string.oai_esalon_msgbody_is_store_external);
			break;

		case CONFIRM_EDIT_RESET:
			msg = res.getString(R.string.oai_esalon_msgbody_is_edit_reset);
			break;

		case CONFIRM_EXIT:
			msg = res.getString(R.string.oai_esalon_msgbody_is_exit);
			break;

		case INFO_MAX_SELECTED:
			msg = res.getString(R.string.oai_esalon_msgbody_info_max_selected);
			break;

		case INFO_NO_TARGET:
			msg = res.getString(R.string.oai_esalon_msgbody_info_no_target);
			break;

		case ERROR_SERVER_FATAL:
			msg = res.getString(R.string.oai_esalon_msgbody_error_server_fatal);
			break;

		case ERROR_SERVER_NORMAL:
			msg = res.getString(R.string.oai_esalon_msgbody_error_server_normal);
			break;

		case ERROR_CLIENT_NORMAL:
			msg = res.getString(R.string.oai_esalon_msgbody_error_client_normal);
			break;

		case ERROR_UNMOUNTED_CAMERA:
			msg = res.getString(R.string.oai_esalon_msgbody_error_unmounted_camera);
			break;

		default:
			msg = res.getString(R.string.oai_esalon_msgbody_error_unknown);
			break;
		}

		return msg;
	}

	private String titleFor(Context context, DialogStyle style) {
		String title;
		Resources res = context.getResources();

		// Every DialogStyle value has a case, so the default is reached only if the enum gains a
		// value; it matches ERROR.
		switch (style) {
		case PROGRESS:
			title = res
					.getString(R.string.oai_esalon_msgtitle_in_communication);
			break;

		case PROGRESS_ANALYZE:
			title = res.getString(R.string.oai_esalon_msgtitle_in_analyzing);
			break;

		case INFORMATION:
			title = res.getString(R.string.oai_esalon_msgtitle_information);
			break;

		case ERROR:
			title = res.getString(R.string.oai_esalon_msgtitle_error);
			break;

		case CONFIRM:
			title = res.getString(R.string.oai_esalon_msgtitle_confirm);
			break;

		default:
			title = res.getString(R.string.oai_esalon_msgtitle_error);
			break;
		}

		return title;
	}

	private int iconFor(DialogStyle style) {
		// ERROR and CONFIRM fall to the default and keep this alert icon; both progress styles use
		// the sync icon.
		int icon = android.R.drawable.ic_dialog_alert;
		switch (style) {
		case PROGRESS:
			icon = android.R.drawable.ic_popup_sync;
			break;

		case PROGRESS_ANALYZE:
			icon = android.R.drawable.ic_popup_sync;
			break;

		case INFORMATION:
			icon = android.R.drawable.ic_dialog_info;
			break;

		default:
			break;
		}
		return icon;
	}

	/**
	 * Called from both dismiss listeners; it drops the references, so later calls on this instance
	 * find nothing to show or notify.
	 */
	final void release() {
		dialog = null;
		callback = null;
	}

	private Dialog createAlertDialog(Context context, DialogStyle style,
			String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(iconFor(style));
		builder.setTitle(title);
		// Only alert dialogs pad the text with a newline before and after it; the progress dialog
		// uses msg unchanged.
		builder.setMessage(new StringBuilder("\n").append(msg).append("\n")
				.toString());
		Resources res = context.getResources();

		// ERROR and INFORMATION get OK only, and CONFIRM gets OK and Cancel; the constructor never
		// routes progress styles here.
		if (style != DialogStyle.PROGRESS
				&& style != DialogStyle.PROGRESS_ANALYZE) {
			builder.setPositiveButton(
					res.getString(R.string.oai_esalon_msgbutton_ok),
					new OkListener(this));
		}

		if (style == DialogStyle.CONFIRM) {
			builder.setNegativeButton(
					res.getString(R.string.oai_esalon_msgbutton_cancel),
					new CancelListener(this));
		}

		AlertDialog dialog = builder.create();
		// A back-key cancel also closes an alert dialog and reaches only this listener, so the
		// callback is cleared without receiving a result.
		dialog.setOnDismissListener(new DialogDismissListener(this));
		return dialog;
	}

	private Dialog createProgressDialog(Context context, String title, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// With back-key cancel off, and outside touches blocked in show(), a progress dialog
		// closes only through dismiss().
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new ProgressDismissListener(this));
		return dialog;
	}

	private DialogStyle styleFor(DialogType type) {
		DialogStyle style;

		// Example: CONFIRM_EXIT gives CONFIRM, which means the confirm title, the alert icon and
		// OK plus Cancel. ERROR_NETWORK falls to ERROR with OK only, and IN_ANALYZE gives
		// PROGRESS_ANALYZE, a spinner with the analyzing title.
		switch (type) {
		case CONFIRM_DEL_COMPOSITE_ALBUM:
		case CONFIRM_DEL_MY_ALBUM:
		case CONFIRM_EDIT_RESET:
		case CONFIRM_EXIT:
		case CONFIRM_STORE_EXTERNAL:
		case CONFIRM_RESET_SELECTED:
			style = DialogStyle.CONFIRM;
			break;

		case IN_COMMUNICATION:
			style = DialogStyle.PROGRESS;
			break;

		case INFO_MAX_SELECTED:
		case INFO_NO_TARGET:
			style = DialogStyle.INFORMATION;
			break;

		case IN_ANALYZE:
			style = DialogStyle.PROGRESS_ANALYZE;
			break;

		default:
			style = DialogStyle.ERROR;
			break;
		}

		return style;
	}

/* パブリックメソッド */
	public ErrorDialog(Context context, DialogType type,
			DialogCallback callback) {
		// Stored before the dialog exists; the listeners built below read it later through their
		// owner reference.
		this.callback = callback;
		DialogStyle style = styleFor(type);
		String title = titleFor(context, style);
		String msg = messageFor(context, type);

		// Both progress styles share one builder; titleFor still tells them apart.
		if (style == DialogStyle.PROGRESS
				|| style == DialogStyle.PROGRESS_ANALYZE) {
			dialog = createProgressDialog(context, title, msg);
		} else {
			dialog = createAlertDialog(context, style, title, msg);
		}
	}

	public void show() {
		if (null != dialog) {
			// Applied to every style at show time, not when the dialog is built.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	public void dismiss() {
		// Reported before closing, because the dismiss listener's release() nulls the callback.
		if (null != callback) {
			callback.onResult(DialogResult.DISMISS);
		}

		if (null != dialog) {
			dialog.dismiss();
		}
	}
}
