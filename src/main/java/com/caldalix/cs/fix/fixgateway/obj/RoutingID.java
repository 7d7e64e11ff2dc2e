/*
 * Reads one routing entry from a shared ParseEnumeration, and writes arrays of entries back after
 * their count.
 */
package com.caldalix.cs.fix.fixgateway.obj;

/**
 * One entry of the routing group of an IOI; it is written after a count field of 215.
 */
public class RoutingID {
	public int routingType = Integer.MIN_VALUE;	// Tag 216
	public String routingID = null;				// Tag 217
	public UserField[] userFields = null;

	public RoutingID() {
	}

	/**
	 * Starts by advancing onto the entry's first field; reaching that tag again means the next
	 * entry has begun, so it is pushed back. A tag below 5000 other than 216 or 217 is pushed back
	 * for the enclosing parser, and a bad routing type is recorded on the enumeration.
	 */
	RoutingID(ParseEnumeration pe) {
		try {
			pe.nextElement();
			int firstTag = pe.getTag();
			for (;;) {
				switch (pe.getTag()) {
				case 216:
					this.routingType = Integer.parseInt(pe.getValue());
					break;
				case 217:
					this.routingID = pe.getValue();
					break;
				default:
					if (pe.getTag() >= 5000)
						this.userFields = UserField.addUserFields(pe.getTag(), pe.getValue(), this.userFields);
					else {
						pe.pushBack();
						return;
					}
				}

				if (pe.hasMoreElements()) {
					pe.nextElement();

					if (firstTag == pe.getTag()) {
						pe.pushBack();
						return;
					}
				} else
					break;
			}
		} catch (Exception e) {
			pe.addException(e);
		}
	}

	protected static void appendFields(RoutingID[] noRoutingIDs, ObjectMessageBuilder msgBuilder) {
		if (noRoutingIDs != null) {
			msgBuilder.appendField(215, noRoutingIDs.length); // NoRoutingIDs
			for (int i = 0; i < noRoutingIDs.length; i++) {
				msgBuilder.appendField(216, noRoutingIDs[i].routingType);
				msgBuilder.appendField(217, noRoutingIDs[i].routingID);
				UserField.appendFields(noRoutingIDs[i].userFields, msgBuilder);
			}
		}
	}
}
