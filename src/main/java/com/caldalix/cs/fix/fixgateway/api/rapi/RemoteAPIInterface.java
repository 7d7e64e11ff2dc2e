/*
 * Remote calls that RemoteAPIClient makes on RemoteAPIServer. Each takes a RemoteInput carrying
 * the client's last seen event number and returns a RemoteOutput holding the call's result, an
 * optional enumeration, and the cached events newer than that number.
 */
package com.caldalix.cs.fix.fixgateway.api.rapi;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.MessageRecord;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This Interface provides RemoteAPIServer-->Client 
 * services
 *
 */
public interface RemoteAPIInterface extends Remote  {
	public RemoteOutput controlCommand(RemoteInput input,String command) throws RemoteException, FIXException;
	public RemoteOutput sendMessage(RemoteInput input, String message) throws RemoteException, FIXException;
	public RemoteOutput getStatus(RemoteInput input, String string) throws RemoteException, FIXException;
	public RemoteOutput getState(RemoteInput input) throws RemoteException, FIXException;
	/**
	 * from, to and count are passed unchanged to InternalAPI.getIncomingMessages on the server.
	 */
	public RemoteOutput getIncomingMessages(RemoteInput input, long from, long to, int count) throws RemoteException, FIXException;
	public RemoteOutput getRejectedMessageInternal(RemoteInput input, MessageRecord rejectMsg) throws RemoteException, FIXException;
	public RemoteOutput getStates(RemoteInput input) throws RemoteException, FIXException;
}
