package com.caldalix.cs.fix.fixgateway.fmt;

import java.util.HashSet;
import java.util.Vector;

import com.caldalix.cs.fix.constants.FixConstants;

/** 
 * This class is used for read-only acess to FIX messages received from a
 * counter-party.  This class keeps pairs of field boundaries within the
 * input message for quick field allocation creation.
 */
public class StaticMessageReader implements MessageReader, FixConstants {
	/**
	 * pos is the offset of the tag's first character in message. Values are not stored; they are
	 * cut out between this pos and the next entry's pos.
	 */
	private static class FieldEntry {
		public String tag;
		public int pos;

		public FieldEntry(String tag, int pos) {
			this.tag = tag;
			this.pos = pos;
		}
	}

	private String message = null;
	private Vector fieldList = new Vector();
	/**
	 * Shared by all readers and filled once in the static block below.
	 */
	static private HashSet binaryLengthTags = new HashSet(); 

	static {
		//length tags of binary data fields, whose values may contain the delimiter
		binaryLengthTags.add("90");
		binaryLengthTags.add("212");
		binaryLengthTags.add("93");
		binaryLengthTags.add("95");
		binaryLengthTags.add("348");
		binaryLengthTags.add("350");
		binaryLengthTags.add("354");
		binaryLengthTags.add("358");
		binaryLengthTags.add("352");
		binaryLengthTags.add("360");
		binaryLengthTags.add("356");
		binaryLengthTags.add("362");
		binaryLengthTags.add("364");
	}

	/**
	 * Create a Message from a String.
	 */
	public StaticMessageReader(String msg) throws FormatError {
		String tag = null;
		try {
			int pos = (-1);
			message = msg;

			int current = 0;
			// Each pass records one field, or two for a length field and its data, and moves
			// current to the start of the next tag.
			while (current < message.length()) {
				pos = message.indexOf("=", current);
				tag = message.substring(current, pos);
				fieldList.addElement(new FieldEntry(tag, current));

				// Go to end of next entry
				
				int next = message.indexOf(DELIMITER_S, current) + 1;
				
				// indexOf returned -1, meaning the current field has no trailing delimiter.
				if (next == 0) {
					throw new Exception("Reached End of Message No Delimiter Found.");
				}
				
				//Check if field is binary
				if (isBinary(tag)) {
					// The data field that follows a length tag is recorded here directly, because
					// its value may contain the delimiter and cannot be found by searching for it.
					tag = message.substring(next, message.indexOf('=', next));
					fieldList.addElement(new FieldEntry(tag, next));
					
					int binaryFieldLen = Integer.parseInt(message.substring(current + tag.length() + 1, next - 1));
					if (binaryFieldLen < 0) {
						throw new Exception("Negative binary field length.");
					}
					// Skips the data by its declared length. For "91=abc" plus a delimiter
					// starting at next, '=' is at next+2 and the length is 3, so current =
					// next+2+3+2 = next+7, just past the delimiter.
					current = message.indexOf('=', next) + binaryFieldLen + 2;
				} else {
					current = next;
				}
			}
			// Sentinel entry at the end of the message, so getValue(i) for the last real field can
			// use entry i+1's pos. Lookups and enumeration exclude it.
			fieldList.addElement(new FieldEntry("", message.length()));
		} 
		catch (NumberFormatException e) {
			throw new FormatError(message, tag, (-1), "Message structure is not FIX compliant: field is not numeric (tag=" + tag + e);
		} 
		catch (Exception e) {
			throw new FormatError(message, tag, (-1), "Message structure is not FIX compliant: delimiter problem " + e);
		}
	}

	/**
	 * Verify is the tag is binary with insnde DELIMITER character
	 */
	public static boolean isBinary(String tag) {
		return binaryLengthTags.contains(tag);
	}


	/**
	 * Return the tag associated with the i'th field. 
	 */
	public String getTag(int index) {
		return ((FieldEntry) fieldList.elementAt(index)).tag;
	}

	/**
	 * Return the value associated with the i'th field. 
	 */
	public String getValue(int index) {
		FieldEntry fe = ((FieldEntry) fieldList.elementAt(index));
		// For example, if "35=A" plus a delimiter starts at pos 10, the next field is at 15, so
		// start is 13, end is 14, and the result is "A".
		int startPos = fe.pos + fe.tag.length() + 1;
		int endPos = ((FieldEntry) fieldList.elementAt(index + 1)).pos - 1;

		return message.substring(startPos, endPos);
	}

	/**
	 * Returns the number of fields in the message, including end delimiter 
	 */
	public int getSize() {
		return fieldList.size();
	}

	/**
	 * Returns the first value corresponding to the specified FIX Tag value,
	 * or null if no value corresponds to the specified tag.
	 */
	public String getFieldValue(String tag) {
		// size - 1 stops before the end sentinel.
		for (int i = 0; i < fieldList.size() - 1; i++) {
			if(tag.equals(getTag(i))){
				return getValue(i);
			}
		}
		return null;
	}

	/** 
	 * Returns ALL fields up the specified tag 
	 */
	public String getTextUntil(String tag) {
		FieldEntry fe = null;
		for (int i = 0; i < fieldList.size() - 1; i++) {
			fe = (FieldEntry) fieldList.elementAt(i);
			// The returned text ends with the delimiter of the preceding field, because fe.pos is
			// the start of the matching tag.
			if (fe.tag.equals(tag))
				return message.substring(0, fe.pos);
		}
		return message;
	}

	/**
	 * Returns the message as a String. 
	 */
	public String getString() {
		return message;
	}

	/**
	 * Returns the message as a String. 
	 */
	public String toString() {
		return message;
	}

	/**
	 * Return this Message as a StringBuffer.
	 */
	public StringBuffer getStringBuffer() {
		return new StringBuffer(message);
	}

	public FieldEnumerationInterface fields() {
		return new FieldEnumeration();
	}

	/** This class is used to enumerate the fields in a Message. */
	private class FieldEnumeration implements FieldEnumerationInterface {
		private int index = (-1);
		private int size = 0;

		public FieldEnumeration() {
			this.size = getSize();
		}

		public boolean hasMoreElements() {
			if (index + 1 < size - 1) //last is end delimtter
				return true;
			return false;
		}

		public Object nextElement() {
			return StaticMessageReader.this.getTag(++index);
		}

		/**Return the current value. Used to avoid use of message string, which may not exist yet. */
		public String getValue() {
			return StaticMessageReader.this.getValue(index);
		}

		/**Return the current tag. Used to avoid use of message string, which may not exist yet. */
		public String getTag() {
			return StaticMessageReader.this.getTag(index);
		}
	}
}
