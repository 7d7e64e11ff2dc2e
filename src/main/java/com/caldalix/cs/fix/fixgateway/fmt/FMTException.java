/*
 * Carries a numeric error code and a message for format failures; the one-argument constructor
 * sets the code to NO_CODE (300).
 */
package com.caldalix.cs.fix.fixgateway.fmt;

import com.caldalix.cs.fix.fixgateway.api.FIXException;

/**
 * Class to encapsulate Format Class Exceptions.<br>
 */

public class FMTException extends FIXException {
	
	private static final long serialVersionUID = 1L;

	public int errCode;
	private String errMessage;

	public static final int NO_CODE = 300;
	public static final int ILLEGAL_MAX_NUM_FIELDLIST = 301;

	public FMTException(String msg, int code)
	{
	       errCode = code;
	       errMessage = msg;
	}

	public FMTException(String msg)
	{
	       errCode = NO_CODE;
	       errMessage = msg;
	}

	/**
	 * @return same as Throwable.toString but appends custom information.
	 */
	public String toString() {
	       // For code 301 and message "bad list", the result is super.toString() followed by " [
	       // 301 : bad list ] ".
	       String msg = super.toString() + " [ "
                                      + errCode + " : "
                                      + errMessage + " ] ";
	       return msg;
	}
}
