/*
 * Checks how CaptureManager files a finished capture, lists it and deletes it. The capture helper
 * writes the original through saveBitmap, then the mannequin JPEG and the four-line bounds file
 * that finishCapture takes in. The test then reads every part back by the id that finishCapture
 * returns.
 */
package jp.co.calrolio.esalon.world.composite;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.calrolio.esalon.world.app.EsalonApplication;

@RunWith(RobolectricTestRunner.class)
public class CaptureManagerTest {

	/** Leaves a capture and the server's answer (mannequin and bounds) in the work folder. */
	public static String capture(CaptureManager store) throws Exception {
		assertTrue(store.saveBitmap(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
		Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new java.io.FileOutputStream(ImageFiles.fullPath(122, null)));
		// The lines are left, top, right and bottom, so readBounds later gives Rect(100, 120, 380,
		// 500).
		FileWriter bounds = new FileWriter(ImageFiles.fullPath(123, null));
		bounds.write("100\n120\n380\n500\n");
		bounds.close();
		return store.finishCapture();
	}

	@Test
	public void captureIsFiledListedAndDeleted() throws Exception {
		CaptureManager store = EsalonApplication.getSessionHub().captureManager;
		String first = capture(store);
		String second = capture(store);
		assertNotNull(first);
		assertNotEquals(first, second);

		assertNotNull(store.getOriginal(first));
		// The preview is scaled down: the 480-wide capture comes back 120 pixels wide.
		assertEquals(120, store.getPreview(first).getWidth());
		assertNotNull(store.getMannequin(first));
		assertEquals(new Rect(100, 120, 380, 500), store.readBounds(first));
		assertFalse(new File(ImageFiles.fullPath(120, null)).exists());
		assertTrue(store.hasOriginal(first));

		// readList puts the later capture first.
		ArrayList list = store.readList();
		assertEquals(second, list.get(0));
		assertEquals(first, list.get(1));
		assertFalse(store.isUnused(first));

		// After both its original and its mannequin are deleted, the capture counts as unused and
		// drops out of the list.
		assertTrue(store.deleteOriginal(first));
		assertTrue(store.deleteMannequin(first));
		assertTrue(store.isUnused(first));
		assertEquals(1, store.readList().size());
	}
}
