/*
 * Defines the contract that every FIX session state implements: FixSession hands each transport
 * (PTP) event and each API call to its current state object, which reacts by acting on the session
 * or by moving it to another state. States get the session as an argument and, in the states
 * shown, are single shared instances, so per-session data stays in FixSession. initFixState and
 * finishFixState are the entry and exit hooks of a transition; they get the state on the other
 * side of the change and a numeric reason code.
 */
package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;

interface FixState {
    // events ---------------------------------------------------------------
    void handlePTPReceiveTimeout(FixSession session) throws Exception;
    void handlePTPSendTimeout(FixSession session) throws Exception;
    void handlePTPStateChanged(FixSession session, int newState, int reason, Exception e) throws Exception;
    void handlePTPMessageReceived(FixSession session, String message) throws Exception;
    /**
     * Variant for a message that has already been parsed into a MessageReader, next to the
     * raw-string variant above.
     */
    void handlePTPMessageReceived(FixSession session, MessageReader msg) throws Exception;
    // API calls --------------------------------------------------------------
    void handleAPIOpen(FixSession session) throws Exception;
    void handleAPIClose(FixSession session) throws Exception;
    void handleAPIForceClose(FixSession session) throws Exception;
    void handleAPISendMessage(FixSession session, String message) throws Exception;
    void handleAPISyncConnection(FixSession session) throws Exception;
    void handleAPI_EOD(FixSession session) throws Exception;
    void handleAPIResetOutgoingSeqNum(FixSession session, int newOutSeqNum) throws Exception;

    // other ---------------------------------------------------------------
    String toString();
    int getFixStateCode();
    /**
     * Entry hook of a state: oldFixState is the state being left and reasonCode is the code passed
     * with the change.
     */
    void initFixState(FixSession session,FixState oldFixState,int reasonCode) throws Exception;
    /**
     * Exit hook: newFixState is the state being entered, so a state can act differently depending
     * on where the session goes next.
     */
    void finishFixState(FixSession session,FixState newFixState, int reasonCode) throws Exception;
	void handleRestoreTimeout(FixSession fixSession) throws Exception;

}
