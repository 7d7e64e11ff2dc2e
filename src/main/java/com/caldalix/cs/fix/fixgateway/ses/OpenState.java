package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.constants.FixStateConstants;
import com.caldalix.cs.fix.fixgateway.fmt.DataIntegrityError;
import com.caldalix.cs.fix.fixgateway.fmt.FieldedDBRecord;
import com.caldalix.cs.fix.fixgateway.fmt.FixFieldFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageBuilder;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.ParsedFields;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.ValidationError;
import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.Debug;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Standard communication allowed state. SES processing for this state is as follows:<BR>
 *<UL>
 * <LI><b>PTP State Changed</b>: On disconnect, change state to In Connect state.
 * <LI><b>PTP Send Timeout </b>: Send a heartbeat message.
 * <LI><b>PTP Receive Timeout</b>: Change state to In Sync state.
 * <LI><b>PTP Message Received</b>: Process the message as follows:
 * <UL>
 *   <LI> Convert it into a <code>MessageReader</code> object (<code>StaticMessageReader</code>).
 *   <LI> Check if message is in sequence.
 *   <LI> If message is in sequence, perform next action depending on message type. Afterwards increment
 *        the incoming sequence number and check if any messages in receive queue can be processed.
 *   <LI> If message sequence number is less than the expected, then respond depending on message
 *        type:
 *       <UL>
 *          <LI> if message is a possible duplicate, log it and drop it.
 *          <LI> if message is sequence reset (reset mode), process it like it was received.
 *          <LI> if message is logon with 141=Y (Reset sequence number on FIX Logon),
 *               process it like it was received.
 *          <LI> if message is any other, send a Logout message and close communication.
 *       </UL>
 *   <LI> If message sequence number is greater than the expected, then respond depending on the
 *        message type:
 *       <UL>
 *          <LI> if message is sequence reset (reset mode), process it like it was received
 *               and check the restore.
 *          <LI> if message is resend request, process it like it was received and save a gap-fill
 *               message in its place into the received queue.
 *          <LI> if message is logon with not 141=Y, process it like it was received and save a
 *               gap-fill message in its place into the received queue.
 *          <LI> if message is logon with 141=Y, process it like it was received and save the
 *               message into the received queue.
 *          <LI> if message is logout, process it like it was received and save a gap-fill message
 *               in its place into the received queue.
 *          <LI> if any other message type, save the message into the received queue.
 *       </UL>
 *       Unless the session was closed, a restore is then started.
 * <LI><b>Restore Timeout</b>: Force the next step of the restore.
 * <LI><b>API Close</b>: Change state to In Sync Logout.
 * <LI><b>API Force Close</b>: Change state to Closed.
 * <LI><b>API Send Message</b>: Send message to fix partner.
 * <LI><b>API Reset Outgoing Sequence Number</b>: Send SeqReset_Reset message to fix partner.
 * </UL>
 * Processing for received message types is as follows:
 * <UL>
 *  <LI> Sequence Reset (Reset) : Check if sequence number is valid. if true, then set next incoming
 *       sequence number to the new sequence number and save, else reject it and close.
 *  <LI> Sequence Reset (Gap-Fill) : Check if sequence number is correct. If yes, then set next
 *       incoming sequence number to the new sequence number and save.
 *  <LI> Logout : If last valid message was in sequence, change state to In Logout, else change
 *       state to In Sync Logout.
 *  <LI> ResendRequest : Retrieve the messages from the begin sequence number to the ending
 *       number (or to the last sent if ending is 0) from the outgoing database, if any, and then post into
 *       the outgoing queue. Then any requested messages not in the database should have
 *       Sequence Reset-Gap Fill messages posted.
 *  <LI> Reject : If the message is not a possible duplicate and the Reference Sequence Number refers
 *        to a non-application message, or to an application message with a session level
 *        reference tag, a Logout message is sent and state changes to In Connect,
 *        else a rejected application message is passed to the API.
 *  <LI> Heartbeat : Do nothing.
 *  <LI> TestRequest : Send a Heartbeat message in response.
 * </UL>
 */
class OpenState implements FixState, FixStateConstants
{
    private static FixState instance = null;

    public static FixState getState()
    {
        if (instance == null) instance = new OpenState();
        return instance;
    }


