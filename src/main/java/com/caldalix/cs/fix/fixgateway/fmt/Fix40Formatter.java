package com.caldalix.cs.fix.fixgateway.fmt;

/* This class implements protocol specific methods for Fix 4.0: those of Fix 4.1 less message type "T" */

class Fix40Formatter extends Fix41Formatter {


	/**
	 * The FIX 4.0 application types this formatter offers. "T" is left out even though
	 * Fix41Formatter supports it.
	 */
	private static final String applicationMsgTypes40[] =
		{
			"6", /* INDICATION OF INTEREST */
			"7", /* ADVERTISEMENT */
			"8", /* EXECUTION REPORT */
			"9", /* ORDER CANCEL REJECT */
			"B",
			"C",
			"D",
			"E",
			"F",
			"G",
			"H",
			"J",
			"K",
			"L",
			"M",
			"N",
			"P",
			"Q",
			"R",
			"S"
	};

	private static FixFormatter instance = null;

	/**
	 * Static fields are not inherited, so each formatter class keeps its own instance and its own
	 * getInstance.
	 */
	public static FixFormatter getInstance() {

		if (instance == null) {

			// Create a new instance of this object
			instance = new Fix40Formatter();
		}
		return instance;
	}

	protected Fix40Formatter() {
	}

	public String getFixVersion() {

		return "FIX.4.0";
	}

	public String[] getApplicationMsgTypes() {

		// Passes the 4.0 list to the filter in the formatter classes.
		return getSupportedMsgTypes(null,
									Fix40Formatter.applicationMsgTypes40);
	}
}
