/*
 * Checked exception whose message is built by hand from a text, another exception's toString, or
 * both joined by ", "; the wrapped exception is not kept as a cause.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

public class OperatorException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private String message;
	
	public OperatorException(Exception e) {
		super();
		message = e.toString();
	}
	
	public OperatorException(String msg) {
		super();
		message = msg;
	}
	
	public OperatorException(String msg, Exception e) {
		super();
		message = msg + ", " + e.toString() ;
	}
	
	
	public String getMessage() {
		return message; 
	}
}
