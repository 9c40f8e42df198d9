package jp.co.calrolio.esalon.world;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import jp.co.calrolio.esalon.world.stub.EsalonStubServer;

/** What the job tests share: the stand-in server behind the app, and the wait for work on other threads. */
public abstract class AppTest {
	@Before
	public void startServer() throws Exception {
		EsalonStubServer.start();
	}

	@After
	public void stopServer() {
		EsalonStubServer.stop();
	}

	public static void idle() {
		// This runs everything queued on the main looper, so the posted callbacks happen before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done: the app's downloads and tasks run on threads of their own. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// The loop waits at most 500 rounds of 20 ms, about 10 s, before the assertion below
		// fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		// One last idle lets callbacks posted just as done turned true run before the check.
		idle();
		assertTrue(done.getAsBoolean());
	}

	/** Taps the views one after the other, each as a user would, letting the screen settle. */
	public static void click(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
			idle();
		}
	}

	/** Taps a button (DialogInterface.BUTTON_...) of the dialog on screen, which closes; returns its message. */
	public static String answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message is read before the click, because the click closes the dialog.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		idle();
		assertFalse(dialog.isShowing());
		return message;
	}
}
