package com.caldalix.cs.fix.fixgateway.utl;

/**
 * A keyed record. Its stored form (toString/fromString) is the key padded with spaces to
 * getKeySize() characters, followed by the data.
 */
public class DBRecord implements SortedItem, Cloneable {

	/**
	 * Twenty characters hold any long, including the sign of Long.MIN_VALUE.
	 */
	private static final int KEY_SIZE = 20;

	private long key = 0;
	private String data = null;

	public DBRecord() {
	}

	public DBRecord(String data, long key) {
		this.data = data;
		this.key = key;
	}

	public long getKey() {
		return key;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public static int getKeySize() {
		return KEY_SIZE;
	}

	public Object clone() {
		try {
			// Shallow copy: the data String is shared between the copies, and String is immutable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return StringManip.getFixString(String.valueOf(key), KEY_SIZE) + getData();
	}

	public void fromString(String str) {
		// trim drops the padding. A string shorter than 20 characters throws
		// StringIndexOutOfBoundsException.
		key = Long.parseLong(str.substring(0, KEY_SIZE).trim());
		data = str.substring(KEY_SIZE);
	}
}
