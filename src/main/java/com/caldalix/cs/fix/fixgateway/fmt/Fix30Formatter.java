/*
 * Fix 3.0 formatter built on the 4.0 one. It supplies the 3.0 resend and gap-fill messages and
 * keeps session messages (types 4, A, 5, 0, 1, 2) out of sequence counting. It writes date and
 * time as separate GMT strings, omits OrigSendingTime and refuses acceptor logon. getInstance
 * creates one shared instance on its first call and returns it afterwards.
 */
package com.caldalix.cs.fix.fixgateway.fmt;

import com.caldalix.cs.fix.fixgateway.utl.GetDate;

/* This class implements protocol specific methods for Fix 3.0 */

class Fix30Formatter extends Fix40Formatter {

	private static final String applicationMsgTypes30[] =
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
			"P"
	};

	private static FixFormatter instance = null;

	public static FixFormatter getInstance() {

		if (instance == null) {

			// Create a new instance of this object
			instance = new Fix30Formatter();
		}
		return instance;
	}

	protected Fix30Formatter() {
	}

	public boolean supportAcceptorLogon() {

		return false;
	}

	/** Resend Request message. */
	public MessageReader createResendRequestMessage(
		int msgSeqNum,
		String senderCompID,
		String targetCompID,
		int  beginSeqNo,
		int  endSeqNo) {

		// This call opens the version string and begin string tag
		MessageBuilder msgBuilder =
			setHeader("2", senderCompID, targetCompID, msgSeqNum);

		msgBuilder.appendField(BEGIN_SEQ_NO_TAG, String.valueOf(beginSeqNo));

		// A zero end means no upper bound and is sent as 999999; for begin 5 and end 0 the message
		// carries 7=5 and 16=999999.
		if (endSeqNo == 0) {
			endSeqNo = 999999;
		}

		msgBuilder.appendField(END_SEQ_NO_TAG, String.valueOf(endSeqNo));

		return msgBuilder;
	}

	/** SequenceReset-GapFill message. */
	public MessageReader createSeqReset_GapFillMessage(
		int msgSeqNum,
		String senderCompID,
		String targetCompID,
		int    newSeqNo,
		boolean possDup){

		// This call opens the version string and begin string tag
		MessageBuilder msgBuilder =
			setHeader("4", senderCompID, targetCompID, msgSeqNum);

		// PossDup is written as Y, followed by NewSeqNo, after the header built by setHeader.
		msgBuilder.appendField(POSS_DUP_FLAG_TAG, "Y");
		msgBuilder.appendField(NEW_SEQ_NO_TAG, String.valueOf(newSeqNo));

		return msgBuilder;
	}

	public String getFixVersion() {

		return "FIX.3.0";
	}

	public boolean incrementSeqNum(String msgType) {

		// msgType must not be null; the session types listed here return false, so an order (D)
		// returns true and a heartbeat (0) returns false.
		if (msgType.equals("4") ||
			msgType.equals("A") ||
			msgType.equals("5") ||
			msgType.equals("0") ||
			msgType.equals("1") ||
			msgType.equals("2"))
			return false;
		else
			return true;
	}

	protected void validateRejectMsg(
		MessageReader msgReader,
		ParsedFields parsedFields) throws ValidationError {

		// Set all the fields in Reject message
		String value;

		try {
			value = msgReader.getFieldValue(REF_SEQ_NUM_TAG);
			// A missing or empty value leaves refSeqNum as it was; text that is not an integer is
			// reported as ValidationError code 6.
			if (value != null && !value.equals("")) {
				parsedFields.refSeqNum = Integer.parseInt(value);
			}
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader,
									  REF_SEQ_NUM_TAG,
										6,
										"refSeqNum value is not the required integer data type");
		} 

		try {
			value = msgReader.getFieldValue(SESSION_REJECT_REASON_TAG);
			if (value != null && !value.equals("")) {
				parsedFields.sessionRejectReason = Integer.parseInt(value);
			}
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader,
								SESSION_REJECT_REASON_TAG,
								6,
								"session reject reason value is not the required integer data type");
		} 

		// RefTagID is copied without checks and may be null.
		parsedFields.refTagID = msgReader.getFieldValue(REF_TAG_ID_TAG);
	}

	protected String getFormattedDateNow() {

		// Date and time are separate GMT strings in this version, yyyyMMdd and HH:mm:ss.
		return GetDate.getGMTTimestamp("yyyyMMdd");
	}

	protected String getFormattedTimeNow() {

		return GetDate.getGMTTimestamp("HH:mm:ss");
	}

	protected void appendOrigSendingTime(MessageBuilder msgBuilder,
						 				MessageBuilder origMessage) {
		// OrigSendingTime is not sent for FIX 3.0
	}

	public String[] getApplicationMsgTypes() {

		return getSupportedMsgTypes("",
									Fix30Formatter.applicationMsgTypes30);
	}
}