    public void handlePTPReceiveTimeout(FixSession fixSession) throws Exception
    {
        fixSession.changeState(InSyncState.getState(), " PTP Receive Timeout event",
                               6);
    }

    public void handlePTPSendTimeout(FixSession fixSession) throws Exception
    {
        MessageBuilder msgBuilder = (MessageBuilder) fixSession.fixFormatter.createHeartbeatMessage(
                                                                                     fixSession.outgoingSeqNumber,
                                                                                     fixSession.senderCompId,
                                                                                     fixSession.targetCompId);

        // send message to partner
        fixSession.sendNewMessageToPartner(msgBuilder, "0");
        fixSession.partnerLog.put("sent Heartbeat message because of PTP Send Timeout event. " +
                                  msgBuilder.getString(),
                                  3);
    }

    public void handlePTPStateChanged(FixSession fixSession, int newState, int reason,
                                      Exception exception) throws Exception
    {
        // only support disconnect for now
        if (newState == 0)
            fixSession.changeState(InConnectState.getState(),
                                   " PTP communication closed while in an open communication state.",
                                   6);
    }


    public void handlePTPMessageReceived(FixSession fixSession, String message) throws Exception
    {

        MessageReader msgReader = null;
        try
        {
            if (Debug.debug)
            {
                fixSession.partnerLog.put("Received message before decryption: " + message,
                                          3);
                Debug.debugObject("Received message before decryption:", message);
                Debug.debugObject("Using:", fixSession.encryptor);
            }

            msgReader = new StaticMessageReader(message);

            // Validate message. This is useful for message size, separators etc.
            fixSession.fixFormatter.dataIntegrityValidation(msgReader);

            // if it's a Login msg, then match encryptMethod with what we received
            if (("A".equals(msgReader.getFieldValue("35")))
                    && (fixSession.encryptMethod != Integer.parseInt(msgReader.getFieldValue("98"))))
            {
                throw new ValidationError(msgReader, "98", -1, "Encryption method received is different.");
            }

            // decrypt message
            msgReader = fixSession.encryptor.decrypt(msgReader);

            if (Debug.debug)
            {
                fixSession.partnerLog.put("Received message after decryption: " + msgReader,
                                          3);
                Debug.debugObject("Received message after decryption:", msgReader);
                Debug.debugObject("New state:", fixSession.encryptor);
            }
        }
        catch (DataIntegrityError die)
        {
            handleDataIntegrityErrorMsg(fixSession, message, die);
            return;
        }
        catch (Exception e)
        {
            if (msgReader != null)
                handleInValidMsg(fixSession, msgReader, new ValidationError(msgReader, "", -1, e.toString()),
                                 true);
            else
                handleDataIntegrityErrorMsg(fixSession, message, new DataIntegrityError(msgReader, "", -1,
                                                                                        e.toString()));
            return;
        }

        handlePTPMessageReceived(fixSession, msgReader);
    }

    public void handlePTPMessageReceived(FixSession fixSession, MessageReader msgReader) throws Exception
    {
        ParsedFields parsedFields = new ParsedFields();

        // in any state validate and parse all the fields
        try
        {
            fixSession.fixFormatter.validate(fixSession.validValues, msgReader, parsedFields);
        }
        catch (ValidationError ve)
        {
            handleInValidMsg(fixSession, msgReader, ve, true);
            return;
        }
        catch (Exception e)
        {
            handleInValidMsg(fixSession, msgReader, new ValidationError(msgReader, "", -1, e.toString()),
                             true);
            return;
        }

        if (parsedFields.msgSeqNum == fixSession.incomingSeqNumber)
        {
            handlePTPReceivedMessageInSequence(fixSession, msgReader, parsedFields);
        }
        else if (parsedFields.msgSeqNum < fixSession.incomingSeqNumber)
            handlePTPMessageOutOfSequence(fixSession, msgReader, parsedFields);
        else
            handlePTPReceivedOverflowMessage(fixSession, msgReader, parsedFields);
    }



