package jp.co.calrolio.esalon.world.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.calrolio.esalon.world.AppTest;
import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.AppConstants;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.WindowSettings;
import jp.co.calrolio.esalon.world.composite.CaptureManagerTest;
import jp.co.calrolio.esalon.world.composite.CompositeInfo;
import jp.co.calrolio.esalon.world.composite.CompositeRepository;
import jp.co.calrolio.esalon.world.composite.CompositeRepositoryTest;

/** The editor (gesture, buttons, colour; reset, save, cancel) on a composite of hair HN01. */
@RunWith(RobolectricTestRunner.class)
public class EditJobsTest extends AppTest {
	CompositeRepository store;
	B11_Home home;
	String id;

	/** From the launcher (which measures the window) to home, showing one composite of a served hair. */
	@Before
	public void openHome() throws Exception {
		// Measures the window; the pixel steps and move limit below depend on it.
		OpeningTest.tapNew();
		store = EsalonApplication.getSessionHub().compositeRepository;
		String target = CaptureManagerTest.capture(EsalonApplication.getSessionHub().captureManager);
		// One composite of hair HN01 on a fresh capture, so home has something to edit.
		id = CompositeRepositoryTest.saveComposite(store, target, "HN01");
		home = Robolectric.buildActivity(B11_Home.class).setup().get();
	}

