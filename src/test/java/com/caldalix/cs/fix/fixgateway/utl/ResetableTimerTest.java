package com.caldalix.cs.fix.fixgateway.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ResetableTimerTest {

	private final Semaphore fired = new Semaphore(0);
	private ResetableTimer timer;

	@Test
	public void resetRestartsTheCountdownAndStartWorksAfterStop() throws Exception {
		timer = new ResetableTimer(new Runnable() {
			public void run() {
				fired.release();
			}
		}, 300, false);
		assertFalse(timer.isRunning());
		timer.start();
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			timer.reset();
		}
		assertEquals(0, fired.availablePermits());
		assertTrue(fired.tryAcquire(2, TimeUnit.SECONDS));

		timer.stop();
		Thread.sleep(500);
		fired.drainPermits();
		Thread.sleep(400);
		assertEquals(0, fired.availablePermits());
		timer.start();
		assertTrue(fired.tryAcquire(2, TimeUnit.SECONDS));
		timer.kill();
	}

	@Test
	public void killFromItsOwnTaskEndsTheTimer() throws Exception {
		final Thread[] timerThread = new Thread[1];
		timer = new ResetableTimer(new Runnable() {
			public void run() {
				timerThread[0] = Thread.currentThread();
				timer.kill();
				fired.release();
			}
		}, 50, false);
		timer.start();
		assertTrue("kill from the task returned", fired.tryAcquire(2, TimeUnit.SECONDS));
		timerThread[0].join(2000);
		assertFalse(timerThread[0].isAlive());
		assertEquals(0, fired.availablePermits());
	}
}
