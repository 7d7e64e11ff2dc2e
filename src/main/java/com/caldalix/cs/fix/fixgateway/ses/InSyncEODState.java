/*
 * Sync phase that comes before end of day, reusing the InSync behaviour. A heartbeat answering
 * this session's test request ID shows both sides are in sync and moves the session to InEOD.
 * Leaving for any other state completes the EOD with false, while InEOD performs its own EOD step
 * on entry.
 */
package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.ParsedFields;

class InSyncEODState extends InSyncState {
    private static FixState instance=null;
    public static FixState getState() {
    	if (instance==null) instance=new InSyncEODState();
        return instance;
    }
  
    public void initFixState(FixSession session,FixState oldFixState,int reasonCode) throws Exception{
        // The base InSync entry steps are not run here; only the sync run is started.
        session.startInSync();
    }
    public void finishFixState(FixSession session,FixState newFixState, int reasonCode) throws Exception{
    	super.finishFixState(session,newFixState,reasonCode);
    	// The EOD is completed with false only when the next state is not InEOD.
    	if (!InEODState.getState().equals(newFixState))
    	    session.performEOD(false);
    }
    
    public void handleAPIClose(FixSession session)throws Exception{
        throw new SESException("API close request not possible in InSyncEOD state. ",414);
    }
    public void handleAPISyncConnection(FixSession session) throws Exception{
        throw new SESException("API sync connection request not possible in InSyncEOD state. ",414);
    }
    public void handleAPI_EOD(FixSession session){
    }
    
    public String toString(){
        return "InSyncEOD";
    }
    
    protected void handleHeartbeatMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        // Only the heartbeat whose testReqID matches the session's test request ID counts; other
        // heartbeats are ignored.
        if (session.testReqId.equals(parsedFields.testReqID)){
            session.changeState(InEODState.getState()," Currently in-sync.",7);
        }
    }
    
    protected void handleLogonMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        // A reset-flagged Logon is dropped silently; any other Logon is logged and then dropped.
        if (parsedFields.resetSeqNumFlag); // ignore
        else session.partnerLog.put("ATTENTION: Received Login while OPEN --- ignored. "+msg,1);
    }
}
