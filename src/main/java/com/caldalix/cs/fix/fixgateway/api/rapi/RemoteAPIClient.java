/*
 * Implements InternalAPI by forwarding calls over RMI to a RemoteAPIServer and replaying the
 * events it returns to local APIListeners. Each remote operation goes through the synchronized
 * remoteAction. On first use, remoteAction picks a host, asks the engine factory there to build an
 * engine, and looks up the server stub under the name the factory returns. On a RemoteException it
 * retries with ever fuller reconnects, alternating between the main and alternate hosts. Every
 * reply passes through checkEvent, which advances the lastEvent watermark sent with the next
 * request and notifies listeners, while getState caches the state for UPDATE_INTERVAL
 * milliseconds.
 */
package com.caldalix.cs.fix.fixgateway.api.rapi;

import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.InternalAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageRecord;
import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * This Class is remote client. It gets RemoteAPIServer Proxy via RMI Registry
 * and serves FIX Engine calls.
 * 
 * The Properties file may have the following properties :
 * - UPDATE_INTERVAL = 2000 (2 seconds)
 * - REMOTE_RETRY_COUNT = 5
 * - REMOTE_MAIN_HOST / REMOTE_MAIN_PORT
 * - REMOTE_ALTERNATE_HOST / REMOTE_ALTERNATE_PORT
 */
public class RemoteAPIClient implements InternalAPI {
	//-------------------- Remote Settings ---------------------//
	private RFIXEngineFactoryInterface fixFactory = null;
	private LogDevice log = null;
	/**
	 * Milliseconds during which getState serves the cached state before asking the server again.
	 */
	private int gotoServerInt = -1;
	/**
	 * Highest retry level still retried after a RemoteException; remoteAction shows the resulting
	 * attempt count.
	 */
	private int remoteRetryCount = -1;
	/**
	 * Listeners that checkEvent notifies in attach order; attach and detach ignore null.
	 */
	private Vector apiListeners = new Vector(5, 5);
	//-------------------- Remote Settings ---------------------//
	/**
	* THE PROXY OBJECT
	*/
	private RemoteAPIInterface serverApi = null;
	// ---------------------- PARAMETERS -----------//
	private volatile int state = 4;
	/**
	 * Time of the last successful state fetch; starting at zero makes the first check due.
	 */
	private volatile long lastAccessToServer = 0;
	/**
	 * Highest event statusNumber seen so far; it is sent to the server so that only newer events
	 * come back.
	 */
	private long lastEvent = 0;
	/**
	 * RMI name of the server stub, as returned by the engine factory.
	 */
	private String remoteAPIServer = null;
	private Properties params = null;
	// ---------------------- PARAMETERS -----------//
	private String useHost = null;
	private int usePort = 0;
	private String mainHost = null;
	private int mainPort = 0;
	private String alternateHost = null;
	
	private int alternatePort = 0;
	/**
	 * Null until the first connection succeeds; remoteAction uses it as the connected flag and
	 * also passes it to RMIConnection.lookup as the log.
	 */
	private LogDevice rmiLog = null;
	// ---------------------- Remote Operations -----------//
	public static final int GET_STATE = 0;
	public static final int CONTROL_CMD = 1;
	public static final int GET_REJECT_MSG = 2;
	public static final int GET_INCOMING_MSGS = 3;
	public static final int SEND_MSG = 5;
	public static final int GET_STATUS = 7;
	public static final int GET_STATES = 8;

	/**
	 * A null log is replaced by a LogFactory built for the session computed from params.
	 */
	public RemoteAPIClient(Properties params, LogFactory log) throws FIXException {
			super();
			//Set the params
			this.params = params;
			//Set the log
			if(log==null)
				log = new LogFactory(SessionID.calc(params),params);
			this.log = log;
			
			//Set current time
			this.lastEvent = ChronologicalKey.nowKey();
			
			//Load the params
			loadSetupParams(new SetupFile(params));
	}

