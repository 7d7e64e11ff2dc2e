package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.constants.FixStateConstants;
import com.caldalix.cs.fix.fixgateway.api.FIXException;

import java.util.Enumeration;

/**
 * Interface to access FixSession class internals outside of the
 * FixSession package.
 */

public interface FixSessionInterface extends FixStateConstants
{

    //*****************************************************************************************************************
    // API methods
    //*****************************************************************************************************************

    /**
     * Start the FixSession.
     */
    public void start() throws FIXException;

    /**
     * Set SESListener to receive messages from FixSession and its clients.
     *
     * @param sesListener a SESListener instance.
     */
    public void setSESListener(SESListener sesListener);

    /**
     * Send application message.
     * For store and forward mode : message is stored and will be sent after session is open.
     * For real time mode : message is sent immediately. session has to be OPEN.
     *
     * @param message application message to send.
     */
    public void sendMessage(String message) throws FIXException;

    /**
     * Open FIX session.
     */
    public void open() throws FIXException;

    /**
     * Close FIX session.
     */
    public void close() throws FIXException;

    /**
     * Force close FIX session.
     */
    public void forceClose() throws FIXException;

    /**
     * Reset internal incoming sequence number.
     *
     * @param newInternalIncomingSeqNum new incoming sequence number.
     */
    public void resetInternalIncomingSeqNum(int newInternalIncomingSeqNum) throws FIXException;

    /**
     * Reset internal outgoing sequence number.
     *
     * @param newInternalOutgoingSeqNum new outgoing sequence number.
     */
    public void resetInternalOutgoingSeqNum(int newInternalOutgoingSeqNum) throws FIXException;

    /**
     * Reset outgoing sequence number.
     *
     * @param newOutgoingSeqNum new outgoing sequence number.
     */
    public void resetOutgoingSeqNum(int newOutgoingSeqNum) throws FIXException;

    /**
     * EOD (End Of Day).
     */
    public void EOD() throws FIXException;

    /**
     * Synchronize connection.
     */
    public void syncConnection() throws FIXException;

    /**
     * Restore outgoing messages with sequence number in a specific range.
     *
     * @param beginSeqNum - begin sequence number.
     * @param endSeqNum - end sequence number.
     */
    public Enumeration restoreOutgoingMessages(int beginSeqNum, int endSeqNum) throws FIXException;

    /**
     * Returns FIX session state.
     *
     * @return FIX session state.
     */
    public int getFixStateCode();

    /**
     * Return incoming sequence number.
     */
    public int getInSeqNum();

    /**
     * Return outgoing sequence number.
     */
    public int getOutSeqNum();

    /**
     * Return outgoing queue size.
     */
    public int getOutQueueSize();

    /**
     * Return sender compID
     */
    public String getSenderCompID();

    /**
     * Return target compID
     */
    public String getTargetCompID();

    /**
     * Return fix connection details.
     */
    public String getCommString();

    /**
     * Return application message types supported for sending by this FIX session.
     *
     * @return a list of supported message types.
     */
    public Object[] getSupportedSendMsgTypes();

    /**
     * Return application message types supported for receiving by this FIX session.
     *
     * @return a list of supported message types.
     */
    public Object[] getSupportedReceiveMsgTypes();

    /**
     * Return message format for this session.
     */
    public String getMessageFormat();

}
