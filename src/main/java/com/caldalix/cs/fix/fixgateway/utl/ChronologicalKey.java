package com.caldalix.cs.fix.fixgateway.utl;

/**
 * Keys made from the wall-clock time: millis * 1000 plus a counter, so keys of different
 * processes compare by time and next() stays unique and increasing within a process.
 */
public class ChronologicalKey {

	private static long lastKey = 0;

	public static synchronized long next() {
		long key = millisToKey(System.currentTimeMillis());
		// In the same millisecond, or if the clock went back, the key is the last one plus 1. Two
		// calls at millis 5 give 5000 and 5001.
		lastKey = (key > lastKey) ? key : lastKey + 1;
		return lastKey;
	}

	/**
	 * The largest key that can have been given out until now.
	 */
	public static synchronized long nowKey() {
		// Adding 999 covers the counter values of the current millisecond.
		return Math.max(millisToKey(System.currentTimeMillis()) + 999, lastKey);
	}

	public static long maxKey() {
		return Long.MAX_VALUE;
	}

	public static long millisToKey(long millis) {
		return millis * 1000;
	}
}
