/*
 * Tests the camera screens end to end with JpegCamera. JpegCamera is a Camera shadow whose
 * takePicture hands back a real JPEG, whose parameters can drop their focus modes and whose
 * setParameters flattens them. openCamera reaches the preview the way a user would and creates its
 * surface by hand. shoot taps the shutter, runs out the three-second countdown and returns the
 * postview once the analysis has answered. The tests cover the countdown and the camera switch,
 * filing a capture and the screens B13_HomeNew opens next, and a cancel plus two analysis failures
 * that must file nothing.
 */
package jp.co.calrolio.esalon.world.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import jp.co.calrolio.esalon.world.AppTest;
import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.composite.CaptureManager;
import jp.co.calrolio.esalon.world.composite.ImageFiles;
import jp.co.calrolio.esalon.world.stub.EsalonStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraJobsTest.JpegCamera.class)
public class CameraJobsTest extends AppTest {
	/** The device's camera: its JPEG callback gets the picture the test made (ShadowCamera's gets none). */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@RealObject Camera real;

		/**
		 * Only the JPEG callback is called, with a 640x480 picture; the shutter and raw callbacks
		 * never run.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), real);
		}

		/** A fixed-focus camera reports no focus modes. */
		static boolean fixedFocus;

		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = super.getParameters();
			if (fixedFocus) p.remove("focus-mode-values");
			return p;
		}

		/** As on a device, the parameters are flattened for the driver. */
		@Implementation
		protected void setParameters(Camera.Parameters p) {
			p.flatten();
			super.setParameters(p);
		}
	}

	@Before
	public void setUp() throws Exception {
		// fixedFocus is static and one test sets it, so each test starts with it off. Camera 0 is
		// a back camera at orientation 90, and camera 1 is a front camera at 270.
		JpegCamera.fixedFocus = false;
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.orientation = 90;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	/** Launcher, New, home's leftbar New: the camera screen with its surface created. */
	static C11_CameraPreview openCamera() {
		// OpeningTest.tapNew gives the intent that home is started with; the leftbar's New button
		// then starts the camera screen.
		B11_Home home = Robolectric.buildActivity(B11_Home.class, OpeningTest.tapNew()).setup().get();
		home.findViewById(R.id.oai_esalon_b1x_home_leftbar_new).performClick();
		C11_CameraPreview camera = Robolectric.buildActivity(C11_CameraPreview.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) camera.findViewById(R.id.oai_esalon_c11_camerapreview_surface)).getFakeSurfaceHolder();
		// Each callback is told the surface was created, as a device would do, and the screen's
		// camera preview starts from there.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		return camera;
	}

	static int shutterIcon(C11_CameraPreview camera) {
		// Returns the resource id the shutter's background drawable was created from, so the
		// countdown icons can be compared.
		return shadowOf(camera.findViewById(R.id.oai_esalon_c11_camerapreview_shutter).getBackground()).getCreatedFromResId();
	}

	/** Taps the shutter, waits out the countdown and opens the postview, whose analysis has answered. */
	static C21_CameraPostview shoot(C11_CameraPreview camera) throws InterruptedException {
		camera.findViewById(R.id.oai_esalon_c11_camerapreview_shutter).performClick();
		// Three seconds covers the countdown, which changes the icon once per second, and after it
		// the postview is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		C21_CameraPostview postview = Robolectric.buildActivity(C21_CameraPostview.class,
				shadowOf(camera).getNextStartedActivity()).setup().get();
		await(() -> postview.analyzeDialog == null);
		return postview;
	}


	@Test
	public void shutterCountsDownAndOpensThePostview() throws Exception {
		C11_CameraPreview camera = openCamera();
		// The screen opens camera 1, the front one, first; the switch then moves to camera 0.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.oai_esalon_c11_camerapreview_ioswitch).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera.camera).isPreviewing());

		camera.findViewById(R.id.oai_esalon_c11_camerapreview_shutter).performClick();
		// During the countdown the switch is disabled and the shutter shows 3, 2 and then 1, one
		// per second. Nothing starts before the third second has passed.
		assertFalse(camera.findViewById(R.id.oai_esalon_c11_camerapreview_ioswitch).isEnabled());
		assertEquals(R.drawable.btn_count_3, shutterIcon(camera));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.btn_count_2, shutterIcon(camera));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.btn_count_1, shutterIcon(camera));
		assertNull(shadowOf(camera).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(C21_CameraPostview.class.getName(), next.getComponent().getClassName());
		Bitmap saved = EsalonApplication.getSessionHub().captureManager.getCaptureBitmap();
		// The 640x480 JPEG from camera 0, whose orientation is 90, is filed as a 480x640 capture.
		assertEquals(480, saved.getWidth());
		assertEquals(640, saved.getHeight());
		// By the time the postview starts, the shutter icon and the switch are back to normal for
		// the next shot.
		assertEquals(R.drawable.btn_shutter, shutterIcon(camera));
		assertTrue(camera.findViewById(R.id.oai_esalon_c11_camerapreview_ioswitch).isEnabled());

		// a fixed-focus camera, which reports no focus modes, previews too
		shadowOf(camera.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		JpegCamera.fixedFocus = true;
		// Switching again with fixedFocus set reopens a camera whose parameters list no focus
		// modes, and that camera must still preview.
		camera.findViewById(R.id.oai_esalon_c11_camerapreview_ioswitch).performClick();
		assertNotNull(camera.camera);
		assertTrue(shadowOf(camera.camera).isPreviewing());
	}

	@Test
	public void saveFilesTheAnalysedCaptureAndOpensNewCapture() throws Exception {
		C21_CameraPostview postview = shoot(openCamera());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		postview.findViewById(R.id.oai_esalon_p20_bottombar_largebtn2).performClick();
		Intent next = shadowOf(postview).getNextStartedActivity();
		assertEquals(B13_HomeNew.class.getName(), next.getComponent().getClassName());
		String id = next.getStringExtra("extra_target_id");
		CaptureManager store = EsalonApplication.getSessionHub().captureManager;
		// The capture heads the list, and its bounds trace the chin point: 240 − 89 = 151, 240 +
		// 89 = 329, 380 − 224 = 156, with the bottom at 380.
		assertEquals(id, store.readList().get(0));
		// the chin point (240, 380) of the 480x640 capture, boxed by the server, and its mannequin
		assertEquals(new Rect(151, 156, 329, 380), store.readBounds(id));
		assertEquals(480, store.getMannequin(id).getWidth());

		// B13 shows the capture; Hair picks hairs for it, New and back go to the camera
		B13_HomeNew capture = Robolectric.buildActivity(B13_HomeNew.class, next).setup().get();
		ImageView shown = capture.findViewById(R.id.oai_esalon_b13_homenew_image);
		// B13 shows the full capture, 640 pixels high, and its Edit button is disabled.
		assertEquals(640, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
		assertFalse(capture.findViewById(R.id.oai_esalon_b1x_home_leftbar_edit).isEnabled());
		capture.findViewById(R.id.oai_esalon_b1x_home_leftbar_hair).performClick();
		next = shadowOf(capture).getNextStartedActivity();
		assertEquals(D11_Hair.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("extra_mannequin_id"));
		// Hair starts D11_Hair with the capture as extra_mannequin_id and with extra_new_seq set.
		assertTrue(next.getBooleanExtra("extra_new_seq", false));
		capture.findViewById(R.id.oai_esalon_b1x_home_leftbar_new).performClick();
		assertEquals(C11_CameraPreview.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
		capture.onBackPressed();
		next = shadowOf(capture).getNextStartedActivity();
		assertEquals(C11_CameraPreview.class.getName(), next.getComponent().getClassName());
		// Only the CLEAR_TOP bit of the flags is checked here, and back also finishes B13.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(capture.isFinishing());
	}

	@Test
	public void cancelAndAnalysisErrorsFileNothing() throws Exception {
		C11_CameraPreview camera = openCamera();
		CaptureManager store = EsalonApplication.getSessionHub().captureManager;
		C21_CameraPostview postview = shoot(camera);
		postview.findViewById(R.id.oai_esalon_p20_bottombar_largebtn1).performClick();
		assertTrue(postview.isFinishing());
		// Cancel finishes the postview and leaves no file at fullPath(120, null).
		assertFalse(new File(ImageFiles.fullPath(120, null)).exists());

		// a server that finds no face (the stand-in's chin point always lies in the picture)
		HttpServer noFace = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Port 0 on loopback takes any free port. Every request gets the header execrtn 1 and a
		// reply with no body.
		noFace.createContext("/", ex -> {
			ex.getResponseHeaders().add("execrtn", "1");
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		noFace.start();
		String server = System.getProperty(EsalonStubServer.PROPERTY);
		// The server address comes from this system property, so setting it here sends the
		// analysis to noFace. The finally block restores the old value for later tests.
		System.setProperty(EsalonStubServer.PROPERTY, "http://127.0.0.1:" + noFace.getAddress().getPort() + "/");
		try {
			postview = shoot(camera);
			// The header execrtn 1 brings up the face-not-found message, and the dialog's positive
			// button finishes the postview.
			assertEquals(postview.getString(R.string.oai_esalon_msgbody_error_face_not_found), answer(DialogInterface.BUTTON_POSITIVE).trim());
			assertTrue(postview.isFinishing());
			noFace.stop(0); // and then no server at all
			// With the server stopped the request fails, and the general client error message is
			// shown instead.
			postview = shoot(camera);
			assertEquals(postview.getString(R.string.oai_esalon_msgbody_error_client_normal), answer(DialogInterface.BUTTON_POSITIVE).trim());
			assertTrue(postview.isFinishing());
		} finally {
			System.setProperty(EsalonStubServer.PROPERTY, server);
		}
		// Neither the failures nor the cancel filed anything.
		assertFalse(new File(ImageFiles.fullPath(120, null)).exists());
		assertEquals(0, store.readList().size());
	}
}
