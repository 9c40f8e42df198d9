package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.calrolio.esalon.world.app.ErrorReporter;

/**
 * Fragment base whose overrides call super and then log, through ErrorReporter, the lifecycle
 * label written in each call.
 */
public class BaseEditFragment extends Fragment {
/* override */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Logs only. It calls no super and inflates nothing, and returns null, so this class
		// supplies no view.
		ErrorReporter.logEvent(getClass(), "onCreateView()");
		return null;
	}

	@Override
	public void a(int requestCode, int resultCode, Intent data) {
		// The request and result codes are logged after super has handled them.
		super.a(requestCode, resultCode, data);
		ErrorReporter.logTrace(getClass(), requestCode, resultCode);
	}

	@Override
	public void a(Activity activity) {
		super.a(activity);
		ErrorReporter.logEvent(getClass(), "onAttach()");
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		ErrorReporter.logEvent(getClass(), "onCreate()");
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		ErrorReporter.logEvent(getClass(), "onActivityCreated()");
	}

	@Override
	public void e() {
		super.e();
		ErrorReporter.logEvent(getClass(), "onStart()");
	}

	@Override
	public void e(Bundle outState) {
		super.e(outState);
	}

	@Override
	public void f() {
		super.f();
		ErrorReporter.logEvent(getClass(), "onResume()");
	}

	@Override
	public void f(Bundle outState){
		super.f(outState);
	}

	@Override
	public void g() {
		super.g();
		ErrorReporter.logEvent(getClass(), "onPause()");
	}

	@Override
	public void h() {
		super.h();
		ErrorReporter.logEvent(getClass(), "onStop()");
	}

	@Override
	public void i() {
		super.i();
		ErrorReporter.logEvent(getClass(), "onDestroyView()");
	}

	@Override
	public void j() {
		super.j();
		ErrorReporter.logEvent(getClass(), "onDestroy()");
	}

	@Override
	public void l() {
		super.l();
		ErrorReporter.logEvent(getClass(), "onDetach()");
	}
}
