package com.caldalix.cs.fix.fixgateway.fmt;

import java.util.Vector;

import com.caldalix.cs.fix.constants.FixConstants;

/** 
 * This class is used to construct FIX messages. You can append messages to it,
 * which can come from a StaticMessageReader.
 */
public class MessageBuilder implements MessageReader, FixConstants {
	
	/**
	 * One field in insertion order. Removal sets tag to null instead of deleting the entry, so the
	 * indexes of later fields stay stable.
	 */
	private static class FieldEntry {
		public String tag, val;

		public FieldEntry(String tag, String val) {
			this.tag = tag;
			this.val = val;
		}
	}

	private Vector fieldList = new Vector();
	/**
	 * Cached text of the fields; null means it must be rebuilt. It starts as "" because an empty
	 * builder renders to the empty string.
	 */
	private String message = "";

	public MessageBuilder() {
		super();
	}

	public MessageBuilder(String message) throws Exception {
		this(new StaticMessageReader(message));
	}

	public MessageBuilder(MessageReader msgReader) {
		this();
		append(msgReader);
	}

	/**Add the fields from the specified Message to this one. */
	public void append(MessageReader msgReader) {
		// Fields are copied as separate tag/value pairs, so the source's own text is not reused
		// and the result is rebuilt from these pairs.
		FieldEnumerationInterface enumeration = msgReader.fields();
		while (enumeration.hasMoreElements()) {
			String tag = (String) enumeration.nextElement();
			appendField(tag, enumeration.getValue());
		}
	}

	/**Add the fields from the specified Message String to this one. */
	public void append(String message) throws Exception {
		append(new StaticMessageReader(message));
	}

	/**Remove all fields from this builder. */
	public void clear() {
		message = "";
		fieldList.clear();
	}

	/**
	 * Add the new field (tag,value) to the end of the message without validating it.
	 */
	public void appendField(String tag, String value) {
		message = null; //forces subsequent getString() to create string
		// Duplicates are kept: the tag is not checked against existing entries.
		fieldList.addElement(new FieldEntry(tag, value));
	}

	/** 
	 * Puts a new value for specified field without change their order.
	 *
	 * @return true if the value was succesfully replaced, or false if the field doesn't exist.
	 */
	public boolean replaceField(String tag, String value) {
		for (int i = 0; i < fieldList.size(); i++) {
			FieldEntry fe = (FieldEntry) fieldList.elementAt(i);
			// Only the first entry with this tag is changed; later entries with the same tag keep
			// their old values.
			if (tag.equals(fe.tag)) {
				message = null; //forces subsequent getString() to create string
				fe.val = value;
				return true;
			}
		}
		return false;
	}

	/** 
	 * Puts a new value for specified field. If the field doesn't exist, it is appended.
	 */
	public void setField(String tag, String value) {
		if (!replaceField(tag, value))
			appendField(tag, value);
	}
	
	/** Removes the field with tag = tag.
	 * 
	 * @return The value of the field, if it was present, or null, otherwise.
	 */
	public String removeField(String tag) {
		for (int i = 0; i < fieldList.size(); i++) {
			FieldEntry fe = (FieldEntry) fieldList.elementAt(i);
			if (tag.equals(fe.tag)) {
				message = null; //forces subsequent getString() to create string
				// The entry stays in the list with a null tag, so getSize() and the index-based
				// getTag/getValue still count it, and getTag may return null for it.
				fe.tag = null;
				return fe.val;
			}
		}
		return null;
	}
	

	/**Return this builder as a StringBuffer. */
	public StringBuffer getStringBuffer() {
		// Returns a new buffer, so callers can edit it without changing the cached string.
		if (message != null)
			return new StringBuffer(message);

		StringBuffer msg = new StringBuffer();
		for (int i = 0; i < fieldList.size(); i++) {
			FieldEntry fe = (FieldEntry) fieldList.elementAt(i);
			if (fe.tag == null || fe.val == null || "".equals(fe.val))
				continue; //this is a reference to a removed or nullable field.
			msg.append(FixFieldFormatter.createField(fe.tag, fe.val));
		}
		return msg;
	}

	/** Return this builder as a String. */
	public String getString() {
		if (message != null)
			return message;
		// The result is cached, so it is rebuilt only after the next change.
		return message = getStringBuffer().toString();
	}

	/** Return this builder as a String. */
	public String toString() {
		return getString();
	}

	/**Return the tag associated with the i'th field. */
	public String getTag(int index) {
		return ((FieldEntry) fieldList.elementAt(index)).tag;
	}

	/**Return the value associated with the i'th field. */
	public String getValue(int index) {
		return ((FieldEntry) fieldList.elementAt(index)).val;
	}

	/**Returns the number of fields in the message. */
	public int getSize() {
		return fieldList.size();
	}

	/**
	 * Returns the first value corresponding to the specified FIX Tag value,
	 * or null if no value corresponds to the specified tag.
	 */
	public String getFieldValue(String tag) {
		for (int i = 0; i < fieldList.size(); i++) {
			FieldEntry fe = (FieldEntry) fieldList.elementAt(i);
			if (tag.equals(fe.tag))
				return fe.val;
		}
		return null;
	}

	/** Returns the first tag,value field up to the specified tag (not included) */
	public String getTextUntil(String tag) {
		StringBuffer msg = new StringBuffer();
		for (int i = 0; i < fieldList.size(); i++) {
			FieldEntry fe = (FieldEntry) fieldList.elementAt(i);
			// Unlike getStringBuffer, this loop skips removed entries but not empty-valued ones.
			if (fe.tag == null)
				continue; //this is a reference to a removed field.
			if (tag.equals(fe.tag))
				return msg.toString();
			msg.append(FixFieldFormatter.createField(fe.tag, fe.val));
		}
		return msg.toString();
	}

	/** Returns an enumeration of the (tag,value) pairs in the message*/
	public FieldEnumerationInterface fields() {
		return new FieldEnumeration();
	}

	private class FieldEnumeration implements FieldEnumerationInterface {
		private int index = (-1);
		private int size = 0;

		public FieldEnumeration() {
			// The size is read once, so fields appended during the enumeration are not visited.
			this.size = getSize();
		}

		public boolean hasMoreElements() {
			if (index + 1 < size) {
				return true;
			}
			return false;
		}

		public Object nextElement() {
			// Advances before reading. index starts at -1, so the first call returns field 0, and
			// getValue() then reads that same index.
			return MessageBuilder.this.getTag(++index);
		}

		/**Return the current tag. Used to avoid use of message string, which may not exist yet. */
		public String getTag() {
			return MessageBuilder.this.getTag(index);
		}

		/**Return the current value. Used to avoid use of message string, which may not exist yet. */
		public String getValue() {
			return MessageBuilder.this.getValue(index);
		}
	}
}
