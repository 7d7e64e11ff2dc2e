package com.caldalix.cs.fix.fixgateway.ver;

/**
 * The version shown in log banners and the demo window.
 */
public class Version {

	/**
	 * Returned as is, so every banner that prints it shows this exact text.
	 */
	private static final String VERSION = "FIX Gateway 1.0";

	public static String getVersion() {
		return VERSION;
	}
}
