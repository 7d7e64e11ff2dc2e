/*
 * Holds an Order Cancel Reject as public fields and converts it both ways. setField stores one
 * parsed tag per call, and appendFields writes the fields back through an ObjectMessageBuilder.
 * FIX 4.1 and FIX 4.2 fields are added only for those versions or later.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * Order Cancel Reject (FIX MsgType "9").
 */
public class OrderCancelRejectMessage extends FIXMessage {
	public String orderID = null;					// Tag 37
	public String secondaryOrderID = null;			// Tag 198 (FIX 4.1)
	public String clOrdID = null;					// Tag 11
	public String origClOrdID = null;				// Tag 41 (FIX 4.1)
	public String ordStatus = null;					// Tag 39 (FIX 4.1)
	public String clientID = null;					// Tag 109
	public String execBroker = null;				// Tag 76
	public String listID = null;					// Tag 66
	public String account = null;					// Tag 1 (FIX 4.2)
	public Date transactTime = null;				// Tag 60 (FIX 4.2)
	public char cxlRejResponseTo = '\0';			// Tag 434 (FIX 4.2)
	public int cxlRejReason = Integer.MIN_VALUE;	// Tag 102
	public String text = null;						// Tag 58
	public byte[] encodedText = null;				// Tag 355, # bytes = Tag 354 (FIX 4.2)

	public OrderCancelRejectMessage() {
		super();
	}

	/**
	 * Sets the fields this constructor takes and message type 9; cxlRejReason, text and the rest
	 * stay at their initial values.
	 */
	public OrderCancelRejectMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			String orderID, String clOrdID, String origClOrdID, String ordStatus, char cxlRejResponseTo) {
		super("9", senderCompID, targetCompID, msgSeqNum, sendingTime);
		this.orderID = orderID;
		this.clOrdID = clOrdID;
		this.origClOrdID = origClOrdID;
		this.ordStatus = ordStatus;
		this.cxlRejResponseTo = cxlRejResponseTo;
	}

	/**
	 * Returns false for an unhandled tag below 5000. A malformed number, or an empty value for a
	 * char tag, throws out of the method.
	 */
	protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
		switch (tagNum) {
			case 1:
				account = tagValue;
				break;
			case 11:
				clOrdID = tagValue;
				break;
			case 37:
				orderID = tagValue;
				break;
			case 39:
				ordStatus = tagValue;
				break;
			case 41:
				origClOrdID = tagValue;
				break;
			case 58:
				text = tagValue;
				break;
			case 60:
				transactTime = getDate(tagValue);
				break;
			case 66:
				listID = tagValue;
				break;
			case 76:
				execBroker = tagValue;
				break;
			case 102:
				cxlRejReason = Integer.parseInt(tagValue);
				break;
			case 109:
				clientID = tagValue;
				break;
			case 198:
				secondaryOrderID = tagValue;
				break;
			// The length is not kept: appendLenField writes it from encodedText.length, for
			// example 354=3 before a 3-byte 355.
			case 354:
				break;	// the length of tag 355
			case 355:
				encodedText = copybytes(tagValue, encodedText);
				break;
			case 434:
				cxlRejResponseTo = tagValue.charAt(0);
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
		msgBuilder.appendField(37, orderID);
		msgBuilder.appendField(11, clOrdID);
		msgBuilder.appendField(109, clientID);
		msgBuilder.appendField(76, execBroker);
		msgBuilder.appendField(66, listID);
		msgBuilder.appendField(102, cxlRejReason);
		msgBuilder.appendField(58, text);
		// OrigClOrdID and ordStatus are written only from FIX 4.1, and the next block only from
		// FIX 4.2, though setField accepts these tags for any version. The tests compare the
		// version strings lexicographically.
		if (version.compareTo(FIXMessage.FIX41) >= 0) {
			msgBuilder.appendField(198, secondaryOrderID);
			msgBuilder.appendField(41, origClOrdID);
			msgBuilder.appendField(39, ordStatus);
		}
		if (version.compareTo(FIXMessage.FIX42) >= 0) {
			msgBuilder.appendField(1, account);
			msgBuilder.appendDateField(60, transactTime);
			msgBuilder.appendField(434, cxlRejResponseTo);
			msgBuilder.appendLenField(355, 354, encodedText);
		}
	}
}