    protected void handlePTPReceivedMessageInSequence(FixSession fixSession, MessageReader msgReader,
                                                      ParsedFields parsedFields) throws Exception
    {
        DBRecord record;

        fixSession.partnerLog.put("Processing message from PTP in sequence: " + msgReader,
                                  messageLogLevel(fixSession, parsedFields.msgType));

        // if session runtime is in restore, check for complete and go in sync if so
        fixSession.checkRestore();

        handleMsgTypeActions(fixSession, msgReader, parsedFields);

        record = (DBRecord) fixSession.incomingPTPqueue.peekItem();
        while ((record != null) && (record.getKey() < fixSession.incomingSeqNumber))
        {
            fixSession.incomingPTPqueue.getNextItem();
            fixSession.partnerLog.put("Removed message from PTP incoming queue because of sequence number less than expected.",
                                      3);
            record = (DBRecord) fixSession.incomingPTPqueue.peekItem();
        }

        // if a message with the right sequence number is available, process it as in sequence received
        if ((record != null) && (record.getKey() == fixSession.incomingSeqNumber))
            fixSession.fixState.handlePTPMessageReceived(fixSession,
                                                         ((FieldedDBRecord) fixSession.incomingPTPqueue.getNextItem()).getMessageReader());
    }


    protected int messageLogLevel(FixSession fixSession, String messageType)
    {
        if ("0".equals(messageType))
            return 3;

        if (fixSession.fixFormatter.isApplicationMessage(messageType))
            return 2;
        else
            return 1;
    }



    protected void handlePTPMessageOutOfSequence(FixSession fixSession, MessageReader msgReader,
                                                 ParsedFields parsedFields) throws Exception
    {
        if (parsedFields.possDupFlag)
        {
            fixSession.partnerLog.put("Received possible-duplicate message from PTP with sequence number less than expected. " +
                                      msgReader.getString(),
                                      3);
        }
        else
        {
            fixSession.partnerLog.put("Received message from PTP where sequence number [" +
                                      parsedFields.msgSeqNum + "] less than expected [" +
                                      fixSession.incomingSeqNumber + "]. " + msgReader.getString(),
                                      1);

            if ("4".equals(parsedFields.msgType) && !parsedFields.gapFillFlag)
                handleSeqResetMsg(fixSession, msgReader, parsedFields);
            else if ("A".equals(parsedFields.msgType) && parsedFields.resetSeqNumFlag)
            {
                handleLogonMsg(fixSession, msgReader, parsedFields);
            }

            else
            {
                // any other message with a too low sequence number closes the communication
                String newMsg = msgReader.getString().replace('\u0001', '_');
                String text = "Received sequence number (" + parsedFields.msgSeqNum +
                              ") smaller than expected (" + fixSession.incomingSeqNumber + "). Message is: " +
                              newMsg + ". Closing communication.";

                // send Logout message
                fixSession.forceSendLastMsg(fixSession.fixFormatter.createLogoutMessage(fixSession.outgoingSeqNumber,
                                                                                        fixSession.senderCompId,
                                                                                        fixSession.targetCompId,
                                                                                        text).getString());
                fixSession.changeState(ClosedState.getState(), text, 5);
            }
        }
    }


    protected void handlePTPReceivedOverflowMessage(FixSession fixSession, MessageReader msgReader,
                                                    ParsedFields parsedFields) throws Exception
    {
        fixSession.partnerLog.put("Received message from PTP with sequence number greater than expected. " +
                                  msgReader, 3);

        if ("4".equals(parsedFields.msgType) && !parsedFields.gapFillFlag)
        {
            handleSeqResetMsg(fixSession, msgReader, parsedFields);
            fixSession.checkRestore();
            return;
        }
        else if ("2".equals(parsedFields.msgType))
        {
            handleResendRequestMsg(fixSession, msgReader, parsedFields);
            msgReader = createGapFillMessage(fixSession, parsedFields);

        }
        else if ("5".equals(parsedFields.msgType))
        {
            handleLogoutMsg(fixSession, msgReader, parsedFields);
            msgReader = createGapFillMessage(fixSession, parsedFields);
        }
        else if ("A".equals(parsedFields.msgType))
        {
            handleLogonMsg(fixSession, msgReader, parsedFields);
            if (!parsedFields.resetSeqNumFlag)
                msgReader = createGapFillMessage(fixSession, parsedFields);
        }

        // stop if handling the message already closed the session
        if (fixSession.fixState == ClosedState.getState()) return;

        fixSession.saveMessageForLater(msgReader, parsedFields.msgSeqNum);

        // need to complete a restore
        fixSession.startRestore();
    }


