package com.caldalix.cs.fix.fixgateway.log;

import com.caldalix.cs.fix.fixgateway.utl.GetDate;

/**
 * Adds a prefix to each line; for example, level 2 and tag "GW" give "2024-01-01 09:30:00.123 -2-
 * GW> text".
 */
class TimestampLog implements LogDevice {

	private String fixTag;
	private LogDevice logDevice;

	/**
	 * Constructor.
	 * @param tag The FIX Tag Identifying this API.
	 * @param logDev The Log Device to Link Through.
	 */
	public TimestampLog(String tag, LogDevice logDev) throws LOGException {
		super();
		fixTag    = tag;
		logDevice = logDev;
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
	 * Add the Timestamp and the FIX Tag to the Message.
	 */
	public void put(String line, int level) throws LOGException {
		// The timestamp is taken when put is called, not when a non-blocking writer later writes
		// the line.
		String newLine = GetDate.getTimestamp("yyyy-MM-dd HH:mm:ss.SSS") + " -" + level + "- " + fixTag + "> " + line;
		logDevice.put(newLine, level);
	}
}