	//Loads local parameters.
	private	void loadSetupParams(SetupFile params){
		
		//Update Interval
		this.gotoServerInt = params.getPropertyI("UPDATE_INTERVAL", 2000);
		//How many times a failed remote call is retried
		this.remoteRetryCount = params.getPropertyI("REMOTE_RETRY_COUNT", 5);
		
		//Main remote engine settings
		this.mainHost = params.getProperty("REMOTE_MAIN_HOST", "");
		this.mainPort = params.getPropertyI("REMOTE_MAIN_PORT", 0);
		
		//Alternate Configuration Settings
		this.alternateHost = params.getProperty("REMOTE_ALTERNATE_HOST", "");
		this.alternatePort = params.getPropertyI("REMOTE_ALTERNATE_PORT", 0);
		
	}
	
	//Flips the server configuration Main<->Alternate
	private void switchHostConfiguration(){
		//If there is no alternate edition...
		if((this.alternateHost == null) || (this.alternateHost.equalsIgnoreCase(this.useHost) && (this.alternatePort == this.usePort)) || this.useHost==null) {
			//Set the main host config
			this.useHost = this.mainHost;
			// Taken when no host is chosen yet, no alternate is set, or the alternate is the one
			// in use, so successive calls give main, alternate, main and so on.
			this.usePort = this.mainPort;
		}
		else {
			//Set the alternate host config
			this.useHost = this.alternateHost;
			this.usePort = this.alternatePort;
		}	
	}
		
	//Creates fixfactory
	private String createFIXFactory(Properties params)throws RemoteException, FIXException{
		
		// Looks up the factory under the fixed factory name at the chosen host and port; the
		// engine it constructs from params is reachable under the returned string.
		String tagName = RMIConnection.getFixEngineFactoryName();
		this.fixFactory = (RFIXEngineFactoryInterface) RMIConnection.lookup(this.useHost, this.usePort, tagName,rmiLog);
		return fixFactory.constructFixEngine(params);
	}
		
	private void setConnectionTag(String remoteAPIServer){
		this.remoteAPIServer = remoteAPIServer;
	}
	
	/// <summary>
	/// Gets the Server Instance from the RMI Repository.
	/// </summary>
	public void connectToServer() throws RemoteException{
		
		// Needs useHost, usePort and remoteAPIServer set first, which remoteAction does before
		// calling this.
		this.serverApi = (RemoteAPIInterface) RMIConnection.lookup(this.useHost, this.usePort, this.remoteAPIServer,rmiLog);
		
	}

	public void attach(APIListener apiListener) throws FIXException {
		if (apiListener != null) {
			apiListeners.add(apiListener);
		}
	}

	public void detach(APIListener apiListener) throws FIXException {
		if (apiListener != null) {
			apiListeners.remove(apiListener);
		}
	}

	//Until a connection was made, start with a full reconnect (bRetry=3); afterwards call directly (bRetry=0).
	private synchronized Object remoteAction(int iCmd, Object object, long from, long to, int count) throws FIXException {
	
		// Not yet connected: start at level 3, which picks a host, builds an engine and looks up
		// its stub.
		int bRetry=3;
		
		// After the first success rmiLog is set, so calls go straight to the cached stub.
		if(rmiLog!=null)
			bRetry=0;
		
		return remoteAction(iCmd,object,from, to, count,bRetry);
		
	}
	