    protected MessageReader createGapFillMessage(FixSession fixSession, ParsedFields parsedFields)
            throws Exception
    {
        int newSeqNo = parsedFields.msgSeqNum + 1;

        if (!fixSession.fixFormatter.incrementSeqNum(parsedFields.msgType)) newSeqNo = parsedFields.msgSeqNum;

        return fixSession.fixFormatter.createSeqReset_GapFillMessage(parsedFields.msgSeqNum,
                                                                     fixSession.targetCompId,
                                                                     fixSession.senderCompId, newSeqNo,
                                                                     false);
    }


    protected void handleMsgTypeActions(FixSession fixSession, MessageReader msgReader, ParsedFields parsedFields)
            throws Exception
    {
        if ("A".equals(parsedFields.msgType))
            handleLogonMsg(fixSession, msgReader, parsedFields);
        else if ("0".equals(parsedFields.msgType))
            handleHeartbeatMsg(fixSession, msgReader, parsedFields);
        else if ("1".equals(parsedFields.msgType))
            handleTestRequestMsg(fixSession, msgReader, parsedFields);
        else if ("2".equals(parsedFields.msgType))
            handleResendRequestMsg(fixSession, msgReader, parsedFields);
        else if ("3".equals(parsedFields.msgType))
            handleRejectMsg(fixSession, msgReader, parsedFields);
        else if ("4".equals(parsedFields.msgType))
            handleSeqResetMsg(fixSession, msgReader, parsedFields);
        else if ("5".equals(parsedFields.msgType))
            handleLogoutMsg(fixSession, msgReader, parsedFields);
        else
            //application message
            handleApplicationMsg(fixSession, msgReader, parsedFields);

        if (fixSession.noIncrementFlag) fixSession.noIncrementFlag = false;
        else fixSession.incrementIncomingSequence(parsedFields.msgType);
    }



    public void handleRestoreTimeout(FixSession fixSession) throws Exception
    { // execute next step in in-sync restore process because a message re-synchronization
        // period was exceeded without the missing messages being received.
        fixSession.forceRestore();
    }

    public void handleAPIOpen(FixSession fixSession) throws Exception
    { // already in connected state, do nothing.
    }

    public void handleAPIClose(FixSession fixSession) throws Exception
    {
        fixSession.logoutAcceptor = false;
        fixSession.changeState(InSyncLogoutState.getState(), " API requested close", 0);
    }

    public void handleAPIForceClose(FixSession fixSession) throws Exception
    {
        fixSession.changeState(ClosedState.getState(), " API requested close.", 0);
    }

    public void handleAPISendMessage(FixSession fixSession, String message) throws Exception
    {
        MessageReader msgReader;
        String msgType;

        boolean openState = (getFixStateCode() == 2);
        if (!openState && (fixSession.setup.mode == 1))
        {
            throw new SESException("API send message request not possible in " +
                                   this + " state. ", 414);
        }

        msgReader = fixSession.fixFormatter.createApplicationMessage(message, fixSession.outgoingSeqNumber,
                                                                     fixSession.senderCompId,
                                                                     fixSession.targetCompId,
                                                                     fixSession.sendSet);

        fixSession.outgoingDBS.append(new DBRecord(msgReader.getString(), fixSession.outgoingSeqNumber));
        msgType = FixFieldFormatter.getMsgType(message);

        if (openState)
        {
            fixSession.sendNewMessageToPartner(msgReader, msgType);
            fixSession.partnerLog.put("Sent application message. " + msgReader, 2);
        }
        // not open state because not connected or not logged in
        else
        {
            fixSession.incrementOutgoingSequence(msgType);
            fixSession.partnerLog.put("Saved application message in storage. " + msgReader,
                                      2);
        }
    }


    public void handleAPISyncConnection(FixSession fixSession) throws Exception
    { // Next step is to wait to promoting to In Sync.
        fixSession.changeState(InSyncState.getState(), " API requests Sync Connection.",
                               0);
    }

