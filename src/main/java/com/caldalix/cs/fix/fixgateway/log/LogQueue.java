package com.caldalix.cs.fix.fixgateway.log;

/**
 * Posts entries to a Queue for someone else to read; close and flush do nothing because nothing is
 * buffered here.
 */
class LogQueue implements LogDevice {

	/** The Queue Object where the Log Items Will Be Written. */
	protected Queue queue;

	/**
	 * Constructor. Create the Log Device - along with the Default Queue Object.
	 */
	public LogQueue() {
		// Used by NonBlockingLog, which reads its own private queue.
		this(new Queue());
	}

	/**
	 * Constructor. Create the Log Device with the Provided Queue Object.
	 * @param q The Queue to Post Log Entries to.
	 */
	public LogQueue(Queue q) {
		super();
		queue = q;
	}

	/**
	 * @see LogDevice#close()
	 */
	public void close() throws LOGException {	
		// Do Nothing
	}

	/**
	 * @see LogDevice#flush()
	 */
	public void flush() throws LOGException {
		// Do Nothing
	}

	/**
	 * Post the Log Line Into the Current Queue.
	 */
	public void put(String line, int level) throws LOGException {
		queue.postItem(new LogLine(line, level));
	}
}
