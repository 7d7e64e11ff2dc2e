package com.caldalix.cs.fix.fixgateway.ptp;

import com.caldalix.cs.fix.fixgateway.api.FIXException;

/*
 * ALL THE EXCEPTIONS HAPPENED IN CLASS MEMBERS OF THIS PACKAGE WILL BE THROWN AS AN INSTANCE OF THIS. YOU CAN USE
 * GET METHODS TO GET CAUSE OF EXCEPTION INSTEAD OF JUST PRINTING STACK TRACE ALL THE EXCEPTIONS EXTEND FROM THIS
 * CLASS
 */
public class PTPException extends FIXException
{	
	private static final long serialVersionUID = 1L;

	PTPException()
	{
		super();
	}

	PTPException(String msg)
	{
		super(msg);
	}
	
	PTPException(String msg, int errno)
	{
		super(msg, errno);
	}
	
	PTPException(String msg, Exception root)
	{
		super(msg, root);
	}

	PTPException(String msg, int errno, Exception root)
	{
		super(msg, errno, root);
	}
}