	/**
	 * Levels fall through from heavier to lighter steps: 3 switches host, 2 rebuilds the engine
	 * through the factory, 1 looks up the stub again, and 0 uses the stub as is. Each
	 * RemoteException retries at level+1 while the level is at most remoteRetryCount. With the
	 * default 5, a connected client tries levels 0 through 6, seven attempts, before throwing
	 * FIXException, and an unconnected one tries levels 3 to 6.
	 */
	private Object remoteAction(int iCmd, Object object, long from, long to, int count, int bRetry) throws FIXException {
		
		try {
			switch(bRetry){	
			case 0:
				break;
			// Levels 4 and up land here, before case 3, so they wait 5 s, clear the connected flag
			// and then run every reconnect step.
			default:
				//Wait, then start over with a fresh connection
				Thread.sleep(5000);
				rmiLog = null;
			case 3:
				this.switchHostConfiguration();
			case 2:
				String tag = this.createFIXFactory(this.params);
				this.setConnectionTag(tag);
			case 1:				
					this.connectToServer();
					// Logs the connection and marks the client connected on the first success and
					// again after each level-4-or-higher reset.
					if(rmiLog == null) { // got in first time...
						rmiLog = log;	
						log.put("Connected to //" + this.useHost +":"+this.usePort+"/"+this.remoteAPIServer, 1);
					}
				break;
			}	
			// Every reply goes through commonLogic so that its events are dispatched before the
			// result is returned; GET_INCOMING_MSGS returns resultEnum instead of result.
			if (iCmd == GET_STATE) {
				return commonLogic(serverApi.getState(getInputObj())).result;
			} else if (iCmd == CONTROL_CMD) {
				putLogLine("APPL request: " + object,2);
				return commonLogic(serverApi.controlCommand(getInputObj(), (String)object)).result;
			} else if (iCmd == GET_REJECT_MSG) {
				return commonLogic(serverApi.getRejectedMessageInternal(getInputObj(), (MessageRecord) object)).result;
			} else if (iCmd == GET_INCOMING_MSGS) {
				return commonLogic(serverApi.getIncomingMessages(getInputObj(), from, to, count)).resultEnum;
			} else if (iCmd == SEND_MSG) {
				putLogLine("APPL send message: " + object,2);
				return commonLogic(serverApi.sendMessage(getInputObj(), (String) object)).result;
			} else if (iCmd == GET_STATUS) {
				return commonLogic(serverApi.getStatus(getInputObj(), (String)object)).result;
			} else if (iCmd == GET_STATES) {
				return commonLogic(serverApi.getStates(getInputObj())).result;
			} 
			else { //unknown
				throw new FIXException("Unknown remote action: " + iCmd);
			}
		} catch (RemoteException e) {
			// The log is flushed on every failure before retrying or rethrowing.
			log.flush();
			// try to REset all links.
			if(bRetry <= remoteRetryCount){
				return remoteAction(iCmd,object,from,to,count,bRetry+1);	
			}
			else
				throw new FIXException("A Problem Occurred while Connecting to Remote FIX Engine, Detailed Error :\n ", e);
		} catch (FIXException fe) {
			log.flush();
			// A FIXException from the server or from the unknown-code branch is passed on
			// unchanged, without retry.
			throw fe;
		}catch (Exception se) {
			log.flush();
			// Any other exception, such as a ClassCastException on a wrong argument type or an
			// interrupted sleep, is wrapped without retry.
			throw new FIXException(se.toString(), se);
		}
		
	}

	private RemoteInput getInputObj() {
		// Each call sends a fresh RemoteInput carrying the current lastEvent.
		return new RemoteInput(lastEvent);
	}

	private synchronized RemoteOutput commonLogic(RemoteOutput output) throws FIXException {
		checkEvent(output);
		return output;
	}

