package com.caldalix.cs.fix.fixgateway.app;

/**
 * Holds the raw message bytes passed to and from native code; the array is stored as given,
 * without copying.
 */
public class NativeMessage 
{
	private byte[] msg = null;
	
	
	/**
	 * Native Message Constructor.
	 */
	public NativeMessage() 
	{
	}
	
	
	/**
	 * Native Message Constructor.
	 * 
	 * @param msg Native message bytes.
	 */
	public NativeMessage(byte[] msg) 
	{
		// A null array is accepted and stored as is.
		setMessage(msg);
	}
	
	
	/**
	 * Return the Message service bytes.
	 * 
	 * @return Return the Message service bytes.
	 */
	public byte[] getMessage()
	{
		return msg;
	}
	
	
	/**
	 * Set the native message.
	 * 
	 * @param msg Native message bytes.
	 */
	public void setMessage(byte[] msg)
	{
		this.msg = msg;
	}
}
