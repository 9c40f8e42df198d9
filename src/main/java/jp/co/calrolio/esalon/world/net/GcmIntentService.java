/*
 * Handles Google Cloud Messaging deliveries in a background IntentService. onHandleIntent sorts
 * each intent by message type: it logs send errors and server-side deletions, and turns ordinary
 * messages into a notification that opens A11_Opening with the message text. It then hands the
 * intent back to GcmBroadcastReceiver.
 */
package jp.co.calrolio.esalon.world.net;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.ui.A11_Opening;

/**
 * GCMメッセージを受信する
 */
public class GcmIntentService extends IntentService {

	/**
	 * コンストラクタ
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	private void showNotification(String title, String message) {
		NotificationManager manager =
			(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// 起動したいアプリにインテント
		Intent intent = new Intent(this, A11_Opening.class);
		intent.putExtra("message", message);
		// システムにnotif
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Notification.Builder builder = new Notification.Builder(this)
			.setSmallIcon(R.drawable.ic_esalon)
			.setContentTitle(title)
			.setStyle(new Notification.BigTextStyle()
				.bigText(message))
			.setContentText(message);
		builder.setContentIntent(pendingIntent);
		// The fixed id 1 makes each new message replace the previous notification rather than add
		// another.
		manager.notify(1, builder.build());
	}

	/* (非 Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm =
			GoogleCloudMessaging.getInstance(this);
		// GCMメッセージタイプ
		String messageType = gcm.getMessageType(intent);

		// Only non-empty extras are inspected; message types other than the three below produce no
		// log or notification.
		if (!extras.isEmpty()) {
			if ("send_error".equals(messageType)) {
				Log.e("GcmIntentService", "Send error : " + extras.toString());
			} else if ("deleted_messages".equals(messageType)) {
				Log.i("GcmIntentService", "Deleted messages on server : " + extras.toString());
			} else if ("gcm".equals(messageType)) {
				Log.d("GcmIntentService", "Received : " + extras.toString());
				// If the payload has no "message" entry, both the notification text and the extra
				// passed to A11_Opening are null.
				showNotification(getResources().getString(R.string.oai_esalon_notification_title), extras.getString("message"));
			}
		} else {
			Log.d("GcmIntentService", "Extras is empty.");
		}
		// Runs after every branch, including empty extras, so GcmBroadcastReceiver is told this
		// intent is finished.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
