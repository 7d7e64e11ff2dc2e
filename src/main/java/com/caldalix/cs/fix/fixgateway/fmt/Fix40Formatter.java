package com.caldalix.cs.fix.fixgateway.fmt;

import com.caldalix.cs.fix.fixgateway.utl.GetDate;

/* This class implements protocol specific methods for Fix 4.0 */

class Fix40Formatter extends FixFormatter {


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

	public static FixFormatter getInstance() {

		if (instance == null) {

			// Create a new instance of this object
			instance = new Fix40Formatter();
		}
		return instance;
	}

	protected Fix40Formatter() {
	}

	/** Reject message. */
	public MessageReader createRejectMessage(
		int msgSeqNum,
		String senderCompID,
		String targetCompID,
		String refSeqNum,
		int    sessionRejectReason,
		String text,
		String refTagID,
		String refMsgType){

		// This call opens the version string and begin string tag
		MessageBuilder	msgBuilder =
			setHeader("3", senderCompID, targetCompID, msgSeqNum);

		msgBuilder.appendField(REF_SEQ_NUM_TAG, refSeqNum);

		if (text != null) {
			msgBuilder.appendField(TEXT_TAG, text);
		}

		return msgBuilder;
	}

	/** Logon validation; FIX 4.0 has no ResetSeqNumFlag. */
	protected void validateLogonMsg(
		int encryptMethod,
		MessageReader msgReader,
		ParsedFields parsedFields) throws ValidationError {

		try {
			parsedFields.encryptMethod =
				Integer.parseInt(getMandatoryField(msgReader, ENCRYPT_METHOD_TAG));
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader,
									ENCRYPT_METHOD_TAG,
									6,
									"encryptMethod value is not the required integer data type");
		}

		if (parsedFields.encryptMethod != encryptMethod) {
			throw new ValidationError(msgReader,
									  ENCRYPT_METHOD_TAG,
									  -1,
								      "Encryption method received is different.");
		}

		try {
			parsedFields.heartbtInt =
				Integer.parseInt(getMandatoryField(msgReader, HEART_BT_INT_TAG));
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader,
									  HEART_BT_INT_TAG,
									  6,
									  "heartBtInt value is not the required integer data type");
		}
	}

	/** Resend Request message. */
	public MessageReader createResendRequestMessage(
		int msgSeqNum,
		String senderCompID,
		String targetCompID,
		int  beginSeqNo, int  endSeqNo){

		// This call opens the version string and begin string tag
		MessageBuilder msgBuilder =
			setHeader("2", senderCompID, targetCompID, msgSeqNum);

		msgBuilder.appendField(BEGIN_SEQ_NO_TAG, String.valueOf(beginSeqNo));
		if (endSeqNo == 0) {
			endSeqNo = 999999;
		}
		msgBuilder.appendField(END_SEQ_NO_TAG, String.valueOf(endSeqNo));

		return msgBuilder;
	}

	public String getFixVersion() {

		return "FIX.4.0";
	}

	public boolean incrementSeqNum(String msgType) {

		if (msgType.equals("4"))
			return false;
		else
			return true;
	}

	protected String getFormattedDateNow() {

		return null;
	}

	protected String getFormattedTimeNow() {

		return GetDate.getGMTTimestamp("yyyyMMdd-HH:mm:ss");
	}

	public String[] getApplicationMsgTypes() {

		return getSupportedMsgTypes(null,
									Fix40Formatter.applicationMsgTypes40);
	}
}
