package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * Order Cancel Reject (FIX MsgType "9").
 */
public class OrderCancelRejectMessage extends FIXMessage {
	public String orderID = null;					// Tag 37
	public String clOrdID = null;					// Tag 11
	public String origClOrdID = null;				// Tag 41 (FIX 4.1)
	public String ordStatus = null;					// Tag 39 (FIX 4.1)
	public char cxlRejResponseTo = '\0';			// Tag 434 (FIX 4.2)

	public OrderCancelRejectMessage() {
		super();
	}

	public OrderCancelRejectMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			String orderID, String clOrdID, String origClOrdID, String ordStatus, char cxlRejResponseTo) {
		super("9", senderCompID, targetCompID, msgSeqNum, sendingTime);
		this.orderID = orderID;
		this.clOrdID = clOrdID;
		this.origClOrdID = origClOrdID;
		this.ordStatus = ordStatus;
		this.cxlRejResponseTo = cxlRejResponseTo;
	}

	protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
		switch (tagNum) {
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
		if (version.compareTo(FIXMessage.FIX41) >= 0) {
			msgBuilder.appendField(41, origClOrdID);
			msgBuilder.appendField(39, ordStatus);
		}
		if (version.compareTo(FIXMessage.FIX42) >= 0)
			msgBuilder.appendField(434, cxlRejResponseTo);
	}
}
