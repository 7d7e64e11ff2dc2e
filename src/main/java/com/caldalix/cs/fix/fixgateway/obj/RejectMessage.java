/*
 * Holds the fields of a session level Reject and maps them to and from FIX tags: setField stores
 * one parsed tag, and appendFields writes the body.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * Session level Reject (FIX MsgType "3").
 */
public class RejectMessage extends FIXMessage {
	public int refSeqNum = Integer.MIN_VALUE;				// Tag 45
	public int refTagID = Integer.MIN_VALUE;				// Tag 371 (FIX 4.2)
	public String refMsgType = null;						// Tag 372 (FIX 4.2)
	public int sessionRejectReason = Integer.MIN_VALUE;		// Tag 373 (FIX 4.2)
	public String text = null;								// Tag 58

	public RejectMessage() {
		super();
	}

	public RejectMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			int refSeqNum) {
		super("3", senderCompID, targetCompID, msgSeqNum, sendingTime);
		this.refSeqNum = refSeqNum;
	}

	/**
	 * Returns true when the tag is stored here; any other tag below 5000 returns false and is left
	 * untouched. A non-numeric value for 45, 371 or 373 throws NumberFormatException to the
	 * caller.
	 */
	protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
		switch (tagNum) {
			case 45:
				refSeqNum = Integer.parseInt(tagValue);
				break;
			case 58:
				text = tagValue;
				break;
			case 371:
				refTagID = Integer.parseInt(tagValue);
				break;
			case 372:
				refMsgType = tagValue;
				break;
			case 373:
				sessionRejectReason = Integer.parseInt(tagValue);
				break;
			default:
				if (tagNum >= 5000) {
					userFields = UserField.addUserFields(tagNum, tagValue, userFields);
					break;
				}
				return false;
		}
		return true;
	}

	protected void appendFields(ObjectMessageBuilder msgBuilder, String version) {
		msgBuilder.appendField(45, refSeqNum);
		// Version names are compared as strings, so tags 371 to 373 are written only for versions
		// that sort at or after FIX42.
		if (version.compareTo(FIXMessage.FIX42) >= 0) {
			msgBuilder.appendField(371, refTagID);
			msgBuilder.appendField(372, refMsgType);
			msgBuilder.appendField(373, sessionRejectReason);
		}
		msgBuilder.appendField(58, text);
	}
}
