/*
 * Extends the new-order message with the identifiers of the order being replaced. Parsing and
 * writing handle tags 37, 41 and 66 here and pass everything else to NewOrderMessage.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * Order Cancel/Replace Request (FIX MsgType "G"): the fields of a new order and the order it replaces.
 */
public class OrderCancelReplaceMessage extends NewOrderMessage {
	public String orderID = null;					// Tag 37
	public String origClOrdID = null;				// Tag 41
	public String listID = null;					// Tag 66

	public OrderCancelReplaceMessage() {
		super();
	}

	public OrderCancelReplaceMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			String origClOrdID, String clOrdID, char handlInst, String symbol, char side, Date transactTime,
			char ordType) {
		super(senderCompID, targetCompID, msgSeqNum, sendingTime, clOrdID, handlInst, symbol, side, transactTime,
				ordType);
		// The superclass constructor sets message type D, so it is overwritten with G afterwards.
		this.messageType = "G";
		this.origClOrdID = origClOrdID;
	}

	protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
		switch (tagNum) {
			case 37:
				orderID = tagValue;
				break;
			case 41:
				origClOrdID = tagValue;
				break;
			case 66:
				listID = tagValue;
				break;
			default:
				// Every other tag, known or not, goes to NewOrderMessage.setField, which stores
				// it, keeps it as a user field or returns false.
				return super.setField(tagNum, tagValue, pe);
		}
		return true;
	}

	/**
	 * These three tags go out before all the new-order fields.
	 */
	protected void appendFields(ObjectMessageBuilder msgBuilder, String version) {
		msgBuilder.appendField(37, orderID);
		msgBuilder.appendField(41, origClOrdID);
		msgBuilder.appendField(66, listID);
		super.appendFields(msgBuilder, version);
	}
}
