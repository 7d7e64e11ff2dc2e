package com.caldalix.cs.fix.fixgateway.log;

import com.caldalix.cs.fix.fixgateway.utl.Killable;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.ThreadLock;

/**
 * This Class Provides a Way of Putting Message to a Non-Blocking Log.
 */

public class NonBlockingLog extends LogQueue implements Killable {

	/**
	 * Lines are taken off the inherited queue by a background thread and written here, so callers
	 * do not wait on I/O.
	 */
	private LogDevice logDevice;
	private Thread thread;
	/**
	 * Volatile so the writer thread sees close setting it to null and leaves its loop.
	 */
	private volatile Thread stoppingThread;

	/**
	 * Constructor.
	 * @param logDev the Log Device to Write To.
	 * @throws LOGException In case of any Problem with the Log.
	 */
	public NonBlockingLog(LogDevice logDev) throws LOGException {
		super();
		
		// Registered for shutdown, when kill closes and drains the log.
		KillablesList.add(this);
		
		logDevice = logDev;
		//Starting the thread that writes to file
		open();
	}

	/**
	 * Opens the Log, Starts the Thread that takes Entries off the Top of the Queue and Pushes
	 * it to the Inherited Log.
	 * @throws LOGException In case of any problem opening the log.
	 */
	private void open() throws LOGException {
		stoppingThread = new Thread (
			new Runnable() {
				public void run() {
					LogLine logLn;
				
					// The writer stores itself; the loop runs only while it is still the current
					// stoppingThread.
					thread = Thread.currentThread();
					thread.setPriority(Thread.MIN_PRIORITY);

					while (thread == stoppingThread) {
						try {
							while((logLn = ((LogLine)queue.getNextItem())) != null) {
								// Locking the device orders these writes against flush and close,
								// which run on other threads.
								synchronized (logDevice) {
									logDevice.put(logLn.getLine(), logLn.getLevel());
								}
							} 
							
							//Suspend if nothing is in the queue
							synchronized (queue) {
								if(queue.peekItem() == null && thread == stoppingThread) {
									ThreadLock.threadSuspend(queue);
								}
							}
						} catch (Exception e) {
							System.out.println("NonBlockingLog:" +
							"Writing to File failed:" + e);
							// Any write failure ends the whole process.
							System.exit(1);
						}
					}

				}
			}
		);
		KillablesList.add(stoppingThread);
		stoppingThread.start();
	}
	
	/**
	 * Closes the Connection.
	 */
	public void close() throws LOGException {
		//Ensure all entries in the log file are really written to the file
		flush();
		
		// Must come before the resume so the woken writer sees null and exits.
		stoppingThread = null;
		ThreadLock.threadResume(queue);
		synchronized (logDevice) {
			logDevice.close();
		}
	}

	/**
	 * Closes the log, printing any failure instead of throwing it.
	 */
	public void kill() {
		try {
			close();
		} catch (LOGException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ensures all the Entries Have made their way down the Pipe to the Destination.
	 */
	public void flush() throws LOGException {
		// Busy-waits until the writer has taken the last entry; the entry being written at that
		// moment may still be in flight, so the device lock below waits for it.
		while(queue.peekItem() != null)
			Thread.yield();

		synchronized (logDevice) {
			logDevice.flush();
		}
	}

	/**
	 * Put a Line into the Log.
	 * @param line The Line of Data to put into the log.
	 * @param level The level of importance of the line.
	 * @throws LOGException In case there was an IO error of some sort.
	 */
	public void put(String line, int level) throws LOGException {
		// Post first, then wake the writer, so the line is visible when the writer checks the
		// queue.
		super.put(line, level);
		ThreadLock.threadResume(queue);
	}
}
