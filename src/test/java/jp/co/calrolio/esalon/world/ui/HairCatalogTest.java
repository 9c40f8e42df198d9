/*
 * Robolectric tests that drive the hair catalog D11 from a registered capture, through the hair
 * detail D21, to the composites that Decide saves and home then lists. The fields hold one run's
 * state: openCatalog sets them, and every test except the lock-pool one calls it first. Results
 * between built activities are handed back by hand through returnFrom, so a chosen hair only
 * reaches D11 after that call. The stub server supplies the hair list, details and hair images;
 * one test stops it to see the failure path, then starts it again.
 */
package jp.co.calrolio.esalon.world.ui;

import static jp.co.calrolio.esalon.world.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import jp.co.calrolio.esalon.world.AppTest;
import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.composite.CaptureManagerTest;
import jp.co.calrolio.esalon.world.composite.CompositeInfo;
import jp.co.calrolio.esalon.world.composite.CompositeRepository;
import jp.co.calrolio.esalon.world.composite.ImageFiles;
import jp.co.calrolio.esalon.world.composite.KeyedLockPool;
import jp.co.calrolio.esalon.world.stub.EsalonStubServer;

/** Hair catalog (D11), hair detail (D21), and the composite D11's decide makes. */
@RunWith(RobolectricTestRunner.class)
public class HairCatalogTest extends AppTest {
	/**
	 * The bottom bar's two large buttons act as Cancel and Decide on both D11 and D21, so one pair
	 * of ids serves both screens.
	 */
	static final int CANCEL = oai_esalon_p20_bottombar_largebtn1, DECIDE = oai_esalon_p20_bottombar_largebtn2;
	String target;
	ActivityController<D11_Hair> screen;
	D11_Hair d11;
	GridView grid;

	/** Launcher, New, a registered capture on B13, its leftbar's Hair: D11 with its list shown. */
	void openCatalog() throws Exception {
		OpeningTest.tapNew();
		// The capture's id goes to B13 as its target, and the last test checks it as each saved
		// composite's targetId.
		target = CaptureManagerTest.capture(EsalonApplication.getSessionHub().captureManager);
		B13_HomeNew b13 = Robolectric.buildActivity(B13_HomeNew.class, new Intent(RuntimeEnvironment.getApplication(),
				B13_HomeNew.class).putExtra("extra_target_id", target)).setup().get();
		b13.findViewById(oai_esalon_b1x_home_leftbar_hair).performClick();
		// D11 is built from the intent B13 started, so it gets the extras B13 put in; setup runs
		// it up to resumed.
		screen = Robolectric.buildActivity(D11_Hair.class, shadowOf(b13).getNextStartedActivity()).setup();
		d11 = screen.get();
		grid = d11.findViewById(oai_esalon_d11_hair_thumbnailgrid);
		waitForGrid();
	}

	/** Until the list is in and every shown cell has its thumbnail. */
	void waitForGrid() throws InterruptedException {
		await(() -> {
			// A shown cell whose holder has no path yet still lacks its thumbnail, so returning
			// false keeps await polling.
			for (int i = 0; i < grid.getChildCount(); i++) if (cell(i).path == null) return false;
			// An empty adapter, or a grid with no children laid out yet, also keeps it waiting.
			return grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0;
		});
	}

	/**
	 * Each shown child carries its ThumbnailHolder as tag; i counts shown children, not adapter
	 * positions.
	 */
	ThumbnailHolder cell(int i) {
		return (ThumbnailHolder) grid.getChildAt(i).getTag();
	}

	ThumbnailHolder cell(String id) {
		// A holder's path is the hair id it shows; only cells on screen are searched, so a
		// scrolled-off hair fails here.
		for (int i = 0; i < grid.getChildCount(); i++) if (id.equals(cell(i).path)) return cell(i);
		throw new AssertionError(id + " not shown");
	}

	List<String> ids() {
		List<String> ids = new ArrayList<>();
		// Each adapter item is a String array whose first element is the hair id; this walks the
		// whole adapter, shown or not.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((String[]) grid.getAdapter().getItem(i))[0]);
		return ids;
	}

	List<String> selected() {
		return ((HairThumbnailAdapter) grid.getAdapter()).getSelectedPaths();
	}

	D21_HairDetail3 openDetail(String id) throws InterruptedException {
		// A tap on an unchosen thumbnail starts D21 for a result, and the detail is built from
		// that intent.
		cell(id).thumbnail.performClick();
		D21_HairDetail3 d21 = Robolectric.buildActivity(D21_HairDetail3.class,
				shadowOf(d11).getNextStartedActivityForResult().intent).setup().get();
		// The detail's loading dialog is cleared once its text and views are in.
		await(() -> d21.loadingDialog == null);
		return d21;
	}

