package com.caldalix.cs.fix.fixgateway.log;

/**
 * Pairs a line with its level so a queue reader can filter it later.
 */
public class LogLine {

	private String line;
	private int filterLevel;

	/**
	 * Constructor.
	 * @param data  The Line of Text to Store.
	 * @param level The Filtering Level to Store with the Log Line.
	 */
	public LogLine(String data, int level) {
		super();
		line        = data;
		filterLevel = level;
	}

	/**
	 * Returns the Line of Text.
	 * @return The Textual Line.
	 */
	public String getLine() {
		return line;
	}

	/**
	 * Returns the Filtering Level.
	 * @return The Filtering Level Associated with the Line.
	 */
	public int getLevel() {
		return filterLevel;
	}
}
