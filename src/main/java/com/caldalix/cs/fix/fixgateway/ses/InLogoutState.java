/*
 * Logout phase: entering it sends a Logout whose text depends on the reason code, then waits for
 * the partner's Logout or for the link to close. logoutAcceptor marks a logout the partner
 * started. When it is set, a received Logout is confirmed with this side's own Logout; otherwise a
 * received Logout closes the session. A link close ends in Closed, or in InConnect when reconnect
 * on logout is set and the logout is one the partner asked for.
 */
package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.ParsedFields;

class InLogoutState extends OpenState {
    private static FixState instance=null;
    public static FixState getState() {
        if (instance==null) instance=new InLogoutState();
        return instance;
    }
    /**
     * The partner did not answer in time, so the session closes with reason 3.
     */
    public void handlePTPReceiveTimeout(FixSession session) throws Exception{
        session.changeState(ClosedState.getState()," received PTP timeout in InLogout State",3);
    }
    public void handlePTPStateChanged(FixSession session, int newState, int reason, Exception e) throws Exception{
        // Only a close (0) is handled; other link states are ignored in this state.
        switch (newState){
            case 0:
            	// With reconnect-on-logout on, a logout the partner asked for goes back to InConnect
            	// instead of closing, unless this side was asked to close meanwhile.
            	if (session.onLogoutReconnect && session.logoutAcceptor) {
            		session.partnerLog.put("Reconnecting after Logout, Reason: ON_LOGOUT_RECONNECT=Y",0);
            		session.changeState(InConnectState.getState()," PTP communication closed after successful logout.",1);
            	} else {
            		session.changeState(ClosedState.getState()," PTP communication closed after successful logout.",1);	
            	}
        }
    }   
	
    /**
     * After the base handling of the gap, the logout continues through InSyncLogout, passing
     * reason 1 when the partner started the logout and 0 otherwise.
     */
    protected void handlePTPReceivedOverflowMessage(FixSession session, MessageReader msg, ParsedFields parsedFields) throws Exception {
        super.handlePTPReceivedOverflowMessage(session,msg,parsedFields);
        if (session.logoutAcceptor)
        	session.changeState(InSyncLogoutState.getState()," received gap in messages while in InLoginState.",1);    
        else
        session.changeState(InSyncLogoutState.getState()," received gap in messages while in InLoginState.",0);
        
    }
    public void handleAPIClose(FixSession session){
        // the logout goes on, and ends in Closed as this side's own close would
        session.logoutAcceptor = false;
    }
    public void handleAPISyncConnection(FixSession session) throws Exception{
        throw new SESException("API sync connection request not possible in InLogout state. ",414);
    }
    public void handleAPI_EOD(FixSession session)throws Exception{
        session.setInEOD(true);
    }
    
    public void handleAPIResetOutgoingSeqNum(FixSession session,int newOutSeqNum)throws Exception{
        throw new SESException("API reset outgoing sequence number request not possible in InLogout state. ",414);
    }
   
    public String toString(){
        return "InLogout";
    }
    public int getFixStateCode(){
        return 3;
    }
    
    public void initFixState(FixSession session,FixState oldFixState,int reasonCode) throws Exception{
        // Reason 0 says the application asked for it, 1 answers the partner's Logout and 4 answers
        // a Reject. Any other non-negative code uses session.stateReasonText, so reason 6 sends
        // that text, and a negative code sends null.
        MessageReader msgRdr = session.fixFormatter.createLogoutMessage(
        		session.outgoingSeqNumber, session.senderCompId, session.targetCompId,
        		reasonCode==0?"Requested by application/operator.":
        		    reasonCode==1?"Response to your logout request.":
                    reasonCode==4?"In response to your Reject.":
                    reasonCode>=0?session.stateReasonText:null);
        session.sendNewMessageToPartner(msgRdr,"5");
        session.partnerLog.put("sent Logout message. "+msgRdr,1);
    }

    protected void handleLogonMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
    	// A reset-flagged Logon only marks EOD as pending; the logout carries on.
    	if (parsedFields.resetSeqNumFlag){
    		session.setInEOD(true);
    	}else{
    		session.partnerLog.put("ATTENTION: Received Login while InLogout --- ignored. "+msg,1);
    	}
    }   
    protected void handleLogoutMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        // When the partner started the logout, the Logout is confirmed and the state then waits
        // for the link to close. When this side started it, the partner's Logout is the answer and
        // the session closes.
        if (session.logoutAcceptor){
        	MessageReader msgRdr = session.fixFormatter.createLogoutMessage(
        			session.outgoingSeqNumber, session.senderCompId, session.targetCompId, 
                    "Acceptor's response to received Logout message");
        	session.sendNewMessageToPartner(msgRdr,"5");
        	session.partnerLog.put("sent acceptor Logout message in confirmation to received Logout message. "+msgRdr,1);
       	}else{
        	session.changeState(ClosedState.getState()," initiator received logout message.",1);
        }
    }

}
