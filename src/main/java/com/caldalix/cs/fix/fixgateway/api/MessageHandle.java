package com.caldalix.cs.fix.fixgateway.api;

/**
 * This interface represents a message handle.
 * This hadle is given totheapplication by the Engine.
 * The application then can use this handle to identify this message,
 * rather than having this big string passed forward and backwards.
 * The implementation may vary, depending on the application's needs.
 * See com.caldalix.cs.fix.fixgateway.api.MessageRecord for implementation example.
 */
public interface MessageHandle 
{
	
	/**
	 * Returns message's key. 
	 */
	public long getKey();

    /** 
     * Get the original data. This is a FIX message in plain-text format.
     */
	public String getOriginalData();
	
	/**
	 * Get the converted data. See setFormat() method  
	 * for more info about conversion. If no conversion is defined,
	 * this method would return the original data.
	 */
	public String getData() throws FIXException;
	
	/**
	 * Returns session's ID of the sequence the message belongs to.
	 * Session ID is an unique identifier of the sequence it belongs to.
	 * Session ID is built on sequence's Sender and Target Comp IDs,
	 * so sequence's direction is irrelevant. This is because an ACKNOWLEDGE
	 * on a SEND must belong to the same sequence, while having different order.   
	 */
	public String getSessionID();
	
}
