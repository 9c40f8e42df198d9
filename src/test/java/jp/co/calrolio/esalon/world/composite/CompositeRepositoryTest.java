/*
 * Exercises CompositeRepository's round trip for a composite: saving a rendered image for a target
 * and hair id, listing it, reading the stored row, updating it with saveEntry and removing it.
 * saveComposite first puts the hair PNG at the work path that saveImage takes it from. Without
 * that file the save fails and leaves neither a row nor a C-prefixed file, as the second test
 * shows.
 */
package jp.co.calrolio.esalon.world.composite;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.calrolio.esalon.world.app.EsalonApplication;

@RunWith(RobolectricTestRunner.class)
public class CompositeRepositoryTest {

	/** Puts a work hair image where D11 leaves it and saves a composite of the mannequin. */
	public static String saveComposite(CompositeRepository store, String targetId, String hairId) throws Exception {
		Bitmap hair = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		String work = ImageFiles.fullPath(211, hairId);
		ImageFiles.ensureDir(work, true);
		FileOutputStream out = new FileOutputStream(work);
		hair.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return store.saveImage(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), targetId, hairId);
	}

	@Test
	public void savedCompositeIsListedReadUpdatedAndRemoved() throws Exception {
		CompositeRepository store = EsalonApplication.getSessionHub().compositeRepository;
		String first = saveComposite(store, "T1", "H001");
		// Five milliseconds pass between the saves, and listIds is then expected to return the
		// later id first.
		Thread.sleep(5);
		String second = saveComposite(store, "T1", "H002");
		assertNotNull(first);
		assertNotNull(second);
		assertNotEquals(first, second);

		ArrayList<String> ids = store.listIds();
		assertEquals(second, ids.get(0));
		assertEquals(first, ids.get(1));
		assertTrue(new File(ImageFiles.fullPath(201, first)).exists());
		assertTrue(new File(ImageFiles.fullPath(202, first)).exists());
		assertNotNull(store.loadHairImage(first));
		// The H001 work file is gone after saving, yet loadHairImage still finds a hair image by
		// the composite id.
		assertFalse(new File(ImageFiles.fullPath(211, "H001")).exists());

		// A fresh row holds the given ids and the defaults: scale 1.0, brightness 50 and no color.
		CompositeInfo info = store.getComposite(first);
		assertEquals("T1", info.targetId);
		assertEquals("H001", info.hairId);
		assertEquals(1.0f, info.scaleSize, 0f);
		assertEquals(50, info.brightness);
		assertFalse(info.hasColor);
		assertTrue(store.hasTarget("T1"));

		info.moveH = 12;
		info.angle = 30f;
		info.reverse = true;
		info.hasColor = true;
		info.color = 0x884422;
		// saveEntry writes the edited fields and a new image under the same id, and getComposite
		// reads them back, with the color as 0x884422.
		assertTrue(store.saveEntry(first, info, Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
		CompositeInfo read = store.getComposite(first);
		assertEquals(12, read.moveH);
		assertEquals(30f, read.angle, 0f);
		assertTrue(read.reverse);
		assertEquals(0x884422, read.color);

		// removeComposite returns the removed row's target id and deletes that composite's folder,
		// while the other composite stays listed.
		assertEquals("T1", store.removeComposite(first));
		assertNull(store.getComposite(first));
		assertFalse(new File(ImageFiles.resolveDir(201, first)).exists());
		assertEquals(1, store.listIds().size());
	}

	@Test
	public void failedSaveLeavesNoRow() throws Exception {
		CompositeRepository store = EsalonApplication.getSessionHub().compositeRepository;
		// no work hair image: the move fails, and nothing is kept
		assertNull(store.saveImage(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), "T1", "H404"));
		assertTrue(store.listIds().isEmpty());
		// No file left in this folder may start with C, the prefix of a composite id.
		for (String name : new File(ImageFiles.resolveDir(540, null)).list())
			assertFalse(name.startsWith("C"));
	}
}
