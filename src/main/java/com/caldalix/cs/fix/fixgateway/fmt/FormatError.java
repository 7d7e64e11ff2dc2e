/*
 * Data integrity error for badly formatted content, built from a message type rather than a
 * reader.
 */
package com.caldalix.cs.fix.fixgateway.fmt;

/** ValidationError caused by Format errors. */
public class FormatError extends DataIntegrityError {
	
	private static final long serialVersionUID = 1L;

	public FormatError(
		String msgType,
		String refTagId,
		int code,
		String desc) {

		super(msgType, refTagId, code, desc);
	}
}
