package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * Order Cancel/Replace Request (FIX MsgType "G"): the fields of a new order and the order it replaces.
 */
public class OrderCancelReplaceMessage extends NewOrderMessage {
	public String origClOrdID = null;				// Tag 41

	public OrderCancelReplaceMessage() {
		super();
	}

	public OrderCancelReplaceMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			String origClOrdID, String clOrdID, char handlInst, String symbol, char side, Date transactTime,
			char ordType) {
		super(senderCompID, targetCompID, msgSeqNum, sendingTime, clOrdID, handlInst, symbol, side, transactTime,
				ordType);
		this.messageType = "G";
		this.origClOrdID = origClOrdID;
	}

	protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
		if (tagNum != 41)
			return super.setField(tagNum, tagValue, pe);
		origClOrdID = tagValue;
		return true;
	}

	protected void appendFields(ObjectMessageBuilder msgBuilder, String version) {
		msgBuilder.appendField(41, origClOrdID);
		super.appendFields(msgBuilder, version);
	}
}
