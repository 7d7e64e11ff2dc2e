/*
 * End-of-day state, entered after this side has started EOD and is waiting for the partner's
 * reset-flagged Logon. Entering it performs the local EOD step and starts a reusable timer that
 * forces a reconnect if the partner does not answer in time. A Logon with the reset flag marks EOD
 * as received and returns the session to Open. On the way out, the timer is stopped and the EOD is
 * completed with true only when the next state is Open, otherwise with false.
 */
package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.ParsedFields;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;

class InEODState extends OpenState {
    private static FixState instance=null;
    public static FixState getState() {
    	if (instance==null) instance=new InEODState();
        return instance;
    }
    /**
     * We are waiting for a login response. When it will come,
     * the meaning will be EOD real / simulation.
     */
    public void handlePTPReceiveTimeout(FixSession session) throws Exception{
     	session.changeState(InConnectState.getState()," Timeout of EOD response from Partner. Forcing EOD.",0);
    }
    /**
     * The timer is stopped first so that it cannot fire after the state has been left.
     */
    public void finishFixState(FixSession session,FixState newFixState, int reasonCode) throws Exception{
		session.inEODTimer.stop();
    	super.finishFixState(session,newFixState,reasonCode);
    	// Only a move to OpenState, which handleLogonMsg makes after the partner confirms, counts
    	// as a completed EOD.
    	if (OpenState.getState().equals(newFixState))
    	    session.performEOD(true);
    	else
    	    session.performEOD(false);
    }
 	
    public void handleAPIClose(FixSession session)throws Exception{
        throw new SESException("API close communication request not possible in EOD state. ",414);
    }
    public void handleAPISyncConnection(FixSession session) throws Exception{
        throw new SESException("API sync connection request not possible in EOD state. ",414);
    }
    /**
     * A second EOD request while EOD is already running is ignored.
     */
    public void handleAPI_EOD(FixSession session)throws Exception{
    }
	
    public void handleAPIResetOutgoingSeqNum(FixSession session,int requestId)throws Exception{
        throw new SESException("API reset outgoing sequence number request not possible in EOD state. ",414);
    }
	
    protected void handleLogonMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        // A Logon without the reset flag is ignored here.
        if (parsedFields.resetSeqNumFlag){
            session.setEODReceived(); 
            session.changeState(OpenState.getState(),"Finished EOD.",0);
        }
    }   

    public String toString(){
        return "InEOD";
    }

    public void initFixState(FixSession session,FixState oldFixState,int reasonCode) throws Exception{
        session.performEOD(true);
		// The timer is built once per session and reused each time EOD runs; it is constructed
		// with the session's inEODTimeout.
		if (session.inEODTimer==null)
	        session.inEODTimer=new ResetableTimer(new Runnable(){
	    		public void run(){
	    		  // The expiry runs on the timer's thread, so it takes the session lock before
	    		  // changing state and sends any exception to handleASyncException instead of
	    		  // throwing.
	    		  synchronized (session){
	    			try {
						session.changeState(InConnectState.getState(),
								" Timeout of EOD response from Partner. Forcing EOD.",
								0);
					} catch (Exception e) {
						session.handleASyncException("Exception in inEODTimer expiration",e);
					}
				  }
	    		}
	    	},session.inEODTimeout,true);
	    session.inEODTimer.start();
    }	
}
