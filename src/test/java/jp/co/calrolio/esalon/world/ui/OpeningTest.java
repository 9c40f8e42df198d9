/*
 * Checks the launcher screen's two ways into home. New sets extra_new_seq. Continue is enabled
 * once a composite is saved, and it starts home with that extra present and false. launch and
 * tapNew are shared with the home and settings tests. The second test also waits for the
 * background push registration to reach EsalonStubServer and the screen's preferences.
 */
package jp.co.calrolio.esalon.world.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.calrolio.esalon.world.AppTest;
import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.composite.CaptureManagerTest;
import jp.co.calrolio.esalon.world.composite.CompositeRepositoryTest;
import jp.co.calrolio.esalon.world.stub.EsalonStubServer;

@RunWith(RobolectricTestRunner.class)
public class OpeningTest extends AppTest {

	/** Starts the manifest's launcher activity. */
	static A11_Opening launch() {
		// Uses the launch intent the manifest declares, so the activity gets the same intent it
		// would get from the launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(A11_Opening.class, launch).setup().get();
	}

	/** Starts the manifest's launcher activity and taps New. */
	static Intent tapNew() {
		A11_Opening opening = launch();
		// Continue is off here, so tapNew is only for runs with no composite saved.
		assertFalse(opening.findViewById(R.id.oai_esalon_a11_opening_continue).isEnabled());
		ViewGroup layout = opening.findViewById(R.id.oai_esalon_a11_opening_layout);
		// A positive width shows layout has run, so the children are placed before one is clicked.
		assertTrue(layout.getWidth() > 0);
		layout.getChildAt(1).performClick();
		// New finishes the opening screen as it starts home.
		assertTrue(opening.isFinishing());
		return shadowOf(opening).getNextStartedActivity();
	}

	@Test
	public void launcherOpensHomeInANewSequence() {
		Intent next = tapNew();
		assertEquals(B11_Home.class.getName(), next.getComponent().getClassName());
		// With a default of false, the check fails if the extra is missing.
		assertTrue(next.getBooleanExtra("extra_new_seq", false));

		ActivityController<B11_Home> home = Robolectric.buildActivity(B11_Home.class, next).setup();
		View leftbarNew = home.get().findViewById(R.id.oai_esalon_b1x_home_leftbar_new);
		assertTrue(leftbarNew.isEnabled());
		assertFalse(home.get().findViewById(R.id.oai_esalon_b1x_home_leftbar_edit).isEnabled());
		ImageView page = (ImageView) ((ViewGroup) home.get().findViewById(R.id.oai_esalon_b11_home_pager)).getChildAt(0);
		// Even with no composite, the first pager page has a drawable.
		assertNotNull(page.getDrawable());
	}

	@Test
	public void continueOpensHomeWithSavedCompositesAndRegistrationIsKept() throws Exception {
		CompositeRepositoryTest.saveComposite(EsalonApplication.getSessionHub().compositeRepository,
				CaptureManagerTest.capture(EsalonApplication.getSessionHub().captureManager), "HS01");
		A11_Opening opening = launch();
		View continueView = opening.findViewById(R.id.oai_esalon_a11_opening_continue);
		assertTrue(continueView.isEnabled());
		continueView.performClick();
		assertTrue(opening.isFinishing());
		Intent next = shadowOf(opening).getNextStartedActivity();
		assertEquals(B11_Home.class.getName(), next.getComponent().getClassName());
		// With a default of true, the check passes only if the extra is present and false.
		assertFalse(next.getBooleanExtra("extra_new_seq", true));

		// registration runs in the background: the server gets the id, and the id is kept
		SharedPreferences prefs = opening.getSharedPreferences("A11_Opening", 0);
		// Polls at most 200 times, 25 ms apart (about 5 s), because registration completes on
		// another thread.
		for (int i = 0; i < 200 && !prefs.contains("registration_id"); i++)
			Thread.sleep(25);
		// The server holds exactly one registration, the same id that was written to the
		// preferences.
		assertEquals(Arrays.asList(prefs.getString("registration_id", null)), EsalonStubServer.registrations());
	}
}
