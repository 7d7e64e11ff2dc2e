package com.caldalix.cs.fix.fixgateway.obj;

/**
 * FieldException is thrown when a field cannot be processed.
 *
 */
public class FieldException extends Exception {
    
	private static final long serialVersionUID = 1L;
	private String tagNum, tagValue;

    /**
     * The constructor is package-private, so only classes in this package can create it.
     */
    FieldException(String tagNum, String tagValue, String reason) {

        super(reason);

        this.tagNum = tagNum;
        this.tagValue = tagValue;
    }

    public String getTag() {

        return tagNum;
    }

    public String getValue() {

        return tagValue;
    }

    public String toString()
    {
        return super.toString() + " Tag Number " + tagNum + " Tag Value " + tagValue ; 
    }
}
