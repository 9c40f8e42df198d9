/*
 * Gives support-library activities a common base that records lifecycle steps through
 * ErrorReporter. Seven callbacks (create, start, restart, resume, pause, stop, destroy) call the
 * superclass first and then log the event name with getClass(), so each entry names the concrete
 * subclass rather than BaseActivity. Activity results are traced by their codes, and destroy also
 * calls ErrorReporter.collectGarbage. The other overrides only forward to the superclass.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;

import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class BaseActivity extends android.support.v4.app.FragmentActivity {
/* override */
	@Override
	public void onAttachFragment(Fragment f) {
		// Pure pass-through, like onCreateView, onNewIntent, onPostCreate, onPostResume,
		// onSaveInstanceState and onRestoreInstanceState below; none of them log anything.
		super.onAttachFragment(f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request and result codes reach the trace; the returned Intent is not passed on.
		ErrorReporter.logTrace(getClass(), requestCode, resultCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErrorReporter.logEvent(getClass(), "onCreate()");
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ErrorReporter.logEvent(getClass(), "onDestroy()");
		// Runs after the destroy event is logged and after the superclass teardown has finished.
		ErrorReporter.collectGarbage();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onNewIntent(Intent intent) {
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
	 * Does not call the superclass hook, so subclasses get no leave-hint behaviour from here.
	 */
	@Override
	public void onUserLeaveHint() {
		// do nothing
	}
}
