/*
 * One CountdownTimer tick: decrements the count, reposts itself after a second while positive,
 * then notifies the listener.
 */
package jp.co.calrolio.esalon.world.ui;

class CountdownTicker implements Runnable {
	final CountdownTimer timer;
	
	CountdownTicker( CountdownTimer timer ) {
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.remaining--;
		
		if ( timer.remaining > 0 )
			timer.handler.postDelayed( timer.tickTask, 1000 );
		
		if ( timer.listener != null ) {
			timer.listener.onTick( timer.remaining );
		}
		
		// Stop only after notifying, because stop() clears the listener and resets the count.
		if ( timer.remaining <= 0 )
			timer.stop();
	}
}
