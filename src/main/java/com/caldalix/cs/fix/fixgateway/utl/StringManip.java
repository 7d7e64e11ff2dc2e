package com.caldalix.cs.fix.fixgateway.utl;

/**
 * String helpers.
 */
public class StringManip {

	/**
	 * Pads with spaces or cuts the string to exactly length characters.
	 */
	public static String getFixString(String str, int length) {
		// A null str throws NullPointerException. A negative length throws at setLength.
		StringBuffer buf = new StringBuffer(str);
		while (buf.length() < length) {
			buf.append(' ');
		}
		// This cuts longer strings. ("abc", 5) gives "abc  " and ("abcdef", 3) gives "abc".
		buf.setLength(length);
		return buf.toString();
	}

	/**
	 * Returns the text between the first start char and the following end char, or "" if either
	 * is absent.
	 */
	public static String getBetween(String str, char start, char end) {
		int from = str.indexOf(start);
		if (from == -1) {
			return "";
		}
		// The search for end begins after start, so the same char can mark both. ("'x'", '\'',
		// '\'') gives "x".
		int to = str.indexOf(end, from + 1);
		if (to == -1) {
			return "";
		}
		return str.substring(from + 1, to);
	}

	/**
	 * Replaces every occurrence of find in str by replace.
	 */
	public static String replaceString(String find, String replace, String str) {
		return str.replace(find, replace);
	}
}
