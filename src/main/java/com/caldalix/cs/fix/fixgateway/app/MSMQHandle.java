package com.caldalix.cs.fix.fixgateway.app;

/**
 * Handle object passed to the native open, receive and close calls.
 */
public class MSMQHandle 
{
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
