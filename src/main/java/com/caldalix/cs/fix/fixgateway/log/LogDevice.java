package com.caldalix.cs.fix.fixgateway.log;

/**
 * This Interface defines which actions you can do with a Log.
 */

public interface LogDevice {
	/**
	 * These are the textual values of the various Log Levels.
	 */
	static final String[] LOG_LEVELS = {"BASIC", "ADMIN", "APPLICATION", "ALL"};

	/**
	 * A BASIC level of information.
	 */
	static final int LEVEL_BASIC = 0;

	/**
	 * An ADMINISTRATIVE level of information.
	 */
	static final int LEVEL_ADMIN = 1;

	/**
	 * An APPLICATIVE level of information.
	 */
	static final int LEVEL_APPL = 2;

	/**
	 * All levels of information.
	 */
	static final int LEVEL_ALL = 3;

	/**
	 * One Special Case of Put... Used only in Debug Mode.
	 */
	static final int LEVEL_DEBUG = 4;

	/**
	 * Adds a line to the Log.
	 * @param line The Line of Text to be added.
	 * @param level The Level of the Line.
	 * @throws LOGException In case of Log failure (i.e. writing the information
	 * failed, or it is closed).
	 */
	void put(String line, int level) throws LOGException;

	/**
	 * Flush the Log (Ensure all the information has really been written).
	 * @throws LOGException In case the Flush failed or the Log is closed.
	 */
	void flush() throws LOGException;

	/**
	 * Closes the Log.
	 * @throws LOGException In case the Log is closed.
	 */
	void close() throws LOGException;
}
