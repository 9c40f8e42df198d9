/*
 * Shows a live camera preview on a SurfaceView and captures a still image after a countdown.
 * onCreate builds the bars and buttons, then registers this class as the surface callback;
 * surfaceCreated and onResume (once the surface exists) open the camera through startCamera, which
 * applies preview size, picture size, focus and orientation from configureParameters. The shutter
 * toggles the state field between preview (0) and countdown (1), and setMode starts or stops a
 * CountdownTimer. onPictureTaken receives the image bytes, rotates and mirrors them, stores the
 * bitmap in the session's CaptureManager and opens the postview activity, or shows a memory error
 * and restarts the preview. onPause, surfaceDestroyed and onDestroy release the camera.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.app.WindowSettings;
import jp.co.calrolio.esalon.world.composite.CaptureManager;

public class C11_CameraPreview extends BaseActivity implements PictureCallback, ShutterCallback, SurfaceHolder.Callback {
	/**
	 * Only setMode writes this field; setCountdownIcon and the update methods read it to choose
	 * the UI for each mode.
	 */
	private int state = 0;  // 0: preview, 1: countdown
	private CountdownTimer countdownTimer = null;

	/**
	 * Non-null only between a successful Camera.open in startCamera and the next stopCamera;
	 * onPictureTaken restarts the preview through this field rather than through its parameter.
	 */
	Camera camera = null;
	/**
	 * Set by setupCamera to the first front-facing camera, then advanced by switchCamera.
	 */
	private int cameraId = 0;
	/**
	 * Cleared when the device has a single camera, so leaving countdown mode never enables the
	 * switch button.
	 */
	private boolean switchEnabled = true;
	/**
	 * Lets onResume reopen the camera only when the surface already exists; otherwise
	 * surfaceCreated opens it.
	 */
	private boolean surfaceReady = false;
	private boolean focusSupported = true;
	/**
	 * Ensures the missing-camera dialog appears at most once per onCreate.
	 */
	private boolean showCameraError = true;

	public C11_CameraPreview() {
		ErrorReporter.collectGarbage();
	}

	/**
	 * Worked examples: a back camera with sensor orientation 90 on a display rotated 90 gives (90
	 * - 90 + 360) % 360 = 0; a front camera with orientation 270 at rotation 0 gives 270, then
	 * (360 - 270) % 360 = 90.
	 */
	private int getDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		int degrees = 0;
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		// A rotation value outside the four cases leaves degrees at 0.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		int result;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// Invert z axis (assume normal X-right, Y-down layout).
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;    // compensate the mirror
		} else {
			// Adding 360 keeps the value non-negative before the modulo, e.g. orientation 0 at
			// rotation 270 gives 90 rather than -270.
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * Applies the same rotation as the preview, then mirrors front-camera shots. Returns null on
	 * any exception or OutOfMemoryError, and onPictureTaken treats null as a failed capture.
	 */
	private Bitmap decodeCapturedBitmap(byte[] data, Camera camera) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		Bitmap bitmap = null;
		try {
			Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
			ErrorReporter.collectGarbage();

			Matrix matrix = new Matrix();
			matrix.postRotate(getDisplayOrientation(this, cameraId, camera));
			// The mirror axis follows the current configuration: landscape flips x and portrait
			// flips y, applied after the rotation.
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					matrix.postScale(-1, 1);
				} else {
					matrix.postScale(1, -1);
				}
			}

			bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			src.recycle();
			ErrorReporter.collectGarbage();
		} catch (Exception e) {
			ErrorReporter.logException(this, e);
			bitmap = null;
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(this, e);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Ignored outside countdown mode. Any count other than 2 or 3 shows the "1" icon, through the
	 * shared default case.
	 */
	void setCountdownIcon(int count) {
		if (state != 1) {
			return;
		}

		int rid;
		switch (count) {
			default:
			case 1:
				rid = R.drawable.btn_count_1;
				break;
			case 2:
				rid = R.drawable.btn_count_2;
				break;
			case 3:
				rid = R.drawable.btn_count_3;
				break;
		}
		findViewById(R.id.oai_esalon_c11_camerapreview_shutter).setBackgroundResource(rid);
	}

	void onIoSwitchClick(View v) {
		ErrorReporter.logMessage("C11", "IOSwitch Clicked!");
		switchCamera();
	}

	private void log(String tag, String message) {
	}

	/**
	 * The state is stored before the update calls, because each of them reads it. Every entry into
	 * mode 1 creates a fresh timer counting from 3. Leaving it stops the old timer but keeps the
	 * reference.
	 */
	private void setMode(int mode) {
		state = mode;
		updateTopbar();
		updateBottombar();
		updateButtons();

		if (mode == 1) {
			countdownTimer = new CountdownTimer();
			countdownTimer.start(3, new CameraPreviewCaptureListener(this));
		} else {
			if (countdownTimer != null) {
				countdownTimer.stop();
			}
		}
	}

	void onShutterClick(View v) {
		ErrorReporter.logMessage("C11", "Shutter Clicked!");
		toggleMode();
	}

	private void bindClickListeners() {
		findViewById(R.id.oai_esalon_c11_camerapreview_ioswitch).setOnClickListener(new CameraPreviewIoSwitchClickListener(this));
		findViewById(R.id.oai_esalon_c11_camerapreview_shutter).setOnClickListener(new CameraPreviewShutterClickListener(this));
	}

	private void updateButtons() {
		View switchView = findViewById(R.id.oai_esalon_c11_camerapreview_ioswitch);
		View shutterView = findViewById(R.id.oai_esalon_c11_camerapreview_shutter);

		if (state == 1) {
			switchView.setEnabled(false);
			// This works only because setMode has already set state to 1, which setCountdownIcon
			// checks.
			setCountdownIcon(3);
		} else {
			switchView.setEnabled(switchEnabled);
			shutterView.setBackgroundResource(R.drawable.btn_shutter);
		}
	}

	private void toggleMode() {
		setMode(state == 0 ? 1 : 0);
	}

	private void initTopbar() {
		P10_Topbar topbar = (P10_Topbar) getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c11_camerapreview_topbar);
		topbar.setPage(5);
	}

	private void updateTopbar() {
		P10_Topbar topbar = (P10_Topbar) getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c11_camerapreview_topbar);
		if (state == 1) {
			topbar.setButtonEnabled(1, false);
		} else {
			topbar.setButtonEnabled(1, true);
		}
	}

	private void initBottombar() {
		P20_Bottombar bottombar = (P20_Bottombar) getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c11_camerapreview_bottombar);

		// Only slot 0, which opens the album, gets a listener here; slot 4 is the one
		// updateBottombar toggles.
		bottombar.addButton(0,
				0, true, true, new CameraPreviewAlbumClickListener(this));
		bottombar.addButton(4,
				100, true, false, null);
		bottombar.addButton(5,
				103, true, false, null);
	}

	/**
	 * Disables bottombar button 4 for the whole countdown and re-enables it in preview mode.
	 */
	private void updateBottombar() {
		P20_Bottombar bottombar = (P20_Bottombar) getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c11_camerapreview_bottombar);
		if (state == 1) {
			bottombar.setButtonEnabled(4, false);
		} else {
			bottombar.setButtonEnabled(4, true);
		}
	}

	final void openAlbum() {
		ErrorReporter.logMessage("C11", "Album Clicked!");

		Intent intent = new Intent(this, C41_AlbumGrid.class);
		startActivity(intent);
		// here do not finish()
	}

	/**
	 * With several cameras, the first front-facing one is chosen; if none is front-facing, id 0
	 * stays. With one camera, switching is disabled. The camera is not opened here; registering
	 * the holder callback defers that to surfaceCreated.
	 */
	private void setupCamera() {
		log("###", "createCamera");

		CameraInfo info = new CameraInfo();
		cameraId = 0;
		if (Camera.getNumberOfCameras() > 1) {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					break;
				}
			}
		} else {
			switchEnabled = false;
		}

		SurfaceHolder h = ((SurfaceView) findViewById(R.id.oai_esalon_c11_camerapreview_surface)).getHolder();
		h.addCallback(this);
		h.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Does nothing if a camera is already open. When Camera.open throws, bInit goes false, and the
	 * fallback path shows the missing-camera dialog once and disables both buttons. Other
	 * exceptions are only logged. Every failure, including OutOfMemoryError, ends in stopCamera so
	 * the next call can retry.
	 */
	private void startCamera() {
		if (camera != null) {
			log("###", "startCamera but already exist camera");
			return;
		}

		boolean bInit = true;
		SurfaceHolder h = ((SurfaceView) findViewById(R.id.oai_esalon_c11_camerapreview_surface)).getHolder();
		Exception error;
		try {
			try {
				log("###", "startCamera");

				camera = Camera.open(cameraId);
			} catch (Exception e) {
				bInit = false;
				throw e;
			}
			if (camera == null) {
				bInit = false;
			}

			camera.setPreviewDisplay(h);
			findViewById(R.id.oai_esalon_c11_camerapreview_ioswitch).setEnabled(switchEnabled);
			findViewById(R.id.oai_esalon_c11_camerapreview_shutter).setEnabled(true);

			Camera.Parameters p = configureParameters();
			// configureParameters returns null only when the camera reported no focus-mode list.
			// In that case the feature check chooses between disabling the buttons and falling
			// back to the camera's current parameters.
			if (!focusSupported && p == null) {
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					if (showCameraError) {
						new ErrorDialog(this, DialogType.ERROR_UNMOUNTED_CAMERA, null).show();
					}
					showCameraError = false;

					findViewById(R.id.oai_esalon_c11_camerapreview_ioswitch).setEnabled(false);
					findViewById(R.id.oai_esalon_c11_camerapreview_shutter).setEnabled(false);
				} else {
					// the device reports a camera, so keep treating it as usable, with its own
					// parameters
					focusSupported = true;
					p = camera.getParameters();
				}
			}
			camera.setParameters(p);

			camera.startPreview();
			return;
		} catch (Exception e) {
			error = e;
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(this, e);
			stopCamera();
			return;
		}

		// Reached only after an exception; the dialog and button disabling apply only when opening
		// the camera itself failed.
		if (!bInit) {
			focusSupported = false;
			if (showCameraError) {
				new ErrorDialog(this, DialogType.ERROR_UNMOUNTED_CAMERA, null).show();
			}
			showCameraError = false;

			findViewById(R.id.oai_esalon_c11_camerapreview_ioswitch).setEnabled(false);
			findViewById(R.id.oai_esalon_c11_camerapreview_shutter).setEnabled(false);
		}
		ErrorReporter.logException(this, error);
		stopCamera();
	}

	/**
	 * Safe to call repeatedly; clearing the field is what lets startCamera open a camera again.
	 */
	private void stopCamera() {
		if (camera == null) {
			log("###", "destroyCamera but no camera");
			return;
		}

		log("###", "destroyCamera");

		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/**
	 * Cycles through the camera ids, e.g. with two cameras id 1 becomes (1 + 1) % 2 = 0, and
	 * reopens on the same surface holder.
	 */
	private void switchCamera() {
		stopCamera();
		cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
		startCamera();
	}

	/**
	 * Besides building the parameters, this calls setDisplayOrientation on the open camera and
	 * resizes the surface and guide views. It returns null when focusSupported ends up false.
	 */
	private Camera.Parameters configureParameters() {
		Camera.Parameters params = camera.getParameters();
		final int NORMAL_PREVIEW_SIZE = 640 * 480;

		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		{
			int size = params.getSupportedPreviewSizes().size();

			int i;
			// The scan stops at an exact 640x480-area match. Otherwise it takes the entry before
			// the first smaller size, or the first entry if it is already smaller. If nothing is
			// smaller, it takes the last entry. An empty list would make previewSizes.get(-1) throw.
			for (i = 0; i < size; i++) {
				Camera.Size s = previewSizes.get(i);

				// Example: for 1280x720, 800x600, 320x240 against 307200, the first two are
				// larger, and 76800 at index 2 is smaller, so 800x600 at index 1 is chosen.
				if (s.width * s.height == NORMAL_PREVIEW_SIZE) {
					params.setPreviewSize(s.width, s.height);
					break;
				} else if (s.width * s.height < NORMAL_PREVIEW_SIZE) {
					if (i != 0) {
						s = previewSizes.get(i - 1);
					}
					params.setPreviewSize(s.width, s.height);
					break;
				}
			}
			if (i == size) {
				Camera.Size s = previewSizes.get(i - 1);
				params.setPreviewSize(s.width, s.height);
			}
		}

		// The first picture size with an area from 76800 to 120000 wins. Otherwise the largest
		// below that range is taken, and only then the smallest above it. For 2048x1536, 640x480,
		// 160x120, nothing is in range, so 160x120 beats 640x480. An empty list leaves j at -1.
		final int NORMAL_SIZE_MIN = 320 * 240;
		final int NORMAL_SIZE_MAX = 400 * 300;
		List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
		{
			int n = params.getSupportedPictureSizes().size();

			int i, bnear = Integer.MAX_VALUE;
			int largestBelow = -1, smallestAbove = -1, bfar = Integer.MIN_VALUE;
			for (i = 0; i < n; i++) {
				Camera.Size s = pictureSizes.get(i);
				int f = s.width * s.height;
				if (f >= NORMAL_SIZE_MIN && f <= NORMAL_SIZE_MAX) {
					break;
				} else if (f < NORMAL_SIZE_MIN && f > bfar) {
					bfar = f;
					largestBelow = i;
				} else if (f > NORMAL_SIZE_MAX && f < bnear) {
					bnear = f;
					smallestAbove = i;
				}
			}
			int j = smallestAbove;
			if (i != n) {
				j = i;
			} else if (largestBelow != -1) {
				j = largestBelow;
			}

			params.setPictureSize(pictureSizes.get(j).width, pictureSizes.get(j).height);
		}

		List<String> focusModes = params.getSupportedFocusModes();
		{
			// A non-null empty list still counts as supported but leaves the focus mode unchanged.
			focusSupported = focusModes != null;

			if (focusModes != null && focusModes.size() != 0) {
				int i;
				for (i = 0; i < focusModes.size(); i++) {
					if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusModes.get(i))) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						break;
					}
				}
				// Auto focus was absent, so the first supported mode is used.
				if (i == focusModes.size()) {
					params.setFocusMode(focusModes.get(0));
				}
			}
		}

		// Uses the same angle that decodeCapturedBitmap applies to the captured image, so preview
		// and result match.
		camera.setDisplayOrientation(getDisplayOrientation(this, cameraId, camera));

		{
			WindowSettings s  = EsalonApplication.getWindowSettings();
			// Both views share one centered size taken from the application's window settings,
			// keeping the guide overlay aligned with the preview.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(s.viewWidth, s.viewHeight, Gravity.CENTER);

			View surfaceView = findViewById(R.id.oai_esalon_c11_camerapreview_surface);
			surfaceView.setLayoutParams(layoutParams);

			View guideView = findViewById(R.id.oai_esalon_c11_camerapreview_guideimage);
			guideView.setLayoutParams(layoutParams);
		}

		if (previewSizes != null) previewSizes.clear();

		if (pictureSizes != null) pictureSizes.clear();

		if (focusModes != null) focusModes.clear();

		return focusSupported ? params : null;
	}

	/**
	 * Called from onDestroy; it cancels and drops the timer before closing the camera.
	 */
	public void release() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}

		stopCamera();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		log("onCreate", "---");
		setContentView(R.layout.oai_esalon_c11_camerapreview);

		// Reset so each newly created activity can show the camera error dialog again.
		focusSupported = true;
		showCameraError = true;

		bindClickListeners();
		initTopbar();
		initBottombar();

		setupCamera();  // camera initialize
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		log("onDestroy", "---");
		release();
	}

	@Override
	protected void onPause() {
		super.onPause();

		log("onPause", "---");
		// The timer is stopped but kept; onResume's setMode(0) stops it again and reopens the
		// camera only if the surface still exists.
		stopCamera();

		if (countdownTimer != null) {
			countdownTimer.stop();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		CaptureManager m =  EsalonApplication.getSessionHub().captureManager;
		Bitmap bitmap = null;
		setMode(0);

		if (data != null) {
			boolean saved;
			try {
				bitmap = decodeCapturedBitmap(data, camera);
				// A null decode result short-circuits, so saveBitmap is skipped and the capture
				// counts as failed.
				saved = bitmap != null && m.saveBitmap(bitmap);
			} catch (Throwable e) {
				if (bitmap != null) {
					bitmap.recycle();
					ErrorReporter.collectGarbage();
				}
				m.deleteList();
				new ErrorDialog(this, DialogType.ERROR_MEMORY, null).show();
				this.camera.startPreview();
				throw e;
			}
			if (saved) {
				// Recycled before leaving; the postview reads its image back through
				// CaptureManager.getCaptureBitmap.
				if (bitmap != null) {
					bitmap.recycle();
					ErrorReporter.collectGarbage();
				}

				Intent intent = new Intent(this, C21_CameraPostview.class);
				startActivity(intent);
				return;
			}
		}

		// Reached when data was null or saving failed.
		if(bitmap != null)
		{
			bitmap.recycle();
			ErrorReporter.collectGarbage();
		}

		m.deleteList();
		new ErrorDialog(this, DialogType.ERROR_MEMORY, null).show();

		this.camera.startPreview();
	}

	@Override
	protected void onResume() {
		super.onResume();

		log("onResume", "---");
		setMode(0);

		if (surfaceReady) {
			startCamera();
		}
	}

	@Override
	public void onShutter() {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		log("surfaceChanged", "---");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log("surfaceCreated", "---");

		// startCamera runs before the flag is set, so a concurrent onResume cannot open the camera
		// twice.
		startCamera();
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		log("surfaceDestroyed", "---");

		stopCamera();
		surfaceReady = false;
	}
}
