package com.caldalix.cs.fix.fixgateway.fmt;

/** ValidationError caused by contents which may threaten the data integrity. */
public class DataIntegrityError extends ValidationError {

	private static final long serialVersionUID = 1L;

	public DataIntegrityError(
		MessageReader msgReader,
		String refTagId,
		int code,
		String desc) {

		super(msgReader, refTagId, code, desc);
	}

	public DataIntegrityError(
		String msgType,
		String refTagId,
		int code,
		String desc) {

		super(msgType, refTagId, code, desc);
	}
}
