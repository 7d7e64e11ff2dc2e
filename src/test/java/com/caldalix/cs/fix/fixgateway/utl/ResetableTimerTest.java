/*
 * Checks a timer with a 600 ms delay: resetting it every 100 ms holds off the firing until the
 * resets end, and after stop it stays silent until start runs it again.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ResetableTimerTest {

	@Test
	public void resetRestartsTheCountdownAndStartWorksAfterStop() throws Exception {
		final Semaphore fired = new Semaphore(0);
		ResetableTimer timer = new ResetableTimer(new Runnable() {
			public void run() {
				fired.release();
			}
		}, 600, false);
		assertFalse(timer.isRunning());
		timer.start();
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			timer.reset();
		}
		assertEquals(0, fired.availablePermits());
		assertTrue(fired.tryAcquire(3, TimeUnit.SECONDS));

		timer.stop();
		Thread.sleep(300);
		fired.drainPermits();
		// 800 ms exceeds the 600 ms delay, so a timer still running would have released a permit
		// by now.
		Thread.sleep(800);
		assertEquals(0, fired.availablePermits());
		timer.start();
		assertTrue(fired.tryAcquire(3, TimeUnit.SECONDS));
		timer.kill();
	}
}
