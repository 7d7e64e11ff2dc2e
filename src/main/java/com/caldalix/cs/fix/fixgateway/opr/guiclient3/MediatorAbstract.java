/*
 * Holds the state shared by the operator console: configuration, the data source, colour tables
 * taken from the configuration, the type filter, alert rules and pending alerts. It declares the
 * GUI operations a concrete mediator must supply and keeps the single instance in a static field
 * for getMediator. Its lookup helpers turn numeric states into description strings and colours by
 * array index. Rules are keyed by rule.getKey(); an alert is queued only for a registered rule and
 * is drained by the subclass when connections update.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import com.caldalix.cs.fix.constants.FixStateConstants;
import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;

import java.awt.Color;
import java.io.File;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

public abstract class MediatorAbstract {

	/**
	 * Holds connection type numbers as strings, e.g. type 3 is stored as "3".
	 */
	protected HashSet filter = new HashSet();

	protected ConfigurationManager configuration;

	protected DataSource data;

	protected Color stateColors[];

	protected Color backgroundConnectionTypeColors[];

	/**
	 * Registered rules by key; alerts holds the rules that fired and wait to be shown.
	 */
	protected HashMap rules = new HashMap();

	protected Hashtable alerts = new Hashtable();

	protected static MediatorAbstract mediator = null;

	public static final String PROCEES_STATE_RUNNING = "RUNNING";

	public static final String PROCEES_STATE_ERROR = "ERROR";

	/**
	 * The colour arrays are the configuration's own array references, so changes to them in the
	 * configuration show here too.
	 */
	protected MediatorAbstract(DataSource data, ConfigurationManager configuration) {
		this.configuration = configuration;
		this.data = data;
		stateColors = configuration.stateColors;
		backgroundConnectionTypeColors = configuration.backgroundConnectionTypeColors;
	}

	public abstract String getSessionID();

	/**
	 * Returns null rather than an empty array when no rules exist, so callers must check.
	 */
	public Object[] getRules() {
		if (rules.size() > 0) {
			return rules.values().toArray();
		}
		return null;
	}

	public void addNewRule(RulesSetting.Rule rule) {
		rules.put(rule.getKey(), rule);
	}

	public void removeRule(RulesSetting.Rule rule) {
		rules.remove(rule.getKey());
	}

	/**
	 * An alert for an unregistered rule is dropped, and a repeat for the same key replaces the
	 * pending one.
	 */
	public void addNewAlert(RulesSetting.Rule rule) {
		if (rules.containsKey(rule.getKey())) {
			alerts.put(rule.getKey(), rule);
		}

	}

	public void setFilterForType(int type, boolean setFilterOn) {
		String key = "" + type;
		if (setFilterOn)
			filter.add(key);
		else
			filter.remove(key);
	}

	public static MediatorAbstract getMediator() {
		return mediator;
	}

	/**
	 * Nulling data makes a second close do nothing.
	 */
	public void close() {
		if (data != null) {
			data.close();
			data = null;
		}
	}

	public ConfigurationManager getConfiguration() {
		return configuration;
	}

	public abstract void throwException(OperatorException e);

	public abstract void showErrorGUI(String msg);

	public abstract boolean viewSessionsAppliction();

	public abstract void runUpdateConnections(HashMap processList, boolean firstTime);

	protected abstract void updateConnections(HashMap processList, boolean firstTime);

	public abstract void runClearStatus();

	public abstract void runUpdateStatus(FixStatus status);

	public abstract void runClearLog();

	public abstract void runUpdateLog(String[] logLines);

	public abstract void setSelectedConnection(int type, String process, String target, String sender,
			boolean applicationSession);

	public abstract void connectionUpdated();

	public abstract void updateLogSettings(int initialLogDepth, int maxLogDepth, int logLevel);

	public abstract void openConnection();

	public abstract void closeConnection();

	public abstract void abortConnection();

	public abstract void eodConnection();

	public abstract void syncConnection();

	public abstract void resetConnectionInternalInSeq(Integer seqNo);

	public abstract void resetConnectionInternalOutSeq(Integer seqNo);

	public abstract void resetConnectionOutSeq(Integer seqNo);

	public abstract void reloadServerConfiguration(File file);

	public abstract void startApplication();

	public abstract void stopApplication();

	public abstract void restoreApplication(long startTime, long endTime, boolean possDupFlag) throws RemoteException,
			FIXException;

	public abstract void restoreApplication(long from, int beginSeqNo, int endSeqNo, String connectionID,
			boolean possDupFlag) throws RemoteException, FIXException;

	public abstract String getActiveConnIDStr();

	protected abstract String getStatusMajorValue();

	/**
	 * The state indexes the table directly; a value outside it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static String lookupState(int state) {
		return FixStateConstants.stateDescr[state];
	}

	protected static String lookupAPPState(int state) {
		return FixStateConstants.appStateDescr[state];
	}

	/**
	 * Uses the same stateDescr table as lookupState.
	 */
	protected static String lookupOPRApplicationState(int state) {
		return FixStateConstants.stateDescr[state];
	}

	protected Color lookupForegroundColor(int state) {
		return stateColors[state];
	}

	protected Color lookupBackgroundColor(int connectionType) {
		return backgroundConnectionTypeColors[connectionType];
	}

	/**
	 * Searches the session, off-the-shelf application and process state name lists in that order,
	 * and returns stateColors at the first matching position, e.g. a name at position 3 of
	 * PROCESS_STATES gives stateColors[3]. A name found nowhere throws IllegalStateException.
	 */
	protected Color lookupForegroundColor(String stateStr) {
		int indx;
		for (indx = 0; indx < ConfigurationManager.STATES.length; indx++) {
			if (ConfigurationManager.STATES[indx].equals(stateStr)) {
				return stateColors[indx];
			}
		}
		for (indx = 0; indx < ConfigurationManager.OFF_THE_SHELF_APPLICATION_STATES.length; indx++) {
			if (ConfigurationManager.OFF_THE_SHELF_APPLICATION_STATES[indx].equals(stateStr)) {
				return stateColors[indx];
			}
		}

		for (indx = 0; indx < ConfigurationManager.PROCESS_STATES.length; indx++) {
			if (ConfigurationManager.PROCESS_STATES[indx].equals(stateStr)) {
				return stateColors[indx];
			}

		}

		throw new IllegalStateException("State not found: " + stateStr);
	}

	public abstract void setCursor(boolean busyOn);

	public abstract void runUpdateApplictionsConnections(HashMap processList);

	public abstract void startUpdate();

	public abstract void endUpdate();
}
