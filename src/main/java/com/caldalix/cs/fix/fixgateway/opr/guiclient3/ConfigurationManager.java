/*
 * Loads the operator console settings from a properties file, keeps them in public fields for the
 * GUI, and writes them back. init must run first: it fills processConnectionList from PROCESS_LIST
 * and replaces each default with the file's value when the key is present. An unreadable file or
 * an unparsable value is wrapped in an OperatorException. store copies the fields back into the
 * same Properties object and rewrites the file that init read.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import com.caldalix.cs.fix.constants.ConnectionTypeConstants;
import com.caldalix.cs.fix.constants.FixStateConstants;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.opr.server.OPRInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The operator console settings, read from the plain properties file named by the first argument
 * and written back to it by store. PROCESS_LIST names the gateway processes as host:port, separated
 * by commas; colours are given as #RRGGBB.
 */
public class ConfigurationManager {

	/**
	 * State names, each at the index of its colour in stateColors: an application shows STOPPED
	 * in the CLOSED colour and STARTED in the OPEN one, a process RUNNING in the OPEN colour and
	 * ERROR in the ERROR one, as Mediator paints them.
	 */
	public static final String[] STATES = FixStateConstants.stateDescr;
	/**
	 * Has three entries, so the two descriptions sit at indexes 0 and 2 of stateColors; empty
	 * strings fill the unused index.
	 */
	public static final String[] OFF_THE_SHELF_APPLICATION_STATES = { FixStateConstants.appStateDescr[0], "",
			FixStateConstants.appStateDescr[1] };
	/**
	 * Has five entries to match stateColors, with RUNNING at index 2 and ERROR at index 4.
	 */
	public static final String[] PROCESS_STATES = { "", "", MediatorAbstract.PROCEES_STATE_RUNNING, "",
			MediatorAbstract.PROCEES_STATE_ERROR };

	/**
	 * A gateway process the console watches, or one of its applications (see DataSource).
	 */
	public static class ProcessConnection {
		public String name; // host:port
		public String hostName;
		public int portNumber;
		public String remoteHostName;
		public int remotePortNumber;
		public String serviceName;
		public OPRInterface oprServer;
	}

	/**
	 * Filled by init in PROCESS_LIST order.
	 */
	public List processConnectionList = new ArrayList();

	/**
	 * Defaults to the last index of LogDevice.LOG_LEVELS.
	 */
	public int logLevel = LogDevice.LOG_LEVELS.length - 1;
	public int initialLogDepth = 100;
	public int maxLogDepth = 1000;
	public long logRefreshRate = 1000;
	public long statusRefreshRate = 1000;
	public long statesRefreshRate = 8000;
	public Dimension guiSize = new Dimension(500, 400);
	public Point guiXY = new Point(0, 0);
	public Color[] stateColors = { Color.darkGray, new Color(200, 120, 0), new Color(0, 128, 0),
			new Color(200, 120, 0), Color.red };
	/**
	 * Cloned so that init can overwrite colours in this copy without changing the shared default
	 * array.
	 */
	public Color[] backgroundConnectionTypeColors = (Color[]) ConnectionTypeConstants.DEFAULT_BACKGROUND_CONNECTION_TYPE_COLORS
			.clone();
	public boolean warnOnFIXCommands = true;
	public String operatorLogDir = "log";

	private String fileName = null;
	private Properties props = new Properties();

