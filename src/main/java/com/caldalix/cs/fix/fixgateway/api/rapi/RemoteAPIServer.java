package com.caldalix.cs.fix.fixgateway.api.rapi;

import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.InternalAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.api.MessageRecord;
import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.Killable;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This Class is remote server. It binds itself into
 * the RMIConnection Library. 
 * 
 * APIListener is added for itself, so handle(State|Async)Changed
 * methods will be fired.
 * 
 * It caches all async data
 */

public class RemoteAPIServer extends java.rmi.server.UnicastRemoteObject implements RemoteAPIInterface,APIListener, Killable {

	private static final long serialVersionUID = 1L;
	private InternalAPI api = null;
	private Hashtable eventList = null;
	private String remoteTagName = null;
	private LogDevice log = null;
	private Properties props = null;
	
	//Replace the remote log device
	//with our own, which redirects everything to
	//the API. 
	private class APILog implements LogDevice {
		/**
		 * Log lines go to the API's log. LOGException is passed on, while a FIXException from the
		 * API is dropped.
		 */
		public void put(String logLine, int logLevel) throws LOGException {
			try {
			
				api.putLogLine(logLine, logLevel);
			}
			catch(LOGException le) {
				throw (le);
			}
			catch(FIXException e) {
				
			}			
		}

		public void flush() {
		
		}

		public void close() {

		}
		
	}
	
	public RemoteAPIServer (Properties props, InternalAPI apiObj, String remoteTagName) throws Exception {
		super();
		//Local Variables
		this.log = new APILog();
		this.eventList = new Hashtable();

		//Remote Variables
		this.remoteTagName = remoteTagName;
		this.api = apiObj;
		this.props = props;
		
		//Attach events to ourself
		api.attach(this);
	}
	
	/**
	 * Interface Method. Stops the Remote Server, detaches from the API and kills the API itself
	 */
	public void kill() {
		try {
			this.stopServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			api.detach(this);
		} catch (FIXException e) {
		}
		
		//Kill that object
		if(api instanceof Killable)
			((Killable) api).kill();
	}
	
	protected void startServer(Properties props) throws Exception {
		//Init RMIConnection
		RMIConnection.init(props,this.log);
		//Bind ourself into the RMI registry
		RMIConnection.rebind(this.remoteTagName, this,this.log);
	}
	
	public void stopServer() throws Exception {
		RMIConnection.unbind(this.remoteTagName,this.log);
	}

	public void handleStateChanged(String target, int newState, int oldState,
			int reasonCode, String reasonText) {
		//Cache
		EventObject lastEvent;
		// Reads and updates of the cache for one target are done under the eventList lock.
		synchronized(eventList) {
			lastEvent = (EventObject) eventList.get(target);
			if(lastEvent == null)
				lastEvent = new EventObject();
			// asyncError is cleared so the client reports this as a state change and not as an
			// error.
			lastEvent.asyncError = null;
			lastEvent.target = target;
			lastEvent.oldState = oldState;
			lastEvent.newState = newState;
			lastEvent.errCode = reasonCode;
			lastEvent.errTxt = reasonText;
			// A new key from ChronologicalKey.next() is what lets a client see this as newer than
			// its last event.
			lastEvent.statusNumber = ChronologicalKey.next();
			eventList.put(target, lastEvent );
		}
	}
	
	/**
	 * This is don't care.
	 */
	public void handleMessageReceived(MessageHandle message) {

	}

	public void handleAsyncError(String target, int errCode, String errTxt,
			Exception e) {
		//Cache
		EventObject lastEvent;
		synchronized(eventList) {
			lastEvent = (EventObject) eventList.get(target);
			if(lastEvent == null)
				lastEvent = new EventObject();
			lastEvent.asyncError = e;
			lastEvent.target = target;
			// Both states are set to 4 so a reused object does not also look like a state change.
			lastEvent.oldState = 4;
			lastEvent.newState = 4;
			lastEvent.errCode = errCode;
			lastEvent.errTxt = errTxt;
			lastEvent.statusNumber = ChronologicalKey.next();
			eventList.put(target, lastEvent );
		}
	}


	///////////////////////////////////////////////////////////////////
	// RMI RELATED METHODS
	////////////////////////////////////////////////////////////////////
	
	//Collects the cached events newer than the client's last known event.
	private Enumeration getEventList(RemoteInput input){
		
		long eventNum = -1;

		Enumeration eventEnum = this.eventList.elements();
	
		Vector events = null;
		
		EventObject lastEvent = null;

		while(eventEnum.hasMoreElements()){
			
			lastEvent = (EventObject)eventEnum.nextElement();
			
			eventNum = lastEvent.statusNumber;
			
			// Strictly greater, so the event the client already has is not sent again.
			if( eventNum > input.fromEvent){
				if(events==null)
					events = new Vector();
				events.add(lastEvent);
			}
					
		}
		
		// null when nothing is newer; the client checks for null before it reads the events.
		return (events == null) ? null : events.elements();
		
	}
	
	//Puts ret, ret2 and the pending events into the RemoteOutput
	private RemoteOutput commonReturnLogic(RemoteInput input, Object ret, Enumeration ret2) throws FIXException {
		RemoteOutput out = new RemoteOutput(ret, ret2, getEventList(input));
		//Return
		return out;
	}
	
	public RemoteOutput controlCommand(RemoteInput input,
			final String command) throws RemoteException, FIXException {
		//A remote kill request shuts down the whole process
		if(command.equals("KILL REMOTE")){
			//Dont hang the system, so delay the shutdown routine.
			ResetableTimer closeTimer = new ResetableTimer(new Runnable(){
				
				public void run(){
					try {
						api.putLogLine("Closing RemoteServer",0);
						// System.exit ends the JVM, not only this server.
						System.exit(0);
					} catch (Exception e) {
						try {
							api.putLogLine("Error Closing Remote Server",0);
						} catch (Exception e1) {
							//Dont catch
						}
						System.out.println("Error at Closing Remote Server: " + e);
					}	
				}
				
			}, 1000, false);
			
			//Wait 1 sec
			closeTimer.start();
	
			return commonReturnLogic(input, null, null);
			
		}
		//Else continue as usual...
		api.controlCommand(command);
		return commonReturnLogic(input, null, null);
	}

	public RemoteOutput sendMessage(RemoteInput input, String message) throws RemoteException,
			FIXException {
		api.sendMessage(message);
		return commonReturnLogic(input, null, null);
	}

	public RemoteOutput getStatus(RemoteInput input, String string) throws RemoteException,
			FIXException {
		return commonReturnLogic(input, api.getStatus(string), null);
	}

	public RemoteOutput getState(RemoteInput input) throws RemoteException,
			FIXException {
		// The state is boxed as an Integer because the client casts the result to Integer.
		return commonReturnLogic(input, new Integer(api.getState()), null);
	}

	public RemoteOutput getIncomingMessages(RemoteInput input, long from, long to, int count)
			throws RemoteException, FIXException {
		return commonReturnLogic(input, null, api.getIncomingMessages(from, to, count));
	}

	
	public RemoteOutput getRejectedMessageInternal(RemoteInput input, MessageRecord rejectMsg)
			throws RemoteException, FIXException {
		return commonReturnLogic(input, api.getRejectedMessageInternal(rejectMsg), null);
	}
	
	public RemoteOutput getStates(RemoteInput input) throws RemoteException,
			FIXException {
		return commonReturnLogic(input, api.getStates(), null);
	}
	
	public Properties getProperties() {
		return this.props;
	}

}
