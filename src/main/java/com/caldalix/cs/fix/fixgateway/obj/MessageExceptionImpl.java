/*
 * Collects the field-level errors found while decoding one message, together with the decoded
 * message object and its raw text. addException can be called any number of times; the error list
 * is created only when the first error arrives.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;

import java.util.Enumeration;
import java.util.Vector;

class MessageExceptionImpl extends MessageException {
    private static final long serialVersionUID = 1L;
    private FIXMessage fixMessage = null;
    private String message = null;
    private Vector errors = null;
    
    public MessageExceptionImpl(FIXMessage fixMessage, MessageReader message) {
        super();
        this.fixMessage = fixMessage;
        // The reader is turned into a string right away, so later changes to the reader do not
        // alter the stored text.
        this.message = message.toString();
    }
    
    public MessageExceptionImpl(FIXMessage fixMessage, String message) {
        super();
        this.fixMessage = fixMessage;
        this.message = message;
    }
    
    public void addException(FieldException excp) {
        if (this.errors == null)
            this.errors = new Vector();
        
        this.errors.addElement(excp);
    }

	public FIXMessage getFixMessage() {
		return this.fixMessage;
	}

	public String getOriginalMessage() {
		return this.message;
	}

	/**
	 * Gives true once addException has been called at least once, because the error list is
	 * created lazily.
	 */
	public boolean isError() {
		if (this.errors != null)
			return true;
		return false;
	}
	
	public Enumeration fieldErrors() {
		return this.errors.elements();
	}    
}
