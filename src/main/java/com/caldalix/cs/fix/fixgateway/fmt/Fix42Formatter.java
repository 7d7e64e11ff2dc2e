/*
 * Fix 4.2 formatter. It turns reason 103 into a business reject and builds logons that list
 * supported message types, each with a direction. When a support set is configured, it checks that
 * application messages carry a message type. Time is one GMT yyyyMMdd-HH:mm:ss string, and only
 * type 4 stays outside sequence counting. getInstance keeps one lazily made instance.
 */
package com.caldalix.cs.fix.fixgateway.fmt;

import com.caldalix.cs.fix.fixgateway.utl.GetDate;

import java.util.HashSet;

public class Fix42Formatter extends FixFormatter {

	private static final String applicationMsgTypes42[] =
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
			"S",
			"T",
			"V",
			"W",
			"X",
			"Y",
			"Z",
			"a",
			"b",
			"c",
			"d",
			"e",
			"f",
			"g",
			"h",
			"i",
			"j",
			"k",
			"l",
			"m"
	};

	private static FixFormatter instance = null;

	public static FixFormatter getInstance() {

		if (instance == null) {

			// Create a new instance of this object
			instance = new Fix42Formatter();
		}
		return instance;
	}

	protected Fix42Formatter() {
		super();
	}

	public String getFixVersion() {

		return "FIX.4.2";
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

		return getSupportedMsgTypes("",
			Fix42Formatter.applicationMsgTypes42);
	}

	// Requires the message type field when a supported set is configured

	protected void validateApplicationMessage(
		MessageReader msgReader,
		HashSet supportSet) throws ValidationError {

		// A null or empty support set skips validation; otherwise the call below is made only for
		// its check, and its returned value is dropped.
		if (supportSet == null || supportSet.isEmpty()) { 
			// Validation not required
			return;
		}

		// the message type field must be present
		getMandatoryField(	msgReader, MSG_TYPE_TAG);
	}

	/** Reject message; reason 103 is sent as a business reject. */

	public MessageReader createRejectMessage(
		int msgSeqNum,
		String senderCompID,
		String targetCompID,
		String refSeqNum,
		int sessionRejectReason,
		String text,
		String refTagID,
		String refMsgType){

			// Reason 103 is routed to a business reject (type j); any other reason goes to the
			// base reject.
			if (sessionRejectReason == 103) {
				return createBusinessRejectMessage(msgSeqNum,
							senderCompID, targetCompID, refSeqNum,
							sessionRejectReason, text, refTagID, refMsgType);
			}
			return super.createRejectMessage(msgSeqNum,
							senderCompID, targetCompID, refSeqNum,
							sessionRejectReason, text, refTagID, refMsgType);
		}

	public MessageReader createBusinessRejectMessage(
		int msgSeqNum,
		String senderCompID,
		String targetCompID,
		String refSeqNum,
		int sessionRejectReason,
		String text,
		String refTagID,
		String refMsgType){

		// This call opens the version string and begin string tag
		MessageBuilder msgBuilder =
			setHeader("j", senderCompID, targetCompID, msgSeqNum);

		msgBuilder.appendField(REF_SEQ_NUM_TAG, refSeqNum);

		if (refMsgType != null) {
			msgBuilder.appendField(REF_MSG_TYPE_TAG, refMsgType);
		}

		// The business reason is the session reason minus 100, so 103 becomes 380=3; -1 means no
		// reason, and the tag is left out.
		if (sessionRejectReason != -1) {
			msgBuilder.appendField(BUSINESS_REJECT_REASON_TAG,
				String.valueOf(sessionRejectReason - 100));
		}

		if (text != null) {
			msgBuilder.appendField(TEXT_TAG, text);
		}

		return msgBuilder;
	}

	/** Logon message. */

	public MessageReader createLogonMessage(
		int msgSeqNum,
		String senderCompID,
		String targetCompID,
		int  encryptMethod,
		int  heartbtInt,
		Object supportSending[],
		Object supportReceiving[],
		String userName, 
		String password,
		String testIndicator){

		MessageBuilder msgBuilder = (MessageBuilder)
			super.createLogonMessage(msgSeqNum, senderCompID, targetCompID, encryptMethod,
				heartbtInt, supportSending, supportReceiving, userName, password, testIndicator);

		// The type list is added only when at least one array is given; a null array counts as
		// zero entries.
		if (supportSending != null || supportReceiving != null) {
			int supportSendCount =
				supportSending == null ? 0 : supportSending.length;
			int supportReceiveCount =
				supportReceiving == null ? 0 : supportReceiving.length;

			// NoMsgTypes counts sessionMsgTypes twice plus every sending and receiving type; with
			// 2 sending and 3 receiving types it is 2 x sessionMsgTypes.length + 5.
			msgBuilder.appendField(NO_MSG_TYPES_TAG,
				String.valueOf(
					sessionMsgTypes.length * 2 +	
					supportSendCount +
					supportReceiveCount)); 

			appendSessionMsgTypes(msgBuilder); 

			// Each entry must be a String or the cast fails; sending types are tagged S and
			// receiving types R, each after its RefMsgType.
			for (int i = 0; i < supportSendCount; i++) {
				msgBuilder.appendField(REF_MSG_TYPE_TAG,
										(String) supportSending[i]);
				msgBuilder.appendField(MSG_DIRECTION_TAG, "S");
			}
			for (int i = 0; i < supportReceiveCount; i++) {
				msgBuilder.appendField(REF_MSG_TYPE_TAG,
										(String) supportReceiving[i]);
				msgBuilder.appendField(MSG_DIRECTION_TAG, "R");
			}
		}
		return msgBuilder;
	}
}
