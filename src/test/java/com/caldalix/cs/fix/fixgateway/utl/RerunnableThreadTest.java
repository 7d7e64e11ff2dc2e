package com.caldalix.cs.fix.fixgateway.utl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RerunnableThreadTest {

	@Test
	public void startRunsTheTaskAgainUntilTheEngineIsKilled() throws Exception {
		final Semaphore runs = new Semaphore(0);
		KillablesList.setEngineName("RerunnableThreadTest");
		RerunnableThread thread;
		try {
			thread = new RerunnableThread(new Runnable() {
				public void run() {
					runs.release();
				}
			});
		} finally {
			KillablesList.remove();
		}
		thread.start();
		assertTrue(runs.tryAcquire(2, TimeUnit.SECONDS));
		thread.start();
		assertTrue(runs.tryAcquire(2, TimeUnit.SECONDS));

		KillablesList.kill("RerunnableThreadTest");
		thread.join(2000);
		assertFalse(thread.isAlive());
	}
}
