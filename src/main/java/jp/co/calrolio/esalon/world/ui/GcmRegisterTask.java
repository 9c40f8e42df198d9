/*
 * Registers the device with Google Cloud Messaging off the UI thread and writes the client and
 * registration ID into shared fields of the given A11_Opening. After registering, it asks opening
 * to send the ID to the server and saves the ID only if that succeeds. The resulting status text
 * is passed to onRegistered() on the UI thread.
 */
package jp.co.calrolio.esalon.world.ui;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class GcmRegisterTask extends AsyncTask {
    final A11_Opening opening;

    GcmRegisterTask( A11_Opening opening) {
        super();

        this.opening = opening;
    }

    protected String register( Void... params) {
        String msg = "";
        try {
            // The messaging client is created once and reused on later runs.
            if ( opening.gcmInstance == null) {
                opening.gcmInstance = GoogleCloudMessaging.getInstance( opening.appContext);
            }
            opening.registrationId = opening.gcmInstance.register( "YOUR_GCM_SENDER_ID");
            msg = "Device registered, registration ID = " + opening.registrationId;

            if (opening.sendRegistrationToServer()) {
              // Persist the regID - no need to register again.
              opening.saveRegistrationId( opening.appContext, opening.registrationId);
            } else {
              msg = "Error server registration";
            }
        } catch (IOException ex) {
            msg = "Error : " + ex.getMessage();
        }
        return msg;
    }

    protected void onRegistered( String sMessage) {
    }

    @Override
    protected Object doInBackground( Object... params) {
        return this.register();
    }

    // Called on the UI thread with the result of register()
    @Override
    protected void onPostExecute( Object sResult) {
        this.onRegistered( ( String) sResult);
    }

}
