/*
 * Each test sets a listener that stores its arguments in its own slot of got, then starts the job
 * and waits with await until that slot fills. The work finishes on other threads, and
 * EsalonStubServer answers it.
 */
package jp.co.calrolio.esalon.world.net;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.calrolio.esalon.world.AppTest;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.composite.CacheManager;
import jp.co.calrolio.esalon.world.composite.ImageFiles;
import jp.co.calrolio.esalon.world.stub.EsalonStubServer;

/** The caches and tasks the screens call, with the stand-in server behind them. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends AppTest {
	final CacheManager hub = EsalonApplication.getSessionHub();
	/**
	 * Slot 0 is the catalog, 1 the file cache, 2 the detail page and 3 the capture analysis.
	 */
	final Object[] got = new Object[5];

	/** The hair ids D11 gets for its controlbar's checks, sort position and catalog position. */
	List<String> catalog(boolean[] gender, boolean[] length, int sort, int catalog) throws Exception {
		// Cleared first, so that the wait below sees only this fetch's answer.
		got[0] = null;
		hub.imageCache.setListener((status, items, hits, lines) -> got[0] = new Object[] {status, items, hits});
		assertTrue(hub.imageCache.startFetch(gender, length, sort, catalog));
		await(() -> got[0] != null);
		Object[] r = (Object[]) got[0];
		assertEquals(-1, r[0]);
		List<String> ids = new ArrayList<>();
		for (Object row : (List) r[1]) ids.add(((String[]) row)[0]);
		// The hit count arrives as a string and must equal the number of items returned.
		assertEquals(String.valueOf(ids.size()), r[2]);
		return ids;
	}

	@Test
	public void catalogFiltersAndSortsAndChosenIdsReachTheServer() throws Exception {
		boolean[] female = {true, false}, male = {false, true};
		boolean[] shortOrMedium = {false, true, true, false}, all = {true, true, true, true};
		assertEquals(List.of("HN01", "HN04", "HS03"), catalog(female, shortOrMedium, 0, 3));
		// Sort 2 returns the same three ids in another order; both genders with every length and
		// catalog 0 give a different set.
		assertEquals(List.of("HN01", "HS03", "HN04"), catalog(female, shortOrMedium, 2, 3));
		assertEquals(List.of("HS02", "HN01", "HN04"), catalog(new boolean[] {true, true}, all, 0, 0));

		// The chosen ids reach the server: HS03 once and HS04 twice over the two calls. The male
		// catalog with sort 1 then lists HS04, HS03, HS02, in step with counts of 2, 1 and none.
		hub.syncStarter.start(new String[] {"HS04", "HS03"});
		await(() -> EsalonStubServer.chosenCount("HS03") == 1);
		hub.syncStarter.start(new String[] {"HS04"});
		await(() -> EsalonStubServer.chosenCount("HS04") == 2);
		assertEquals(List.of("HS04", "HS03", "HS02"), catalog(male, all, 1, 2));
	}

	@Test
	public void overlayAndBoundsArriveThroughFileCache() throws Exception {
		hub.fileCache.setListener((status, name, bitmap, rect) -> got[1] = new Object[] {status, name, bitmap, rect});
		assertTrue(hub.fileCache.startLoad("HS03"));
		await(() -> got[1] != null);
		Object[] r = (Object[]) got[1];
		assertEquals(-1, r[0]);
		assertEquals("HS03", r[1]);
		assertEquals(160, ((Bitmap) r[2]).getWidth());
		assertEquals(new Rect(40, 70, 120, 180), r[3]);

		got[1] = null;
		// A second load of the same name returns false, yet the listener still reports the same
		// bounds.
		assertFalse(hub.fileCache.startLoad("HS03"));
		await(() -> got[1] != null);
		assertEquals(new Rect(40, 70, 120, 180), ((Object[]) got[1])[3]);

		got[1] = null;
		hub.fileCache.startLoad("XX99");
		await(() -> got[1] != null);
		// An unknown name reports a status other than -1 and leaves no file at fullPath(300,
		// name).
		assertNotEquals(-1, ((Object[]) got[1])[0]);
		assertFalse(new File(ImageFiles.fullPath(300, "XX99")).exists());
	}

	@Test
	public void detailPageReportsTheViewTheServerLacks() throws Exception {
		hub.pageLoader.setListener((status, name, flags, text, url) -> got[2] = new Object[] {status, flags, text, url});
		assertTrue(hub.pageLoader.load("HS03"));
		await(() -> got[2] != null);
		Object[] r = (Object[]) got[2];
		assertEquals(-1, r[0]);
		assertArrayEquals(new boolean[] {true, false, true, true}, (boolean[]) r[1]);
		assertTrue(((String) r[2]).contains("Layered Shag"));
		assertEquals("https://example.com/hair/HS03", r[3]);
		// The listener got four flags with only the second false; the thumbnail at index 3 is then
		// 120 wide.
		assertEquals(120, hub.pageLoader.getThumbnail("HS03", 3).getWidth());
		assertFalse(new File(ImageFiles.fullPath(315, "HS03")).exists());
	}

	@Test
	public void analysisLeavesMannequinAndBoundsOrFindsNoFace() throws Exception {
		File mannequin = new File(ImageFiles.fullPath(122, null)), bounds = new File(ImageFiles.fullPath(123, null));
		hub.captureManager.setListener((result, status) -> got[3] = new int[] {result, status});
		assertTrue(hub.captureManager.saveBitmap(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
		// With the chin point at (240, 500), the bounds run 151 to 329 across and 276 to 500 down:
		// 240 − 89, 240 + 89, 500 − 224 and 500.
		assertTrue(hub.captureManager.startCapture(new Point(240, 500)));
		await(() -> got[3] != null);
		assertArrayEquals(new int[] {-1, 0}, (int[]) got[3]);
		assertTrue(mannequin.length() > 0);
		assertEquals(new Rect(151, 276, 329, 500), ImageFiles.readRect(bounds.getPath()));

		got[3] = null;
		// A chin point at x 480, one past the last column of the 480-wide picture, yields status
		// 1, and both the mannequin file and the bounds file are deleted.
		hub.captureManager.startCapture(new Point(480, 500));
		await(() -> got[3] != null);
		assertArrayEquals(new int[] {-1, 1}, (int[]) got[3]);
		assertFalse(mannequin.exists() || bounds.exists());
	}
}
