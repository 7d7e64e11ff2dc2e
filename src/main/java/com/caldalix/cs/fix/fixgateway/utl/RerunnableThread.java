package com.caldalix.cs.fix.fixgateway.utl;

/**
 * A Thread whose start may be called again after the task has ended: each start runs the task
 * once more on the same thread (a start during a run makes the task run again after it). kill
 * ends the thread for good.
 */
public class RerunnableThread extends Thread implements Killable {

	private Runnable task = null;
	private boolean started = false;
	private boolean pending = false;
	private boolean killed = false;

	public RerunnableThread(Runnable task) {
		this.task = task;
		KillablesList.add((Killable)this);
	}

	public synchronized void start() {
		if (killed) {
			return;
		}
		// This is a flag, not a count: several starts during one run give only one more run.
		pending = true;
		// Thread.start may run only once, so later starts just wake the waiting loop.
		if (!started) {
			started = true;
			super.start();
		} else {
			notifyAll();
		}
	}

	public void run() {
		while (true) {
			synchronized (this) {
				while (!pending && !killed) {
					try {
						// An interrupt without kill is ignored and the loop waits again.
						wait();
					} catch (InterruptedException e) {
					}
				}
				if (killed) {
					return;
				}
				pending = false;
			}
			task.run();
		}
	}

	public void kill() {
		synchronized (this) {
			killed = true;
			notifyAll();
		}
		// The interrupt lets a task that watches for it end its current run early.
		interrupt();
	}
}
