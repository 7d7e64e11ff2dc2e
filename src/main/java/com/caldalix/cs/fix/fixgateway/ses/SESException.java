package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.api.FIXException;

/**
 * <pre>
 *          SESException
 * The Exception thrown when any error occurs within the 
 * Session Executor Subsystem or 
 * in any of the APL subsystems/tasks. The Action 
 * constants are used to determine what type of error
 * occurred in what associated subsystem. 
 * </pre>
 */
public class SESException extends FIXException {

	/**
	 * Fixed serial version keeps serialized instances compatible while the field layout stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	/** This constant indicates an OPEN action error occurred */
	public static final int OPEN = 401;

	/** This constant indicates a CLOSE action error occurred */
	public static final int CLOSE = 402;

	/** This constant indicates a SEND Message action error occurred */
	public static final int SEND = 403;

	/** This constant indicates an IN Seq action error occurred */
	public static final int IN_SEQ = 404;

	/** This constant indicates an OUT Seq action error occurred */
	public static final int OUT_SEQ = 405;

	/** This constant indicates a Open Persistent DB action error occurred */
	public static final int OPEN_PERSISTENT = 406;

	/** This constant indicates a Open Persistent DB File action error occurred */
	public static final int OPEN_DB_FILE = 407;

	/** This constant indicates a Open Persistent Log File action error occurred */
	public static final int OPEN_LOG_FILE = 408;

	/** This constant indicates a Open API P2p socket action error occurred */
	public static final int OPEN_PTP = 409;

	/** This constant indicates a FIX Formatter action error occurred */
	public static final int FIX_FMTR = 410;

	/** This constant indicates a Queue Dispatch action error occurred */
	public static final int QUEUE_DISPATCHER = 411;

	/**
	 * Codes 401 to 415 form one consecutive block; new codes should continue after 415 so they do
	 * not collide with existing ones.
	 */
	public static final int SET_PERSISTENT = 412;

	public static final int GET_DBS_ENUMERATION = 413;

	/**
	 * Raised when an API request arrives in a state that forbids it, as PostLoginState does for
	 * sync connection and sequence reset.
	 */
	public static final int ACTION_NOT_PERMITTED_CURRENT_STATE = 414;

	/** This constant indicates an error during encrypt/decrypt */
	public static final int ENCRYPTION_PROBLEM = 415;

	/** 
	 * Constructor.
	 */
	SESException() {
		// Constructors are package-private, so only classes in this package can create this
		// exception.
		super();
	}

	/** 
	 * Constructor.
	 * @param msg The message of the Exception to be thrown.
	 */
	SESException(String msg) {
		super(msg);
	}

	/** 
	 * Constructor.
	 * @param msg The message of the Exception to be thrown.
	 * @param code The Exception code - see FIXException.
	 */
	SESException(String msg, int code) {
		// The code is passed through to FIXException; callers should use one of the constants
		// above.
		super(msg, code);
	}

	/** 
	 * Constructor.
	 * @param msg The message of the Exception to be thrown.
	 * @param root The triggering Exception.
	 */
	SESException(String msg, Exception root) {
		super(msg, root);
	}
	
	/** 
	 * Constructor.
	 * @param msg The message of the Exception to be thrown.
	 * @param code The Exception code - see FIXException.
	 * @param root The triggering Exception.
	 */
	SESException(String msg, int code, Exception root) {
		super(msg, code, root);
	}
}
