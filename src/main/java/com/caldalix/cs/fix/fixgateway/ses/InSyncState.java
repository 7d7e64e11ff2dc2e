package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.ParsedFields;

/**
 * This is the 'in sync' Open state.
 */
class InSyncState extends OpenState {
    /**
     * Each subclass keeps its own static instance, so InSyncLogoutState.getState() never returns
     * this one.
     */
    private static FixState instance = null;

    /**
     * Returns the shared instance of this state, creating it on first use.
     */
    public static FixState getState() {
        if(instance == null) {
            instance = new InSyncState();
        }
        return instance;
    }

    /**
     * Handle notification of ReceiveTimeout by sending a test request.
     * @throws Exception
     */
    @Override
    public void handlePTPReceiveTimeout(FixSession session) throws Exception {
        // Probes the partner on a quiet line; the heartbeat echoing this test request id is what
        // ends in-sync processing.
        session.sendTestRequestMessage();
    }

    /**
     * Handle API request for initiating a sync FIX connection.
     *
     * @throws Exception
     */
    @Override
    public void handleAPISyncConnection(FixSession session) throws Exception {
        // do nothing
    }

    /**
     * In-sync states refuse outgoing reset requests with error code 414, and the logout subclass
     * inherits this.
     */
    public void handleAPIResetOutgoingSeqNum(FixSession session, int newOutSeqNum) throws Exception{
        throw new SESException("API reset outgoing sequence number request not possible in an InSync state. ",
                414);
    }

    /**
     * @return name of this state
     */
    @Override
    public String toString() {
        return("InSync");
    }

    @Override
    public int getFixStateCode() {
        return(1);
    }

    /**
     * Prepare to enter the in sync state. Start in sync processing
     * by invoking the startInSync() method on the FixSession object
     * but first allow the base class to handle the entry into the
     * new state.
     * @throws Exception
     */
    @Override
    public void initFixState(FixSession session,FixState oldState,
                             int reasonCode) throws Exception {
        // The base class must run its entry handling before in-sync processing starts.
        super.initFixState(session,oldState,reasonCode);
        session.startInSync();
    }

    /**
     * Prepare to exit InSyncState by ending in sync processing on the session.
     *
     * @param session FixSession that is in charge of this session.
     * @param newState FixState that will become the current state for this session.
     * @throws Exception
     */
    @Override
    public void finishFixState(FixSession session, FixState newState, int reasonCode)
            throws Exception {
        // Runs on every exit, whatever the new state, so each startInSync on entry is matched by
        // one endInSync.
        session.endInSync();
    }

    /**
     * Handle incoming FIX Heartbeat messages: switch back to the Open
     * state if the testReqId is echoed correctly.
     * @throws Exception
     */
    @Override
    protected void handleHeartbeatMsg(FixSession session,
                                      MessageReader msgReader, ParsedFields fields)
            throws Exception {
        // A heartbeat whose test request id does not match is ignored, and the session stays in
        // sync.
        if(session.testReqId.equals(fields.testReqID)) {
            session.changeState(OpenState.getState()," sequence numbers are now in sync", 7);
        }
    }
}
