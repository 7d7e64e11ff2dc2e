package com.caldalix.cs.fix.fixgateway.obj;

import com.caldalix.cs.fix.fixgateway.api.FIXException;

import java.util.Enumeration;

/**
 * This class extends FIXException.
 * A MessageException describes errors found in decoding a FIX message.
 * Get the errored fields by calling fieldErrors.
 *  
 * Get the FIXMessage by calling getFixMessage, and the original input string
 * by calling getOriginalMessage.
 */ 
public abstract class MessageException extends FIXException { 
    
	/**
	 * Get the FIX Message that is in error.
	 * 
	 * @return FIXMessage containing the error.
	 */
    public abstract FIXMessage getFixMessage();
    
    /**
     * Get original message string.
     * 
     * @return The original message string.
     */
    public abstract String getOriginalMessage();

    /**
     * Get all field errors in this exception.
     * 
     * @return java.util.Enumeration containing the field errors.
     */
    public abstract Enumeration fieldErrors();
}
