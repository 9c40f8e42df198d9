/*
 * Base for support-library fragments that logs each lifecycle step through ErrorReporter, naming
 * the concrete subclass via getClass(). The logged steps run attach, create, createView,
 * activityCreated, start and resume, then pause, stop, destroyView, destroy and detach. Every step
 * except createView logs after calling the superclass. Activity results are traced by request and
 * result code, while onViewCreated and onSaveInstanceState only forward.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class BaseEditFragment extends Fragment {
/* override */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Logs without calling the superclass and returns no view, so the fragment has a UI only
		// if a subclass overrides this and supplies one.
		ErrorReporter.logEvent(getClass(), "onCreateView()");
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Traces only the two codes; the Intent is not logged.
		ErrorReporter.logTrace(getClass(), requestCode, resultCode);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ErrorReporter.logEvent(getClass(), "onAttach()");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErrorReporter.logEvent(getClass(), "onCreate()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ErrorReporter.logEvent(getClass(), "onActivityCreated()");
	}

	@Override
	public void onStart() {
		super.onStart();
		ErrorReporter.logEvent(getClass(), "onStart()");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		ErrorReporter.logEvent(getClass(), "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		ErrorReporter.logEvent(getClass(), "onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		ErrorReporter.logEvent(getClass(), "onStop()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ErrorReporter.logEvent(getClass(), "onDestroyView()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ErrorReporter.logEvent(getClass(), "onDestroy()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ErrorReporter.logEvent(getClass(), "onDetach()");
	}
}
