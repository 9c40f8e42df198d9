/*
 * One-second countdown: start() clears any running one and posts a CountdownTicker, while stop()
 * and cancel() remove pending ticks and reset every field.
 */
package jp.co.calrolio.esalon.world.ui;

import android.os.Handler;

public class CountdownTimer {
	Handler   handler        = null;
	Runnable  tickTask       = null;
	int       remaining      = 0;
	CountdownListener listener = null;
	
	public void cancel() {
		stop();
	}
	
	public void start( int sec, CountdownListener listener ) {
		stop();
		
		remaining = sec;
		this.listener = listener;
		
		// The no-argument Handler binds to the calling thread's Looper, so ticks arrive on that
		// thread.
		handler  = new Handler();
		tickTask = new CountdownTicker( this );
			
		handler.postDelayed( tickTask, 1000 );
	}
	
	public void stop() {
		if ( handler != null ) {
			handler.removeCallbacks( tickTask );
		}
		
		handler  = null;
		tickTask = null;
		remaining = 0;
		listener = null;
	}
}
