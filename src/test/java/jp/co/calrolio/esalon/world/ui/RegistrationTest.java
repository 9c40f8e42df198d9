/*
 * Runs the opening screen's push registration against EsalonStubServer three ways: the send made
 * at start-up, a direct send with an empty id, and a GcmRegisterTask aimed at the server's address
 * after it has stopped.
 */
package jp.co.calrolio.esalon.world.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.calrolio.esalon.world.AppTest;
import jp.co.calrolio.esalon.world.stub.EsalonStubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTest {

	@Test
	public void registrationIdIsKeptOnlyWhenTheServerAcceptsIt() throws Exception {
		A11_Opening opening = Robolectric.buildActivity(A11_Opening.class).setup().get();
		SharedPreferences prefs = opening.getSharedPreferences("A11_Opening", 0);
		// Waits until the start-up registration has stored its id.
		await(() -> prefs.contains("registration_id"));
		assertTrue(EsalonStubServer.registrations().contains(prefs.getString("registration_id", null)));

		opening.registrationId = "";
		// sendRegistrationToServer reports false for an empty id.
		assertFalse(opening.sendRegistrationToServer());

		// The same address with nothing behind it: the send fails and nothing is kept.
		prefs.edit().clear().commit();
		String url = EsalonStubServer.url();
		// stop restores the property it had replaced, so the dead URL is set again by hand.
		EsalonStubServer.stop();
		System.setProperty(EsalonStubServer.PROPERTY, url);
		try {
			GcmRegisterTask task = new GcmRegisterTask(opening);
			task.execute();
			// get blocks until the background work ends and returns its result string.
			assertEquals("Error server registration", task.get());
			// Runs the task's main-thread completion before the preferences are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(prefs.contains("registration_id"));
		} finally {
			// Cleared in finally, so a failed assertion does not leave later tests pointing at the
			// dead address.
			System.clearProperty(EsalonStubServer.PROPERTY);
		}
	}
}
