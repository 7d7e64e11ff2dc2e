package com.caldalix.cs.fix.fixgateway.obj;

import com.caldalix.cs.fix.fixgateway.fmt.MessageBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the FIX string of a message object (FIX 4.0 and 4.1). Fields that hold an empty
 * marker (null, CHAR_EMPTY, INT_EMPTY, FLOAT_EMPTY) are not written. Dates are written in the
 * same time zone FIXMessage reads them in.
 */
public class ObjectMessageBuilder extends MessageBuilder {

	/**
	 * Each overload leaves the field out when it holds its empty marker.
	 */
	public void appendField(int tag, String value) {
		if (value != null)
			appendField(String.valueOf(tag), value);
	}

	public void appendField(int tag, char value) {
		if (value != FIXMessage.CHAR_EMPTY)
			appendField(String.valueOf(tag), String.valueOf(value));
	}

	public void appendField(int tag, int value) {
		if (value != FIXMessage.INT_EMPTY)
			appendField(String.valueOf(tag), String.valueOf(value));
	}

	/**
	 * For example 1.0E7f becomes "10000000" and 1.0E-4f becomes "0.00010".
	 */
	public void appendField(int tag, float value) {
		// plain notation, FIX has no exponent form
		if (value != FIXMessage.FLOAT_EMPTY)
			appendField(String.valueOf(tag), new BigDecimal(Float.toString(value)).toPlainString());
	}

	/** UTCTimestamp field */
	public void appendDateField(int tag, Date value) {
		// No milliseconds before FIX 4.2. ObjectMessageBuilder42 overrides this method.
		appendUTCDate(tag, value, "yyyyMMdd-HH:mm:ss");
	}

	/** LocalMktDate field */
	public void appendLocalMktDateField(int tag, Date value) {
		// Local market dates are formatted in the JVM default zone, not in UTC.
		appendFormattedDate(tag, value, "yyyyMMdd");
	}

	/** UTCTimeOnly field */
	public void appendTimeField(int tag, Date value) {
		appendUTCDate(tag, value, "HH:mm:ss");
	}

	/** MaturityMonthYear (200) and MaturityDay (205) */
	public void appendMaturityDate(Date maturityDate) {
		// Month-year and day come from the same Date. The day is written as two digits, e.g. "05".
		appendFormattedDate(200, maturityDate, "yyyyMM");
		appendFormattedDate(205, maturityDate, "dd");
	}

	/** A data field preceded by its length field, e.g. 91 with 90. */
	public void appendLenField(int dataTag, int lenTag, byte[] data) {
		if (data != null) {
			// The length is the number of bytes, and it has to come before the data.
			appendField(lenTag, data.length);
			appendField(dataTag, bytesToString(data));
		}
	}

	/**
	 * A new SimpleDateFormat is created on each call, because SimpleDateFormat is not thread-safe.
	 */
	protected void appendFormattedDate(int tag, Date value, String pattern) {
		if (value != null)
			appendField(tag, new SimpleDateFormat(pattern).format(value));
	}

	protected void appendUTCDate(int tag, Date value, String pattern) {
		if (value != null)
			appendField(tag, FIXMessage.utc(new SimpleDateFormat(pattern)).format(value));
	}

	private static String bytesToString(byte[] data) {
		try {
			// one char per byte, as FIXMessage.copybytes reads it back
			return new String(data, "8859_1");
		} catch (UnsupportedEncodingException ue) {
			return new String(data);
		}
	}
}
