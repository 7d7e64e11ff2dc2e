/*
 * Moves one New Order List message between its FIX tags and public fields. setField stores one
 * parsed tag per call and builds the orders group from the same parse enumeration. appendFields
 * writes the fields through an ObjectMessageBuilder: the list header and group from FIX 4.2 on,
 * and the single-order fields before that.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * New Order List (FIX MsgType "E"). Up to FIX 4.1 each message carries one order of the list in
 * its body; from FIX 4.2 the orders are sent in the orders group.
 */
public class NewOrderListMessage extends FIXMessage {
	public String listID = null;					// Tag 66
	public int bidType = Integer.MIN_VALUE;			// Tag 394 (FIX 4.2)
	public int listSeqNo = Integer.MIN_VALUE;		// Tag 67 (FIX 4.0, 4.1)
	public int totNoOrders = Integer.MIN_VALUE;		// Tag 68
	public String clOrdID = null;					// Tag 11 (FIX 4.0, 4.1)
	public char handlInst = '\0';					// Tag 21 (FIX 4.0, 4.1)
	public String symbol = null;					// Tag 55 (FIX 4.0, 4.1)
	public char side = '\0';						// Tag 54 (FIX 4.0, 4.1)
	public float orderQty = Float.MIN_VALUE;		// Tag 38 (FIX 4.0, 4.1)
	public char ordType = '\0';						// Tag 40 (FIX 4.0, 4.1)
	public OrderList[] orders = null;				// Tag 73 (FIX 4.2)

	public NewOrderListMessage() {
		super();
	}

	public NewOrderListMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			String listID, int listSeqNo, int totNoOrders, String clOrdID, int bidType, char handlInst,
			String symbol, char side, float orderQty, char ordType, OrderList[] orders) {
		super("E", senderCompID, targetCompID, msgSeqNum, sendingTime);
		this.listID = listID;
		this.listSeqNo = listSeqNo;
		this.totNoOrders = totNoOrders;
		this.clOrdID = clOrdID;
		this.bidType = bidType;
		this.handlInst = handlInst;
		this.symbol = symbol;
		this.side = side;
		this.orderQty = orderQty;
		this.ordType = ordType;
		// Copies the array itself, so later changes to the caller's array do not reach this
		// message; the OrderList entries are shared, not copied.
		if (orders != null) {
			this.orders = new OrderList[orders.length];
			System.arraycopy(orders, 0, this.orders, 0, orders.length);
		}
	}

	protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
		switch (tagNum) {
			case 11:
				clOrdID = tagValue;
				break;
			case 21:
				handlInst = tagValue.charAt(0);
				break;
			case 38:
				orderQty = Float.parseFloat(tagValue);
				break;
			case 40:
				ordType = tagValue.charAt(0);
				break;
			case 54:
				side = tagValue.charAt(0);
				break;
			case 55:
				symbol = tagValue;
				break;
			case 66:
				listID = tagValue;
				break;
			case 67:
				listSeqNo = Integer.parseInt(tagValue);
				break;
			case 68:
				totNoOrders = Integer.parseInt(tagValue);
				break;
			// The value is the entry count, and each OrderList is built from the same enumeration
			// pe that supplies the fields after the count. A count of 0 gives an empty array, and
			// a negative count makes the allocation throw NegativeArraySizeException.
			case 73: {
				int noOrders = Integer.parseInt(tagValue);
				orders = new OrderList[noOrders];
				for (int i = 0; i < noOrders; i++)
					orders[i] = new OrderList(pe);
			}
			break;
			case 394:
				bidType = Integer.parseInt(tagValue);
				break;
			default:
				// Tags from 5000 up are kept as user fields; any other unhandled tag returns false
				// to tell the caller it was not taken.
				if (tagNum >= 5000) {
					userFields = UserField.addUserFields(tagNum, tagValue, userFields);
					break;
				}
				return false;
		}
		return true;
	}

	protected void appendFields(ObjectMessageBuilder msgBuilder, String version) {
		msgBuilder.appendField(66, listID);
		// The branch not taken is never written, even when its fields are set; String.compareTo is
		// lexicographic, so this works only while version strings sort in release order.
		if (version.compareTo(FIXMessage.FIX42) >= 0) {
			msgBuilder.appendField(394, bidType);
			msgBuilder.appendField(68, totNoOrders);
			OrderList.appendFields(orders, msgBuilder);
		} else {
			msgBuilder.appendField(67, listSeqNo);
			msgBuilder.appendField(68, totNoOrders);
			msgBuilder.appendField(11, clOrdID);
			msgBuilder.appendField(21, handlInst);
			msgBuilder.appendField(55, symbol);
			msgBuilder.appendField(54, side);
			msgBuilder.appendField(38, orderQty);
			msgBuilder.appendField(40, ordType);
		}
	}
}
