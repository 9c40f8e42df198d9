/*
 * Runs the album and import screens end to end, using the camera shadow from CameraJobsTest. The
 * first test files two captures and opens the album grid from the camera. It then checks the
 * order, deletion through its confirm dialog, the decide button, the hand-off to an outside picker
 * and the camera button. The second imports a picture from a content provider set up here: with no
 * app answering ACTION_PICK, the grid opens the in-app picker and then the chin alignment screen.
 * There, a drag and a pinch set the chin point sent to EsalonStubServer, and the new capture is
 * filed and opened.
 */
package jp.co.calrolio.esalon.world.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import jp.co.calrolio.esalon.world.AppTest;
import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.composite.CaptureManager;
import jp.co.calrolio.esalon.world.composite.CaptureManagerTest;
import jp.co.calrolio.esalon.world.composite.ImageFiles;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraJobsTest.JpegCamera.class)
public class AlbumImportTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		// Reuses the camera tests' setup for the front and back camera info. Gallery.orientation
		// is static and one test sets it to 90, so it is reset here.
		new CameraJobsTest().setUp();
		Gallery.orientation = 0;
	}

	/** The camera's album button: the grid. */
	static C41_AlbumGrid openGrid() {
		C11_CameraPreview camera = CameraJobsTest.openCamera();
		// The first small bottombar button on the camera screen opens the album grid, which is
		// built from the intent that it started.
		camera.findViewById(R.id.oai_esalon_p20_bottombar_smallbtn1).performClick();
		return Robolectric.buildActivity(C41_AlbumGrid.class, shadowOf(camera).getNextStartedActivity()).setup().get();
	}


	@Test
	public void albumListsNewestFirstDeletesAndDecides() throws Exception {
		CaptureManager store = EsalonApplication.getSessionHub().captureManager;
		String older = CaptureManagerTest.capture(store), newer = CaptureManagerTest.capture(store);
		C41_AlbumGrid grid = openGrid();
		GridView view = grid.findViewById(R.id.oai_esalon_c41_albumgrid_grid);
		// There is one grid child per capture; position 1 is the older capture, because the list
		// puts the latest first.
		assertEquals(2, view.getChildCount());
		view.performItemClick(view.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult open = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(102, open.requestCode);
		assertEquals(older, open.intent.getStringExtra("extra_target_id"));

		C30_Album album = Robolectric.buildActivity(C30_Album.class, open.intent).setup().get();
		click(album, R.id.oai_esalon_p20_bottombar_smallbtn3);
		// The negative answer keeps both captures. The positive one deletes the older capture the
		// album was opened on, leaves the newer one at the head of the list and sets result code
		// 113.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, store.readList().size());
		click(album, R.id.oai_esalon_p20_bottombar_smallbtn3);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(newer, store.readList().get(0));
		assertEquals(1, store.readList().size());
		assertFalse(new File(ImageFiles.fullPath(110, older)).exists());
		assertEquals(113, shadowOf(album).getResultCode());
		// Handing 113 back to the grid makes it refresh to one child.
		shadowOf(grid).receiveResult(open.intent, 113, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, view.getChildCount());

		// The decide button starts B13_HomeNew with the remaining capture, sets result 111 and
		// finishes the album.
		click(album, R.id.oai_esalon_p20_bottombar_largebtn2);
		Intent next = shadowOf(album).getNextStartedActivity();
		assertEquals(B13_HomeNew.class.getName(), next.getComponent().getClassName());
		assertEquals(newer, next.getStringExtra("extra_target_id"));
		assertEquals(111, shadowOf(album).getResultCode());
		assertTrue(album.isFinishing());

		album = Robolectric.buildActivity(C30_Album.class, open.intent).setup().get();
		// a gallery app answers ACTION_PICK: import asks it (C41's import, with none, is in the next test)
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "gallery.Pick";
		shadowOf(album.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
		click(album, R.id.oai_esalon_p20_bottombar_smallbtn4);
		ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		// The registered resolver makes import start that pick for result with request code 51.
		assertEquals(51, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		click(album, R.id.oai_esalon_p20_bottombar_smallbtn1);
		next = shadowOf(album).getNextStartedActivity();
		assertEquals(C11_CameraPreview.class.getName(), next.getComponent().getClassName());
		// The camera button starts C11_CameraPreview with exactly FLAG_ACTIVITY_CLEAR_TOP as its
		// flags and also sets result 111.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertEquals(111, shadowOf(album).getResultCode());
		// The same button on the grid finishes the grid.
		click(grid, R.id.oai_esalon_p20_bottombar_smallbtn1);
		assertTrue(grid.isFinishing());

		// deleting the last photo leaves the placeholder page alone
		album = Robolectric.buildActivity(C30_Album.class, open.intent).setup().get();
		click(album, R.id.oai_esalon_p20_bottombar_smallbtn3);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, store.readList().size());
		assertEquals(1, ((ViewGroup) album.findViewById(R.id.oai_esalon_c30_album_pager)).getChildCount());
	}

	/** The device's gallery: one picture, content://media/external/images/media/7, upright unless set. */
	public static class Gallery extends ContentProvider {
		static int orientation;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] {"_id", "orientation"});
			// Only URIs under EXTERNAL_CONTENT_URI get the one row, id 7 with the current
			// orientation; any other query gets an empty cursor.
			if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) rows.addRow(new Object[] {7, orientation});
			return rows;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/**
	 * Sends one finger down at the view's centre, then a move by dx and dy 50 ms later, then an up
	 * at that spot after 100 ms.
	 */
	static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void importPicksAlignsTheChinAndFilesTheCapture() throws Exception {
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		C41_AlbumGrid grid = openGrid();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// The supplier builds a new stream on each open, so every read of the picture starts from
		// its first byte.
		shadowOf(grid.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));

		// no gallery app answers ACTION_PICK: the in-app picker (a turned picture without a thumbnail shows too)
		click(grid, R.id.oai_esalon_p20_bottombar_smallbtn4);
		ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
		// No resolver is registered in this test, so the grid's import opens C52_ImportImageGrid
		// with request code 106.
		assertEquals(106, pick.requestCode);
		Gallery.orientation = 90;
		Robolectric.buildActivity(C52_ImportImageGrid.class, pick.intent).setup();
		Gallery.orientation = 0;
		C52_ImportImageGrid picker = Robolectric.buildActivity(C52_ImportImageGrid.class, pick.intent).setup().get();
		GridView images = picker.findViewById(R.id.oai_esalon_c52_importimagegrid_grid);
		assertEquals(1, images.getChildCount());
		// Tapping the single item, id 7, finishes the picker with the picked URI as its result
		// data.
		images.performItemClick(images.getChildAt(0), 0, 7);
		assertTrue(picker.isFinishing());
		assertEquals(picked, shadowOf(picker).getResultIntent().getData());

		shadowOf(grid).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The picked URI handed back as RESULT_OK makes the grid open C51_RegistImportImage with
		// request code 103.
		ShadowActivity.IntentForResult align = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(103, align.requestCode);
		C51_RegistImportImage chin = Robolectric.buildActivity(C51_RegistImportImage.class, align.intent).setup().get();
		View jaw = chin.findViewById(R.id.oai_esalon_c51_jaw_adjustment_image);
		// the screen draws the view, which fits the picture to it (Robolectric's legacy graphics draw nothing)
		jaw.draw(new Canvas(Bitmap.createBitmap(jaw.getWidth(), jaw.getHeight(), Bitmap.Config.ARGB_8888)));
		// This is the fit factor from picture to view, so a drag of 100 * scale view pixels moves
		// the picture by 100 of its own pixels.
		float scale = Math.min(jaw.getWidth() / 480f, jaw.getHeight() / 640f);
		drag(jaw, 100 * scale, 0); // the picture moves right by 100 of its pixels: the chin mark lies 100 to the left
		// a pinch to twice the size (fingers with ids 1 and 2) halves that, and one back restores it
		C51_RegistImportImage_JawView view = (C51_RegistImportImage_JawView) jaw;
		EditJobsTest.pinch(jaw, 1, 200, 200, 300, 200);
		// After the drag the mark sits at 140, which is 100 left of 240, the middle of the
		// 480-wide picture. Doubling the picture halves that offset to 50, giving 190, and the
		// reverse pinch returns it to 140.
		assertEquals(190, view.getJaw().x);
		EditJobsTest.pinch(jaw, 1, 300, 200, 200, 200);
		assertEquals(140, view.getJaw().x);
		click(chin, R.id.oai_esalon_p20_bottombar_largebtn2);
		// The decide button starts the server job off the main thread, and the test waits for
		// progressDialog to become null before it reads the result.
		await(() -> chin.progressDialog == null);
		assertTrue(chin.isFinishing());
		// The result intent carries the new capture id, and its bounds run 140 − 89 = 51 to 140 +
		// 89 = 229 across and 380 − 224 = 156 to 380 down.
		String id = shadowOf(chin).getResultIntent().getStringExtra("extra_target_id");
		// the server's box around the chin point (140, 380) of the 480x640 picture
		assertEquals(new Rect(51, 156, 229, 380), EsalonApplication.getSessionHub().captureManager.readBounds(id));

		// Given that result, the grid opens B13_HomeNew with the new id, which now heads the
		// capture list, and the grid finishes.
		shadowOf(grid).receiveResult(align.intent, Activity.RESULT_OK, shadowOf(chin).getResultIntent());
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertEquals(B13_HomeNew.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("extra_target_id"));
		assertEquals(id, EsalonApplication.getSessionHub().captureManager.readList().get(0));
		assertTrue(grid.isFinishing());
	}
}
