package com.caldalix.cs.fix.fixgateway.utl;

import java.util.Properties;

/**
 * Debug output to System.out, switched on by the setup key DEBUG=Y; silent when off.
 */
public class Debug {

	public static boolean debug = false;

	public static void init(Properties props) {
		// Only Y or y, with or without surrounding spaces, turns output on. A missing key reads as
		// N.
		debug = "Y".equalsIgnoreCase(props.getProperty("DEBUG", "N").trim());
	}

	public static void debug(String text) {
		if (debug) {
			System.out.println(text);
		}
	}

	public static void debugObject(String text, Object obj) {
		debug(text + obj);
	}

	public static void debugObjectBin(String text, Object obj) {
		debugBinary(text, String.valueOf(obj));
	}

	/**
	 * Characters outside printable ASCII are shown as their hex value in angle brackets.
	 */
	public static void debugBinary(String text, String data) {
		// Checked first so the buffer is not built when output is off.
		if (!debug) {
			return;
		}
		StringBuffer buf = new StringBuffer(text);
		for (int i = 0; data != null && i < data.length(); i++) {
			char c = data.charAt(i);
			// Example: SOH prints as <1> and a tab as <9>; the hex is not zero-padded.
			if (c < ' ' || c > '~') {
				buf.append('<').append(Integer.toHexString(c)).append('>');
			} else {
				buf.append(c);
			}
		}
		System.out.println(buf);
	}
}
