/*
 * Starts a fresh NetworkTask on each call, which receives the caller's array as its single
 * parameter; reset does nothing.
 */
package jp.co.calrolio.esalon.world.composite;

public class SyncStarter {
	public void start(String[] idList) {
		new NetworkTask().execute(idList);
	}
	
	public void reset() {
	}
}
