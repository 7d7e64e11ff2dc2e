package com.caldalix.cs.fix.fixgateway.utl;

/**
 * A Thread registered in KillablesList; kill interrupts it.
 */
public class KillableThread extends Thread implements Killable {

	public KillableThread(Runnable task) {
		super(task);
		// Registered under the engine name of the thread that creates it, not the one that starts
		// it.
		KillablesList.add((Killable)this);
	}

	public void kill() {
		interrupt();
	}
}
