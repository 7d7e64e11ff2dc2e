package com.caldalix.cs.fix.fixgateway.utl;

/**
 * Wait/notify helpers. Suspend waits on the object until a resume; resume may be called without
 * holding the object's lock. An interrupt ends the wait and stays set on the thread.
 */
public class ThreadLock {

	public static void threadSuspend(Object lock) {
		synchronized (lock) {
			try {
				// No condition is checked, so a resume that comes before this wait is lost and the
				// waiter blocks until the next one.
				lock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void threadResume(Object lock) {
		// notifyAll needs the monitor, which is why this method takes the lock itself.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void threadSuspend() {
		threadSuspend(this);
	}

	public void threadResume() {
		threadResume(this);
	}
}
