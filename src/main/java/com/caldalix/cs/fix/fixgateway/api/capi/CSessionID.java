package com.caldalix.cs.fix.fixgateway.api.capi;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.SessionID;

/**
 * Helpers for calculating and splitting session IDs
 */
public class CSessionID
{
	/**
	 * Generates the session ID that would be produced by the api when connecting with the provided parameters.
	 * @param parameters_ The combination of parameters used to connect to the counterparty.
	 * @return The session ID.
	 */
	public static String calc(CProperties parameters_) {
		return SessionID.calc(parameters_.getProp());
	}

	/**
	 * Generates the session ID that would be produced by the api with the given sender and target compids.
	 * @param senderCompID_ The SenderCompID for the session.
	 * @param targetCompID_ The TargetCompID for the session.
	 * @return The session ID.
	 */
	public static String calc(String senderCompID_, String targetCompID_) {
		return SessionID.calc(senderCompID_, targetCompID_);
	}

	/**
	 * Extracts the SenderCompID from the session ID.
	 * @param sessionID_
	 * @return The SenderCompID.
	 */
	public static String calcSender(String sessionID_) {
		return SessionID.calcSender(sessionID_);
	}

	/**
	 * Extracts the TargetCompID from the session ID.
	 * @param sessionID_
	 * @return The TargetCompID.
	 */
	public static String calcTarget(String sessionID_) {
		return SessionID.calcTarget(sessionID_);
	}

	/**
	 * Produces the session ID from a message.
	 * @param message_ The message.
	 * @param send_ Does the message come from the api (outgoing) or from the partner (incoming).
	 * @return The session ID.
	 */
	public static String calcMessageSessionID(String message_, boolean send_) throws FIXException {
		return SessionID.calcMessageSessionID(message_, send_);
	}
}
