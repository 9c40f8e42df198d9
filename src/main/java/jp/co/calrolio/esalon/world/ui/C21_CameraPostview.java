/*
 * Shows the bitmap stored by the preview screen and starts analysis on it. onCreate reads the
 * image from the session's CaptureManager. A null image triggers a memory error dialog and
 * disables Save; otherwise the image is displayed, and analysis starts at a point 50% across and
 * 59.4% down the image. Cancel discards the capture and finishes. Save finalizes it and opens the
 * home screen with the returned id, or shows a storage error.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.composite.CaptureManager;

public class C21_CameraPostview extends BaseActivity {
	/**
	 * Shared by the memory and storage error dialogs.
	 */
	DialogCallback errorCallback = new CameraPostviewFinishListener(this);
	/**
	 * Assigned only when startCapture accepts the request.
	 */
	ErrorDialog analyzeDialog = null;

	private void startAnalysis(Point jawPoint) {
		CaptureManager m =  EsalonApplication.getSessionHub().captureManager;
		m.setListener(new PostviewResultListener(this));
		// A dialog is shown only when the capture manager accepts the start request.
		if (m.startCapture(jawPoint)) {
			analyzeDialog = new ErrorDialog(this, DialogType.IN_ANALYZE, null);
			analyzeDialog.show();
			ErrorReporter.collectGarbage();
		}
	}

	/**
	 * Save is enabled only when a captured bitmap exists.
	 */
	private void setupBottombar(boolean enableSave) {
		P20_Bottombar bottombar = (P20_Bottombar) getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c21_camerapostview_bottombar);

		bottombar.addButton(0,
				4, true, false, null);

		bottombar.addButton(4,
				100, true, true, new PostviewCancelButtonListener(this));

		bottombar.addButton(5,
				103, true, enableSave, new PostviewSaveButtonListener(this));
	}

	private void initTopbar() {
		P10_Topbar topbar = (P10_Topbar) getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c21_camerapostview_topbar);
		topbar.setPage(6);
	}

	/**
	 * The capture list is discarded before finishing, returning to the preview activity left on
	 * the back stack.
	 */
	final void onCancelClicked() {
		ErrorReporter.logMessage("C21", "Cancel Clicked!");

		EsalonApplication.getSessionHub().captureManager.deleteList();
		finish();
		ErrorReporter.collectGarbage();
	}

	final void onSaveClicked() {
		ErrorReporter.logMessage("C21", "Save Clicked!");

		CaptureManager m =  EsalonApplication.getSessionHub().captureManager;
		String id = m.finishCapture();
		// A null id means finishing the capture failed.
		if (id == null) {
			new ErrorDialog(this, DialogType.ERROR_STORAGE, errorCallback).show();
		}else {
			Intent intent = new Intent(this, B13_HomeNew.class);
			intent.putExtra("extra_target_id", id);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.oai_esalon_c21_camerapostview);

		CaptureManager m =  EsalonApplication.getSessionHub().captureManager;
		Bitmap bitmap = m.getCaptureBitmap();
		boolean invalid = (bitmap == null);

		initTopbar();
		setupBottombar(!invalid);

		if (invalid) {
			new ErrorDialog(this, DialogType.ERROR_MEMORY, errorCallback).show();
		}else {
			View container = findViewById(R.id.oai_esalon_c21_camerapostview_image);
			((ImageView) container).setImageBitmap(bitmap);
			// Example: a 640x480 bitmap gives the point (320, 285), since 480 * 0.594 = 285.12
			// truncates to 285.
			startAnalysis(new Point((int) (bitmap.getWidth() * 0.5f), (int) (bitmap.getHeight() * 0.594f)));
		}
	}
}
