package com.caldalix.cs.fix.fixgateway.log;

import com.caldalix.cs.fix.fixgateway.utl.GetDate;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * This class defines an output to a log file.
 * The file is automatically closed and a new file is created when a new day starts.
 */

class LogFile implements LogDevice {

	/**
	 * fileDate is the day of the open file; flush compares it to the current day to switch files.
	 */
	private String fileName;
	private String fileDate = "";
	private int autoFlush;
	private BufferedWriter out;
	/**
	 * Counts lines since the last automatic flush, starting at 1 so a flush happens every
	 * autoFlush lines.
	 */
	private int counter = 1;

	/**
	 * Constructor. Opens the log file for appending; the current date is
	 * inserted into the file name.
	 *
	 * @param name file name.
	 * @param aFlush how often to flush the file.
	 *
	 * @exception LOGException If the physical file cannot be created.
	 */
	public LogFile(String name, int aFlush) throws LOGException {
		super();
		fileName = name;
		autoFlush = aFlush;
		fileDate = GetDate.getTimestamp("yyyyMMdd");
		open();
	}

	/**
	 * Opens a new log file.
	 * @throws LOGException
	 */
	private void open() throws LOGException {
		try {
			// Does nothing if already open, so repeated calls keep the current writer.
			if (out == null) {
				String wfileName = fileName;
				if (wfileName.endsWith(".txt")) {
					// replaceAll takes a regex, so "." matches any character; "a.txt" becomes
					// "a.20240101.txt".
					wfileName = wfileName.replaceAll(".txt", "." + fileDate + ".txt");
				} else {
					wfileName = wfileName.concat("." + fileDate);
				}
				// Opens in append mode, so restarting on the same day adds to the existing file.
				out = new BufferedWriter(new FileWriter(wfileName, true));
			}
		} catch (Exception e) {
			throw new LOGException("Log:LogFile:" +
				"Opening File Failed:" + e, LOGException.OPEN);
		}
	}
	
/**
 * Closes the current log file.
 *
 * @exception LOGException
 */
	public void close() throws LOGException {
		if (out == null) {			//if file is not opened
			return;
		}
		try {
			out.close();
		} catch (Exception e) {
			throw new LOGException("Log:LogFile:" +
			"Closing File Failed:" + e, LOGException.CLOSE);
		}
		finally {
			// Reset out pointer to indicate that the file is closed.
			// This allows re-opening it later.
			out = null;
		}
	}
	
/**
 * Flushes the log file, and switches to a new file when the date has changed.
 *
 * @exception LOGException
 */
	public void flush() throws LOGException {
		if (out == null) {			//if file is not opened
			return;
		}
		try {
			out.flush();
			String curDate = GetDate.getTimestamp("yyyyMMdd");
			// A date change is only noticed during a flush, so lines written after midnight stay
			// in the old file until the next flush.
			if (!fileDate.equals(curDate)) {
				close();
				fileDate = curDate;
				open();
			}
		} catch (Exception e) {
			throw new LOGException("Log:LogFile:" + 
			"Flush Failed:" + e, LOGException.FLUSH);
		}
	}

	/**
	 * Writes a line to the opened file.<br>
	 * It performs a flush every autoFlush number of lines.
	 *
	 * @param line line of text to add to the log.
	 * @param level reporting level.
	 *
	 * @exception LOGException If the opened file cannot be written.
	 */

	synchronized public void put(String line, int level) throws LOGException {
		if (out == null) {			//if file is not opened
			throw new LOGException("Log:LogFile:" + 
			"Writing To File Failed, File is Closed:", 
			LOGException.WRITE);
		}
		try {
			out.write(line);
			out.newLine();
		} catch (Exception e) {
			throw new LOGException("Log:LogFile:" + 
			"Writing To File Failed:" + e, LOGException.WRITE);
		}
		// With autoFlush 3, lines 1 and 2 increment the counter, and line 3 flushes and resets it
		// to 1; autoFlush of 0 or 1 flushes on every line.
		if (counter < autoFlush) {
			counter++;
		} else {
			flush();
			counter = 1;
		}
	}

	public String toString() {
		return "LogFile: " + this.fileName;
	}
}
