/*
 * Receives the count left after each one-second step of a CountdownTimer.
 */
package jp.co.calrolio.esalon.world.ui;

public interface CountdownListener {
	public void onTick( int remaining );
}
