/*
 * Carries one cached engine event, either an asynchronous error or a state change for a target,
 * from RemoteAPIServer to RemoteAPIClient, serialized by hand field by field.
 */
package com.caldalix.cs.fix.fixgateway.api.rapi;

import java.io.IOException;
import java.io.Serializable;

public class EventObject implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public long statusNumber = 0;
	public Exception asyncError = null;
	public String target = null;
	public int newState = 4;
	public int  oldState = 4;
	public int errCode  = 0;
	public String errTxt  = null;
	public int EOD = -1;
	
private void writeObject(java.io.ObjectOutputStream out) throws IOException {

		out.writeLong(statusNumber);
		out.writeObject(asyncError);
		out.writeObject(target);
		out.writeInt(newState);
		out.writeInt(oldState);
		out.writeInt(errCode);
		out.writeObject(errTxt);
		out.writeInt(EOD);
	}

	/**
	 * Reads the fields in exactly the order writeObject writes them, so changing the order or
	 * adding a field on one side only corrupts the stream.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		statusNumber = in.readLong();
		asyncError = (Exception)in.readObject();
		target = (String)in.readObject();
		newState = in.readInt();
		oldState = in.readInt();
		errCode = in.readInt();
		errTxt = (String)in.readObject();
		EOD = in.readInt();
	}
	
}
