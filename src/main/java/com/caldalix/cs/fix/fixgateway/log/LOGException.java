package com.caldalix.cs.fix.fixgateway.log;

import com.caldalix.cs.fix.fixgateway.api.FIXException;

/**
 * This is the Base Class for all the Exception that can be thrown by Logs.
 */
public class LOGException extends FIXException {

	/**
	 * The codes below are passed as the failure code so callers can tell which log action failed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Represents the reason of a Flush failure.
	 */
	public static final int FLUSH = 101;
	/**
	 * Represents the reason of an open failure.
	 */
	public static final int OPEN = 102;
	/**
	 * Represents the reason of a close failure.
	 */
	public static final int CLOSE = 103;
	/**
	 * Represents the reason of a Put Action failure.
	 */
	public static final int PUT = 104;
	/**
	 * Represents the reason of a Write failure.
	 */
	public static final int WRITE = 105;

	/**
	 * Constructor.
	 */
	LOGException() {
		// Constructors are package-private, so only classes in this package can create these
		// exceptions.
		super();
	}

	/**
	 * Constructor.
	 * @param msg A Descriptive message of the problem.
	 */
	LOGException(String msg) {
		super(msg);
	}

	/**
	 * Constructor.
	 * @param msg A Descriptive message of the problem.
	 * @param code A Code Specifying the reason for the failure.
	 */
	LOGException(String msg, int code) {
		super(msg, code);
	}

	/**
	 * Constructor.
	 * @param msg A Descriptive message of the problem.
	 * @param root Any Exception which has led to the Exception.
	 */
	LOGException(String msg, Exception root) {
		super(msg, root);
	}

	/**
	 * Constructor.
	 * @param msg A Descriptive message of the problem.
	 * @param code A Code Specifying the reason for the failure.
	 * @param root Any Exception which has led to the Exception.
	 */
	LOGException(String msg, int code, Exception root) {
		super(msg, code, root);
	}
}
