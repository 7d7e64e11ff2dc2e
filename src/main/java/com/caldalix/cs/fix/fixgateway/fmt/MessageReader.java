package com.caldalix.cs.fix.fixgateway.fmt;

import com.caldalix.cs.fix.constants.FixConstants;

/** 
 * This interface is used for read-only acess to FIX messages.
 * These messages can be supplied from a StaticMessageReader
 * or a MessageBuilder, for example.
 */
public interface MessageReader extends FixConstants {

	/**
	 * Returns the first value corresponding to the specified FIX Tag value,
	 * or null if no value corresponds to the specified tag.
	 */
	public String getFieldValue(String tag);

	/** Returns all fields up the specified tag */
	public String getTextUntil(String tag);
	
	/** Returns an enumeration of the (tag,value) pairs in the message*/
	public FieldEnumerationInterface fields();
	
	/** Returns the message. */
	public String getString();
	
	/** Returns the message as a StringBuffer */	
	public StringBuffer getStringBuffer();

}