	public void init(String[] args) throws OperatorException {
		if (args.length < 1)
			throw new OperatorException("usage: Mediator <configuration file>");
		fileName = args[0];
		try (FileInputStream in = new FileInputStream(fileName)) {
			props.load(in);
		} catch (IOException e) {
			throw new OperatorException("cannot read " + fileName, e);
		}
		try {
			// Tokens are split at commas and spaces, so "a:1, b:2" gives two entries.
			StringTokenizer st = new StringTokenizer(props.getProperty("PROCESS_LIST", ""), ", ");
			while (st.hasMoreTokens()) {
				ProcessConnection pc = new ProcessConnection();
				pc.name = st.nextToken();
				// Split at the last colon: "host:9000" gives host "host" and port 9000. A token
				// without a colon throws StringIndexOutOfBoundsException, and a non-numeric port
				// throws NumberFormatException; the catch below reports both as a bad value.
				pc.hostName = pc.name.substring(0, pc.name.lastIndexOf(':'));
				pc.portNumber = Integer.parseInt(pc.name.substring(pc.name.lastIndexOf(':') + 1));
				processConnectionList.add(pc);
			}
			// Each get falls back to the current field value, so a missing key keeps the default.
			logLevel = Integer.parseInt(get("LOG_LEVEL", "" + logLevel));
			initialLogDepth = Integer.parseInt(get("INITIAL_LOG_DEPTH", "" + initialLogDepth));
			maxLogDepth = Integer.parseInt(get("MAX_LOG_DEPTH", "" + maxLogDepth));
			logRefreshRate = Long.parseLong(get(OPRInterface.LOG_REFRESH_RATE, "" + logRefreshRate));
			statusRefreshRate = Long.parseLong(get("STATUS_REFRESH_RATE", "" + statusRefreshRate));
			statesRefreshRate = Long.parseLong(get("STATES_REFRESH_RATE", "" + statesRefreshRate));
			guiSize = new Dimension(Integer.parseInt(get("GUI_WIDTH", "" + guiSize.width)),
					Integer.parseInt(get("GUI_HEIGHT", "" + guiSize.height)));
			guiXY = new Point(Integer.parseInt(get("GUI_X", "" + guiXY.x)), Integer.parseInt(get("GUI_Y", "" + guiXY.y)));
			for (int i = 0; i < stateColors.length; i++)
				stateColors[i] = Color.decode(get("STATE_COLOR[" + i + "]", hex(stateColors[i])));
			for (int i = 0; i < backgroundConnectionTypeColors.length; i++)
				backgroundConnectionTypeColors[i] = Color.decode(get("BACKGROUND_COLOR[" + i + "]",
						hex(backgroundConnectionTypeColors[i])));
			// Boolean.valueOf never throws: any value other than true, in any case, becomes false.
			warnOnFIXCommands = Boolean.valueOf(get("WARN_ON_FIX_COMMANDS", "" + warnOnFIXCommands)).booleanValue();
			operatorLogDir = get("OPERATOR_LOG_DIR", operatorLogDir);
		} catch (RuntimeException e) {
			// Covers errors from the number, colour and process list parsing, which are all
			// runtime exceptions.
			throw new OperatorException("bad value in " + fileName, e);
		}
	}

	/**
	 * Writes the current settings back to the file init read, keeping its other keys.
	 */
	public void store() throws OperatorException {
		// Joined with ", ", which init's tokenizer splits back into the same names.
		props.setProperty("PROCESS_LIST", getProcessConnectionListStringRepresentation());
		props.setProperty("LOG_LEVEL", "" + logLevel);
		props.setProperty("INITIAL_LOG_DEPTH", "" + initialLogDepth);
		props.setProperty("MAX_LOG_DEPTH", "" + maxLogDepth);
		props.setProperty(OPRInterface.LOG_REFRESH_RATE, "" + logRefreshRate);
		props.setProperty("STATUS_REFRESH_RATE", "" + statusRefreshRate);
		props.setProperty("STATES_REFRESH_RATE", "" + statesRefreshRate);
		props.setProperty("GUI_WIDTH", "" + guiSize.width);
		props.setProperty("GUI_HEIGHT", "" + guiSize.height);
		props.setProperty("GUI_X", "" + guiXY.x);
		props.setProperty("GUI_Y", "" + guiXY.y);
		for (int i = 0; i < stateColors.length; i++)
			props.setProperty("STATE_COLOR[" + i + "]", hex(stateColors[i]));
		for (int i = 0; i < backgroundConnectionTypeColors.length; i++)
			props.setProperty("BACKGROUND_COLOR[" + i + "]", hex(backgroundConnectionTypeColors[i]));
		props.setProperty("WARN_ON_FIX_COMMANDS", "" + warnOnFIXCommands);
		props.setProperty("OPERATOR_LOG_DIR", operatorLogDir);
		// Rewrites the whole file; Properties.store does not keep the file's original comments or
		// key order.
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			props.store(out, "FIX Engine Operator settings");
		} catch (IOException e) {
			throw new OperatorException("cannot write " + fileName, e);
		}
	}

	public String[] getProcessConnectionList() {
		String[] names = new String[processConnectionList.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((ProcessConnection) processConnectionList.get(i)).name;
		return names;
	}

	public String getProcessConnectionListStringRepresentation() {
		return String.join(", ", getProcessConnectionList());
	}

	/**
	 * Both the stored value and the default are trimmed, so spaces around a value in the file are
	 * ignored.
	 */
	private String get(String key, String defaultValue) {
		return props.getProperty(key, defaultValue).trim();
	}

	/**
	 * Masks off the alpha byte of getRGB so that Color.decode can read the result back: new
	 * Color(200, 120, 0) gives "#C87800".
	 */
	private static String hex(Color color) {
		return String.format("#%06X", color.getRGB() & 0xFFFFFF);
	}
}
