package com.caldalix.cs.fix.fixgateway.fmt;

/* This class implements protocol specific methods for Fix 4.4 */

class Fix44Formatter extends Fix42Formatter {

	/**
	 * Hides the instance field of Fix42Formatter, so the two getInstance methods return different
	 * objects.
	 */
	private static FixFormatter instance = null;

	public static FixFormatter getInstance() {

		if (instance == null) {

			// Create a new instance of this object
			instance = new Fix44Formatter();
		}
		return instance;
	}

	protected Fix44Formatter() {
	}

	public String getFixVersion() {

		// Only the version string differs from FIX 4.2.
		return "FIX.4.4";
	}
}
