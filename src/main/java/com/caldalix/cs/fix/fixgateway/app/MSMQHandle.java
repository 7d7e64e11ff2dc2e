package com.caldalix.cs.fix.fixgateway.app;

/**
 * Handle object passed to the native open, receive and close calls.
 */
public class MSMQHandle 
{
	// the native queue handle, set by the native open and cleared by the native close
	private long handle = 0;

	private String errorMessage = "";
	
	
	/**
	 * Gets the error message.
	 * 
	 * @return the error message.
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}
}
