/*
 * Runs the opening screen: onCreate disables the continue button when the composite repository
 * holds no ids, copies three feature flags into AppFlags, and, only when Google Play services are
 * available, loads the cached GCM registration id, starts background registration if it is empty
 * and cancels the notification with id 1. The registration id and the versionCode it was saved
 * under live in a private preferences file named after this class, so a version upgrade makes the
 * cached id count as missing. The continue and new buttons both end in openNextScreen, which
 * derives the layout sizes from the measured opening layout, saves them and hands over to
 * B11_Home. sendRegistrationToServer reads the registrationId field, so that field must be set
 * before it runs.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.AppFlags;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.app.WindowSettings;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class A11_Opening extends EsalonBaseActivity {
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	Context appContext;
	String registrationId;
	GoogleCloudMessaging gcmInstance;

	/**
	 * Returns the stored id, or "" when none is stored or when it was saved under a different
	 * versionCode; the Integer.MIN_VALUE default makes an id with no saved version count as stale.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
		} else {
			// Clear the registration ID when the app version has changed.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * Writes the id together with the current versionCode, which getRegistrationId later compares;
	 * commit() writes synchronously before returning.
	 */
	final void saveRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Uses the layout's measured size, so it only gives real values after layout, as it does from
	 * a button click. Example: with a 1080x1920 window and toPixels(50.0f) giving 150, the main
	 * area is 1080x1770, the client height is 1770*84/100 = 1486, the 3:4 view width 1486*0.75+0.5
	 * = 1115 exceeds 1080, so the view becomes 1080 wide and 1080*4/3+0.5 = 1440 high.
	 */
	private void openNextScreen(boolean newSequence) {
		View view = findViewById(R.id.oai_esalon_a11_opening_layout);
		WindowSettings settings = EsalonApplication.getWindowSettings();
		settings.appWindowWidth = view.getWidth();
		settings.appWindowHeight = view.getHeight();
		settings.appMainWidth = settings.appWindowWidth;
		settings.appMainHeight = (int) (settings.appWindowHeight - settings.toPixels(50.0f));

		settings.clientWidth = settings.appMainWidth;
		settings.clientHeight = settings.appMainHeight * 84 / 100;

		settings.viewHeight = settings.clientHeight;
		// Width is three quarters of the height, and adding 0.5 before the int cast rounds to
		// nearest.
		settings.viewWidth = (int) (settings.viewHeight * 3.0f / 4.0f + 0.5f);
		if (settings.viewWidth > settings.clientWidth) {
			settings.viewWidth = settings.clientWidth;
			settings.viewHeight = (int) (settings.viewWidth * 4.0f / 3.0f + 0.5f);
		}
		settings.saveSettings();
		// Finishing first drops the opening screen from the back stack, so back from home does not
		// return here.
		finish();
		Intent next = new Intent(this, B11_Home.class);
		next.putExtra("extra_new_seq", newSequence);
		startActivity(next);
	}

	/**
	 * Returns true only on SUCCESS. A recoverable error shows the Play services dialog with
	 * request code 9000, any other error finishes the activity, and both cases return false.
	 */
	private boolean checkPlayServices() {
		boolean keepRunning = true;
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (errorCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);
				dialog.show();
			} else {
				finish();
			}
			keepRunning = false;
		}
		return keepRunning;
	}

	/**
	 * Throws unchecked when the package's own info cannot be found, instead of returning a version
	 * that could wrongly match.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name : " + e);
		}
	}

	private void registerInBackground() {
		GcmRegisterTask task = new GcmRegisterTask(this);
		task.execute(null, null, null);
	}

	private SharedPreferences getGcmPreferences(Context context) {
		return this.getSharedPreferences(A11_Opening.class.getSimpleName(), MODE_PRIVATE);
	}

    /**
     * Performs a blocking HTTP POST, so it must not run on the main thread. It sends the product
     * key, the current registrationId and the default locale's language as a UTF-8 form body. It
     * returns false on an encoding failure, on protocol, IO or JSON errors, or when the reply's
     * "code" is positive.
     */
    final boolean sendRegistrationToServer() {
    	boolean result = true;

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(EsalonApplication.getUserAgent());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("product_key", "esalon-world"));
		params.add(new BasicNameValuePair("registration_id", registrationId));
		params.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// avoid never happen case
			result = false;
		}

		if (result) {
			JSONObject jobj = null;
			try {
				// OpeningResponseHandler turns the response into the string that is parsed as a
				// JSON object.
				String json = (String) httpClient.execute(httpPost, new OpeningResponseHandler(this));
				jobj = new JSONObject(json);
				int code = jobj.getInt("code");
				// Zero or a negative code counts as success; for example {"code":1} makes the
				// result false.
				if (code > 0) {
					result = false;
				}
			} catch (ClientProtocolException e) {
				result = false;
			} catch (JSONException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			} finally {
				// Runs in finally, so the connection manager is shut down whether the request
				// succeeded, failed or returned unparseable JSON.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
    }

	public void onClickContinue(View view) {
		ErrorReporter.logMessage("A11", "Continue Clicked!");
		openNextScreen(false);
	}

	public void onClickNew(View view) {
		ErrorReporter.logMessage("A11", "New Clicked!");
		openNextScreen(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oai_esalon_a11_opening);

		// With no saved composites only the new-sequence path is offered.
		ArrayList<String> ids = EsalonApplication.getSessionHub().compositeRepository.listIds();
		if (ids == null || ids.size() <= 0) {
			View continueView = findViewById(R.id.oai_esalon_a11_opening_continue);
			continueView.setEnabled(false);
		}

		AppFlags.mannequinEnabled = EsalonApplication.isMannequinEnabled(this);
		AppFlags.guidanceDisplay = EsalonApplication.isSupported(this);
		AppFlags.topicsDisplay = EsalonApplication.getTopicsDisplay(this);

		appContext = getApplicationContext();
		// Registration and notification cleanup are skipped entirely when Play services are
		// unavailable; checkPlayServices has already shown a dialog or finished.
		if (checkPlayServices()) {
			gcmInstance = GoogleCloudMessaging.getInstance(this);
			registrationId = getRegistrationId(appContext);
			if (registrationId.isEmpty()) {
				registerInBackground();
			}
			NotificationManager notificationManager =
		        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
		} else {
			ErrorReporter.logMessage("A11", "No valid Google Play Services APK found.");
		}
	}
}
