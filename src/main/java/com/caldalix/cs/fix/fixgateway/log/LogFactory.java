package com.caldalix.cs.fix.fixgateway.log;

import com.caldalix.cs.fix.fixgateway.gnrl.Info;
import com.caldalix.cs.fix.fixgateway.utl.GetDate;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;
import com.caldalix.cs.fix.fixgateway.ver.Version;

import java.io.File;
import java.util.Properties;

/**
 * The LogFactory runs as a single point of access for all the logging requirements in the API.
 * It is able to create a set of LogFiles, to work with a registered set of Non-Blocking Queues,
 * or to do a combination of both. It is also able to work with a unique timestamp marker to
 * distinguish this Gateway Instance from others.
 */

public class LogFactory implements LogDevice {

	/**
	 * distLog holds the registered devices; frontLog is the timestamp wrapper that put goes
	 * through before reaching distLog.
	 */
	private DistributeLog distLog  = null;
	private LogDevice frontLog = null;
	/** The Log Tag */
	private String tag = null;

	/**
	 * Constructor - Create this from a tag only, without auto-creating any log files based on property files.
	 * @param tag The Tag to work with.
	 * @throws LOGException In case of any failure during construction.
	 */
	public LogFactory(String tag) throws LOGException {
		super();

		this.tag = tag;
		this.distLog = new DistributeLog();
		// Set before decorateTimestamp so there is a valid target even if wrapping fails.
		this.frontLog = distLog;
		// LEVEL_ALL means no FilterLog is added, so every line gets the timestamp and tag.
		decorateTimestamp(LEVEL_ALL);
	}

	/**
	 * Constructor - Create this from a set of parameters. Will look for a few preset parameters, which
	 * define the auto-creation of log files. The Parameters read are not mandatory, and will parse
	 * wrong values into the default values always.<br><br>
	 * Looked for Parameters:<br><br>
	 * LOG_FILE_LEVEL = The Highest level of log entries to write to the file, -1 to disable this function. Default is -1.<br>
	 * LOG_FILE_AUTO_FLUSH = The periodic amount of entries which will trigger an auto flush of the file. Default is 1.<br>
	 * LOG_FILE_DIRECTORY = The directory to write the files into. Default is the current directory.<br>
	 *
	 * @param name The Tag to work with.
	 * @param param A set of parameters loaded from a properties file, as mentioned above.
	 * @throws LOGException If any Exception occurs.
	 */
	public LogFactory(String name, Properties param) throws LOGException {
		this(name);

		SetupFile setup = new SetupFile(param);

		// -1 means no file is created; any other value sets the highest level written to the file.
		int logLevel = setup.getPropertyI("LOG_FILE_LEVEL", -1);
		if(logLevel != -1) {
			int    logFileAutoFlush = setup.getPropertyI("LOG_FILE_AUTO_FLUSH", 1);
			// An empty directory gives a name starting with "/", which points at the filesystem
			// root.
			String logFileDirectory = setup.getProperty("LOG_FILE_DIRECTORY", "");

			attachLogFile(name, logFileAutoFlush, logFileDirectory, logLevel);
		}
	}

	/**
	 * This function will create a Log File. If the directory is not null, the function will try and
	 * create the directory if it does not exist. In case the Directory creation failed, an exception
	 * will be thrown.
	 * @param tag The Tag of the File.
	 * @param autoFlush After how many writes should the file be flushed (when it is written, and not when an actual
	 * flush is requested).
	 * @param directory The Directory to create the file in.
	 * @param level The Highest level of log entries to write to the file.
	 * @return The Log Device Created.
	 * @throws LOGException In case the LogFile will fail to be created.
	 */
	public static LogDevice createLogFile(String tag, int autoFlush, String directory, int level) throws LOGException {

		// A null directory skips creation, but getFileName then produces a name starting with
		// "null/".
		if(directory != null) {
			File logDir = new File(directory);
			if(!logDir.exists() || !logDir.isDirectory()) {
				// The result of mkdirs is ignored; the second check decides success, which also
				// covers another process creating the directory meanwhile.
				logDir.mkdirs();

				if(!logDir.exists() || !logDir.isDirectory())
					throw new LOGException("WORK_DIRECTORY " + directory +
						" does not exist, and could not be created.");
			}
		}

		String fileName = getFileName(tag, directory);

		// Levels at or above LEVEL_ALL need no filter; lower levels wrap the file in a FilterLog.
		if(level < LEVEL_ALL)
			return new FilterLog(level, new LogFile(fileName, autoFlush));
		else
			return new LogFile(fileName, autoFlush);
	}

