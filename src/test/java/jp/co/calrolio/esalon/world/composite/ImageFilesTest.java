/*
 * Tests three ImageFiles jobs: parsing a bounds text file into a Rect, picking new composite and
 * temporary names that no existing folder uses, and placing internal folders where Context.getDir
 * creates them.
 */
package jp.co.calrolio.esalon.world.composite;

import static org.junit.Assert.*;

import android.graphics.Rect;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageFilesTest {

	/**
	 * Writes the text to a new temporary file and parses that file with readRect.
	 */
	private static Rect rectOf(String text) throws Exception {
		File file = File.createTempFile("bounds", ".txt");
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return ImageFiles.readRect(file.getPath());
	}

	@Test
	public void boundsFileFillsMissingLinesAndRejectsBadOnes() throws Exception {
		assertEquals(new Rect(10, 20, 30, 40), rectOf("10\n20\n30\n40\n"));
		// Each missing edge lands one past its opposite: 10, 20 gives right 11 and bottom 21, and
		// an empty file gives Rect(0, 0, 1, 1). A non-number, a blank line or an unreadable file
		// gives null.
		assertEquals(new Rect(10, 20, 11, 21), rectOf("10\n20\n"));
		assertEquals(new Rect(0, 0, 1, 1), rectOf(""));
		assertNull(rectOf("10\nx\n30\n40\n"));
		assertNull(rectOf("10\n\n30\n40\n"));
		assertNull(ImageFiles.readRect("/nonexistent/bounds.txt"));
	}

	@Test
	public void newNamesNeverCollide() throws Exception {
		String first = ImageFiles.newCompName();
		// Once a folder exists under a name, the next new name must differ from it.
		assertTrue(new File(ImageFiles.resolveDir(201, first)).mkdirs());
		String second = ImageFiles.newCompName();
		assertNotEquals(first, second);

		String temp = ImageFiles.newTempName();
		// a name taken in the mannequin folder only is not free either
		assertTrue(new File(ImageFiles.resolveDir(110, temp)).mkdirs());
		assertNotEquals(temp, ImageFiles.newTempName());
	}

	@Test
	public void internalBaseIsWhereGetDirMakesFolders() throws Exception {
		File album = RuntimeEnvironment.getApplication().getDir("my_album_t", 0);
		assertEquals(album.getPath(), ImageFiles.resolveDir(510, null));
		assertEquals(new File(album, "T1/target.jpg").getPath(), ImageFiles.fullPath(100, "T1"));
	}
}
