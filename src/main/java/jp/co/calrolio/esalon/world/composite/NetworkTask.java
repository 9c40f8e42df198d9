/*
 * Sends one id array through the fetcher on a background thread; the result is ignored and
 * onResult does nothing.
 */
package jp.co.calrolio.esalon.world.composite;

import android.os.AsyncTask;

import jp.co.calrolio.esalon.world.net.EsalonFileFetcher;

class NetworkTask extends AsyncTask<String[], Void, Void> {
	protected Void runSync(String[]... idList) {
		EsalonFileFetcher fetcher = new EsalonFileFetcher();
		fetcher.sendIdList(idList[0]);
		return null;
	}
	
	protected void onResult(Void result) {
	}

	@Override
	protected Void doInBackground(String[]... params) {
		return runSync(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onResult(result);
	}
}
