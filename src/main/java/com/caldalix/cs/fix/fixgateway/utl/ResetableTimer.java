/*
 * Runs a task repeatedly on a daemon thread, waiting sleepTime milliseconds before each run. start
 * creates the thread once; later calls interrupt it, which cuts the current sleep short and begins
 * a new one. stop clears running, so the thread keeps sleeping but skips the task. kill clears
 * task, so the thread exits.
 */
package com.caldalix.cs.fix.fixgateway.utl;

public class ResetableTimer implements Killable {


    //The 2 parameters
    private volatile Runnable task = null;
    private volatile long sleepTime = 0;

    // timer thread
    private volatile Thread timeThread = null;

    // false until start, so isRunning tells whether the timer was started
    private volatile boolean running = false;

    private volatile int priority = Thread.NORM_PRIORITY;

    public boolean isRunning() {
	return running;
    }

    private ResetableTimer(Runnable task, long sleepTime) {
        KillablesList.add(this);
	this.task = task;
	this.sleepTime = sleepTime;
    }


    public ResetableTimer(Runnable task, long sleepTime, boolean seconds) {
	// When seconds is true the value is scaled to milliseconds, so 5 becomes 5000.
	this(task, (seconds) ? (sleepTime * 1000) : sleepTime);
    }

    /**
     * @param priority - a thread priority - see java.lang.Thread
     */
    public ResetableTimer(Runnable task, long sleepTime, boolean seconds, int priority) {
	this(task, sleepTime, seconds);
	this.priority = priority;
    }

    public void start() {
	running = true;
	if (timeThread == null) {
	    timeThread = new Thread( new Runnable() {
		    public void run() {
			while(true) {
			    try {
				while(true) {
				    if (task == null) {
					timeThread = null;
					return;
				    }
				    // An interrupt during the sleep is caught below, and the outer loop starts a
				    // fresh sleep. An interrupt during the task makes the next sleep throw at
				    // once.
				    Thread.sleep(sleepTime);
				    // Copying the field keeps a concurrent kill from clearing it between the check
				    // and the run.
				    Runnable tmpTask = task;
				    if (tmpTask != null && running) {
					tmpTask.run();
				    }
				}// inner while(true)
			    } catch (InterruptedException e) {
			    } // inner try
			}// main while
		    }//run
		});//timeThread = new Thread
	    timeThread.setDaemon(true);
	    timeThread.setPriority(priority);
	    KillablesList.add(timeThread);
	    timeThread.start();
	} else {
	    // Interrupting the live thread restarts its wait with the current sleepTime; reset relies
	    // on this.
	    timeThread.interrupt();
	}
    }

    public void stop() {
	running = false;
	if (timeThread != null) {
	    if (timeThread.isAlive()) {
		timeThread.interrupt();
	    }
	}
    }

    public void reset() {
	start();
    }

    private void reset(long sleepTime) {
	this.sleepTime = sleepTime;
	reset();
    }


    public void reset(long sleepTime, boolean seconds) {
	reset((seconds) ? (sleepTime * 1000) : sleepTime);
    }


    /**
     * Does nothing if the timer was never started. task is cleared before the interrupt, so the
     * thread's check sees null and exits, and join waits for that exit.
     */
    public void kill() {
	Thread thread = timeThread;
	if (( thread == null) || (task == null)) {
	    return;
	}
	task = null;
	thread.interrupt();
	try {
	    thread.join();
	} catch (InterruptedException ite) {
	}
    }

    public static void main( String[] args ) {
	KillablesList.setEngineName("testengine");
	ResetableTimer rt = new ResetableTimer(new Runnable() {
		public void run() {
		    System.out.println("thread alive");}
	    } ,0);
	int i;
	for(i=0; i < 100; ++i) {
	    System.out.println("11111111");
	    rt.start();
	}
	rt.kill();
	for(i=0; i < 100; ++i) {
	    System.out.println("11111111");
	    System.out.println("22222222");
	    rt.start();
	}
    }

}
