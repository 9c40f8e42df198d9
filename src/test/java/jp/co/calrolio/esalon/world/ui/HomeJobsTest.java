/*
 * Drives the home screen under Robolectric against composites saved before it opens. compose makes
 * a capture and its composites, openHome goes through the opening screen's Continue button, and
 * each test then works the pager, grid, trash, export or back button. Results are read the way a
 * user would see them, through shadows: the next started intent, the drawable resource id, and the
 * leftbar's hair taken from the intent of the detail screen. The helpers are static so other tests
 * can share them, and the inherited answer and idle resolve dialogs and run pending main-looper
 * work.
 */
package jp.co.calrolio.esalon.world.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowProcess;

import jp.co.calrolio.esalon.world.AppTest;
import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.composite.CaptureManagerTest;
import jp.co.calrolio.esalon.world.composite.CompositeRepository;
import jp.co.calrolio.esalon.world.composite.CompositeRepositoryTest;
import jp.co.calrolio.esalon.world.composite.ImageFiles;

/** The home pager, the grid, delete, export and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTest {

	/**
	 * Looked up on every call. Once the app is ended getSessionHub returns null, and this line
	 * would then throw a NullPointerException.
	 */
	static CompositeRepository store() {
		return EsalonApplication.getSessionHub().compositeRepository;
	}

	/** A capture filed in the album, and composites of it with the given hairs, oldest first. */
	static String[] compose(String... hairs) throws Exception {
		// One capture serves as the target of every composite made by this call. Each call of
		// compose makes a new capture.
		String target = CaptureManagerTest.capture(EsalonApplication.getSessionHub().captureManager);
		String[] ids = new String[hairs.length];
		for (int i = 0; i < hairs.length; i++) {
			// Spaces the saves at least 5 ms apart, so oldest-first here matches the newest-first
			// order the pager tests read back: compose("HS01", "HS02", "HS03") puts HS03 at page
			// 0.
			Thread.sleep(5);
			ids[i] = CompositeRepositoryTest.saveComposite(store(), target, hairs[i]);
		}
		// One id per hair, in argument order. With no hairs the capture is still made and the
		// array is empty.
		return ids;
	}

	/** Launches the app and taps Continue. */
	static ActivityController<B11_Home> openHome() {
		A11_Opening opening = OpeningTest.launch();
		// Every caller here runs compose first. With nothing saved, OpeningTest finds this button
		// disabled.
		opening.findViewById(R.id.oai_esalon_a11_opening_continue).performClick();
		// Home is built from the intent the opening screen actually started, so its extras reach
		// B11_Home. setup runs the activity through create, start and resume.
		ActivityController<B11_Home> home = Robolectric.buildActivity(B11_Home.class,
				shadowOf(opening).getNextStartedActivity()).setup();
		// Runs work posted to the main looper during setup before the caller reads any view.
		idle();
		return home;
	}


	/** The hair the leftbar shows, read from the detail screen its thumbnail opens. */
	static String leftbarHair(B11_Home home) {
		// Each call takes the started intent off the shadow's queue, so two calls need two taps.
		home.findViewById(R.id.oai_esalon_b1x_home_leftbar_thumbnail).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		// Fails the test if the thumbnail opened any other screen.
		assertEquals(D21_HairDetail3.class.getName(), detail.getComponent().getClassName());
		return detail.getStringExtra("extra_hair_id");
	}

	static ViewPager pager(B11_Home home) {
		return home.findViewById(R.id.oai_esalon_b11_home_pager);
	}

	/** The drawable resource an image view shows; -1 for a picture loaded from a file. */
	static int shown(View image) {
		// The cast fails for any view that is not an ImageView, so pages and grid cells must be
		// ImageViews.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	static boolean showsDummy(ViewPager pager) {
		// One composite also gives a single child, but that child's shown() is -1, so only the
		// dummy resource passes.
		return pager.getChildCount() == 1 && shown(pager.getChildAt(0)) == R.drawable.dummy_image;
	}

	@Test
	public void pagerShowsNewestFirstSwipingSyncsTheLeftbarAndNewShowsTheDummy() throws Exception {
		compose("HS01", "HS02", "HS03");
		B11_Home home = openHome().get();
		ViewPager pager = pager(home);
		// Three composites give three pages, and page 0 is the newest.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Only pages the pager has already created as children are checked, which may be fewer
		// than three.
		for (int i = 0; i < pager.getChildCount(); i++)
			assertEquals(-1, shown(pager.getChildAt(i)));
		assertEquals("HS03", leftbarHair(home));
		assertTrue(home.findViewById(R.id.oai_esalon_b1x_home_leftbar_edit).isEnabled());

		// Dragging left by 0.6 of the pager width moves to page 1. idle lets the settle and the
		// page-change handling finish before the leftbar is read.
		assertTrue(pager.beginFakeDrag());
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("HS02", leftbarHair(home));

		// New starts a sequence on the dummy page, though composites are saved
		A11_Opening opening = OpeningTest.launch();
		((ViewGroup) opening.findViewById(R.id.oai_esalon_a11_opening_layout)).getChildAt(1).performClick();
		// Child 1 of the opening layout is New, the same child tapNew in OpeningTest clicks.
		B11_Home fresh = Robolectric.buildActivity(B11_Home.class, shadowOf(opening).getNextStartedActivity()).setup().get();
		assertTrue(showsDummy(pager(fresh)));
		// With only the dummy page there is no composite to edit or delete, so both buttons are
		// off.
		assertFalse(fresh.findViewById(R.id.oai_esalon_b1x_home_leftbar_edit).isEnabled());
		assertFalse(fresh.findViewById(R.id.oai_esalon_p20_bottombar_smallbtn2).isEnabled());
	}

	@Test
	public void gridPickMovesHomeToThatComposite() throws Exception {
		compose("HS01", "HS02", "HS03");
		B11_Home home = openHome().get();
		// smallbtn1 opens the grid for a result. The request is kept so the grid's answer can be
		// routed back to home.
		home.findViewById(R.id.oai_esalon_p20_bottombar_smallbtn1).performClick();
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		B21_HomeGrid grid = Robolectric.buildActivity(B21_HomeGrid.class, asked.intent).setup().get();
		idle();
		GridView cells = grid.findViewById(R.id.oai_esalon_b21_homegrid_grid);
		// One cell per composite, and cell 0 shows a picture loaded from a file.
		assertEquals(3, cells.getChildCount());
		assertEquals(-1, shown(cells.getChildAt(0)));
		// Position 2 is the third cell. In newest-first order that is the oldest composite, HS01.
		cells.performItemClick(cells.getChildAt(2), 2, cells.getItemIdAtPosition(2));
		assertTrue(grid.isFinishing());

		// The two activities were built separately, so the grid's result code and intent are
		// handed to home by hand.
		shadowOf(home).receiveResult(asked.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		// Home moves its pager to the picked index, 2.
		assertEquals(2, pager(home).getCurrentItem());
		assertEquals("HS01", leftbarHair(home));
	}

	@Test
	public void trashDeletesTheCompositeAndItsMannequinOnlyOnceUnused() throws Exception {
		// compose makes a new capture on each call, so kept has its own capture while ids[0] and
		// ids[1] share a second one.
		String kept = compose("HS01")[0];
		String[] ids = compose("HS02", "HS03");
		String inAlbum = store().getComposite(kept).targetId;
		String outOfAlbum = store().getComposite(ids[0]).targetId;
		// the second capture is gone from the album: only its composites keep its mannequin
		assertTrue(EsalonApplication.getSessionHub().captureManager.deleteOriginal(outOfAlbum));
		B11_Home home = openHome().get();
		View trash = home.findViewById(R.id.oai_esalon_p20_bottombar_smallbtn2);

		trash.performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the confirmation leaves all three composites.
		assertEquals(3, store().listIds().size());

		trash.performClick();
		// Page 0 is showing, so the newest composite, HS03 (ids[1]), is deleted: its record and
		// directory go, and home moves on to HS02.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(store().getComposite(ids[1]));
		assertFalse(new File(ImageFiles.resolveDir(201, ids[1])).exists());
		assertEquals(2, pager(home).getAdapter().getCount());
		assertEquals("HS02", leftbarHair(home));
		// HS02 still uses the second capture, so its mannequin file stays.
		assertTrue(new File(ImageFiles.fullPath(110, outOfAlbum)).exists());

		trash.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// HS02 was the last composite of the second capture, so deleting it removes that file.
		assertFalse(new File(ImageFiles.fullPath(110, outOfAlbum)).exists());
		assertEquals("HS01", leftbarHair(home));

		trash.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(store().listIds().isEmpty());
		// The first capture is still in the album, so its file outlives its last composite. The
		// empty home then falls back to the dummy page.
		assertTrue(new File(ImageFiles.fullPath(110, inAlbum)).exists());
		assertTrue(showsDummy(pager(home)));
		assertFalse(trash.isEnabled());
		assertFalse(home.findViewById(R.id.oai_esalon_b1x_home_leftbar_edit).isEnabled());
	}

	@Test
	public void exportWritesAJpegRowAndShare() throws Exception {
		// The app targets SDK 19, whose media provider takes the _data column; Robolectric's
		// stand-in is the scoped-storage one that refuses it, so the row is only recorded here.
		ShadowContentResolver.registerProviderInternal("media", null);
		compose("HS01");
		B11_Home home = openHome().get();
		// smallbtn3 is export. OK on its confirmation writes the file and starts a share chooser.
		home.findViewById(R.id.oai_esalon_p20_bottombar_smallbtn3).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);

		IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		// The stream is a file URI, so its path is the exported file itself.
		File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "esalon"), file.getParentFile());
		assertTrue(file.getName().endsWith(".jpg"));
		FileInputStream in = new FileInputStream(file);
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the content is JPEG and not only named
		// .jpg.
		assertEquals(0xff, in.read());
		assertEquals(0xd8, in.read());
		in.close();

		// Only the first recorded insert is checked. It must target the external images table and
		// carry the file's path, byte length and MIME type.
		InsertStatement insert = shadowOf(home.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		ContentValues row = insert.getContentValues();
		assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.Images.ImageColumns.DATA));
		assertEquals(file.length(), (long) row.getAsLong(MediaStore.Images.ImageColumns.SIZE));
		assertEquals("image/jpeg", row.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
	}

	@Test
	public void backAsksAndOkEndsTheAppState() throws Exception {
		compose("HS01");
		ActivityController<B11_Home> controller = openHome();
		B11_Home home = controller.get();
		home.onBackPressed();
		// Back only asks. Cancel keeps both the activity and the session hub.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		assertNotNull(EsalonApplication.getSessionHub());

		home.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		// OK finishes home, marks the application destroyed and clears the hub.
		assertTrue(home.isFinishing());
		assertTrue(EsalonApplication.isDestroyed());
		assertNull(EsalonApplication.getSessionHub());
		// Runs the finishing activity to destroyed, so its teardown has run before the process
		// kill is checked.
		controller.pause().stop().destroy();
		// under Robolectric killProcess only records the pid
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
