/*
 * Covers the settings screen and its links, the help page, push messages from the broadcast to the
 * notification, and the ad strip under home's bottombar. newHome reaches home through the opening
 * screen's New button, and tapNew asserts that Continue is disabled, so each home here starts with
 * no composite. Intents are read back from shadows instead of starting real screens, and the push
 * test runs the intent service by hand so its wake lock and notification can be seen.
 */
package jp.co.calrolio.esalon.world.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import jp.co.calrolio.esalon.world.AppTest;
import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.AppFlags;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.WindowSettings;
import jp.co.calrolio.esalon.world.net.GcmIntentService;

/** Settings, help, push message and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpPushAdTest extends AppTest {

	static B11_Home newHome() {
		return Robolectric.buildActivity(B11_Home.class, OpeningTest.tapNew()).setup().get();
	}

	@Test
	public void settingsKeepTheMannequinChoiceAndOpenAgreementAndPolicy() {
		B11_Home home = newHome();
		// largebtn2 opens settings for a result, and the settings activity is built from that same
		// intent.
		home.findViewById(R.id.oai_esalon_p20_bottombar_largebtn2).performClick();
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		S01_Setting setting = Robolectric.buildActivity(S01_Setting.class, asked.intent).setup().get();
		CheckBox mannequin = setting.findViewById(R.id.oai_esalon_s01_check_use_mannequine);
		// The mannequin box starts checked. One click turns the choice off both in AppFlags and in
		// what EsalonApplication reports for the context.
		assertTrue(mannequin.isChecked());
		mannequin.performClick();
		assertFalse(AppFlags.mannequinEnabled);
		assertFalse(EsalonApplication.isMannequinEnabled(setting));

		setting.findViewById(R.id.oai_esalon_s01_agreement_linear).performClick();
		Intent agreement = shadowOf(setting).getNextStartedActivity();
		// Each row opens its URL string resource in an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, agreement.getAction());
		assertEquals(setting.getString(R.string.oai_esalon_agreement_url), agreement.getDataString());
		setting.findViewById(R.id.oai_esalon_s01_policy_linear).performClick();
		assertEquals(setting.getString(R.string.oai_esalon_policy_url),
				shadowOf(setting).getNextStartedActivity().getDataString());
	}

	@Test
	public void helpShowsThePageImageAndATapClosesIt() {
		Application app = RuntimeEnvironment.getApplication();
		H00_Help help = Robolectric.buildActivity(H00_Help.class,
				new Intent(app, H00_Help.class).putExtra("extra_page", 4)).setup().get();
		ViewGroup page = help.findViewById(R.id.oai_esalon_h00_help_layout);
		// extra_page 4 gives the help_b21_ari picture as the layout's background, with no child
		// views.
		assertEquals(R.drawable.help_b21_ari, shadowOf(page.getBackground()).getCreatedFromResId());
		assertEquals(0, page.getChildCount());
		page.performClick();
		assertTrue(help.isFinishing());

		// without a page there is nothing to show: an error whose OK closes the screen
		H00_Help none = Robolectric.buildActivity(H00_Help.class, new Intent(app, H00_Help.class)).setup().get();
		// With no extra_page, the screen shows an error dialog at once, and OK on it finishes the
		// activity.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(none.isFinishing());
	}

	@Test
	public void pushMessageIsNotifiedAndTheNotificationOpensTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// A push message is this RECEIVE action with the app's package as its category.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Sent ordered, so the app's receiver gets it and starts GcmIntentService.
		app.sendOrderedBroadcast(new Intent(push).putExtra("message", "New hairs"), null);
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The receiver holds a wake lock while the service is pending, and handling the intent
		// releases it.
		assertTrue(lock.isHeld());
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		assertFalse(lock.isHeld());

		// The message text is posted as notification id 1.
		Notification note = notifications.getNotification(1);
		assertEquals("New hairs", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the notification's content intent starts the opening screen, and setting that
		// screen up cancels notification 1.
		note.contentIntent.send();
		idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(A11_Opening.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(A11_Opening.class, open).setup();
		assertNull(notifications.getNotification(1));

		// a deleted-messages notice from the push service posts nothing
		app.sendOrderedBroadcast(new Intent(push).putExtra("message_type", "deleted_messages"), null);
		idle();
		// The service still starts, but it posts nothing for this type. Because notification 1 was
		// already cancelled, the count is 0.
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		assertEquals(0, notifications.size());
	}

	@Test
	public void adBannerFillsTheStripUnderTheBottombar() {
		B11_Home home = newHome();
		idle();
		View bottombar = home.getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b11_home_bottombar).getView();
		View strip = home.getSupportFragmentManager().findFragmentById(R.id.oai_esalon_adbar).getView();
		View banner = ((ViewGroup) home.findViewById(R.id.oai_esalon_p40_adbar_layout)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertTrue(banner.isShown());
		WindowSettings settings = EsalonApplication.getWindowSettings();
		// The strip is 50 dp converted by the app's own WindowSettings, and the banner fills its
		// full height.
		assertEquals(Math.round(settings.toPixels(50f)), strip.getHeight());
		assertEquals(strip.getHeight(), banner.getHeight());
		// The strip begins exactly at the bottombar's bottom, which is appMainHeight, so the ad
		// sits below the app's main area.
		assertEquals(bottombar.getBottom(), strip.getTop());
		assertEquals(settings.appMainHeight, strip.getTop());
	}
}