    public void handleAPI_EOD(FixSession fixSession) throws Exception
    {
        if (!fixSession.fixFormatter.supportOnlineEOD())
            throw new SESException("Online EOD not supported in the current FIX version " +
                                   fixSession.fixFormatter.getFixVersion(),
                                   414);
        fixSession.changeState(InSyncEODState.getState(), "API EOD request.", 0);
    }

    public void handleAPIResetOutgoingSeqNum(FixSession fixSession, int newSeqNum) throws Exception
    {
        if (newSeqNum <= 0)
            throw new SESException("Cannot change the current Outgoing sequence number to an invalid value [" +
                                   newSeqNum + "]. Sequence number must be greater than 0.",
                                   405);
        else if (newSeqNum >= fixSession.outgoingSeqNumber)
        {
            // send SeqReset_Reset
            MessageReader msgReader = fixSession.fixFormatter.createSeqReset_ResetMessage(fixSession.outgoingSeqNumber,
                                                                                          fixSession.senderCompId,
                                                                                          fixSession.targetCompId,
                                                                                          newSeqNum, false);

            fixSession.sendNewMessageToPartner(msgReader, "4");
            fixSession.partnerLog.put("Sent SeqReset_Reset message (API request). Outgoing sequence changed from " +
                                      fixSession.outgoingSeqNumber + " to " + newSeqNum + ". " +
                                      msgReader.getString(),
                                      1);

            fixSession.resetInternalOutgoingSeqNum(newSeqNum);
        }
        else
        {
            throw new SESException("Cannot reset the Outgoing sequence number to lower than current [" +
                                   fixSession.outgoingSeqNumber + "].",
                                   405);
        }
    }

    public String toString()
    {
        return "Open";
    }

    public int getFixStateCode()
    {
        return 2;
    }


    public void initFixState(FixSession fixSession, FixState oldState,
                             int stateReasonCode) throws Exception
    {
        if (fixSession.isInEOD())
        {
            fixSession.performEOD(true);
        }
    }


    public void finishFixState(FixSession fixSession, FixState newState, int stateReasonCode) throws Exception
    { // do nothing
    }


    //////////////////////////////////////////////////////////////////////////////
    // Below represents message type specific handling in Open Communication State

    protected void handleLogonMsg(FixSession fixSession, MessageReader msgReader, ParsedFields parsedFields)
            throws Exception
    {
        if (parsedFields.resetSeqNumFlag)
        {
            if (fixSession.outgoingSeqNumber == 2)
            {
                //this logon is a subsequent so do not reset/increment seq numbers
                if (parsedFields.msgSeqNum == fixSession.incomingSeqNumber)
                    fixSession.noIncrementFlag = true;         // do not increment incoming message seq no
            }
            else
            {
                fixSession.setEODReceived();
                fixSession.performEOD(true);
            }
        }
        else
        {
            fixSession.partnerLog.put("ATTENTION: Received Login while OPEN --- ignored. " +
                                      msgReader.getString(), 1);
        }
    }

    protected void handleApplicationMsg(FixSession fixSession, MessageReader msgReader,
                                        ParsedFields parsedFields) throws Exception
    {
        DBRecord record = new DBRecord(msgReader.getString(), parsedFields.msgSeqNum);
        // send the received application message to API who is listening for it
        fixSession.sesListener.handleAPIMessageReceived(record);
    }


    protected void handleHeartbeatMsg(FixSession fixSession, MessageReader msgReader, ParsedFields parsedFields)
            throws Exception
    { // Drop message, since a heartbeat message is not processed, or saved in queues/stores/etc.
    }

    protected void handleTestRequestMsg(FixSession fixSession, MessageReader msgReader,
                                        ParsedFields parsedFields) throws Exception
    {
        // If a test request is received then respond with a heartbeat message
        msgReader = fixSession.fixFormatter.createTestResponseHeartbeatMessage(fixSession.outgoingSeqNumber,
                                                                               fixSession.senderCompId,
                                                                               fixSession.targetCompId,
                                                                               parsedFields.testReqID);

        fixSession.sendNewMessageToPartner(msgReader, "0");
        fixSession.partnerLog.put("Sent Heartbeat message in response to TestRequest. " +
                                  msgReader.getString(),
                                  1);
    }


