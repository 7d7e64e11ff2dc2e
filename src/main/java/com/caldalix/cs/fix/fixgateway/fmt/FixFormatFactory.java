/*
 * Maps a version string to the shared formatter for that version. Matching is exact and
 * case-sensitive, and fixVersion must not be null. An unknown string such as "FIX.5.0" raises
 * FMTException with code NO_CODE.
 */
package com.caldalix.cs.fix.fixgateway.fmt;

import com.caldalix.cs.fix.fixgateway.tst.TST42Formatter;

/* This class gets the appropriate instance of the formatter */

public class FixFormatFactory {

	public static FixFormatter getFixFormatter(String fixVersion) throws FMTException {

		if (fixVersion.equals("FIX.4.4")) {
			return Fix44Formatter.getInstance();
		} else if (fixVersion.equals("FIX.4.3")) {
			return Fix43Formatter.getInstance();
		} else if (fixVersion.equals("FIX.4.2")) {
			return Fix42Formatter.getInstance();
		} else if (fixVersion.equals("FIX.4.1")) {
			return Fix41Formatter.getInstance();
		} else if (fixVersion.equals("FIX.4.0")) {
			return Fix40Formatter.getInstance();
		} else if (fixVersion.equals("CSIFP.1.0.0")) {
			return FixCSIFP100Formatter.getInstance();
		} else if (fixVersion.equals("FIX.3.0")) {
			return Fix30Formatter.getInstance();
		} else if (fixVersion.equals("TST.4.2")) {
			// TST.4.2 is served by a formatter from the tst package.
			return TST42Formatter.getInstance();
		} else {
			throw new FMTException("Fix version " + fixVersion +
				" is not supported in this version.");
		}
	}
}
