/*
 * Common contract for a connection that opens, closes, sends and receives string messages and
 * reports its state as CLOSED, OPEN or CONNECTING.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

public interface PTPConnection {

	public final static int CLOSED		= 0;
	public final static int OPEN		= 1;
	public final static int CONNECTING	= 2;
	
	public abstract void open() throws PTPException;

	public abstract void close() throws PTPException;

	public abstract void sendMessage(String data) throws PTPException;

	public abstract String recvMessage() throws PTPException;

	public abstract int getState();

	public abstract String toString();

}
