/*
 * Same lifecycle logging as BaseActivity, but built on the framework Activity instead of the
 * support FragmentActivity, so it has no fragment-attach or view-creation overrides. Create,
 * start, restart, resume, pause, stop and destroy each call the superclass and then log the
 * concrete class name. Destroy also calls ErrorReporter.collectGarbage, and activity results are
 * traced by request and result code.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class EsalonBaseActivity extends Activity {
/* override */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Intent data is not part of the trace.
		ErrorReporter.logTrace(getClass(), requestCode, resultCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErrorReporter.logEvent(getClass(), "onCreate()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ErrorReporter.logEvent(getClass(), "onDestroy()");
		ErrorReporter.collectGarbage();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Forwards only; like onPostCreate, onPostResume and the instance-state hooks, it logs
		// nothing.
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ErrorReporter.logEvent(getClass(), "onPause()");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ErrorReporter.logEvent(getClass(), "onRestart()");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ErrorReporter.logEvent(getClass(), "onResume()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ErrorReporter.logEvent(getClass(), "onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ErrorReporter.logEvent(getClass(), "onStop()");
	}

	/**
	 * Does not call the superclass hook.
	 */
	@Override
	public void onUserLeaveHint() {
		// do nothing
	}
}
