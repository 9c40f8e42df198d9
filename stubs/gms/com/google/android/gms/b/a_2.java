// Stand-in for Google Play services' push client (GoogleCloudMessaging, kept under the obfuscated
// name the app calls); not the real library. It never touches the network.
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class a_2 {
	private static a_2 instance;
	private final Context context;

	private a_2(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The client instance (getInstance). */
	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2(context);
		}
		return instance;
	}

	/**
	 * Registers (register): the id is made once per installation from a random UUID kept in the
	 * app's SharedPreferences, so the same installation always gets the same id.
	 */
	public synchronized String a(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		SharedPreferences prefs = context.getSharedPreferences("gms_push_stand_in", Context.MODE_PRIVATE);
		String id = prefs.getString("installation", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("installation", id).commit();
		}
		return "reg_" + id;
	}

	/** The message type (getMessageType) the sender put in the intent, "gcm" when none. */
	public String a(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}
}
