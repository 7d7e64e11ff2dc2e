package com.caldalix.cs.fix.fixgateway.utl;

/**
 * A list of at most max objects; index 0 holds the oldest.
 */
public class ArrayList {

	private java.util.ArrayList list = new java.util.ArrayList();
	private int max = 0;

	public ArrayList(int max) {
		this.max = max;
	}

	/**
	 * Appends the object after the newest.
	 */
	public void insert(Object obj) {
		// max is not checked here; callers test isFull and call removeEnd first.
		list.add(obj);
	}

	public boolean isFull() {
		return list.size() >= max;
	}

	/**
	 * Drops the oldest object.
	 */
	public void removeEnd() {
		if (!list.isEmpty()) {
			// Removing index 0 shifts every remaining entry down by one.
			list.remove(0);
		}
	}

	public int getLength() {
		return list.size();
	}

	public Object get(long index) {
		return list.get((int)index);
	}

	public void set(long index, Object obj) {
		list.set((int)index, obj);
	}

	public void reset() {
		list.clear();
	}
}
