/*
 * Reads and writes one entry of the repeating order group. The package-private constructor takes
 * the entry's fields from a ParseEnumeration it shares with the enclosing parser, hands the nested
 * allocation and trading session groups to their own classes, and stops at a tag it does not own
 * or at the next entry's first tag. appendFields writes entries back in a fixed tag order.
 */
package com.caldalix.cs.fix.fixgateway.obj;

/**
 * One order of a New Order List (FIX 4.2); the array of these is written after a count field of
 * 73. It carries its own allocation and trading session groups.
 */
public class OrderList {
	/**
	 * Each field keeps its sentinel value until its tag is parsed or the field is set.
	 */
	public String clOrdID = null;					// Tag 11
	public int listSeqNo = Integer.MIN_VALUE;		// Tag 67
	public AllocationRec[] allocationsRec = null;	// Tag 78
	public TradingSession[] tradingSessions = null;	// Tag 386
	public String symbol = null;					// Tag 55
	public char side = '\0';						// Tag 54
	public float orderQty = Float.MIN_VALUE;		// Tag 38
	public char ordType = '\0';						// Tag 40
	public float price = Float.MIN_VALUE;			// Tag 44
	public UserField[] userFields = null;

	public OrderList() {
	}

	/**
	 * Expects the enumeration positioned just before the entry; the first tag read marks where
	 * each following entry begins. Example: 11=A, 67=1, 55=X, 11=B ends this entry on seeing 11
	 * again and pushes it back, so the next entry starts at 11=B. A parse error, such as an empty
	 * side value or a non-numeric quantity, is recorded on the enumeration and ends this entry.
	 */
	OrderList(ParseEnumeration enumeration) {
		try {
			enumeration.nextElement();
			int firstTag = enumeration.getTag();
			for (;;) {
				switch (enumeration.getTag()) {
				case 11:
					clOrdID = enumeration.getValue();
					break;
				case 67:
					listSeqNo = Integer.parseInt(enumeration.getValue());
					break;
				case 78: {
					int noAllocs = Integer.parseInt(enumeration.getValue());
					allocationsRec = new AllocationRec[noAllocs];
					for (int i = 0; i < noAllocs; i++)
						allocationsRec[i] = new AllocationRec(enumeration);
				}
				break;
				case 386: {
					int noTradingSessions = Integer.parseInt(enumeration.getValue());
					tradingSessions = new TradingSession[noTradingSessions];
					for (int i = 0; i < noTradingSessions; i++)
						tradingSessions[i] = new TradingSession(enumeration);
				}
				break;
				case 55:
					symbol = enumeration.getValue();
					break;
				case 54:
					side = enumeration.getValue().charAt(0);
					break;
				case 38:
					orderQty = Float.parseFloat(enumeration.getValue());
					break;
				case 40:
					ordType = enumeration.getValue().charAt(0);
					break;
				case 44:
					price = Float.parseFloat(enumeration.getValue());
					break;
				default:
					if (enumeration.getTag() >= 5000) {
						userFields = UserField.addUserFields(enumeration.getTag(), enumeration.getValue(), userFields);
						break;
					}
					else {
						// A tag below 5000 that is not listed above belongs to the enclosing
						// parser, so the enumeration steps back over it before returning.
						enumeration.pushBack();
						return;
					}
				}
				if (!enumeration.hasMoreElements())
					return;
				enumeration.nextElement();
				if (firstTag == enumeration.getTag()) {
					enumeration.pushBack();
					return;
				}
			}
		}
		catch (Exception excp) { enumeration.addException(excp); }
	}

	/**
	 * A null array writes nothing, not even the 73 count; an empty array writes a count of 0.
	 */
	protected static void appendFields(OrderList[] noOrders, ObjectMessageBuilder msgBuilder) {
		if (noOrders != null) {
			msgBuilder.appendField(73, noOrders.length);
			for (int i = 0; i < noOrders.length; i++) {
				msgBuilder.appendField(11, noOrders[i].clOrdID);
				msgBuilder.appendField(67, noOrders[i].listSeqNo);
				AllocationRec.appendFields(noOrders[i].allocationsRec, msgBuilder);
				TradingSession.appendFields(noOrders[i].tradingSessions, msgBuilder);
				msgBuilder.appendField(55, noOrders[i].symbol);
				msgBuilder.appendField(54, noOrders[i].side);
				msgBuilder.appendField(38, noOrders[i].orderQty);
				msgBuilder.appendField(40, noOrders[i].ordType);
				msgBuilder.appendField(44, noOrders[i].price);
				UserField.appendFields(noOrders[i].userFields, msgBuilder);
			}
		}
	}
}
