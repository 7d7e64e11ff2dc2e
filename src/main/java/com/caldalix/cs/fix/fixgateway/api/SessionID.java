package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.utl.MultiConfig;

import java.util.Properties;

/**
 * A session ID is "SenderCompID+TargetCompID". It names files, directories and stores ("&"
 * joins store names), so the separator is none of "&", "/", "_".
 */
public class SessionID {

	/**
	 * Kept to a single character so calcSender and calcTarget can split just after it.
	 */
	private static final String SEPARATOR = "+";

	/**
	 * From SENDER_COMP_ID and TARGET_COMP_ID; for indexed sets, from the first set.
	 */
	public static String calc(Properties props) {
		// For indexed sets only set 0 names the session, even when later sets have other comp IDs.
		Properties set = MultiConfig.getConfigSet(0, props);
		return calc(set.getProperty("SENDER_COMP_ID"), set.getProperty("TARGET_COMP_ID"));
	}

	/**
	 * No check is made, so a null part turns into the text "null" in the ID.
	 */
	public static String calc(String sender, String target) {
		return sender + SEPARATOR + target;
	}

	/**
	 * @return the sender part, or null if the ID has no separator
	 */
	public static String calcSender(String sessionID) {
		// Splits at the first "+", so any further "+" stays in the target part.
		int pos = sessionID.indexOf(SEPARATOR);
		return (pos == -1) ? null : sessionID.substring(0, pos);
	}

	/**
	 * @return the target part, or null if the ID has no separator
	 */
	public static String calcTarget(String sessionID) {
		int pos = sessionID.indexOf(SEPARATOR);
		return (pos == -1) ? null : sessionID.substring(pos + 1);
	}

	/**
	 * From tags 49 and 56 of the message, swapped for incoming messages, as MessageRecord reads them.
	 */
	public static String calcMessageSessionID(String fixMessage, boolean outgoing) throws FIXException {
		// A record is built only to read its session ID.
		return new MessageRecord(0L, fixMessage, outgoing).getSessionID();
	}
}
