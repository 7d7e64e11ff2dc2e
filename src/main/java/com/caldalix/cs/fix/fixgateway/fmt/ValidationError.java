package com.caldalix.cs.fix.fixgateway.fmt;

import com.caldalix.cs.fix.constants.FixConstants;
import com.caldalix.cs.fix.fixgateway.api.FIXException;

/** 
 * This class is used to generate a FIX protocol reject message
 * when a message is received that does not comply with the expected format. 
 */
public class ValidationError extends FIXException implements FixConstants {

	private static final long serialVersionUID = 1L;
	
	/** The RefsSeqNum to use for validation rejects */
	public String refSeqNum;
	
	/** The tag that caused the error. */
	public String refTagID;
	
	/** The MsgType of the invalid message. */
	public String refMsgType;
	
	/** The session reject reason number for this reject. */
	public int sessionRejectReason;

	
	/** The description of this issue. */
	public String text;

	/**
	 * Create a ValidationError for the specified bad Message. 
	 * It knows to use the RefSeqNo from the message and the problem Tag 
	 * value for the reject message.
	 */
	public ValidationError(
		MessageReader msgReader,
		String tag,
		int sessionRejectReason,
		String text) {
		// "34" and "35" are the FIX MsgSeqNum and MsgType tags; each value is null if the message
		// lacks that tag.
		refSeqNum = msgReader.getFieldValue("34");
		refTagID = tag;
		refMsgType = msgReader.getFieldValue("35");
		this.sessionRejectReason = sessionRejectReason;
		this.text = text;
	}
	
	/** 
	 * Create a ValidationError for the specified bad Message string.
	 * Only the MsgType is taken from the message; the RefSeqNum is left unset. 
	 */
	public ValidationError(String message, String tag, int sessionRejectReason, String text) {
		refTagID = tag;
		// A message whose MsgType cannot be read still produces the error; in that case refMsgType
		// stays null.
		try{refMsgType = FixFieldFormatter.getMsgType(message);}catch(Exception e){}
		this.sessionRejectReason = sessionRejectReason;
		this.text = text;
	}

	/** Returns a description of this ValidationError. */
	public String toString() {
		return super.toString() + " [ " + sessionRejectReason + " : " + text +
			"  refSeqNum: " + refSeqNum +
			"  refTagID: " + refTagID +
			"  refMsgType: " + refMsgType + " ] ";
	}

}