	/** Hands the closed detail screen's result back to D11. */
	void returnFrom(D21_HairDetail3 d21) {
		assertTrue(d21.isFinishing());
		// D21's own intent stands in as the request; D11 gets the code and data D21 set before
		// finishing.
		shadowOf(d11).receiveResult(d21.getIntent(), shadowOf(d21).getResultCode(), shadowOf(d21).getResultIntent());
		// Idling runs what D11 posts while handling the result, such as redrawing the check marks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void choose(String id) throws InterruptedException {
		D21_HairDetail3 d21 = openDetail(id);
		d21.findViewById(DECIDE).performClick();
		returnFrom(d21);
	}

	/** Checks the shown dialog's message and taps one of its buttons. */
	static void answer(int message, int button) {
		// The one-argument answer returns the dialog's message, which the dialog frames with a
		// line break on each side.
		assertEquals("\n" + RuntimeEnvironment.getApplication().getString(message) + "\n", answer(button));
	}

	void select(int spinner, int position) throws InterruptedException {
		((Spinner) d11.findViewById(spinner)).setSelection(position);
		// The spinner's listener runs on the main looper, so it has to idle before the grid is
		// awaited.
		shadowOf(Looper.getMainLooper()).idle();
		waitForGrid();
	}

	void toggle(int button) throws InterruptedException {
		d11.findViewById(button).performClick();
		waitForGrid();
	}