	/** The leftbar's Edit, as home starts it; returns once the hair came from the server and was composed. */
	E10_Edit edit() throws Exception {
		home.findViewById(R.id.oai_esalon_b1x_home_leftbar_edit).performClick();
		E10_Edit editor = Robolectric.buildActivity(E10_Edit.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		// Polls for up to about 5 s (500 rounds of 10 ms), running the main looper each time,
		// until composing has set the move limit.
		for (int i = 0; i < 500 && editor.compositor.getMoveLimit() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNotNull(editor.compositor.getMoveLimit());
		assertTrue(editor.findViewById(R.id.oai_esalon_e1x_edit_leftbar_color).isEnabled());
		return editor;
	}

	/** A touch event; xy holds one x,y pair per finger (pointer ids 0, 1). */
	static void touch(View v, int action, float... xy) {
		fingers(v, 0, action, xy);
	}

	/** The same with the fingers' ids counting from first: a finger put down again gets a new id. */
	static void fingers(View v, int first, int action, float... xy) {
		// One pointer per x,y pair; an odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = first + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// All times are 0, precision is 1 and every other field is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** First finger at (100,200); the second goes down at (x0,y0) and moves to (x1,y1). */
	static void pinch(View v, float x0, float y0, float x1, float y1) {
		pinch(v, 0, x0, y0, x1, y1);
	}

	static void pinch(View v, int first, float x0, float y0, float x1, float y1) {
		// Pointer index 1 in the action bits, so the down and up below belong to the second
		// finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The first finger stays at (100, 200), so zoom and turn come from the second finger's
		// distance and direction from it.
		fingers(v, first, MotionEvent.ACTION_DOWN, 100, 200);
		fingers(v, first, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, x0, y0);
		fingers(v, first, MotionEvent.ACTION_MOVE, 100, 200, x1, y1);
		fingers(v, first, MotionEvent.ACTION_POINTER_UP | second, 100, 200, x1, y1);
	}

	/** Holds the button down for ms on the main looper, lifts the finger, then waits on. */
	static void hold(View v, long ms) {
		hold(v, ms, MotionEvent.ACTION_UP);
	}

	/** The same, the gesture ending with the given action (ACTION_UP, or ACTION_CANCEL). */
	static void hold(View v, long ms, int end) {
		// Down at (5, 5), held while the main looper runs for ms, then ended with the given action
		// at time ms.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		v.dispatchTouchEvent(MotionEvent.obtain(0, ms, end, 5, 5, 0));
		// A further second, so any repeat still posted after the finger lifts would run and show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}


	@Test
	public void gestureMovesZoomsAndTurnsTheHair() throws Exception {
		E10_Edit editor = edit();
		MannequinCompositor c = editor.compositor;
		ImageView thumb = editor.findViewById(R.id.oai_esalon_e1x_edit_leftbar_thumbnail);
		assertTrue(thumb.getDrawable() instanceof BitmapDrawable && thumb.hasOnClickListeners());
		View surface = editor.findViewById(R.id.oai_esalon_e1x_edit_gesture_view);

		drag(surface, 100, 100, 140, 160);
		// The surface moves the hair by half the drag: (140 - 100) / 2 = 20 and (160 - 100) / 2 =
		// 30.
		assertEquals(20, c.getOffsetX());
		assertEquals(30, c.getOffsetY());
		// The second finger turns from (100, 0) to (0, 150) relative to the first, 90 degrees;
		// each such pinch here adds 0.1 to the zoom.
		pinch(surface, 200, 200, 100, 350);
		assertEquals(1.1f, c.getZoom(), 1e-4f);
		assertEquals(90f, c.getRotation(), 1e-3f);
		// the same with fingers whose ids are 1 and 2 (indices 0 and 1)
		pinch(surface, 1, 200, 200, 100, 350);
		assertEquals(1.2f, c.getZoom(), 1e-4f);
		assertEquals(180f, c.getRotation(), 1e-3f);
	}

	@Test
	public void buttonsMoveTurnSizeStretchAndFlipAndALongPressRepeats() throws Exception {
		E10_Edit editor = edit();
		MannequinCompositor c = editor.compositor;
		click(editor, R.id.oai_esalon_e1x_edit_leftbar_button);
		// One step is 1.5 window units in pixels, rounded.
		int step = Math.round(EsalonApplication.getWindowSettings().toPixels(1.5f));
		click(editor, R.id.oai_esalon_e12_move_right, R.id.oai_esalon_e12_move_down, R.id.oai_esalon_e12_move_down,
				R.id.oai_esalon_e12_turn_left, R.id.oai_esalon_e12_scale_size_up,
				R.id.oai_esalon_e12_scale_aspect_horizontal, R.id.oai_esalon_e12_reverse);
		assertEquals(step, c.getOffsetX());
		assertEquals(2 * step, c.getOffsetY());
		assertEquals(-1f, c.getRotation(), 0f);
		// Each size or stretch click adds 0.02 and moves its seek bar by 1 from 50.
		assertEquals(1.02f, c.getZoom(), 1e-5f);
		assertEquals(1.02f, c.getStretchX(), 1e-5f);
		assertTrue(c.isFlipped());
		SeekBar size = editor.findViewById(R.id.oai_esalon_e12_scale_size_seek);
		SeekBar aspect = editor.findViewById(R.id.oai_esalon_e12_scale_aspect_seek);
		assertEquals(51, size.getProgress());
		assertEquals(51, aspect.getProgress());

		// the seek bars, dragged to their ends
		touch(size, MotionEvent.ACTION_DOWN, size.getWidth() - 1, 5);
		touch(size, MotionEvent.ACTION_UP, size.getWidth() - 1, 5);
		touch(aspect, MotionEvent.ACTION_DOWN, 0, 5);
		touch(aspect, MotionEvent.ACTION_UP, 0, 5);
		// The size bar's end is zoom 1.5. The aspect bar's far left is a vertical stretch of 1.5
		// and its far right a horizontal one.
		assertEquals(1.5f, c.getZoom(), 0f);
		assertEquals(1f, c.getStretchX(), 0f);
		assertEquals(1.5f, c.getStretchY(), 0f);

		// a long press clicks when it is recognised and every 100 ms after, until the finger lifts
		hold(editor.findViewById(R.id.oai_esalon_e12_move_left), 1000);
		// With a 500 ms long-press timeout, (1000 - 500) / 100 + 1 = 6 clicks.
		int clicks = (1000 - ViewConfiguration.getLongPressTimeout()) / 100 + 1;
		assertTrue(clicks > 1);
		// The offset started one step right, and each click moved it one step left.
		assertEquals(step - clicks * step, c.getOffsetX());
		// a long press whose gesture is cancelled stops repeating too
		hold(editor.findViewById(R.id.oai_esalon_e12_move_right), 1000, MotionEvent.ACTION_CANCEL);
		int stopped = c.getOffsetX();
		// The cancelled press moved right at least once, and the extra second must add no more
		// steps.
		assertTrue(stopped > step - clicks * step);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(stopped, c.getOffsetX());
	}

	@Test
	public void swatchRecoloursAndColourAndBrightnessAreSaved() throws Exception {
		E10_Edit editor = edit();
		MannequinCompositor c = editor.compositor;
		click(editor, R.id.oai_esalon_e1x_edit_leftbar_color, R.id.oai_esalon_e13_color_3);
		// Swatches count from 1 and colour ids from 0.
		assertEquals(AppConstants.COLOR_IDS[2], c.getSourceType());
		Bitmap hair = c.getHairImage(), tinted = c.getResultImage();
		// A point where the hair is opaque, as the next assertion checks.
		int x = hair.getWidth() / 2, y = hair.getHeight() / 4;
		assertEquals(255, Color.alpha(hair.getPixel(x, y)));
		// The low 24 bits are masked out, so only alpha is compared: tinting keeps it.
		assertEquals(hair.getPixel(x, y) | 0xFFFFFF, tinted.getPixel(x, y) | 0xFFFFFF);
		assertNotEquals(hair.getPixel(x, y), tinted.getPixel(x, y));

		// 15 groups of 6: a long press on the next-group button runs to the last group
		SeekBar group = editor.findViewById(R.id.oai_esalon_e13_color_seek);
		// 15 groups of 6 give progress 0..14; 2.5 s of repeats reaches the last.
		hold(editor.findViewById(R.id.oai_esalon_e13_color_ritght), 2500);
		assertEquals(14, group.getProgress());
		for (int swatch : new int[] {R.id.oai_esalon_e13_color_1, R.id.oai_esalon_e13_color_6})
			assertNotNull(((ImageView) editor.findViewById(swatch)).getDrawable());
		click(editor, R.id.oai_esalon_e13_color_6, R.id.oai_esalon_e13_brightness_up);
		// The sixth swatch of group 14 is index 14 * 6 + 5 = 89.
		assertEquals(AppConstants.COLOR_IDS[89], c.getSourceType());
		assertEquals(52, c.getBrightness());

		click(editor, R.id.oai_esalon_p20_bottombar_largebtn2);
		CompositeInfo row = store.getComposite(id);
		assertTrue(row.hasColor);
		assertEquals(AppConstants.COLOR_IDS[89], row.color);
		assertEquals(52, row.brightness);
		// and the editor opens with them again
		c = edit().compositor;
		assertEquals(AppConstants.COLOR_IDS[89], c.getSourceType());
		assertNotNull(c.getResultImage());
		assertEquals(52, c.getBrightness());
	}

	@Test
	public void resetAsksSaveUpdatesRowAndHomeCancelLeavesTheRow() throws Exception {
		E10_Edit editor = edit();
		MannequinCompositor c = editor.compositor;
		click(editor, R.id.oai_esalon_e1x_edit_leftbar_button, R.id.oai_esalon_e12_scale_size_up, R.id.oai_esalon_e12_reverse);
		click(editor, R.id.oai_esalon_p20_bottombar_smallbtn1);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1.02f, c.getZoom(), 1e-5f);
		click(editor, R.id.oai_esalon_p20_bottombar_smallbtn1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1f, c.getZoom(), 0f);
		assertFalse(c.isFlipped());
		assertEquals(50, ((SeekBar) editor.findViewById(R.id.oai_esalon_e12_scale_size_seek)).getProgress());

		// the buttons still work after the reset; Save writes row and image and home reloads
		click(editor, R.id.oai_esalon_e12_move_right, R.id.oai_esalon_e12_turn_right, R.id.oai_esalon_p20_bottombar_largebtn2);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		CompositeInfo row = store.getComposite(id);
		assertTrue(row.moveH > 0);
		assertEquals(1f, row.angle, 0f);
		assertEquals(1f, row.scaleSize, 0f);
		assertFalse(row.reverse);
		assertEquals(480, store.loadComposite(id).getWidth());
		ViewGroup pager = home.findViewById(R.id.oai_esalon_b11_home_pager);
		// Delivers the editor's result to home for the edit it started; home then reloads its
		// pager.
		shadowOf(home).receiveResult(shadowOf(home).peekNextStartedActivity(), Activity.RESULT_OK, null);
		idle();
		assertEquals(480, ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getWidth());

		// Cancel leaves the row as it was
		editor = edit();
		// The editor opens with the saved turn of 1 degree.
		assertEquals(1f, editor.compositor.getRotation(), 0f);
		drag(editor.findViewById(R.id.oai_esalon_e1x_edit_gesture_view), 0, 0, 100, 100);
		click(editor, R.id.oai_esalon_p20_bottombar_largebtn1);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertEquals(row.moveH, store.getComposite(id).moveH);
		assertEquals(row.moveV, store.getComposite(id).moveV);
	}

	@Test
	public void moveZoomAndStretchStopAtTheirBounds() throws Exception {
		E10_Edit editor = edit();
		MannequinCompositor c = editor.compositor;
		View surface = editor.findViewById(R.id.oai_esalon_e1x_edit_gesture_view);
		// the limit is one mannequin width on screen (bounds 100..380 of a 480x640 capture), plus one
		WindowSettings s = EsalonApplication.getWindowSettings();
		// 280 mannequin pixels scaled like the capture on screen, plus one; e.g. a 960x1280 view
		// gives 280 * 2 + 1 = 561.
		int margin = (int) (280 * Math.min(s.viewWidth / 480f, s.viewHeight / 640f) + 1);
		assertEquals(new Rect(-margin, -margin, margin, margin), c.getMoveLimit());
		// A huge drag is clamped to the limit on both axes.
		drag(surface, 0, 0, 100000, -100000);
		assertEquals(margin, c.getOffsetX());
		assertEquals(-margin, c.getOffsetY());
		drag(surface, 0, 0, -20, 20);
		// Half the drag again: -20 moves the offset by -10.
		assertEquals(margin - 10, c.getOffsetX());

		// The distance grows a hundredfold (10 to 1000), but the zoom stops at 1.5; six shrinking
		// pinches bring it down to the floor of 0.5.
		pinch(surface, 110, 200, 1100, 200);
		assertEquals(1.5f, c.getZoom(), 0f);
		for (int i = 0; i < 6; i++)
			pinch(surface, 1100, 200, 101, 200);
		assertEquals(0.5f, c.getZoom(), 0f);

		// stretch: one axis at a time, each up to 1.5
		click(editor, R.id.oai_esalon_e1x_edit_leftbar_button);
		// Thirty clicks would make 1.6, so 1.5 and progress 100 show the cap.
		for (int i = 0; i < 30; i++)
			click(editor, R.id.oai_esalon_e12_scale_aspect_horizontal);
		assertEquals(1.5f, c.getStretchX(), 1e-5f);
		assertEquals(100, ((SeekBar) editor.findViewById(R.id.oai_esalon_e12_scale_aspect_seek)).getProgress());
		// Vertical clicks first undo the horizontal stretch back to 1, then stretch vertically to
		// its own cap.
		for (int i = 0; i < 60; i++)
			click(editor, R.id.oai_esalon_e12_scale_aspect_vertical);
		assertEquals(1f, c.getStretchX(), 0f);
		assertEquals(1.5f, c.getStretchY(), 1e-5f);
	}

	@Test
	public void colourMatrixKeepsShadingAndAlphaAndTakesTheHue() {
		E13_Edit_color color = new E13_Edit_color();
		// A 4x5 colour matrix; its last row passes alpha through unchanged.
		float[] m = color.ChangeColorDataJNI(0x806040);
		assertEquals(20, m.length);
		assertArrayEquals(new float[] {0, 0, 0, 1, 0}, Arrays.copyOfRange(m, 15, 20), 0f);
		// mid grey becomes the colour, a darker grey a darker one, any hue takes the colour's; alpha stays
		int[] org = {0x80808080, 0xFF404040, 0xFFFF0000, 0x00000000}, dst = new int[4];
		// The result is written into dst and that same array is returned.
		assertSame(dst, color.AllColoringJNI(org, dst, m));
		assertArrayEquals(new int[] {0x80806040, 0xFF403020, 0xFF4C3926, 0x00000000}, dst);
		// results are clamped, not wrapped
		assertEquals(0xFFFFFFFF, color.AllColoringJNI(new int[] {0xFFFFFFFF}, new int[1], color.ChangeColorDataJNI(0xFFFFFF))[0]);
	}
}
