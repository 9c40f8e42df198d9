/*
 * Coordinates per-key loads with a bounded list of LockEntry nodes, all guarded by the pool's
 * monitor. acquire returns true when the caller should fetch; that caller must later call release,
 * calling discard first if the load failed. acquire returns false when the key is already loaded,
 * and blocks while the key is loading or the list is full of busy entries. The list runs from
 * least to most recently acquired, so takeIdleKey evicts the oldest idle key.
 */
package jp.co.calrolio.esalon.world.composite;

import java.util.Iterator;
import java.util.LinkedList;

import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class KeyedLockPool {
	private int maxSize;
	private LinkedList entries;
	
	public KeyedLockPool(int size) {
		this.maxSize = ((size < 0) ? 0 : size);
		try {
			this.entries = new LinkedList();
		}
		catch(Exception e) {
			ErrorReporter.logException(null, e);
			this.entries = null;
		}
		catch(OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			this.entries = null;
		}
	}

	/**
	 * Marks the first unreferenced entry as chosen for discard (state 2) but leaves it in the
	 * list; the caller deletes its data and then calls remove.
	 */
	private synchronized String takeIdleKey() {
		String key = null;
		Iterator it = this.entries.listIterator();
		while(it.hasNext()) {
			LockEntry node = (LockEntry) it.next();
			if((node.refCount == 0) && (node.state != 2)) {
				node.state = 2;
				key = node.key;
				break;
			}
		}
		return key;
	}
	
	private synchronized LockEntry removeEntry(String key) {
		LockEntry node = null;
		Iterator it = this.entries.descendingIterator();
		while(it.hasNext()) {
			node = (LockEntry) it.next();
			if(node.key.equals(key)) {
				it.remove();
				break;
			}
			node = null;
		}
		return node;
	}
	
	private synchronized boolean removeKey(String key) {
		boolean result = false;
		LockEntry node = null;
		Iterator it = this.entries.listIterator();
		while(it.hasNext()) {
			node = (LockEntry) it.next();
			if(node.key.equals(key)) {
				it.remove();
				break;
			}
			node = null;
		}
		if(node == null) {
			result = false;
		}
		else {
			node.clearKey();
			result = true;
		}
		return result;
	}
	
	/**
	 * Afterwards entries is null, so every later call does nothing, and waiting callers are woken
	 * to leave without a fetch.
	 */
	public synchronized void clear() {
		if(this.entries != null) {
			Iterator it = this.entries.iterator();
			while(it.hasNext()) {
				LockEntry node = (LockEntry) it.next();
				node.clearKey();
			}
			this.entries.clear();
			this.entries = null;
		}
		this.maxSize = 0;
		notifyAll();
	}

	public synchronized void remove(String key) {
		if(this.entries != null) {
			removeKey(key);
		}
	}

	/**
	 * Each pass moves the key's node to the tail. Example with maxSize 5 and five loaded, idle
	 * keys: a new key evicts the idle key nearest the head, the list holds six until remove, and
	 * the call returns true. A node that is still loading or is marked for discard makes the
	 * caller wait and retry after the next notifyAll. An interrupted wait returns true.
	 */
	public synchronized boolean acquire(String key, String discards[]) {
		boolean result = false;
		discards[0] = null;
		if(this.entries != null) {
			while(this.entries != null) {
				LockEntry node = this.removeEntry(key);
				if(node == null) {
					// Pool miss
					if(this.entries.size() < this.maxSize) {
						// Pool is not full
						this.entries.addLast(new LockEntry(this, key));
						result = true;
						break;
					}
					// Pool is full
					String dkey = this.takeIdleKey();
					if(dkey != null) {
						// At least one discardable entry exists
						this.entries.addLast(new LockEntry(this, key));
						discards[0] = dkey;
						result = true;
						break;
					}
				}
				else {
					// Pool hit
					// Continue read lock or wait write lock
					this.entries.addLast(node);
					if(node.state == 1) {
						node.refCount++;
						result = false;
						break;
					}
				}
				try {
					wait();
				}
				catch(InterruptedException e) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The first release turns a loading entry (state 0) into a loaded one (state 1), and each
	 * release lowers refCount by one. notifyAll runs even when the key is gone, which is how
	 * waiters learn of a discard.
	 */
	public synchronized void release(String key) {
		if(this.entries != null) {
			Iterator it = this.entries.descendingIterator();
			while(it.hasNext()) {
				LockEntry node = (LockEntry) it.next();
				if(node.key.compareTo(key) == 0) {
					switch(node.state) {
					case 0:
						node.state = 1;
						break;
					}
					node.refCount--;
					break;
				}
			}
			notifyAll();
		}
	}

	public synchronized void discard(String key) {
		if(this.entries != null) {
			removeKey(key);
		}
	}
}
