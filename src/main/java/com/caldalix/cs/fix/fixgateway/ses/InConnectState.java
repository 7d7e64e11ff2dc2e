/*
 * Session state in which the transport (PTP) connection is being opened. Entering it checks
 * whether a reconnect is allowed, restarts the encryptor, closes any old connection and asks for a
 * new one. The answer comes back through handlePTPStateChanged: a successful open moves to
 * InLogin, and a failed one re-enters this same state. Most message events here are only logged,
 * because no link is open.
 */
package com.caldalix.cs.fix.fixgateway.ses;

class InConnectState extends OpenState {
    private static FixState instance=null;
    /**
     * Lazily creates the single shared instance; all sessions use this same object.
     */
    public static FixState getState() {
    	if (instance==null) instance=new InConnectState();
        return instance;
    }
    public void handlePTPReceiveTimeout(FixSession session) throws Exception{
        session.partnerLog.put("ABNORMAL: PTP communication closed, receive timeout - ignoring.",0); // shouldn't happen
    }
    public void handlePTPSendTimeout(FixSession session) throws Exception{
        session.partnerLog.put("ABNORMAL: PTP communication closed, send timeout - ignoring.",0); // shouldn't happen
    }
	
    public void handlePTPStateChanged(FixSession session, int newState, int reason, Exception e) throws Exception{
        // newState 1 means the link is open; the reason passed to InLogin is 1 for an acceptor and
        // 0 for an initiator.
        if (newState==1){
            if (session.logonAcceptor) session.changeState(InLoginState.getState()," Opened PTP connection successfully",1);
            else session.changeState(InLoginState.getState()," Opened PTP connection successfully",0);
        } else
        if (newState==0 && reason!=0){
        	// A close with a nonzero reason changes to this same state with reason 6, which gives
        	// checkReconnect in initFixState another decision.
        	session.changeState(this,"connection closed while connecting. ["+reason+"] "+e,6);
        }
    }
    public void handlePTPMessageReceived(FixSession session, String message) throws Exception{
        session.partnerLog.put("ABNORMAL: PTP communication closed, message received - ignoring.",0); // shouldn't happen
    }
    /**
     * The restore run is stopped before the event is logged.
     */
    public void handleRestoreTimeout(FixSession session) throws Exception{
    	session.stopRestore();
        session.partnerLog.put("ABNORMAL: PTP communication closed, restore timeout - stopping it.",0); // shouldn't happen
     }
	
    public void handleAPIClose(FixSession session) throws Exception{
        session.changeState(ClosedState.getState(),"close",0);
    }
    public void handleAPISyncConnection(FixSession session) throws Exception{
        throw new SESException("API sync connection request not possible in InConnect state. ",414);
    }
	
    public void handleAPI_EOD(FixSession session)throws Exception{
        session.performEOD(false);
    }
   
	public void handleAPIResetOutgoingSeqNum(FixSession session,int newOutSeqNum)throws Exception{
        throw new SESException("API reset outgoing sequence number request not possible in InConnect state. ",414);
    }
  
    public String toString(){
        return "InConnect";
    }
    public int getFixStateCode(){
        return 1;
    }
    public void initFixState(FixSession session,FixState oldFixState,int reasonCode) throws Exception{
        // When checkReconnect refuses the reason code, the session goes to Closed with that same
        // code and no connection is requested.
        if (!session.checkReconnect(reasonCode)) {
            session.changeState(ClosedState.getState()," ",reasonCode);
            return;
        }
        // The order matters: the cipher state is reset and any old link is torn down before a new
        // open is requested. An EOD marked earlier (for example by InLogin's handleAPI_EOD) is
        // carried out now, while no session is up.
        session.encryptor.restart();
        session.forceClosePTP();
        if (session.isInEOD()) session.performEOD(false);
        session.partnerLog.put("Trying to open PTP communication.",1);
    	session.ptpHandler.requestOpen();
    }
    
}
