/*
 * Reads and writes one entry of a repeating orders group. The constructor consumes fields from a
 * shared ParseEnumeration until the entry ends, and appendFields writes count tag 73 and then
 * every entry.
 */
package com.caldalix.cs.fix.fixgateway.obj;

/**
 * One entry of the orders group of an allocation; it is written after a count field of 73.
 */
public class Order {
	public String clOrdID = null;			// Tag 11
	public String orderID = null;			// Tag 37
	public String secondaryOrderID = null;	// Tag 198 (FIX 4.1)
	public String listID = null;			// Tag 66
	public String waveNo = null;			// Tag 105
	public UserField[] userFields = null;

	public Order() {
	}

	Order(ParseEnumeration enumeration) {
		// Parse errors are recorded with addException rather than thrown, so the entry keeps what
		// it read so far.
		try {
			enumeration.nextElement();
			int firstTag = enumeration.getTag();
			// An entry ends when its first tag recurs, or when a tag below 5000 outside the group
			// appears; that tag is pushed back for the next reader. For 11=A 37=X 11=B 37=Y 58=t,
			// entry one takes A and X, entry two takes B and Y, and 58 is left for the message.
			for (;;) {
				switch (enumeration.getTag()) {
				case 11:
					clOrdID = enumeration.getValue();
					break;
				case 37:
					orderID = enumeration.getValue();
					break;
				case 198:
					secondaryOrderID = enumeration.getValue();
					break;
				case 66:
					listID = enumeration.getValue();
					break;
				case 105:
					waveNo = enumeration.getValue();
					break;
				default:
					if (enumeration.getTag() >= 5000) {
						userFields = UserField.addUserFields(enumeration.getTag(), enumeration.getValue(), userFields);
						break;
					}
					else {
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

	protected static void appendFields(Order[] noOrders, ObjectMessageBuilder msgBuilder, String version) {
		if (noOrders != null) {
			msgBuilder.appendField(73, noOrders.length);
			for (int i = 0; i < noOrders.length; i++) {
				msgBuilder.appendField(11, noOrders[i].clOrdID);
				msgBuilder.appendField(37, noOrders[i].orderID);
				if (version.compareTo(FIXMessage.FIX41) >= 0)
					msgBuilder.appendField(198, noOrders[i].secondaryOrderID);
				msgBuilder.appendField(66, noOrders[i].listID);
				msgBuilder.appendField(105, noOrders[i].waveNo);
				UserField.appendFields(noOrders[i].userFields, msgBuilder);
			}
		}
	}
}
