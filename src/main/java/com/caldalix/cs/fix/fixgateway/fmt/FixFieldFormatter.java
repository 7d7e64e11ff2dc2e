package com.caldalix.cs.fix.fixgateway.fmt;

import com.caldalix.cs.fix.constants.MintConstants;

import java.io.UnsupportedEncodingException;

/**
 * Class to format a Fix message of any version, this class supports a 
 * minimal set of functionality which is used by the MINT system.
 */

public class FixFieldFormatter implements com.caldalix.cs.fix.constants.FixConstants, MintConstants {

	private static final String ASCII_ENC = "8859_1";

	private static final int TRAILER_LENGTH = 7;
	private static final int MIN_LENGTH = 19;
	private static final int MAX_LENGTH = 10000;

	/**
	 * Gets the full contents of a field firmatted with the tag
	 * and as much data as is available.
	 * 
	 * @param message the parsed message
	 * @param tag the tag whose message we desire.
	 */

	private static String getFieldStr(String message, String tag) {

		int pos = getFieldStartPos(message, tag);
		return pos == -1 ? null :
		  message.substring(
			  pos + tag.length() + 1,
			  message.indexOf('\u0001', pos));
	}

	/**
	 * Gets the message type of a Fix message.
	 */

	public static String getMsgType(String message) {

	return getFieldStr(message, "35");
	}

	private static int getFieldStartPos(String message, String tag) {

		if(message.startsWith(tag.concat("="))) {
			return 0;
		} else {
			int pos = message.indexOf(DELIMITER_S.concat(tag).concat("="));
			return pos != -1 ? pos + 1 : -1;
		} 
	}

	public static int getMsgTypeStartPos(String message) {

		return getFieldStartPos(message, "35");
	}

	public static int getBodyLengthStartPos(String message) {

		return getFieldStartPos(message, "9");
	}

	public static int getHeaderEndPos(String message) {
	
		int index = 0;

		if(message.startsWith("8".concat("="))) {
			index = message.indexOf(DELIMITER_S) + 1;
		}
		if(message.startsWith("9".concat("="), index)) {
			index = message.indexOf(DELIMITER_S, index) + 1;
		}
		return index;
	}

	public static int getTrailerStartPos(String message) {

		int strLen = message.length();
		int index = 0;
		if(message.startsWith("10".concat("="), strLen -
			TRAILER_LENGTH)) {
			index += TRAILER_LENGTH;
		}
		if(message.startsWith("93".concat("="),
			strLen - (TRAILER_LENGTH + 20) - index)) {
			index += (TRAILER_LENGTH + 20);
		}
		return strLen - index;
	}

	private static int getFieldEndPos(String message, String tag) {

		int startPos = getFieldStartPos(message, tag);
		return startPos != -1 ? message.indexOf('\u0001', startPos) : -1;
	}

	public static int getMsgTypeEndPos(String message) {

		return getFieldEndPos(message, "35");
	}

	public static int getFieldLength(String message, String tag) {

		String field = getFieldStr(message, tag);
		return field == null ? 0 : field.length();
	}

	public static int getMinLength() {

		return MIN_LENGTH;
	}

	public static int getMaxLength() {

		return MAX_LENGTH;
	}

	/**
	 * This method gets the total length of a message.
	 * It takes a String containing the header and trailer, 
	 * gets the length of body (tag 9 field) and returns a
	 * total length of the message.
	 * 
	 * @param header the Fix message header(2nd tag field).
	 * @throws Exception
	 */

	public static int getMessageLength(String header) throws Exception {
	
		return getFieldEndPos(header, "9") + 1 +
			getBodyLength(header) +
			TRAILER_LENGTH; 						// Trailer length
	}

	public static int getBodyLength(String message) throws Exception {

		return Integer.parseInt(getFieldStr(message, "9"));
	}

	/**
	 * This method creates a field with the supplied values in the form
	 * tag followed by value, the value is constrained between SOH's.
	 * 
	 * @param tag the tag identifying the field.
	 * @param value the data that this field holds.
	 */
	public static String createField(String tag, String value){

		return new StringBuffer(tag).append('=').append(value).append
			('\u0001').toString();
	}

	public static String checkSum(String coreMessage) {

			int chksum = 0;
			String strChkSum = "";
			try {
				byte coreMsgByte[] = coreMessage.getBytes(ASCII_ENC);
				for (int i = 0; i < coreMsgByte.length; i++) {
					chksum += coreMsgByte[i] & 0xFF;
				}
			} catch (UnsupportedEncodingException e) {
				return strChkSum;
			}
			chksum = chksum % 256;
			strChkSum = (new Integer(chksum)).toString();
			while (strChkSum.length() < 3) {
				strChkSum = "0".concat(strChkSum);
			}
			return strChkSum;
		}
}
