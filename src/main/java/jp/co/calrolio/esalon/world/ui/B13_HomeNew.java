/*
 * Shows the original capture for the target id passed in extra_target_id, with the leftbar in mode
 * 2 (new sequence) and the bottombar's grid, trash and export buttons disabled. If the capture
 * bitmap cannot be loaded, a memory-error dialog is shown with a finish listener instead of the
 * image. Leaving through finish() goes back to the camera preview, while onRestart, finding that
 * the capture is gone, goes to the home screen in new-sequence mode.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.composite.CaptureManager;

public class B13_HomeNew extends BaseActivity {
	String targetId;
	DialogCallback memoryErrorListener;

	public B13_HomeNew() {
		// Built once per instance and reused as the callback of the memory-error dialog.
		memoryErrorListener = new HomeNewFinishListener(this);
	}

	private void setupTopbar() {
		P10_Topbar topbar = (P10_Topbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b13_homenew_topbar);
		topbar.setButton(0, false, false, null);
		topbar.setPage(3);
	}

	private void setupLeftbar() {
		B1x_Home_leftbar fragment = (B1x_Home_leftbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b13_homenew_leftbar);
		fragment.setMode(2);
		// Only the mannequin id is set, so the leftbar can open the hair screen, but it has no
		// composite thumbnail or edit target.
		fragment.setData(null, targetId, null);
	}

	private void setupBottombar() {
		P20_Bottombar bottombar = (P20_Bottombar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b13_homenew_bottombar);
		bottombar.addButton(0, 0, true, false, null);
		bottombar.addButton(1, 1, true, false, null);
		bottombar.addButton(2, 3, true, false, null);
	}

	@Override
	public void finish() {
		// CLEAR_TOP brings an existing camera preview instance to the front and removes the
		// activities above it, so back from here returns to shooting.
		Intent camera = new Intent(this, C11_CameraPreview.class);
		camera.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(camera);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oai_esalon_b13_homenew);

		targetId = getIntent().getStringExtra("extra_target_id");
		// A null bitmap means the capture could not be loaded; the memory error dialog's
		// listener then finishes this screen.
		Bitmap image = EsalonApplication.getSessionHub().captureManager.getOriginal(targetId);
		boolean imageAvailable = (image != null);

		setupTopbar();
		setupLeftbar();
		setupBottombar();

		if (! imageAvailable) {
			new ErrorDialog(this, DialogType.ERROR_MEMORY, memoryErrorListener).show();
		} else {
			ImageView snapView = (ImageView)findViewById(R.id.oai_esalon_b13_homenew_image);
			snapView.setImageBitmap(image);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ErrorReporter.logMessage("B13_HomeNew", "onRestart");

		boolean abort = false;
		// A null or empty targetId never aborts; only a non-empty id whose bitmap can no longer be
		// loaded does.
		if (targetId == null || targetId.isEmpty()) {} else {
			CaptureManager manager = EsalonApplication.getSessionHub().captureManager;
			Bitmap image = manager.getOriginal(targetId);
			if (image == null) {
				abort = true;
			}
		}

		if (abort) {
			Intent home = new Intent(this, B11_Home.class);
			home.putExtra("extra_new_seq", true);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			// Calls super.finish() so this class's finish() does not also start the camera
			// preview.
			super.finish();
		}
	}
}
