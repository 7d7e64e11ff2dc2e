package com.caldalix.cs.fix.fixgateway.tst;

import com.caldalix.cs.fix.constants.FixStateConstants;
import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Test driver that loads a properties file, runs one named static method of Scenarios by
 * reflection, then waits before logging the end.
 */
public class Main implements APIListener {

	static String dir = "";

	protected static void init() throws Exception {

		Scenarios.param = new Properties();
		FileInputStream f = new FileInputStream(dir);
		Scenarios.param.load(f);
		f.close();

		Scenarios.logDirectory = Scenarios.param
				.getProperty("LOG_DIRECTORY");

		Scenarios.workDirectory = Scenarios.param
				.getProperty("WORK_DIRECTORY");

		// Appends the sender comp id and "//" to each base directory, so sessions with different
		// senders get separate directories; if SENDER_COMP_ID is absent the word "null" is
		// appended.
		Scenarios.param.put("LOG_DIRECTORY", Scenarios.logDirectory
				+ Scenarios.param
						.getProperty("SENDER_COMP_ID") + "//");

		Scenarios.param.put("WORK_DIRECTORY", Scenarios.workDirectory
				+ Scenarios.param
						.getProperty("SENDER_COMP_ID") + "//");
	}

	/**
	 * FixAPI will call this method when the state changes.
	 */
	public void handleStateChanged(String target, int newState, int oldState,
			int reasonCode, String reasonText) {
		try {
			// stateDescr is indexed by the new state code, so a code outside the table's range
			// throws, and the empty catch below swallows it.
			Scenarios.api.putLogLine("APPL: Received API State Changed to: "
					+ FixStateConstants.stateDescr[newState] + " because: " + reasonText
					+ " [" + reasonCode + "]", 3);

		} catch (Exception ex) {
		}
	}

	/**
	 * FixAPI will call this method when a message is received.
	 * 
	 * @param msgRecord
	 */
	public void handleMessageReceived(MessageHandle msgRecord) {
		try {
			Scenarios.api.putLogLine("APPL: Received API Message: "
					+ msgRecord, 3);
		} catch (Exception ex) {
		}
	}

	/**
	 * FixAPI will call this method when an error occurs.
	 */
	public void handleAsyncError(String target, int errCode, String errTxt,
			Exception e) {
		try {
			Scenarios.api.putLogLine("APPL: Received API Error: "
					+ errTxt + " [" + errCode + "] " + e, 3);
		} catch (Exception ex) {
		}
	}

	/**
	 * FixAPI will call this method at end of day.
	 */
	public void handleEOD() {
		try {
			Scenarios.api.putLogLine("APPL: Received Handle EOD", 3);
		} catch (Exception ex) {
		}
	}

	/**
	 * Arguments are properties file, scenario method name, seconds to wait, and an optional fourth
	 * string passed to the scenario.
	 */
	public static void main(String[] args) throws Exception {

		Class[] paramTypes;
		Class scenarioClass;

		dir = args[0];

		Main.init();
		// scenarios that change the setup create their own engine again; the others use this one
		Scenarios.createEngine();

		scenarioClass = Class.forName("com.caldalix.cs.fix.fixgateway.tst.Scenarios");
		paramTypes = new Class[1];

		// a fourth argument is passed to the scenario as a String
		paramTypes[0] = (args.length == 4) ? Class.forName("java.lang.String") : null;

		Method scenarioToExecute;
		if (paramTypes[0] == null)
			scenarioToExecute = scenarioClass.getDeclaredMethod(args[1], null); // method name
		else
			scenarioToExecute = scenarioClass.getDeclaredMethod(args[1], paramTypes); // method name

		Object[] values = new Object[1];

		values[0] = (args.length == 4) ? args[3] : null;

		if (values[0] == null)
			scenarioToExecute.invoke(null, null);
		else
			scenarioToExecute.invoke(null, values);

		// Keeps the process alive for args[2] seconds, for example 30 gives 30000 ms, so
		// asynchronous callbacks can arrive before the end is logged.
		Thread.sleep(Integer.parseInt(args[2]) * 1000);
		Scenarios.api.putLogLine("==> Scenario ENDED " + args[1], 3);
		// the engine's threads would keep the process alive
		System.exit(0);
	}
}