    protected void handleRejectMsg(FixSession fixSession, MessageReader msgReader, ParsedFields parsedFields)
            throws Exception
    {
        boolean isAppl = isApplicationMsg(fixSession, parsedFields.refSeqNum);
        if (!parsedFields.possDupFlag && (!isAppl || (isAppl && ("34".equals(parsedFields.refTagID) ||
                                                     "43".equals(parsedFields.refTagID) ||
                                                     "97".equals(parsedFields.refTagID) ||
                                                     "52".equals(parsedFields.refTagID) ||
                                                     "122".equals(parsedFields.refTagID) ||
                                                     "8".equals(parsedFields.refTagID) ||
                                                     "9".equals(parsedFields.refTagID) ||
                                                     "10".equals(parsedFields.refTagID) ||
                                                     "90".equals(parsedFields.refTagID) ||
                                                     "91".equals(parsedFields.refTagID) ||
                                                     "93".equals(parsedFields.refTagID) ||
                                                     "89".equals(parsedFields.refTagID)))))
        {
            String text;
            if (parsedFields.sessionRejectReason != -1)
                text =
                        " Message sent to fix partner was rejected because of Session Reject Reason: " +
                        parsedFields.sessionRejectReason + " , closing communication.";
            else
                text = " Message sent to fix partner was rejected, closing communication.";

            fixSession.forceSendLastMsg(fixSession.fixFormatter.createLogoutMessage(fixSession.outgoingSeqNumber,
                                                                                    fixSession.senderCompId,
                                                                                    fixSession.targetCompId,
                                                                                    text).getString());
            fixSession.changeState(InConnectState.getState(), text, 4);
        }
        else if (isAppl)
        {
            // pass the rejection of an application message to the API
            handleApplicationMsg(fixSession, msgReader, parsedFields);
        }
    }

    protected void handleLogoutMsg(FixSession fixSession, MessageReader msgReader, ParsedFields parsedFields)
            throws Exception
    {
        fixSession.logoutAcceptor = true;

        if (parsedFields.msgSeqNum != fixSession.incomingSeqNumber)
            fixSession.changeState(InSyncLogoutState.getState(),
                                   " Received Logout message and there was gap.", 1);
        else
            // moving to In Logout state will send logout message back then disconnect
            fixSession.changeState(InLogoutState.getState(), " Received Logout message in sync.",
                                   1);
    }


    protected void handleResendRequestMsg(FixSession fixSession, MessageReader msgReader,
                                          ParsedFields parsedFields) throws Exception
    {
        fixSession.partnerLog.put("About to post " + parsedFields.beginSeqNo + " through " +
                                  parsedFields.endSeqNo + " for resend to PTP outgoing queue.",
                                  1);

        int prevValue = parsedFields.beginSeqNo < FixFormatter.getMinSequenceNumber() ?
                        FixFormatter.getMinSequenceNumber() : parsedFields.beginSeqNo;
        int lastSeq = (parsedFields.endSeqNo != 0) && (parsedFields.endSeqNo < fixSession.outgoingSeqNumber) ?
                      parsedFields.endSeqNo : fixSession.outgoingSeqNumber - 1;

        Enumeration enumeration = fixSession.outgoingDBS.getRange(prevValue, lastSeq, Integer.MAX_VALUE);
        Vector vec = new Vector();

        while (enumeration.hasMoreElements())
        {
            DBRecord tempRec = (DBRecord) enumeration.nextElement();

            // any data in the range which does not have a record in
            // the app message store is sent as an empty gap fill message
            while (tempRec.getKey() > prevValue)
            {
                vec.addElement(new FieldedDBRecord(prevValue,
                                                   fixSession.fixFormatter.createSeqReset_GapFillMessage(prevValue,
                                                                                                         fixSession.senderCompId,
                                                                                                         fixSession.targetCompId,
                                                                                                         (prevValue + 1),
                                                                                                         true)));
                prevValue++;
            }

            vec.addElement(new FieldedDBRecord(tempRec.getKey(),
                                               fixSession.fixFormatter.createResendApplicationMessage(tempRec.getData())));
            prevValue++;
        }

        // if there is still more messages to consume, create empty gap fill messages
        for (int i = prevValue; i <= lastSeq; i++)
        {
            vec.addElement(new FieldedDBRecord(i,
                                               fixSession.fixFormatter.createSeqReset_GapFillMessage(i,
                                                                                                     fixSession.senderCompId,
                                                                                                     fixSession.targetCompId,
                                                                                                     (i + 1),
                                                                                                     true)));
        }

        fixSession.outgoingPTPqueue.postItemFromFirst(vec.elements(), false);
        fixSession.partnerLog.put("Posted messages " + parsedFields.beginSeqNo + " through " + lastSeq +
                                  ", requested for resend to PTP outgoing queue.",
                                  1);
    }