	/**
	 * Null output or an absent event list does nothing. Events are handled in enumeration order,
	 * and lastEvent keeps the maximum statusNumber, so a client at 40 that receives 42 then 41
	 * ends at 42. An event with asyncError goes to handleAsyncError. Otherwise a newState other
	 * than 4 goes to handleStateChanged, and newState 4 without an error is ignored.
	 */
	public void checkEvent(RemoteOutput output) throws FIXException {
		if ((output == null) || (output.eventObject == null)) {
			return;
		}
		//Walk trough events.
		Enumeration enumeration = output.eventObject;
		EventObject eventTemp = null;
		while (enumeration.hasMoreElements()) {
			eventTemp = (EventObject) enumeration.nextElement();
			lastEvent = (lastEvent < eventTemp.statusNumber) ? eventTemp.statusNumber : lastEvent;
			if (eventTemp.asyncError != null) {
				putLogLine("Error arrived from " + eventTemp.target + ": " + "[" + eventTemp.errCode + "] " + eventTemp.errTxt, 2);	
				// handle async messages
				{
					for (Iterator j = apiListeners.iterator(); j.hasNext();) {
						((APIListener) j.next()).handleAsyncError(eventTemp.target, eventTemp.errCode, eventTemp.errTxt,eventTemp.asyncError);
					}
				}

			} else if (eventTemp.newState != 4) {
				// oldState and newState index stateDescr, so they must lie within its bounds or
				// this line throws ArrayIndexOutOfBoundsException.
				putLogLine("State changed for " + eventTemp.target + " from " + stateDescr[eventTemp.oldState] + " to " + stateDescr[eventTemp.newState] + " : " + eventTemp.errTxt, 2);
				// handle async messages
				{
					for (Iterator j = apiListeners.iterator(); j.hasNext();) {
						((APIListener) j.next()).handleStateChanged(eventTemp.target, eventTemp.newState,eventTemp.oldState, eventTemp.errCode, eventTemp.errTxt);
					}
				}

			}
		}
	}
	// =============================== delegate operations to serverApi
	// ===================================================

	public void controlCommand(String command) throws FIXException {
		remoteAction(CONTROL_CMD, command, -1, -1, -1);
	}
	
	/**
	 * Returns null instead of throwing when the remote call fails; the error is logged and
	 * printed.
	 */
	public FixStatus getStatus(String target) {
		FixStatus fixStatus = null;
		try {
			fixStatus = (FixStatus)remoteAction(GET_STATUS, target, -1, -1, -1);
		} catch (Exception e) {
			try {
				this.putLogLine("Error: " + e ,0);
			} catch (Exception e1) {
			}
			System.out.println("Error: " + e);
		}

		return fixStatus;
	}

	public int getState() {

		// Fetches only when more than gotoServerInt ms have passed or the state is still 4. With
		// 2000 ms and a fetch at t=10000, a call at 11500 returns the cached value and one at
		// 12001 goes remote; on failure the previous state is returned.
		if (checkServerAccess() || this.state == 4)
		// remote access
		{
			try {
				this.setState(((Integer) remoteAction(GET_STATE, null, -1, -1, -1)).intValue());
			} catch (Exception e) {
				try {
					this.putLogLine("Error: " + e ,0);
				} catch (Exception e1) {
				}
				System.out.println("Error: " + e);
			}
		}

		return this.state;
	}

	/**
	 * Stamping the access time here means only successful fetches restart the cache interval.
	 */
	private void setState(int state) {
		this.state = state;
		this.lastAccessToServer = System.currentTimeMillis();
	}
	
	private boolean checkServerAccess() {
		long interval = System.currentTimeMillis() - this.lastAccessToServer;
		if (interval > this.gotoServerInt)
			return true;
		else
			return false;
	}

	public void sendMessage(String message) throws FIXException {
		remoteAction(SEND_MSG, message, -1, -1, -1);
	}
	
	public Enumeration getIncomingMessages(long from, long to, int count) throws FIXException {
		return (Enumeration)remoteAction(GET_INCOMING_MSGS, null, from, to, count);
	}
	
	public MessageRecord getRejectedMessageInternal(MessageRecord rejectMsg) throws FIXException {
		return (MessageRecord) remoteAction(GET_REJECT_MSG, (Object)rejectMsg, -1, -1, -1);
	}
	
	/**
	 * Writes to the local log only; the server is not involved.
	 */
	public void putLogLine(String logLine, int logLevel) throws FIXException {
		this.log.put(logLine,logLevel);
	}
	
	public Hashtable getStates() throws FIXException {
		return (Hashtable)remoteAction(GET_STATES, null, -1, -1, -1);
	}

}
