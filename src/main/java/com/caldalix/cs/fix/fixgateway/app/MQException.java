/*
 * Exception for message-queue failures. Its constructors forward message, code and cause to
 * FIXException and are package-private, so only this package creates it.
 */
package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FIXException;

/**
 * exception thrown by message queueing application
 * 
 */

public class MQException extends FIXException {
	private static final long serialVersionUID = 1L;

	MQException(){
		super();
	}
	MQException(String msg){
		super(msg);
	}
	MQException(String msg,int code){
		super(msg,code);
	}
	MQException(String str,Exception e){
		super(str,e);
	}
	MQException(String str,int code,Exception e){
		super(str,code,e);
	}
}