    protected void handleSeqResetMsg(FixSession fixSession, MessageReader msgReader, ParsedFields parsedFields)
            throws Exception
    {
        if (parsedFields.newSeqNo >= fixSession.incomingSeqNumber)
        {
            fixSession.incomingSeqNumber = parsedFields.newSeqNo;
            fixSession.persistentSeq.setSequence(fixSession.inSeqName, parsedFields.newSeqNo);

            fixSession.partnerLog.put("Reset incoming sequence number to: " + parsedFields.newSeqNo +
                                      " as requested by FIX partner.", 1);

            // if session runtime is in restore, check for complete and go in sync if so
            fixSession.checkRestore();
        }
        // if message is rejected -  i.e. less than our current incoming sequence no, do not increment
        else if (!parsedFields.gapFillFlag)
        {
            String text = " Received message requesting seq reset to lower than current incoming seq number";

            handleInValidMsg(fixSession, msgReader, new ValidationError(msgReader,
                                                                        "34", -1, text), false);
            fixSession.changeState(ClosedState.getState(), text, 1);
        }
    }


    protected void handleDataIntegrityErrorMsg(FixSession fixSession, String message, DataIntegrityError die)
            throws Exception
    {
        fixSession.partnerLog.put("Received Data Integrity InValid message: " + message,
                                  1);
        fixSession.forceSendLastMsg(fixSession.fixFormatter.createRejectMessage(fixSession.outgoingSeqNumber,
                                                                                fixSession.senderCompId,
                                                                                fixSession.targetCompId,
                                                                                die.refSeqNum,
                                                                                die.sessionRejectReason,
                                                                                die.text, die.refTagID,
                                                                                die.refMsgType).getString());
        fixSession.changeState(InConnectState.getState(), die.text, 8);
    }

    protected void handleInValidMsg(FixSession fixSession, MessageReader msgReader, ValidationError ve,
                                    boolean increment) throws Exception
    {
        fixSession.partnerLog.put("Received InValid message: " + msgReader, 1);
        msgReader = fixSession.fixFormatter.createRejectMessage(fixSession.outgoingSeqNumber,
                                                                fixSession.senderCompId,
                                                                fixSession.targetCompId, ve.refSeqNum,
                                                                ve.sessionRejectReason, ve.text, ve.refTagID,
                                                                ve.refMsgType);
        fixSession.outgoingDBS.append(new DBRecord(msgReader.getString(), fixSession.outgoingSeqNumber));
        fixSession.sendNewMessageToPartner(msgReader, "3");

        fixSession.partnerLog.put("Reject message sent " + msgReader + " for an invalid message:" +
                                  ve.toString(), 1);

        if (increment)
        {
            fixSession.incrementIncomingSequence(ve.refMsgType);
            if (ve.sessionRejectReason == 9)
            {
                fixSession.logoutAcceptor = false;
                fixSession.changeState(InLogoutState.getState(), ve.text, 8);
            }
        }
    }

    protected boolean isApplicationMsg(FixSession fixSession, int seqNum) throws Exception
    {
        if (seqNum == -1)
        {
            if (fixSession.onUnknownReject == 1)
            {
                return true;
            }
            else
                return false;
        }

        Enumeration enumeration = fixSession.outgoingDBS.getRange(seqNum, seqNum, 1);
        if (!enumeration.hasMoreElements()) return false;
        DBRecord tempRec = (DBRecord) enumeration.nextElement();

        String msgType = FixFieldFormatter.getMsgType(tempRec.getData());
        return !"3".equals(msgType);
    }
}