	@Test
	public void catalogSortGenderAndLengthChangeTheGrid() throws Exception {
		openCatalog();
		// All hairs, newest first while nothing was chosen; the new ones badged.
		assertEquals(Arrays.asList("HS02", "HN01", "HN04", "HS03", "HN02", "HS01", "HN03", "HS04"), ids());
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertNotNull(cell(i).thumbnail.getDrawable());
			// Only the first three hairs, the newest, carry the new badge.
			assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, cell(i).newBadge.getVisibility());
		}
		// a late result for the hair a recycled cell showed before leaves the one it shows now
		ThumbnailLoader loader = new ThumbnailLoader((HairThumbnailAdapter) grid.getAdapter());
		// The late request names HS04 while its holder now shows HS02; handling it as message 0
		// must leave the holder's path unchanged.
		ThumbnailRequest late = new ThumbnailRequest(loader);
		late.holder = cell(0);
		late.path = "HS04";
		loader.handler.handleMessage(Message.obtain(loader.handler, 0, late));
		assertEquals("HS02", cell(0).path);
		// Catalog position 1 keeps the four HN hairs; sort position 2 then reorders them.
		select(oai_esalon_d11_hair_controlbar_catalog, 1);
		assertEquals(Arrays.asList("HN01", "HN04", "HN02", "HN03"), ids());
		select(oai_esalon_d11_hair_controlbar_sort, 2);
		assertEquals(Arrays.asList("HN01", "HN03", "HN04", "HN02"), ids());
		// The first tap in a group keeps only the tapped button: male (and unisex) only.
		toggle(oai_esalon_d11_hair_controlbar_gender_male);
		assertEquals(Arrays.asList("HN03", "HN04"), ids());
		assertFalse(((ToggleButton) d11.findViewById(oai_esalon_d11_hair_controlbar_gender_female)).isChecked());
		toggle(oai_esalon_d11_hair_controlbar_length_veryshort);
		assertEquals(Arrays.asList("HN03"), ids());
		// Male and very short stay on, so switching to catalog 2 leaves only HS03.
		select(oai_esalon_d11_hair_controlbar_catalog, 2);
		assertEquals(Arrays.asList("HS03"), ids());
	}

	@Test
	public void chosenHairsAreAtMostFiveDeselectedAndAskedAboutBeforeAFilterChange() throws Exception {
		openCatalog();
		// Each of the first five shown hairs is chosen through its detail's Decide.
		for (int i = 0; i < 5; i++) choose(cell(i).path);
		assertEquals(5, selected().size());
		assertEquals(View.VISIBLE, cell(4).checkBox.getVisibility());
		// A sixth only tells that five is the most; no detail screen opens.
		shadowOf(d11).clearNextStartedActivities();
		cell(5).thumbnail.performClick();
		answer(R.string.oai_esalon_msgbody_info_max_selected, AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(d11).getNextStartedActivityForResult());
		assertEquals(5, selected().size());
		// Tapping a chosen hair deselects it and drops its work file.
		String dropped = cell(4).path;
		cell(4).thumbnail.performClick();
		assertEquals(View.INVISIBLE, cell(4).checkBox.getVisibility());
		assertFalse(selected().contains(dropped));
		// Category 211 holds a chosen hair's work file: the deselected hair's is gone, while a
		// still-chosen one's remains.
		assertFalse(new File(ImageFiles.fullPath(211, dropped)).exists());
		assertTrue(new File(ImageFiles.fullPath(211, cell(0).path)).exists());

		// With hairs chosen, a catalog or filter change asks first; Cancel keeps everything.
		Spinner catalog = d11.findViewById(oai_esalon_d11_hair_controlbar_catalog);
		catalog.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		answer(R.string.oai_esalon_msgbody_is_reset_selected, AlertDialog.BUTTON_NEGATIVE);
		// Cancel returns the spinner to the position it had when the catalog opened.
		assertEquals(3, catalog.getSelectedItemPosition());
		ToggleButton male = d11.findViewById(oai_esalon_d11_hair_controlbar_gender_male);
		male.performClick();
		answer(R.string.oai_esalon_msgbody_is_reset_selected, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(male.isChecked());
		// Four because one hair was deselected above; the eight ids show that no filter was
		// applied.
		assertEquals(4, selected().size());
		assertEquals(8, ids().size());
		// OK applies the change and clears the choice.
		catalog.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		answer(R.string.oai_esalon_msgbody_is_reset_selected, AlertDialog.BUTTON_POSITIVE);
		waitForGrid();
		// The reset applies catalog 0, which lists these three hairs, and with nothing chosen
		// Decide is disabled.
		assertEquals(Arrays.asList("HS02", "HN01", "HN04"), ids());
		assertTrue(selected().isEmpty());
		assertFalse(d11.findViewById(DECIDE).isEnabled());
	}

	@Test
	public void detailShowsTextAndTheViewsThatExistAndDecideChoosesTheHair() throws Exception {
		openCatalog();
		// HS03 has front, right and left views, no back.
		D21_HairDetail3 d21 = openDetail("HS03");
		// The shown text must equal the stub server's HS03 detail file, both trimmed.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/HS03/detail.html")), "UTF-8").trim(),
				shadowOf((WebView) d21.findViewById(oai_esalon_D21_hairdetail_text)).getLastLoadDataWithBaseURL().data.trim());
		ImageView main = d21.findViewById(oai_esalon_d21_detail_main_image);
		ImageView front = d21.findViewById(oai_esalon_D21_hairdetail_front);
		ImageView right = d21.findViewById(oai_esalon_D21_hairdetail_right);
		ImageView left = d21.findViewById(oai_esalon_D21_hairdetail_left);
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE), Arrays.asList(front.getVisibility(),
				d21.findViewById(oai_esalon_D21_hairdetail_back).getVisibility(), right.getVisibility(), left.getVisibility()));
		assertNotNull(front.getDrawable());
		assertEquals(0xff, front.getImageAlpha());
		// The tapped view is shown large and opaque, the others half transparent.
		Object frontPage = main.getDrawable();
		right.performClick();
		// Tapping right swaps the main image and leaves only the tapped view at full alpha (0xff),
		// the others at 0x80.
		assertNotSame(frontPage, main.getDrawable());
		assertEquals(Arrays.asList(0x80, 0xff, 0x80), Arrays.asList(front.getImageAlpha(), right.getImageAlpha(), left.getImageAlpha()));
		// Cancel chooses nothing.
		d21.findViewById(CANCEL).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d21).getResultCode());
		returnFrom(d21);
		assertTrue(selected().isEmpty());
		assertFalse(d11.findViewById(DECIDE).isEnabled());

		// HS01 has no views: text only. Decide chooses it.
		d21 = openDetail("HS01");
		for (int id : new int[] {oai_esalon_D21_hairdetail_front, oai_esalon_D21_hairdetail_back,
				oai_esalon_D21_hairdetail_right, oai_esalon_D21_hairdetail_left}) {
			assertEquals(View.GONE, d21.findViewById(id).getVisibility());
		}
		// With no views there is nothing to show large, so the main image stays empty.
		assertNull(((ImageView) d21.findViewById(oai_esalon_d21_detail_main_image)).getDrawable());
		d21.findViewById(DECIDE).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(d21).getResultCode());
		returnFrom(d21);
		assertEquals(Arrays.asList("HS01"), selected());
		assertEquals(View.VISIBLE, cell("HS01").checkBox.getVisibility());
		assertTrue(d11.findViewById(DECIDE).isEnabled());
	}

	@Test
	public void aHairLoadEndingAfterTheCatalogClosedReportsToNobody() throws Exception {
		openCatalog();
		choose("HN01");
		// the load runs at once; its result waits on the main looper until the screen is gone
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		d11.findViewById(DECIDE).performClick();
		// Destroying the screen before idling means the queued result arrives after D11 is gone;
		// no composite may be saved.
		screen.pause().stop().destroy();
		idle();
		assertTrue(EsalonApplication.getSessionHub().compositeRepository.listIds().isEmpty());
	}

	@Test
	public void clearingTheThumbnailLocksWakesALoadWaitingForTheSameHair() throws Exception {
		KeyedLockPool pool = new KeyedLockPool(30);
		// The first acquire of HN01 succeeds at once and keeps the key held.
		assertTrue(pool.acquire("HN01", new String[1]));
		// A second acquire of the same key blocks; as a daemon the thread cannot keep the JVM
		// alive if the test fails.
		Thread waiting = new Thread(() -> pool.acquire("HN01", new String[1]));
		waiting.setDaemon(true);
		waiting.start();
		while (waiting.getState() != Thread.State.WAITING) Thread.sleep(5);
		pool.clear();
		// The join is bounded to two seconds; a thread still alive after it was not woken by
		// clear.
		waiting.join(2000);
		assertFalse(waiting.isAlive());
	}

	@Test
	public void decideCompositesEachChosenHairSavesAndReportsItAndHomeShowsThem() throws Exception {
		openCatalog();
		List<String> chosen = Arrays.asList("HN01", "HS02", "HS03");
		for (String id : chosen) choose(id);
		// With the server unreachable no hair can be fetched: an error, no row, D11 stays.
		String server = EsalonStubServer.url();
		EsalonStubServer.stop();
		// The saved address is set as the property while the server is stopped, and the property
		// is cleared again before the restart.
		System.setProperty(EsalonStubServer.PROPERTY, server);
		d11.findViewById(DECIDE).performClick();
		// The progress dialog has to go before the error dialog can be answered.
		await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		answer(R.string.oai_esalon_msgbody_error_composite_all, AlertDialog.BUTTON_POSITIVE);
		CompositeRepository store = EsalonApplication.getSessionHub().compositeRepository;
		assertTrue(store.listIds().isEmpty());
		assertFalse(d11.isFinishing());

		System.clearProperty(EsalonStubServer.PROPERTY);
		EsalonStubServer.start();
		d11.findViewById(DECIDE).performClick();
		// Decide finishes D11 only after the composites are done, so this polls for it.
		await(() -> d11.isFinishing());
		Intent home = shadowOf(d11).getNextStartedActivity();
		assertEquals(B11_Home.class.getName(), home.getComponent().getClassName());
		List<String> ids = store.listIds();
		HashSet<String> hairs = new HashSet<>();
		for (String id : ids) {
			CompositeInfo info = store.getComposite(id);
			assertEquals(target, info.targetId);
			assertEquals(1.0f, info.scaleSize, 0f);
			hairs.add(info.hairId);
			// Every composite must have its files in categories 201, 202 and 203.
			for (int category : new int[] {201, 202, 203}) assertTrue(new File(ImageFiles.fullPath(category, id)).exists());
		}
		assertEquals(3, ids.size());
		assertEquals(new HashSet<>(chosen), hairs);
		// Each chosen hair is counted once by the stub, so the failed attempt left no count.
		await(() -> chosen.stream().allMatch(id -> EsalonStubServer.chosenCount(id) == 1));

		// Home lists them; its leftbar shows the newest one's hair, whose detail opens with OK only.
		B11_Home b11 = Robolectric.buildActivity(B11_Home.class, home).setup().get();
		assertEquals(3, ((ViewPager) b11.findViewById(oai_esalon_b11_home_pager)).getAdapter().getCount());
		assertTrue(b11.findViewById(oai_esalon_b1x_home_leftbar_edit).isEnabled());
		b11.findViewById(oai_esalon_b1x_home_leftbar_thumbnail).performClick();
		Intent detail = shadowOf(b11).getNextStartedActivity();
		// The first listed id is the newest composite, and the leftbar thumbnail opens its hair's
		// detail.
		assertEquals(store.getComposite(ids.get(0)).hairId, detail.getStringExtra("extra_hair_id"));
		D21_HairDetail3 d21 = Robolectric.buildActivity(D21_HairDetail3.class, detail).setup().get();
		await(() -> d21.loadingDialog == null);
		// Opened from home, D21 hides Cancel and leaves only Decide as OK.
		assertEquals(View.INVISIBLE, d21.findViewById(CANCEL).getVisibility());
		d21.findViewById(DECIDE).performClick();
		assertTrue(d21.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d21).getResultCode());
	}
}
