package com.caldalix.cs.fix.fixgateway.api.capi;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPIImpl;

import java.util.Hashtable;

/**
 * Facade over ManagedAPI for native callers; each instance has its own engine and listener table.
 */
public class CManagedAPI implements com.caldalix.cs.fix.constants.CFixStateConstants
{
	private ManagedAPI managedAPI = null;
	private Hashtable listeners = new Hashtable ();
	
	CManagedAPI(ManagedAPI managedAPI_)
	{
		managedAPI = managedAPI_;
	}

	/**
	 *	<p>Gets the parameters used to create the FIX Gateway Engine instance.
	 */
	public CProperties getParameters()
	{
		return new CProperties(managedAPI.getParameters());
	}

	/**
	 *	<p>Allows you to connect to a new FIX counterparty, using the FIX Gateway Engine parameters passed as input.
	 */
	public void newAPI(CProperties parameters_) throws FIXException
	{
		((ManagedAPIImpl)managedAPI).newAPI(parameters_.getProp());
	}

	/**
	 *	<p>Attaches a listener to the Fix Gateway Engine. A listener that is already attached is ignored.
	 *
	 *	@param listener_		reference to the native listener.
	 */
	public void attach(CFixListenerRef listener_) throws FIXException
	{
		// Keyed by the native reference, so attaching the same reference twice creates only one
		// JApiListener.
		synchronized (listeners)
		{
			Integer lRef = new Integer(listener_.getRef());
			if (!listeners.containsKey(lRef))
			{
				JApiListener jListener = new JApiListener(listener_.getRef());
				listeners.put(lRef, jListener);
				managedAPI.attach(jListener);
			}
		}
	}
	
	/**
	 *	<p>Detaches a listener from the Fix Gateway Engine.
	 *
	 *	@param listener_		reference to the native listener.
	 */
	public void detach(CFixListenerRef listener_) throws FIXException
	{
		synchronized (listeners)
		{
			// An unknown reference passes null to detach. The entry is removed from the table, so a
			// later attach with the same reference attaches it again.
			Integer lRef = new Integer(listener_.getRef());
			managedAPI.detach((JApiListener)listeners.get(lRef));
			listeners.remove(lRef);
		}
	}
	
	/**
	 *	<p>Issues control commands (such as "OPEN" and "CLOSE").
	 *
	 *	@param tags_		the control command.
	 */
	public void controlCommand(String tags_) throws FIXException
	{
		managedAPI.controlCommand(tags_);
	}

	/**
	 *	<p>Sends a FIX message to the counterparty.
	 *
	 *	@param tags_	the FIX data message.
	 */
	public void sendMessage(String tags_) throws FIXException
	{
		managedAPI.sendMessage(tags_);
	}
	
	/**
	 *	<p>Retrieves the status of the FIX Gateway session. An empty session ID is treated as none.
	 */
	public CFixStatus getStatus(String sessionID_) throws FIXException
	{
		// Throws NullPointerException for a null argument; only the empty string maps to null.
		if (sessionID_.compareTo("") == 0)
			sessionID_ = null;
			
		return new CFixStatus(managedAPI.getStatus(sessionID_));
	}
	
	public CFixStatus getStatus() throws FIXException
	{
		return new CFixStatus(managedAPI.getStatus(null));
	}
	
	/**
	 *	<p>Retrieves the state of the FIX Gateway session.
	 */
	public int getState()
	{
			return managedAPI.getState();
	}
	
	public CMessageHandle getRejectedMessage(String rejectMsg_) throws FIXException
	{
			// Returns the engine's rejected message wrapped in a CMessageHandle.
			return new CMessageHandle(managedAPI.getRejectedMessage(rejectMsg_));
	}

	public CMessageHandle getRejectedMessage(CMessageHandle rejectMsg_) throws FIXException
	{
			return new CMessageHandle(managedAPI.getRejectedMessage(rejectMsg_.getMessageHandle()));
	}

	/**
	 *	<p>Writes a log message to the logging service.
	 *
	 *	@param message				message to be logged.
	 *	@param loggingServiceMask	the log level.
	 */
	public void putLogLine(String message, int loggingServiceMask) throws FIXException
	{
		managedAPI.putLogLine(message, loggingServiceMask);
	}

	public CStatesHash getStates() throws FIXException
	{
		return new CStatesHash(managedAPI.getStates());
	}

	public void open() throws FIXException
	{
		managedAPI.open();
	}

	public void close() throws FIXException
	{
		managedAPI.close();
	}

	public void resendMessage(String tags) throws FIXException
	{
		managedAPI.resendMessage(tags);
	}

	public void restoreIncomingMessages(long from, long to, int count, boolean possDup) throws FIXException
	{
		managedAPI.restoreIncomingMessages(from, to, count, possDup);
	}

	public CMessageEnum getIncomingMessages(long from, long to, int count) throws FIXException
	{
		return new CMessageEnum(managedAPI.getIncomingMessages(from, to, count));
	}

	public void restoreIncomingMessages(String sessionID, long startKey, int fromSeqNum, int toSeqNum, boolean sendToListener) throws FIXException
	{
		managedAPI.restoreIncomingMessages(sessionID, startKey,  fromSeqNum, toSeqNum, sendToListener);
	}

	public CMessageEnum getIncomingMessages(String sessionID, long startKey, int fromSeqNum, int toSeqNum) throws FIXException
	{
		return new CMessageEnum(managedAPI.getIncomingMessages(sessionID, startKey, fromSeqNum, toSeqNum));
	}

	public long millisToKey(long millis) {
			return managedAPI.millisToKey(millis);
	}
	
	public void startDispatcher() {
			managedAPI.startDispatcher();
	}

	public void stopDispatcher() {
			managedAPI.stopDispatcher();
	}

	public void startRealtimeDispatcher() {
			((ManagedAPIImpl)managedAPI).startRealtimeDispatcher();
	}

	public void stopRealtimeDispatcher() {
			((ManagedAPIImpl)managedAPI).stopRealtimeDispatcher();
	}

	public CMessageHandle receiveMessage() throws FIXException {
			return new CMessageHandle(managedAPI.receiveMessage());
	}

	public void advanceMessage() throws FIXException {
			managedAPI.advanceMessage();
	}
	
	public CLogFactory getLogFactory()
	{
		return CLogFactory.getInterfaceLog(managedAPI.getLogFactory());
	}
	
	/**
	 * Index with the matching code constant; an out-of-range code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String get_reasonDescr(int i) { return reasonDescr[i]; } 
	public static String get_appStateDescr(int i) { return appStateDescr[i]; } 
	public static String get_stateDescr(int i) { return stateDescr[i]; } 
}
