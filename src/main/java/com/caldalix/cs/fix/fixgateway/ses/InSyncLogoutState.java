package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.ParsedFields;

/**
 * Logout variant of the in-sync state: receive timeouts and a dropped connection close the session
 * instead of probing the partner, and a sync request is refused.
 */
class InSyncLogoutState extends InSyncState {
    private static FixState instance = null;

    /**
     * Returns the shared instance of this state, creating it on first use.
     */
    public static FixState getState() {
        // Lazy creation is not synchronized, so two threads calling here first could each build an
        // instance.
        if (instance == null) {
            instance = new InSyncLogoutState();
        }
        return instance;
    }

    /**
     * Handle notification of ReceiveTimeout
     * Receive timeout is set only if so by a prior call to setPTPReceiveMsgTimeout.
     * <p/>
     * Switch to state Closed
     */
    public void handlePTPReceiveTimeout(FixSession session) throws Exception {

        // Unlike the parent, no test request is sent; a timeout here goes straight to Closed with
        // reason code 6.
        session.changeState(ClosedState.getState(), " Received PTP timeout.", 6);
    }

    /**
     * Notification of changes in PTP connection state
     */
    public void handlePTPStateChanged(FixSession session, int newState,
                                      int reason, Exception exception)
            throws Exception {
        // Only new state 0 forces Closed; any other connection state change is ignored here.
        if (newState == 0) {
            session.changeState(ClosedState.getState(), " PTP communication closed while in InSyncLogout state.", 6);
        }
    }

    /**
     * Handle API request to close the FIX session.
     */
    public void handleAPIClose(FixSession session) {
        // do nothing
    }

    /**
     * Handle API request to start FIX in sync processing
     */
    public void handleAPISyncConnection(FixSession session) throws Exception {

        // Overrides the parent's silent acceptance; this state rejects a second sync request with
        // error code 414.
        throw new SESException("API sync connection request not possible in InSyncLogout state. ", 414);
    }

    /**
     * Handle API request to convey End of Day event.
     */
    public void handleAPI_EOD(FixSession session) throws Exception {

        // Only flags End of Day on the session; the state itself does not change.
        session.setInEOD(true);
    }

    /**
     * @return name of this state
     */
    public String toString() {
        return "InSyncLogout";
    }

    public int getFixStateCode() {
        return 3;
    }

    /**
     * Handle incoming FIX HEARTBEAT messages: switch to the InLogout state when the testReqId is echoed
     * correctly and this side is not the logout acceptor.
     *
     * @throws Exception
     */
    protected void handleHeartbeatMsg(FixSession session, MessageReader message, ParsedFields fields) throws Exception {
        // testReqId is dereferenced, so it must be non-null whenever a heartbeat arrives in this
        // state.
        if (session.testReqId.equals(fields.testReqID) && !session.logoutAcceptor) {
            // The logout acceptor stays here on a matching heartbeat; only the initiating side
            // moves on to InLogout.
            session.changeState(InLogoutState.getState(), " Currently in-sync.", 0);
        }
    }

    /**
     * Handle incoming FIX LOGOUT messages: one that crosses this side's own close is answered and
     * ends in Closed, as that close would.
     *
     * @throws Exception
     */
    protected void handleLogoutMsg(FixSession session, MessageReader message, ParsedFields fields) throws Exception {
        if (session.logoutAcceptor) {
            super.handleLogoutMsg(session, message, fields);
        } else {
            session.forceSendLastMsg(session.fixFormatter.createLogoutMessage(session.outgoingSeqNumber,
                    session.senderCompId, session.targetCompId, "Response to your logout request.").getString());
            session.changeState(ClosedState.getState(), " received Logout while closing.", 1);
        }
    }

    /**
     * Handle incoming FIX LOGON messages
     *
     * @throws Exception
     */
    protected void handleLogonMsg(FixSession session, MessageReader message, ParsedFields fields) throws Exception {
        // A logon with the reset sequence numbers flag is treated as End of Day; any other logon is ignored
        if (fields.resetSeqNumFlag) {
            session.setInEOD(true);
        } else {
            // The logon is logged with its contents and otherwise dropped, leaving the state
            // unchanged.
            session.partnerLog.put("ATTENTION: Received Login while OPEN --- ignored. " + message, 1);
        }

    }

    /**
     * Prepare to enter the in sync logout state. Start in sync processing by invoking the startInSync() method
     * on the FixSession object.
     *
     * @param session The FIX session object
     * @throws Exception Something went wrong while attempting to switch to the new state. The exception description contains
     *                   additional information about the problem.
     */
    public void initFixState(FixSession session, FixState oldState, int reasonCode) throws Exception {
        // Does not call super.initFixState, so the Open state's entry handling is skipped here,
        // unlike InSyncState.
        session.startInSync();
    }
}
