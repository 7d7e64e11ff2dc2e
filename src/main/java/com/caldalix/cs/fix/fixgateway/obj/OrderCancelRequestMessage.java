package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * Order Cancel Request (FIX MsgType "F").
 */
public class OrderCancelRequestMessage extends FIXMessage {
	public String origClOrdID = null;				// Tag 41
	public String clOrdID = null;					// Tag 11
	public String symbol = null;					// Tag 55
	public char side = '\0';						// Tag 54
	public Date transactTime = null;				// Tag 60 (FIX 4.2)
	public float orderQty = Float.MIN_VALUE;		// Tag 38

	public OrderCancelRequestMessage() {
		super();
	}

	public OrderCancelRequestMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			String origClOrdID, String clOrdID, String symbol, char side, Date transactTime) {
		super("F", senderCompID, targetCompID, msgSeqNum, sendingTime);
		this.origClOrdID = origClOrdID;
		this.clOrdID = clOrdID;
		this.symbol = symbol;
		this.side = side;
		this.transactTime = transactTime;
	}

	protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
		switch (tagNum) {
			case 11:
				clOrdID = tagValue;
				break;
			case 38:
				orderQty = Float.parseFloat(tagValue);
				break;
			case 41:
				origClOrdID = tagValue;
				break;
			case 54:
				side = tagValue.charAt(0);
				break;
			case 55:
				symbol = tagValue;
				break;
			case 60:
				transactTime = getDate(tagValue);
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
		msgBuilder.appendField(41, origClOrdID);
		msgBuilder.appendField(11, clOrdID);
		msgBuilder.appendField(55, symbol);
		msgBuilder.appendField(54, side);
		if (version.compareTo(FIXMessage.FIX42) >= 0)
			msgBuilder.appendDateField(60, transactTime);
		msgBuilder.appendField(38, orderQty);
	}
}
