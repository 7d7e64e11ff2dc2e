/*
 * Runs the Swing operator console that sits between a DataSource and the MainFrame views.
 * Background callers use the run* methods, which hand the work to the event dispatch thread
 * through invokeAndWait and wait for it to finish; those methods then refresh the connections
 * view, the status panel or the log pane. Connection states arrive as a map from process name to a
 * Hashtable of key to Integer code, and the code's numeric band decides the row type. Operator
 * actions become command strings passed to data.controlCommand. main builds the configuration, log
 * and DataSource, registers the static mediator and calls init, and close saves the window
 * geometry before disposing the frame.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixStateConstantsFactor;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Mediator extends MediatorAbstract implements FixStateConstantsFactor,
		com.caldalix.cs.fix.constants.ConnectionTypeConstants {

	/**
	 * Owns every view; connStatusUI and connLogUI are taken from it in the constructor, so the
	 * frame must be built first.
	 */
	private MainFrame frame;

	private ConnectionLog connLogUI;

	private ConnectionStatus connStatusUI;

	/**
	 * Stays null when main could not create the log file, which is why close checks it.
	 */
	private LogDevice operatorLog = null;

	/**
	 * Private, so main is the only creator; the order matters because the sub-views are fetched
	 * from the frame just built.
	 */
	private Mediator(DataSource data, ConfigurationManager configuration, LogDevice log) {
		super(data, configuration);
		this.operatorLog = log;
		frame = new MainFrame();
		connStatusUI = frame.getConnStatusUI();
		connLogUI = frame.getConnLogUI();
	}

	/**
	 * True only when the connections view is the tree variant, which gates per-application session
	 * updates and application registration.
	 */
	@Override
	public boolean viewSessionsAppliction() {
		return (frame.getConnsViewUI() instanceof ConnectionsTree);
	}

	/**
	 * Item 8 is filled by updateStatus with status.sessionID, so this returns the session last
	 * shown in the status panel.
	 */
	public String getSessionID() {
		return connStatusUI.getItemValue(8);
	}

	/**
	 * If data.init fails, an error dialog is shown and monitors never start, so the window never
	 * appears.
	 */
	private void init() {
		try {
			data.init(configuration);
		} catch (OperatorException e) {
			showErrorGUI(e.getMessage());
			return;
		}
		data.runMonitors();
		frame.init();
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Updates the shared filter set in the superclass, then hands that same set to the view.
	 */
	public void setFilterForType(int type, boolean setFilterOn) {
		super.setFilterForType(type, setFilterOn);
		frame.getConnsViewUI().setNewFilter(filter);
	}

	/**
	 * super.close closes the data source first. The saved width is halved and the height doubled,
	 * e.g. a 1200 px frame saves 600 and a 250 px log pane saves 500. A failed store only shows a
	 * dialog, so the log is still closed and the frame still disposed.
	 */
	public void close() {
		super.close();
		configuration.guiSize.width = frame.getWidth() / 2;
		if (connLogUI != null && connLogUI.getPane() != null)
			configuration.guiSize.height = connLogUI.getPane().getHeight() * 2;
		configuration.guiXY = frame.getLocation();
		try {
			configuration.store();
		} catch (OperatorException e) {
			showErrorGUI(e.getMessage());
		}
		try {
			if (operatorLog != null)
				operatorLog.close();
		} catch (LOGException e) {
			System.out.println("Error while closing log file " + e.getMessage());
		}

		frame.dispose();
	}

	/**
	 * Blocks the caller until the update has run on the event dispatch thread; invokeAndWait
	 * refuses to run on that thread itself, so these run* methods are for background threads.
	 * Exceptions are printed, not rethrown.
	 */
	public void runUpdateConnections(final HashMap processList, final boolean firstTime) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					updateConnections(processList, firstTime);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * startUpdate and endUpdate bracket a batch of row changes; the view is told it was updated
	 * only when its endUpdate returns true.
	 */
	public void startUpdate() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.getConnsViewUI().startUpdate();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void endUpdate() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					if (frame.getConnsViewUI().endUpdate()) {
						frame.getConnsViewUI().updated();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates every process row first, then shows each pending alert queued by addNewAlert in its
	 * own window.
	 */
	protected void updateConnections(HashMap processList, boolean firstTime) {
		Map.Entry entry = null;
		Iterator i = processList.entrySet().iterator();
		String key = null;
		Hashtable connsInfo = null;
		while (i.hasNext()) {
			entry = (Map.Entry) i.next();
			key = (String) entry.getKey();
			connsInfo = (Hashtable) entry.getValue();
			updateConnections(key, connsInfo, firstTime, false);
		}
		if (!alerts.isEmpty()) {
			Iterator j = alerts.entrySet().iterator();
			RulesSetting.Rule rule = null;
			while (j.hasNext()) {
				entry = (Map.Entry) j.next();
				rule = (RulesSetting.Rule) entry.getValue();
				AlertMessage alertMsg = new AlertMessage(rule);
				alertMsg.showAlert();
				// Removing through the iterator empties the alerts table as it goes, so each alert
				// is shown once.
				j.remove();
			}
			return;
		}
	}

	/**
	 * Small window listing the rule that fired; OK disposes it.
	 */
	private class AlertMessage extends JFrame {
		private static final long serialVersionUID = 1L;

		RulesSetting.Rule rule = null;

		String msg = null;

		AlertMessage(RulesSetting.Rule rule) {
			this.rule = rule;
		}

		public void showAlert() {
			// To get the application icon
			URL imgURL = ClassLoader.getSystemResource(MainFrame.ICON_FILE);
			setIconImage(Toolkit.getDefaultToolkit().getImage(imgURL));
			setTitle("Change state alert");
			JPanel panel = new JPanel();
			// Only five labels go into this six-by-two grid.
			panel.setLayout(new GridLayout(6, 2, 3, 3));
			panel.add(new JLabel("-Process Name :" + rule.processName));
			panel.add(new JLabel("-Type of :" + rule.connType));
			panel.add(new JLabel("-Sender  :" + rule.sender));
			panel.add(new JLabel("-Target  :" + rule.target));
			panel.add(new JLabel("-Changed state to  :" + rule.toState));
			getContentPane().add(panel, BorderLayout.WEST);
			JButton okBtn = new JButton("OK");
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			JPanel btnPanel = new JPanel();
			btnPanel.add(okBtn);
			getContentPane().add(btnPanel, BorderLayout.SOUTH);
			okBtn.setSize(10, 30);
			setResizable(false);
			// Moves the window 20 px right and down from its current position, at a fixed 400 by
			// 200 size.
			setBounds(getX() + 20, getY() + 20, 400, 200);
			show();
		}
	}

	/**
	 * With applicationsUpdated false, adds or updates the process row and then one row per
	 * connection; with it true, the process row is skipped and only application sub-sessions are
	 * refreshed in the tree view.
	 */
	protected void updateConnections(String process, Hashtable connsInfo, boolean firstTime,
			boolean applicationsUpdated) {
		String processState = null;
		Color processStateColor = null;
		// A null table marks the process as ERROR in colour index 4, otherwise it is RUNNING in
		// index 2; when applicationsUpdated is true, processState stays null.
		if (connsInfo == null && !applicationsUpdated) {
			processState = PROCEES_STATE_ERROR;
			processStateColor = lookupForegroundColor(4);
		} else if (!applicationsUpdated) {
			processState = PROCEES_STATE_RUNNING;
			processStateColor = lookupForegroundColor(2);
		}
		if (firstTime && !applicationsUpdated) {
			frame.getConnsViewUI().addConnection(0, process, "", "  process", processState,
					processStateColor);
		} else if (!applicationsUpdated) {
			frame.getConnsViewUI().updateConnection(0, process, "", "  process",
					processState, processStateColor);
		}
		// An ERROR process gets no connection rows.
		if (processState != MediatorAbstract.PROCEES_STATE_ERROR) {
			Set conns = connsInfo.entrySet();
			Iterator i = conns.iterator();
			Map.Entry entry = null;
			String key = null;
			Integer value = null;
			String sender = null;
			String target = null;
			String stateStr = null;
			Color color = null;
			int state = 0;
			int type = 0;
			// The isEmpty guard keeps the do-while from calling next on an empty table.
			if (!connsInfo.isEmpty())
				do {
					entry = (Map.Entry) i.next();
					key = (String) entry.getKey();
					value = (Integer) entry.getValue();
					state = value.intValue();
					// application states are offset by 200, off-the-shelf application states by 100
					if (state >= 200) {
						state = state - 200;
						sender = " application";
						target = key;
						stateStr = lookupAPPState(state);
						if (state == 0)
							color = lookupForegroundColor(0);
						else
							color = lookupForegroundColor(2);
						type = 2;
					} else if (state >= 100) {
						state = state - 100;
						sender = " application";
						target = key;
						stateStr = lookupOPRApplicationState(state);
						color = lookupForegroundColor(state);
						type = 3;
					} else {
						sender = SessionID.calcSender(key);
						target = SessionID.calcTarget(key);
						// After the dialog, processing goes on with the null part.
						if (sender == null || target == null) {
							showErrorGUI("Internal format error, unrecognized sender/target name: " + key);
						}
						stateStr = lookupState(state);
						color = lookupForegroundColor(state);
						type = 1;
					}
					// First load adds rows and later loads update them; the application branch
					// runs only in the tree view.
					if (firstTime && !applicationsUpdated)
						frame.getConnsViewUI().addConnection(type, process, target, sender, stateStr, color);
					else if (!applicationsUpdated)
						frame.getConnsViewUI().updateConnection(type, process, target, sender, stateStr, color);
					else if (viewSessionsAppliction() && applicationsUpdated) {
						// The process key here is split at its last colon, e.g. "a:b:c" gives
						// process "a:b" and application "c".
						String processName = process.substring(0, process.lastIndexOf(':'));
						String applicationName = process.substring(process.lastIndexOf(':') + 1);
						frame.getConnsViewUI().updateSessionConnectionForApplication(processName, applicationName,
								target, sender, stateStr, color);
					}

					// Application rows, types 2 and 3, register the target's operator server tag
					// name with data as an application of this process.
					if (!applicationsUpdated
							&& (type == 3 || type == 2)
							&& viewSessionsAppliction()) {
						String serviceName = RMIConnection.getOperatorServerTagName(target);
						data.addApplication(process, serviceName);
					}
				} while (i.hasNext());
		}
		// Refreshes the view once per process, after all its rows.
		frame.getConnsViewUI().updated();
	}

	/**
	 * Shows the exception's message in a dialog on the event dispatch thread.
	 */
	public void throwException(final OperatorException e) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					showErrorGUI(e.getMessage());
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void runClearStatus() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					clearStatus();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void clearStatus() {
		connStatusUI.clear();
	}

	public void runUpdateStatus(final FixStatus status) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					updateStatus(status);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Index map used by getSessionID and getStatusMajorValue: 0 sender, 1 target, 2 state, 3
	 * previous state, 4 and 5 expected in and out sequence numbers, 6 out queue size, 7 reason, 8
	 * session id, 9 and 10 supported send and receive, 11 comm string.
	 */
	private void updateStatus(FixStatus status) {
		// if null, just update the view
		if (status == null) {
			connStatusUI.revalidate();
			return;
		}
		connStatusUI.updateItem(2, lookupState(status.fixState));
		connStatusUI.updateItem(3, lookupState(status.prevFixState));
		connStatusUI.updateItem(4, Integer
				.toString(status.expectedInSeqNum));
		connStatusUI.updateItem(5, Integer
				.toString(status.expectedOutSeqNum));
		connStatusUI.updateItem(6, Integer.toString(status.outQueueSize));
		connStatusUI.updateItem(7, status.stateReasonText);
		connStatusUI.updateItem(0, status.senderCompID);
		connStatusUI.updateItem(1, status.targetCompID);
		connStatusUI.updateItem(8, status.sessionID);
		connStatusUI.updateItem(9, status.supportedSend);
		connStatusUI.updateItem(10, status.supportedReceive);
		connStatusUI.updateItem(11, status.commString);
		connStatusUI.revalidate();
	}

	/**
	 * Example result: "InternalInSeq#=12,InternalOutSeq#=30,OutSeq#=0"; the OutSeq# value is item
	 * 6, which updateStatus fills with the out queue size.
	 */
	protected String getStatusMajorValue() {
		StringBuffer buf = new StringBuffer("InternalInSeq#=")
				.append(connStatusUI.getItemValue(4)).append(",");
		buf.append("InternalOutSeq#=").append(connStatusUI.getItemValue(5)).append(
				",");
		buf.append("OutSeq#=").append(connStatusUI.getItemValue(6));
		String res = buf.toString();
		return res;
	}

	public void runClearLog() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					clearLog();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void clearLog() {
		connLogUI.clearLog();
	}

	public void runUpdateLog(final String[] logLines) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					updateLog(logLines);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null array adds no lines, but the status panel is still revalidated.
	 */
	private void updateLog(String[] logLines) {
		if (logLines != null)
			for (int i = 0; i < logLines.length; i++)
				connLogUI.addLogLine(logLines[i]);
		connStatusUI.revalidate();
	}

	public void showErrorGUI(String msg) {
		JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.OK_OPTION);
	}

	/**
	 * Type 5 only enables the frame's actions, without selecting anything in data or the view.
	 */
	public void setSelectedConnection(int type, String process, String target, String sender, boolean applicationSession) {
		if (type != 5) {
			data.setSelectedConnection(type, process, target, sender, applicationSession);
			frame.setActionsActive(true, type, applicationSession);
			frame.getConnsViewUI().setSelected(type, process, target, sender);
		} else
			frame.setActionsActive(true, type, applicationSession);

	}

	/**
	 * Restores the normal cursor once a connection action has finished.
	 */
	public void connectionUpdated() {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Each value is applied only if it differs and is in range: level and initial depth at least
	 * 0, max depth above 0. Max depth also goes straight to the log pane, and
	 * data.updateLogSettings is called even when nothing changed.
	 */
	public void updateLogSettings(int initialLogDepth, int maxLogDepth, int logLevel) {
		if (logLevel != configuration.logLevel && logLevel >= 0)
			configuration.logLevel = logLevel;
		if (initialLogDepth != configuration.initialLogDepth && initialLogDepth >= 0)
			configuration.initialLogDepth = initialLogDepth;
		if (maxLogDepth != configuration.maxLogDepth && maxLogDepth > 0) {
			connLogUI.setMaxDepth(maxLogDepth);
			configuration.maxLogDepth = maxLogDepth;
		}
		data.updateLogSettings();
	}

	/**
	 * Control actions are plain command words handed to data.controlCommand.
	 */
	public void openConnection() {
		String command = "OPEN";
		data.controlCommand(command);
	}

	public void closeConnection() {
		String command = "CLOSE";
		data.controlCommand(command);
	}

	public void abortConnection() {
		String command = "ABORT";
		data.controlCommand(command);
	}

	public void eodConnection() {
		String command = "EOD";
		data.controlCommand(command);
	}

	public void syncConnection() {
		String command = "SYNC";
		data.controlCommand(command);
	}

	public void resetConnectionInternalInSeq(Integer seqNo) {
		// Example: seqNo 42 gives "RESET INTERNAL IN 42"; a null seqNo appends "null".
		String command = new StringBuffer("RESET INTERNAL IN").append(" ").append(seqNo).toString();
		data.controlCommand(command);
	}

	public void resetConnectionInternalOutSeq(Integer seqNo) {
		String command = new StringBuffer("RESET INTERNAL OUT").append(" ").append(seqNo).toString();
		data.controlCommand(command);
	}

	public void resetConnectionOutSeq(Integer seqNo) {
		String command = new StringBuffer("RESET OUT").append(" ").append(seqNo).toString();
		data.controlCommand(command);
	}

	/**
	 * Try-with-resources closes the stream. A missing or unreadable file shows a dialog and
	 * nothing is reloaded; otherwise the properties go to data with the file's name.
	 */
	public void reloadServerConfiguration(File file) {
		Properties params = new Properties();
		try (FileInputStream inp = new FileInputStream(file)) {
			params.load(inp);
		} catch (FileNotFoundException e) {
			showErrorGUI(new OperatorException("The selected configuration file is invalid", e).getMessage());
			return;
		} catch (IOException e) {
			showErrorGUI(new OperatorException("Error reading the selected configuration file", e).getMessage());
			return;
		}
		data.reloadServerConfiguration(params, file.getName());
	}

	/**
	 * Failures are printed to the console only; the caller is not told.
	 */
	public void startApplication() {
		try {
			data.startApplication();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("err" + e.getMessage());
		}
	}

	public void stopApplication() {
		try {
			data.stopApplication();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("err");
		}
	}

	/**
	 * Unlike start and stop, restore failures propagate to the caller.
	 */
	public void restoreApplication(long startTime, long endTime, boolean possDupFlag) throws RemoteException,
			FIXException {
		data.restoreApplication(startTime, endTime, possDupFlag);

	}

	public void restoreApplication(long from, int beginSeqNo, int endSeqNo, String connectionID, boolean possDupFlag)
			throws RemoteException, FIXException {
		data.restoreApplication(from, beginSeqNo, endSeqNo, connectionID, possDupFlag);
	}

	public String getActiveConnIDStr() {
		return data.getActiveConnIDStr();

	}

	/**
	 * Shows the wait cursor while busy and the default cursor otherwise.
	 */
	public void setCursor(boolean busyOn) {
		int cursor = 0;
		if (busyOn)
			cursor = Cursor.WAIT_CURSOR;
		else
			cursor = Cursor.DEFAULT_CURSOR;
		frame.setCursor(Cursor.getPredefinedCursor(cursor));
	}

	public void runUpdateApplictionsConnections(final HashMap processList) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					updateApplictionsConnections(processList);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses firstTime false and applicationsUpdated true, so only application sub-session rows
	 * change.
	 */
	private void updateApplictionsConnections(HashMap processList) {
		Map.Entry entry = null;
		Iterator i = processList.entrySet().iterator();
		String key = null;
		Hashtable connsInfo = null;
		while (i.hasNext()) {
			entry = (Map.Entry) i.next();
			key = (String) entry.getKey();
			connsInfo = (Hashtable) entry.getValue();
			updateConnections(key, connsInfo, false, true);
		}

	}

	/**
	 * Configuration errors abort startup, while a failed log file only leaves log null. A logLevel
	 * past the table is clamped to the last index, e.g. with 7 levels a configured 9 becomes 6,
	 * and a warning is logged if a log exists.
	 */
	public static void main(String[] args) {

		LogDevice log = null;
		ConfigurationManager configuration = new ConfigurationManager();
		try {
			configuration.init(args);
		} catch (OperatorException e) {
			JOptionPane.showMessageDialog(null, "Error in configuration, " + e.getMessage(), "Error",
					JOptionPane.OK_OPTION);
			return;
		}
		try {
			log = LogFactory.createLogFile("OPERATOR", 1, configuration.operatorLogDir,
					0);
		} catch (LOGException e) {
			e.printStackTrace();
			System.err.println("Log File could not created " + e.getMessage());

		}
		if (configuration.logLevel >= LogDevice.LOG_LEVELS.length)
			try {
				configuration.logLevel = LogDevice.LOG_LEVELS.length - 1;
				if (log != null)
					log
							.put(
									"Warning: LOG_LEVEL value is out of the permitted range, set to default value "
											+ (LogDevice.LOG_LEVELS.length - 1), 0);
			} catch (LOGException e) {
				System.err.println("Error while writing to log " + e.getMessage());
			}

		DataSource data = new DataSource(log);

		final Mediator mediator = new Mediator(data, configuration, log);
		// Registered before init so getMediator returns it while startup runs.
		MediatorAbstract.mediator = mediator;
		mediator.init();
	}

}
