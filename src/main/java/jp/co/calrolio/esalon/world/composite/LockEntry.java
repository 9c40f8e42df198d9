/*
 * One pool slot holds a key, how many callers hold it and its load state; a new entry starts held
 * once and loading.
 */
package jp.co.calrolio.esalon.world.composite;

class LockEntry {
	final KeyedLockPool owner;
	
	public int refCount;
	// 0: being loaded, 1: loaded, 2: chosen for discard
	public int state;
	public String key;
	
	public LockEntry(KeyedLockPool owner, String key) {
		this.owner = owner;
		this.refCount = 1;
		this.state = 0;
		this.key = key;
	}
	
	public void clearKey() {
		key = null;
	}
	
	@Override
	public String toString() {
		return "LC=" + refCount + ", ST=" + this.state + ", LB=" + key;
	}
}
