package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * Message builder for FIX 4.2 and later: timestamps and times carry milliseconds.
 */
public class ObjectMessageBuilder42 extends ObjectMessageBuilder {

	/**
	 * Adds milliseconds, e.g. "20240101-12:00:00.123". Local market dates and maturity dates keep
	 * the format of the parent class.
	 */
	public void appendDateField(int tag, Date value) {
		appendUTCDate(tag, value, "yyyyMMdd-HH:mm:ss.SSS");
	}

	public void appendTimeField(int tag, Date value) {
		appendUTCDate(tag, value, "HH:mm:ss.SSS");
	}
}