	/**
	 * This function creates a LogDevice, writing to a non-blocking queue.
	 * @param q The Queue to Register to.
	 * @param level The level of Information to send to the Queue.
	 * @return The create Log Device.
	 * @throws LOGException In case the LogFile will fail to be created.
	 */
	public static LogDevice createLogView(Queue q, int level) throws LOGException {
		// Same rule as createLogFile: a filter only below LEVEL_ALL.
		if(level < LEVEL_ALL)
			return new FilterLog(level, new LogQueue(q));
		else
			return new LogQueue(q);
	}

	/**
	 * This function will add a Timestamp Log Device to another Log Device.
	 * @param log The Log Device to add the Timestamp to.
	 * @param tag A Tag to add to all of the Log Entries.
	 * @param level The filtering level of Log Entries.
	 * @return The created Log Device.
	 * @throws LOGException If the Log Devices failed to be created.
	 */
	private static LogDevice decorateTimestamp(LogDevice log, String tag, int level) throws LOGException {
		if(level < LEVEL_ALL)
			return new FilterLog(level, new TimestampLog(tag, log));
		else
			return new TimestampLog(tag, log);
	}

	/**
	 * Builds a File Name, including the current timestamp.
	 * @param tag The Tag to include in the filename.
	 * @param directory The Directory to include in the filename.
	 * @return The logFile name.
	 */
	private static String getFileName(String tag, String directory) {
		// For example, tag "GW" in "logs" gives "logs/LOG_GW_20240101-0930.txt"; LogFile then adds
		// the day to this name.
		return directory + "/" + "LOG_" + tag + "_" + GetDate.getTimestamp("yyyyMMdd-HHmm") + ".txt";
	}

	/**
	 * This will create a LogFile and attach it to the Factory with name.
	 * @param name The internal name to attach the log with.
	 * @param autoFlush After how many writes should the file be flushed (when it is written, and not when an actual
	 * flush is requested).
	 * @param directory The Directory to create the file in.
	 * @param level The Highest level of log entries to write to the file.
	 * @throws LOGException In case the function fails to create the file.
	 */
	public void attachLogFile(String name, int autoFlush, String directory, int level) throws LOGException {
		// Uses the factory tag for the file name, not name; name is only the registration key.
		attachLog(name, createLogFile(this.tag, autoFlush, directory, level));
	}

	/**
	 * This will create a log view (Non-Blocking queue) on a registered queue, and attach it to the
	 * factory with name.
	 * @param name The internal name to attach the log with.
	 * @param q The Queue to address.
	 * @param level The Highest level of log entries to write to the file.
	 * @throws LOGException In case the function fails to create the view.
	 */
	public void attachLogView(String name, Queue q, int level) throws LOGException {
		attachLog(name, createLogView(q, level));
	}

	/**
	 * This function can add a timestamp prefix to all the log messages.
	 * @param level The filtering level of Log Entries.
	 * @throws LOGException If the Log Devices failed to be created.
	 */
	private void decorateTimestamp(int level) throws LOGException {
		// Only frontLog is wrapped; flush and close go straight to distLog.
		frontLog = decorateTimestamp(distLog, tag, level);
	}

	/**
	 * Register a new LogDevice to this Log.
	 * @param name The unique name to be used to idenfity this log device.
	 * @param log The LogDevice to register.
	 */
	public void attachLog(String name, LogDevice log) {
		// This goes to the device directly and skips frontLog, so the banner line has no
		// timestamp.
		distLog.register(log, name);

		try {
			// The banner is logged at LEVEL_BASIC so every filter lets it through; its failure is
			// ignored so attaching still succeeds.
			log.put(Version.getVersion() + " ~ Expires on " + (Info.getDt() / 10000) + "-" + (Info.getDt() % 10000 / 100) + "-" + (Info.getDt() % 100), LogDevice.LEVEL_BASIC);
		} catch (LOGException e) {
		}
	}

	/**
	 * Remove a Log Device from this Registry.
	 * @param name The internal name of the log device to remove.
	 */
	public void detachLog(String name) {
		distLog.unregister(name);
	}

	/**
	 * Put a Line into the Log.
	 * @param line The Line of Data to put into the log.
	 * @param level The level of importance of the line.
	 * @throws LOGException In case there was an IO error of some sort.
	 */
	public void put(String line, int level) throws LOGException {
		// Goes through the timestamp wrapper and then to all registered devices.
		frontLog.put(line, level);
	}

	/**
	 * Flushed the Log.
	 * @throws LOGException
	 */
	public void flush() throws LOGException {
		distLog.flush();
	}

	/**
	 * Closes the Log.
	 * @throws LOGException
	 */
	public void close() throws LOGException {
		distLog.close();
	}
}
