package com.caldalix.cs.fix.fixgateway.log;

/**
 * Passes a line on only when its level is at or below the configured level; close and flush always
 * pass through.
 */
class FilterLog implements LogDevice {

	private LogDevice logDevice;
	private int filterLevel;

	/**
	 * Constructor.
	 * @param level The Filtering Level.
	 * @param logDev The Destination Log Device.
	 */
	public FilterLog(int level, LogDevice logDev) {
		super();

		logDevice  = logDev;
		filterLevel = level;
	}

	/**
	 * @see LogDevice#close()
	 */
	public void close() throws LOGException {
		logDevice.close();
	}

	/**
	 * @see LogDevice#flush()
	 */
	public void flush() throws LOGException {
		logDevice.flush();
	}

	/**
	 * If the Filter Level is above or equal to the Log Entry Level then send the Line on
	 * to the Log Device.
	 * @see LogDevice#put(String, int)
	 */
	public void put(String line, int level) throws LOGException {
		// With level LEVEL_ADMIN (1), BASIC (0) and ADMIN (1) lines pass and APPLICATION (2) lines
		// are dropped.
		if(filterLevel >= level)
			logDevice.put(line, level);
	}
}
