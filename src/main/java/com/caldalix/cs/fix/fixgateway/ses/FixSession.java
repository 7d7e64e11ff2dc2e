package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.crp.CRPFactory;
import com.caldalix.cs.fix.fixgateway.crp.FixEncryption;
import com.caldalix.cs.fix.fixgateway.dbs.DBSException;
import com.caldalix.cs.fix.fixgateway.dbs.DataStoreFactory;
import com.caldalix.cs.fix.fixgateway.dbs.PersistentSeqStore;
import com.caldalix.cs.fix.fixgateway.dbs.RecordStore;
import com.caldalix.cs.fix.fixgateway.fmt.FieldedDBRecord;
import com.caldalix.cs.fix.fixgateway.fmt.FixFieldFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatFactory;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.ValidValues;
import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.ptp.FIXConnectionFactory;
import com.caldalix.cs.fix.fixgateway.ptp.PTPException;
import com.caldalix.cs.fix.fixgateway.ptp.PTPHandler;
import com.caldalix.cs.fix.fixgateway.ptp.PTPListener;
import com.caldalix.cs.fix.fixgateway.utl.Debug;
import com.caldalix.cs.fix.fixgateway.utl.GetDate;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;
import com.caldalix.cs.fix.fixgateway.utl.SortedItem;
import com.caldalix.cs.fix.fixgateway.utl.SortedQueue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

/**
 * FixSession implements all details of a single FIX session between two FIX partners.
 * This class holds all the other components of this package, and performs required method
 * calls between them. All FIX protocol logic is being performed here. 
 **/
public class FixSession
  implements FixSessionInterface, PTPListener {

    /** Close the session when the FIX partner sends an unknown reject. */
    public static final int ON_UNKNOWN_REJECT_CLOSE = 0;
    
    /** Continue the session when the FIX partner sends an unknown reject. */
    public static final int ON_UNKNOWN_REJECT_CONTINUE = 1;
    
    /** Has this instance of FixSession been started (where start() was called). */
    private boolean started = false;
    
    /** The PTP handler. */
    public PTPHandler ptpHandler = null;
    
    /** The current state of the FIX Engine. */
    public FixState fixState = null;
    
    /** The previous state of the FIX Engine. */
    public FixState oldState = null;
    
    /** The reason code of the last state change. */
    public int stateReason = 0;
    
    /** The explanation of the reason for the last state change. */
    public String stateReasonText = null;

    /** The formatter object of the current session. */
    public FixFormatter fixFormatter = null;
    
    /** The SES Listener of the current FIX session. */
    public SESListener sesListener = null;

    /** The log device to which log output will be written to. */
    public LogDevice partnerLog = null;

    /** The database into which all outgoing messages are persisted. */
    public RecordStore outgoingDBS = null;
    
    /** The queue of all incoming messages that arrived at PTP during restore. */ 
    public SortedQueue incomingPTPqueue = null;
    
    /** The queue of all outgoing messages to be sent to PTP. */ 
    public SortedQueue outgoingPTPqueue = null;
    
    /** The database into which all sequence number are persisted. */
    public PersistentSeqStore persistentSeq = null;
    
    /** The incoming sequence number. */
    public int incomingSeqNumber = 1;
    
    /** The outgoing sequence number. */
    public int outgoingSeqNumber = 1;
    
    /** The key for storing and retrieving the incoming sequence number. */
    public String inSeqName = null;

    /** The key for storing and retrieving the outgoing sequence number. */
    public String outSeqName = null;
    
    /** The TargetCompID according to setup. */
    public String targetCompId = null;
    
    /** The SenderCompID according to setup. */
    public String senderCompId = null;

    /** Holder for all setup parameters. */
    public FixSetup setup = null;

    /** The TestReqID that is currently waiting for.  */
    public String testReqId = null;

    /** Flag indicating that the current state is RESTORE. */
    private boolean inRestore = false;

    /** The restore timeout timer. */
    public ResetableTimer restoreTimer = null;

    /** The sequence number we;re waiting to receive according to ResendRequest message. */
    public int restoreSeqNum = 0;

    /** The post login timeout timer. */
    public ResetableTimer postLoginTimer = null;

    /** The post login timeout, according to setup. */
    public int postLoginTimeout = 0;
    
    /** The in-sync timeout timer. */
    private ResetableTimer inSyncTimer = null;

    /** The in-sync timeout, according to setup. */
    private int inSyncTimeout = 0;

    /** Was logout acceptor from network (i.e. received & responded with Logout). */
    public boolean logoutAcceptor = false;
    
    /** Was logon acceptor from network (i.e. received & responded with Logon). */
    public boolean logonAcceptor = false;
    
    /** Encryption method key. */
    public int encryptMethod = 0;

    /** Incoming HeartBtInt period. */
    public int inHeartbtInt = 0;
    
    /** Outgoing HeartBtInt period. */
    public int outHeartbtInt = 0;
    
    /** The last EOD performed name key according to setup. */
    private String lastEODPerformedName = null;
    
    /** The in EOD name key according to setup. */
    private String inEODName = null;

    /** The EOD sent name key according to setup. */
    private String eodSentName = null;

    /** The EOD received name key according to setup. */
    private String eodReceivedName = null;

    /** The time when the last EOD was performed. */
    public long lastEODPerformed = 0;

    /** A flag indicating that the current state is EOD (or restored on EOD). */
    private boolean inEOD = false;

    /** A flag indicating that the EOD was sent (Logon with 141 flag sent). */
    private boolean eodSent = false;

    /** A flag indicating that the EOD was received (Logon with 141 flag was received). */
    private boolean eodReceived = false;
    
    /** The EOD timer. */
    public ResetableTimer inEODTimer = null;

    /** The EOD timeout, according to setup. */
    public int inEODTimeout = 0;

    /**
     * Created lazily by ClosedState.initFixState and then reused across entries into that state,
     * so the same timer object serves every later close of this TCPServer session.
     */
    public ResetableTimer reOpenTimer = null;

    /** The current number of reconnect attempts. */
    public int reconnectCounter = 0;
    
    /** The number of reconnect attempts allowed, according to setup. */
    public int reconnectCount = 0;
    
    /** The last cause code that reconnect was attempted. */
    public int lastReconnectReason = -1;
    
    /** Flag controlling the counting of reconnect attempts. */
    public boolean noIncrementFlag = false;
    
    /** Indicates what to set to in case FIX partner sends an unknown tag. */
    public int onUnknownReject = 0;

    /** Indicates if reconnect is turned on upon received Logout message. */
    public boolean onLogoutReconnect = true;
    
    /** All msg types supported to be sent, according to setup. */
    public Object[] supportMsgTypesSendArray = null;
    
    /** All msg types supported to be received, according to setup. */
    public Object[] supportMsgTypesRecArray = null;
    
    /** All msg types the partner supports to send. */
    public Object[] supportPartnerMsgTypesSendArray = null;
    
    /** All msg types the partner supports to receive. */
    public Object[] supportPartnerMsgTypesRecArray = null;
    
    /** All msg types supported to be sent, according to setup and partner setup. */
    public Object[] allSupportSendMsgTypesArray = null;

    /** All msg types supported to be received, according to setup and partner setup. */
    public Object[] allSupportRecMsgTypesArray = null;
    
    /** All msg types supported to be sent. */
    public HashSet sendSet = null;
    
    /** Contains all the valid values of different messages to validate. */
    public ValidValues validValues = null;
    
    /** User name of sender (for cases the FIX partner is using same compid). */
    public String senderUsername = null;

    /** Password of sender (for cases the FIX partner is using same compid). */
    public String senderPassword = null;
    
    /** Flag indicating that this is test session (or production). */
    public String testIndicator = null;
    
    /** Does this FIX engine act as a partner to log in as the one which opens the session. */
    public boolean supportRole;
    
    /** The actual encryption object. */
    public FixEncryption encryptor = null;
    
    /** The copy of the outgoing number to which we expect a change.  */
    public int oldSeqNum = 0;

    /** The string that carries comm name and configuration. */
    public String ptpConnection = null;

    /** Expected Username from target. */
    public String targetUsername;

    /** Expected Password from target. */
    public String targetPassword;

    
    
    /**
     * Creates a new instance of FixSession, loading all required configuration information
     * to be able to establish a FIX session. The session is started to be in CLOSED state.
     * @param params the configuration parameters from a configuration file. Cannot be null.
     * @param persistentSeq the database where sequence numbers will be persisted. Cannot be null.
     * @param log the log output device. Cannot be null.
     * @exception FIXException if anything goes wrong and the FIX session cannot be started.
     */
    public FixSession(Properties params, PersistentSeqStore persistentSeq,
             LogDevice log)
      throws FIXException {
        try {
            Debug.init(params);
            partnerLog = log;
            setup = new FixSetup(params);
            setup.dumpParamsToLog(log);
                    
            this.persistentSeq = persistentSeq;

            targetCompId = setup.targetCompId;
            senderCompId = setup.senderCompId;
    
            fixFormatter = FixFormatFactory.getFixFormatter(setup.fixVersion);
            partnerLog.put("FIX formatter created [" +
                fixFormatter.toString() + "]", 0);
                
            // The incoming interval adds the configured latency allowance to the heartbeat
            // interval, so the partner is given extra time before a receive timeout. Example:
            // heartbtInt 30 and latency 5 give inHeartbtInt 35 and outHeartbtInt 30.
            inHeartbtInt = setup.heartbtInt + setup.heartbtLatency;
            outHeartbtInt = setup.heartbtInt;
            this.ptpConnection = setup.ptpConnection;
            ptpHandler = new PTPHandler(FIXConnectionFactory.createPTPConnection(params), this,
                    inHeartbtInt, outHeartbtInt, setup.heartBeatFactor);
            partnerLog.put("PTP connection created [" + ptpHandler.toString() + "]", 
                    0);
            
            // The outgoing store is opened during construction; any failure here or later in the
            // constructor is rethrown as a FIXException by handleSyncException.
            outgoingDBS = DataStoreFactory.createFIXDataStore(setup, setup.outgoingDBSName);
            outgoingDBS.open();
            
            lastEODPerformedName = setup.lastEODPerformedName;
            inEODName = setup.inEODName;
            eodSentName = setup.eodSentName;
            eodReceivedName = setup.eodReceivedName;
            
            // The EOD flags are read back from the persistent store so an EOD interrupted by a
            // restart resumes in the same phase.
            lastEODPerformed = persistentSeq.getLong(lastEODPerformedName, 0L);
            inEOD = persistentSeq.getBoolean(inEODName);
            eodSent = persistentSeq.getBoolean(eodSentName);
            eodReceived = persistentSeq.getBoolean(eodReceivedName);
            
            inSeqName = setup.inSeqNumName;
            outSeqName = setup.outSeqNumName;
            
            incomingPTPqueue = new SortedQueue();
            outgoingPTPqueue = new SortedQueue();
            // This observer runs for every item the outgoing queue dispatches; it turns the queued
            // record into wire data and sends it.
            outgoingPTPqueue.addObserver(new Observer() {
                int firstGapFillSeqNum = 0;
                int nextExpectedSeqNum = 0;
                public void update(Observable obs, Object obj) {
                    FieldedDBRecord rec = (FieldedDBRecord) obj;
                    MessageReader current = rec.getMessageReader();
                    // check for sequence of seq-reset messages
                    if (isGapFill(rec)) {
                        // A run of queued GapFill resets is merged into one: firstGapFillSeqNum is
                        // the key of the first, and tag 36 (NewSeqNo) of each link points at the
                        // next. Example: resets keyed 5 (36=8), 8 (36=10) and 10 (36=12) become
                        // one GapFill from 5 with NewSeqNo 12.
                        firstGapFillSeqNum = (int)rec.getKey();
                        nextExpectedSeqNum = Integer.parseInt(
                                current.getFieldValue("36"));
                        FieldedDBRecord record = (FieldedDBRecord)
                                outgoingPTPqueue.peekItem();
                        // A queued record joins the chain only if it is itself a GapFill and its
                        // key equals the NewSeqNo of the previous link; the first gap or
                        // non-GapFill record ends the merge and stays queued.
                        while (isGapFill(record) && 
                               (record.getKey() == nextExpectedSeqNum)) {                        
                            // The peeked record is removed only after it has been accepted into
                            // the chain, so a record that ends the chain is never taken off the
                            // queue.
                            outgoingPTPqueue.getNextItem();
                            nextExpectedSeqNum = Integer.parseInt(
                                record.getMessageReader().getFieldValue("36"));
                            record = (FieldedDBRecord)outgoingPTPqueue.peekItem();
                        }
                        // we have a chain of gapFill messages
                        current = fixFormatter.createSeqReset_GapFillMessage(firstGapFillSeqNum,
                            senderCompId, targetCompId, nextExpectedSeqNum, true);
                        // The merged message replaces the dequeued record, so a failed send below
                        // re-queues the merged reset under the first sequence number rather than
                        // the single original.
                        rec = new FieldedDBRecord(firstGapFillSeqNum, current);
                    } // special handling of GapFill messages
                    try {
                        // Messages are encrypted and sent only while the PTP handler reports state
                        // 1; in any other state the dequeued record is dropped here without being
                        // re-queued.
                        if (ptpHandler.getState() == 1) {
                            String toSend;
                            if (Debug.debug) {
                                 partnerLog.put("Message to send before encryption: " + current,
                                      3);
                               Debug.debugObject("Message to send before encryption:", current);
                               Debug.debugObject("Using:", encryptor);
                            }
                            // Encryption happens at dispatch time, one message at a time, in queue
                            // order; the Debug output around it logs the encryptor before and
                            // after, so any per-message change of its state shows up there.
                            toSend = encryptor.encrypt(current);
                            if (Debug.debug) {
                                 partnerLog.put("Message to send after encryption: " + toSend,
                                    3);
                                    Debug.debugBinary("Message to send after encryption:", toSend);
                                    Debug.debugObject("New state:", encryptor);
                            }
                            ptpHandler.sendMessage(toSend);
                        }
                    } catch (PTPException e) {
                        try {
                            partnerLog.put("Problem sending message to PTP. Returning to the" + 
                                    " sending queue. " + e, 0);
                        } catch (LOGException le) {
                        }
                        // A PTP send failure puts the record back at the head of the queue so it
                        // is retried before any later sequence number and outgoing order is kept.
                        outgoingPTPqueue.postItemFromFirst(rec, true);
                    } catch (Exception e) {
                        // Any other failure, including one from encryption, closes the PTP
                        // connection instead of retrying, and the error goes to the SES listener
                        // because this runs on the dispatcher and has no caller to throw to.
                        ptpHandler.close();
                        handleASyncException("Error while attempting to encrypt and send a " + 
                                "message to PTP. Closing communication. ", e);
                    }
                }
                // SequenceReset (35=4) with GapFillFlag (123=Y)
                private boolean isGapFill(FieldedDBRecord rec) {
                    MessageReader msg = null;
                    if (rec != null) msg = rec.getMessageReader();
                    return ((msg != null) &&
                            "4".equals(
                                msg.getFieldValue("35")) && 
                            "Y".equals(
                                msg.getFieldValue("123")));
                }
            });
            
            // Both sequence numbers survive restarts; when nothing is stored yet they start at the
            // formatter's minimum sequence number.
            incomingSeqNumber = persistentSeq.getSequence(
                                    inSeqName, FixFormatter.getMinSequenceNumber());
            outgoingSeqNumber = persistentSeq.getSequence(
                                    outSeqName, FixFormatter.getMinSequenceNumber());
            inRestore = false;
            postLoginTimeout = setup.postLoginTimeout;
            inSyncTimeout = setup.inSyncTimeout;
    
            logonAcceptor = setup.logonAcceptor;
            onLogoutReconnect = setup.onLogoutReconnect;
            encryptor = CRPFactory.getEncryptor(fixFormatter, params);
            partnerLog.put("Encryption Factory created [" + encryptor.toString() + "]", 
                    0);
            encryptMethod = encryptor.getEncryptionMethod();
          
            inEODTimeout = setup.inEODTimeout;
            
            reconnectCount = setup.reconnectCount;
    
            fixState = ClosedState.getState();
            oldState = ClosedState.getState();
            // Any OnUnknownReject value other than "Continue" or "Close" leaves onUnknownReject at
            // 0, the same as ON_UNKNOWN_REJECT_CLOSE.
            if (setup.OnUnknownReject.equals("Continue")) {
                onUnknownReject = ON_UNKNOWN_REJECT_CONTINUE;
            } else if (setup.OnUnknownReject.equals("Close")) {
                onUnknownReject = ON_UNKNOWN_REJECT_CLOSE;
            }
            // set supported msg types
            if ((setup.msgTypesSupportSendArr == null) && 
                                (setup.msgTypesSupportReceiveArr == null)) {
                setup.msgTypesSupportReceiveArr = fixFormatter.getApplicationMsgTypes();
                setup.msgTypesSupportSendArr = fixFormatter.getApplicationMsgTypes();
            }
            // "ALL" is recognised only as the first element of the configured list; it is then
            // replaced by the formatter's full list.
            if (setup.msgTypesSupportSendArr != null 
                      && "ALL".equals(setup.msgTypesSupportSendArr[0])) {
                setup.msgTypesSupportSendArr = fixFormatter.getApplicationMsgTypes();
            }
            if (setup.msgTypesSupportReceiveArr != null 
                    && "ALL".equals(setup.msgTypesSupportReceiveArr[0])) {
                setup.msgTypesSupportReceiveArr = fixFormatter.getApplicationMsgTypes();
            }
            supportMsgTypesSendArray = setup.msgTypesSupportSendArr;
            supportMsgTypesRecArray = setup.msgTypesSupportReceiveArr;
            // The combined arrays start as the local setup lists themselves, not copies, so
            // changes through either name affect both.
            allSupportSendMsgTypesArray = supportMsgTypesSendArray;
            allSupportRecMsgTypesArray = supportMsgTypesRecArray;
            
            sendSet = new HashSet();
            
            validValues = setup.validValues;
            
            // recSet is replaced with a new empty set on the shared ValidValues object taken from
            // setup.
            validValues.recSet = new HashSet();
            
            this.senderUsername = setup.senderUsername;
            this.senderPassword = setup.senderPassword;
        
            this.testIndicator = setup.testIndicator;
            this.supportRole = setup.supportRole;
            
            targetUsername = setup.validValues.targetUsername;
            targetPassword = setup.validValues.targetPassword;
        } catch (Exception e) {
            handleSyncException("In FIX Engine creation.", e);
        }
    }
    
    /**
     * Start the FIX session. The initFixState method is called on the current Fix-State.
     * @exception FIXException if anything goes wrong and the FIX session cannot be started.
     */
    public synchronized void start()
      throws FIXException {
        try {
          if (!started) {
              // The started flag makes start() run initFixState only once per instance; open()
              // calls start(), so repeated opens do not re-initialise the state.
              fixState.initFixState(this, oldState, 1);
            partnerLog.put("FIX Engine started...", 0);
            started = true;
          }
        } catch (Exception e) {
            handleSyncException("In FIX Engine start.", e);
        }        
    }

    /**
     * Set a SES listener to be called when different initiated actions are completed.
     * @param sesListener the listener to be used. Cannot be null.
     */
    public synchronized void setSESListener(SESListener sesListener) {
        this.sesListener = sesListener;
    }
    
    /**
     * Send a message to FIX partner by enqueueing it in the outgoingPTPqueue.
     * There is no validation of content. Encryption and sending happen when the
     * queue dispatches the message.
     * @param msgBuilder the message ready for sending
     * @param sequenceNumber the sequence number to give the message when sending
     */
    public void sendMessageToPartner(MessageReader msgBuilder, int sequenceNumber) {
        // The record is keyed by the given sequence number; the queue orders by this key, and it
        // is what the gap-fill merge in the observer compares.
        outgoingPTPqueue.postItemFromLast(new FieldedDBRecord(sequenceNumber, msgBuilder), true);
    }

    /**
     * Send a message to FIX partner using the current outgoing sequence number and
     * increment the sequence number (if the message type requires it). There
     * is no validation of content.
     * @param msgBuilder the message ready for sending
     * @param messageType the type of the message to increments the outgoing sequence number accordingly
     * @exception DBSException if the outgoingSeqNumber could not be incremented.
     */
    public void sendNewMessageToPartner(MessageReader msgBuilder, String messageType)
        throws DBSException {
        // The message is queued under the current number before the number is incremented, so it
        // carries outgoingSeqNumber as it was on entry.
        sendMessageToPartner(msgBuilder, outgoingSeqNumber);
        incrementOutgoingSequence(messageType);
    }
    
    /**
     * A message was received on the PTP but not expected (this is usually the case
     * when it is received during restore). Therefore it must be saved on the
     * incomingPTPqueue.
     * @param msgBuilder the message received from partner.
     * @param sequenceNumber the sequence number according to the message fields
     */
    public void saveMessageForLater(MessageReader msgBuilder, int sequenceNumber)
    throws LOGException {
        incomingPTPqueue.postItemFromLast(new FieldedDBRecord(sequenceNumber, msgBuilder), true);
        partnerLog.put("saved message received on incoming PTP queue for later use.", 
                        1);
    }
    
    /** 
     * Increment the outgoing sequence number and store it into the persistent DBS
     * @param messageType a string indicating whether we should increment the sequence 
     * number according to the type of the message.
     * @exception DBSException if the outgoingSeqNumber could not be stored.
     */
    public void incrementOutgoingSequence (String messageType)
        throws DBSException {
        // Only message types the formatter says consume a sequence number advance the counter; the
        // new value is persisted at once so a restart does not reuse it.
        if (fixFormatter.incrementSeqNum(messageType)) {
            persistentSeq.setSequence(outSeqName, ++outgoingSeqNumber);
        }
    }
        
    /** 
     * Increment the incoming sequence number and store it into the persistent DBS
     * @param messageType a string indicating whether we should increment the sequence
     * number according to the type of the message.
     * @exception DBSException if the incomingSeqNumber could not be stored.
     */
    public void incrementIncomingSequence (String messageType)
        throws DBSException {
        // Same rule as the outgoing counter: the incoming number is persisted on every increment
        // that the message type allows.
        if (fixFormatter.incrementSeqNum(messageType)) {
            persistentSeq.setSequence(inSeqName, ++incomingSeqNumber);
        }
    }
    
    /**
     * Start restoring process by sending a resend request message to PTP. If messages
     * are waiting on the incoming PTP queue, restoreSeqNum is set to the sequence number
     * preceding the first of them.
     * @exception LOGException, DBSException errors
     */
    public void startRestore()
            throws LOGException, DBSException {
        // A second call while already in restore does nothing; forceRestore clears inRestore first
        // to send a new ResendRequest anyway.
        if (!inRestore) {
            if (restoreTimer == null) {
                // The restore timer is created once and reused; its callback locks the session so
                // the timeout handling does not interleave with PTP or API events.
                restoreTimer = new ResetableTimer(
                        new Runnable() {
                            public void run() {
                                synchronized(FixSession.this) {
                                    try {
                                        fixState.handleRestoreTimeout(FixSession.this);
                                    } catch (Exception e) {
                                        handleASyncException(
                                            "Problem while trying to handle a restore timeout", e);
                                    }
                                }
                            }
                        }, setup.restoreTimeout, true);
            }
            inRestore = true;
            // get first in incomingPTPqueue
            SortedItem nextInQueue = incomingPTPqueue.peekItem();
            if (nextInQueue != null) {
                // Restore ends just before the first message already held in the incoming queue.
                // Example: if message 20 was saved early, restoreSeqNum becomes 19. With an empty
                // queue restoreSeqNum keeps its previous value.
                restoreSeqNum = (int)nextInQueue.getKey() - 1;
            }
            MessageReader msgBuilder = fixFormatter.createResendRequestMessage(outgoingSeqNumber,
                    senderCompId, targetCompId, incomingSeqNumber, restoreSeqNum);
            // The ResendRequest uses message type "2", so it consumes an outgoing sequence number
            // like any other counted message.
            sendNewMessageToPartner(msgBuilder, "2");
            partnerLog.put("sent ResendRequest message. " + msgBuilder.getString(), 
                            1);
            partnerLog.put("Starting Restore Timer until sequence number " +
                restoreSeqNum + " is received.", 1);
            restoreTimer.start();
        }
    }
    
    /**
     * Check restore if state has change due to incoming messages. Restore is
     * stopped when the expected sequence number was reached.
     */
    public void checkRestore() throws Exception {
        if (inRestore) {
            // Restore ends once the incoming number reaches restoreSeqNum; otherwise each progress
            // step restarts the timeout.
            if (incomingSeqNumber >= restoreSeqNum) {
                stopRestore();
            } else {
                // This assumes startRestore has already created restoreTimer, which holds whenever
                // inRestore is true.
                restoreTimer.reset();
            }
        }
    }

    /**
     * Start restore even if we are already in restore.
     * @exception DBSException, LOGException errors
     */
    public void forceRestore()
            throws DBSException, LOGException  {
        inRestore = false;
        startRestore();
    }

    /**
     * Stop restore.
     * @exception Exception
     */
    public void stopRestore()
            throws Exception {
        inRestore = false;
        if (restoreTimer != null) {
            restoreTimer.stop();
            partnerLog.put("Stopped RestoreState timer.", 1);
        }
    }

    /**
     * Send a test request message to FIX partner using local sequence number.
     * @exception LOGException, DBSException errors
     */
    public void sendTestRequestMessage()
            throws LOGException, DBSException {
            // The TestReqID is the current GMT timestamp to the millisecond, kept in testReqId so
            // a matching Heartbeat can be recognised.
            testReqId = GetDate.getGMTTimestamp("yyyy-MM-dd HH:mm:ss.SSS");
            MessageReader msgBuilder = fixFormatter.createTestRequestMessage(outgoingSeqNumber, 
                                           senderCompId, targetCompId, testReqId);
            sendNewMessageToPartner(msgBuilder, "1");
            partnerLog.put("Sent Test Request message. " + msgBuilder.getString(), 
                        1);
        }
    
    /**
     * Force close the PTP communication.
     * @exception FIXException
     */
    public synchronized void forceClosePTP ()
      throws FIXException {
        try {
            // Queues are cleared and the dispatcher stopped before closing, so no queued message
            // is sent on the closing connection.
            clearPTP();
            if (ptpHandler.getState() != 0) {
                ptpHandler.close();
                partnerLog.put("closed PTP communication.", 0);
            }
            partnerLog.flush();
        } catch (Exception e) {
            handleSyncException("In force Close PTP connection.", e);
        }        
    }
    
    /**
     * Force send last message.
     * @exception Exception
     */
    public void forceSendLastMsg (String message) throws Exception {
        clearPTP();
        if ((ptpHandler.getState() != 0) && (message != null)) {
            // The last message bypasses the outgoing queue and the encryptor and is written
            // straight to the PTP handler, after clearPTP has emptied the queues.
            message = fixFormatter.finalizeMessageNoSignature(message);
            ptpHandler.sendMessage(message);
            // increment sequence numbers accordingly
            incrementOutgoingSequence(FixFieldFormatter.getMsgType(message));
            partnerLog.put("Force Send Last Msg: sent direct message: " + message, 
                    1);
        }
    }
    
    /**
     * Clear PTP communication in preparation of close.
     * @exception Exception
     */
    private void clearPTP ()
      throws Exception {
        stopRestore();
        incomingPTPqueue.clear();
        // The dispatcher is stopped before the queue is cleared so nothing is dispatched between
        // the two steps.
        outgoingPTPqueue.stopDispatcher(); // clear DISP queue for encryption & send
        outgoingPTPqueue.clear();
        partnerLog.put("Clear PTP: cleared PTP incoming queue, stopped outgoing " +
                "queue dispatcher and cleared outgoing PTP queue. ", 1);
    }
    
    /**
     * Check if a (re)connect to PTP can be allowed.
     * @param stateReasonCode the reason for possible reconnection
     * @exception Exception
     */
    public boolean checkReconnect(int stateReasonCode) throws Exception {
        // if this is a TCPServer protocol without a reconnect limit, reconnect
        // unless the reason is 0
        if ("TCPServer".equals(ptpConnection) && (reconnectCount == 0) &&
             (stateReasonCode != 0)) {
            return true;
        } else if (((lastReconnectReason == stateReasonCode) && 
                (lastReconnectReason != 0)) || 
                 ((stateReasonCode != 0) && 
                 (reconnectCount <= 1))) {
            reconnectCounter = reconnectCounter + 1;
            return (reconnectCounter < reconnectCount);
        } else {
            // A new reason, or reason 0 with a limit above 1, restarts counting from this reason
            // and always allows the reconnect.
            resetReconnect(stateReasonCode);
            return true;
        }
    }
    
    /**
     * reset all required reconnect counters.
     * @param stateReasonCode the reason for possible reconnection
     */
    public void resetReconnect(int stateReasonCode) {
        lastReconnectReason = stateReasonCode;
        reconnectCounter = 0;
    }
    
    /**
     * change the state of the state machine and perform any required action 
     * accordingly.
     * @param newState the state to change to
     * @exception Exception
     */
    public void changeState(FixState newState, String stateReasonText, 
                    int stateReasonCode)
       throws Exception {
        stateReason = stateReasonCode;
        this.stateReasonText = stateReasonText;
        oldState = fixState;
        // The old state's finish step may itself change fixState; in that case the requested
        // transition is abandoned.
        fixState.finishFixState(this, newState, stateReasonCode);
        if (fixState != oldState) {
            // special case... state was forced to be changed by method caller
            return;
        }
        partnerLog.put("Fix state changed from " + oldState + " to " + newState + 
                ". Reason: " + ((stateReasonCode >= 0)?reasonDescr[stateReasonCode]:"") + 
                " [" + stateReasonCode + "] " + stateReasonText, 1);
        // Moving to the same state object is treated as an error and throws before the new state
        // is initialised.
        if (oldState == newState) {
            // protection against wrong state design
            throw new Exception();
        }
        fixState = newState;
        // initFixState may also switch the state again; then this transition is treated as
        // superseded and no listener is notified.
        fixState.initFixState(this, oldState, stateReasonCode);
        if (fixState != newState) {
            // special case... state was forced to be changed by method caller
            return;
        }
        // The API listener hears only changes of the public state code; moves between states that
        // share a code are internal.
        if (oldState.getFixStateCode() != newState.getFixStateCode()) {
            if (sesListener != null) {
                partnerLog.put("API state changed from: " + 
                         stateDescr[oldState.getFixStateCode()] + 
                        " to: " + stateDescr[newState.getFixStateCode()], 2);
                sesListener.handleAPIStateChanged(newState.getFixStateCode(), 
                                        stateReasonText, stateReasonCode);
            }
        }
    } // changeState

    /* Start of FixSession interface methods */
    
    /**
     * Get the current internal incoming sequence number value.
     * @return int the sequence number.
     */
    public synchronized int getInSeqNum() {
        return incomingSeqNumber;
    }
    
    /**
     * Get the current internal outgoing sequence number value.
     * @return int the sequence number.
     */
    public synchronized int getOutSeqNum() {
        return outgoingSeqNumber;
    }
    
    /**
     * Get the current size of the outgoing queue to PTP.
     * @return int the size of the outgoing queue.
     */
    public synchronized int getOutQueueSize() {
        return outgoingPTPqueue.getLength();
    }

    /**
     * Get the current SenderCompID of this session.
     * @return String the SenderCompID.
     */
    public synchronized String getSenderCompID() {
        return senderCompId;
    }

    /**
     * Get the current TargetCompID of this session. 
     * @return String the TargetCompID.
     */
    public synchronized String getTargetCompID() {
        return targetCompId;
    }

     /**
      * Get the current communication line characteristics of the last
      * established connection.
      * @return String a description of the current communication characteristics.
      */
     public synchronized String getCommString() {
         return ptpHandler.toString();
     }
     
     /**
     * Get the array of FIX message types supported to send by this session. 
     * Note: This is a predefined set of all supported message type. 
     * The actual result of what messages are supported may be a subset of this
     * list excluding spesific message types that are not yet supported by the partner.
     * @return Object[] an array with all the FIX message types supported.
     */
    public synchronized Object[] getSupportedSendMsgTypes() {
        return allSupportSendMsgTypesArray;
    }

    /**
     * Get the array of FIX message types supported to receive by this session. 
     * Note: This is a predefined set of all supported message type. 
     * The actual result of what messages are supported may be a subset of this
     * list excluding spesific message types that are not yet supported by the partner.
     * @return Object[] an array with all the FIX message types supported.
     */
    public synchronized Object[] getSupportedReceiveMsgTypes() {
        return allSupportRecMsgTypesArray;
    }

    /**
     * This is the only method to be called when a change in any of the
     * underlying PTP states is reported. The request will be processed according
     * to the current state of the state machine, and may result in changes to
     * interfaces, or communication performed on PTP again....
     * @param    newState the new PTP state
     * @param    reason the cause code of the new state
     * @param    exception in case this is a CLOSER state, indicates the cause
     * in case this is an EXCEPTION state.
     */
    public synchronized void handlePTPStateChanged(int newState, int reason, 
                                                Exception exception) {
        try {
            fixState.handlePTPStateChanged(this, newState, reason, exception);
        } catch (Exception e) {
            handleASyncException("Exception in handlePTPStateChanged.", e);
        }
    }

    /**
     * This is the only method for processing a received message from PTP.
     * The request will be processed according
     * to the current state of the state machine, and may result in changes to
     * interfaces, or communication performed on PTP again....
     * @param    message the message received from PTP
     */
    public synchronized void handlePTPMessageReceived(String message) {
        try {
            fixState.handlePTPMessageReceived(this, message);
        } catch (Exception e) {
            handleASyncException("Exception in handlePTPMessageReceived.", e);
        }
    }
    
    /**
     * This is the only method for processing a received message timeout on the 
     * PTP connection. The request will be processed according
     * to the current state of the state machine, and may result in changes to
     * interfaces, or communication performed on PTP again....
     */
    public synchronized void handlePTPReceivedTimeout() {
        try {
            partnerLog.put("PTP receive message timeout.", 3);
            fixState.handlePTPReceiveTimeout(this);
        } catch (Exception e) {
            handleASyncException("Exception in handlePTPReceiveTimeout.", e);
        }
    }
    
    /**
     * This is the only method for processing a send message timeout on the 
     * PTP connection. The request will be processed according
     * to the current state of the state machine, and may result in changes to
     * interfaces, or communication performed on PTP again....
     */
    public synchronized void handlePTPSendTimeout() {
        try {
            partnerLog.put("PTP send message timeout.", 3);
            fixState.handlePTPSendTimeout(this);
        } catch (Exception e) {
            handleASyncException("Exception in handlePTPSendTimeout.", e);
        }
    }

    /**
     * This is the handling of a PTP connection request with an unauthorized client. 
     * A Logout message refusing the connection is sent to the client, and the
     * connection is closed.
     */
    public synchronized void handlePTPUnauthorizedConnection(String text) {
        try {
            partnerLog.put(text, 1);
            // The refusal Logout uses the formatter's maximum sequence number and is sent
            // directly, outside the queue and the counters, since no session exists with this
            // client.
            ptpHandler.sendMessage(fixFormatter.createLogoutMessage(
                    FixFormatter.getMaxSequenceNumber(), senderCompId, targetCompId,
                "Unauthorized client request --- CONNECTION REFUSED").getString());
            ptpHandler.closeUnauthorizedConnection();
        } catch (Exception e) {
            handleASyncException(text, e);
        }
    }
    
    /**
     * This is the only method to be used by the API on the FIX Engine.
     * a request to send a message is passed to the current Fix state. 
     * @param message the message to send.
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized void sendMessage(String message)
      throws FIXException {
        try {
            partnerLog.put("APPL request to send message:" + message, 3);
            fixState.handleAPISendMessage(this, message);
        } catch (Exception e) {
            handleSyncException("API send message problem. ", e);
        }
    }
    
    /**
     * This is the only method to be used by the API on the FIX Engine.
     * a request to open the connection is passed to the current Fix state. 
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized void open()
      throws FIXException {
        try {
            start();
            partnerLog.put("APPL request to open connection.", 2);
            fixState.handleAPIOpen(this);
        } catch (Exception e) {
            handleSyncException("API open problem. ", e);
        }
    }
    
    /**
     * This is the only method to be used by the API on the FIX Engine.
     * a request to close the connection is passed to the current Fix state. 
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized void close()
      throws FIXException {
        try {
            partnerLog.put("APPL request to close connection.", 2);
            fixState.handleAPIClose(this);
        } catch (Exception e) {
            handleSyncException("API close problem. ", e);
        }
    }
    
    /**
     * This is the only method to be used by the API on the FIX Engine.
     * a request to force close the connection is passed to the current Fix state. 
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized void forceClose()
      throws FIXException {
        try {
            partnerLog.put("APPL request to FORCE close connection.", 2);
            fixState.handleAPIForceClose(this);
        } catch (Exception e) {
            handleSyncException("API force close problem. ", e);
        }
    }

    /**
     * This is the only method to be used by the API on the FIX Engine.
     * a request to reset incoming seqnum is set, returned.
     * @param newSeqNum the new incoming sequence number 
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized void resetInternalIncomingSeqNum (int newSeqNum)
      throws FIXException {
        try {
            partnerLog.put("APPL request to reset internal incoming sequence number to: " + 
                    newSeqNum, 1);
            // The incoming number may only be lowered or kept, never raised, and must be positive.
            if (newSeqNum <= 0) {
                throw new SESException("Cannot change the current Internal Incoming Sequence" + 
                    " Number to an invalid value [" + newSeqNum + "]." +
                    " Sequence number must be greater than 0.", 404);
            } else if (newSeqNum > incomingSeqNumber) {
                throw new SESException("Cannot reset the current Internal Incoming " + 
                    "Sequence Number [" + incomingSeqNumber + "] to the entered higher" +
                    " number [" + newSeqNum + "].", 404);
            }
            incomingSeqNumber = newSeqNum;
            persistentSeq.setSequence(inSeqName,newSeqNum);
        } catch (Exception e) {
            handleSyncException("Could not set persistent seq. ", e);
        }
    }

    /**
     * This is the only method to be used by the API on the FIX Engine.
     * a request to reset outgoing seqnum is set, returned.
     * @param newSeqNum the new outgoing sequence number.
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized void resetInternalOutgoingSeqNum (int newSeqNum)
      throws FIXException {
        try {
            partnerLog.put("APPL request to reset internal outgoing sequence number to: " + 
                    newSeqNum, 1);
            if (newSeqNum <= 0) {
                throw new SESException("Cannot change the current Internal Outgoing Sequence" + 
                    " Number to an invalid value [" + newSeqNum + "]." +
                    " Sequence number must be greater than 0.", 405);
            } else if ((newSeqNum < outgoingSeqNumber) && !inEOD) {
                throw new SESException("Cannot reset the current Internal Outgoing " + 
                    "Sequence Number [" + outgoingSeqNumber + "] to the entered lower" +
                    " number [" + newSeqNum + "].", 405);
            }
            outgoingSeqNumber = newSeqNum;
            persistentSeq.setSequence(outSeqName, newSeqNum);
        } catch (Exception e) {
            handleSyncException("Could not set persistent seq. ", e);
        }
    }

    /**
     * This is the only method to be used by the API on the FIX Engine.
     * a request to reset the outgoing sequence number is passed to the current Fix state.
     * @param newSeqNum the new outgoing sequence number.
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized void resetOutgoingSeqNum (int newSeqNum)
      throws FIXException {
        try {
            partnerLog.put("APPL request to reset outgoing sequence number to: " + newSeqNum, 2);
            fixState.handleAPIResetOutgoingSeqNum(this, newSeqNum);
        } catch (Exception e) {
            handleSyncException("API reset outgoing seq num problem. ", e);
        }
    }

    /**
     * This is the only method to be used by the API on the FIX Engine.
     * a request to set the beginning of an EOD process is passed to 
     * the current Fix state. 
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized void EOD()
      throws FIXException {
        try {
            partnerLog.put("APPL request for EOD.", 2);
            fixState.handleAPI_EOD(this);
        } catch (Exception e) {
            handleSyncException("API EOD request problem. ", e);
        }
    }

    /**
     * This is the only method to be used by the API on the FIX Engine.
     * a request to synchronize the two parties is passed to the current Fix state. 
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized void syncConnection()
      throws FIXException {
        try {
            partnerLog.put("APPL request to sync connection.", 2);
            fixState.handleAPISyncConnection(this);
        } catch (Exception e) {
            handleSyncException("API sync connection problem. ", e);
        }
    }

	/**
     * This is the only method to be used by the API on the FIX Engine.
     * Returns an enumeration with all messages in the given range, retrieved from
     * the outgoing messages DBS.
     * @param from the first sequence number to retrieve
     * @param to the last sequence number to retrieve
     * @return an Enumeration object with all messages in the range.
     * @exception FIXException if anything goes wrong and the request cannot be processed.
     */
    public synchronized Enumeration restoreOutgoingMessages (int from, int to)
      throws FIXException {
          try {
            partnerLog.put("APPL restores outgoing messages from: " + from + " to: " + to,
                    2);
            // Integer.MAX_VALUE is passed as the third argument of getRange, so this method itself
            // sets no limit on how many records are returned.
            return outgoingDBS.getRange(from, to, Integer.MAX_VALUE);
          } catch (Exception e) {
              handleSyncException("DBSEnumeration error. ", e);
              // Not reached when handleSyncException throws, which it does on every path; the
              // return is only there for the compiler.
              return null;
          }
    }

    /**
     * This is the only method for determining the current FIX state of the
     * FIX instance. The current state of the FIX Engine represents an encoded 
     * condition of all sub-parts, and their effect on the current condition of the
     * over all engine. 
     * @return int representing the current FIX fixState.
     */
    public synchronized int getFixStateCode() {
        return fixState.getFixStateCode();
    }

    /**
     * This is the only method for returning the FIX format used for
     * communication with the partner. (FIX version and special keys)
     * @return String indicating the FIX format used.
     */
    public synchronized String getMessageFormat() {
        return fixFormatter.getFixVersion();
    }
    
    /* End of FixSession interface methods */
    
    
    /**
     * Handle a synchronous error of type Exception. A FIXException is rethrown
     * as is, any other exception is wrapped in a new FIXException.
     * @param errText
     * @param e
     * @exception FIXException
     */
    public void handleSyncException(String errText, Exception e) 
      throws FIXException {
        try {
            // Rethrowing the exception lets the catch clauses sort FIXException from the rest
            // without instanceof tests.
            throw e;
        } catch (FIXException fe) {
            throw fe;
        } catch (Exception ex) {
            throw new FIXException(ex.toString(), ex);
        }
    }
    
    /**
     * Handle asynchronous error from external source. Throwing an exception will not
     * accomplish anything therefore, the error is pushed to the SES listener.
     * @param errText
     * @param e
     */
    public void handleASyncException(String errText, Exception e) {
        try {
            throw e;
        } catch (FIXException fe) {
            StringWriter s = new StringWriter();
            fe.printStackTrace(new PrintWriter(s));
            // The listener must be set before any asynchronous error occurs; there is no null
            // check here, unlike in changeState.
            sesListener.handleAsyncError("handle a-sync FIX Exception: " + errText +
                    s.toString(), ((FIXException)fe).errCode, fe);
        } catch (Exception ex) {
            StringWriter s = new StringWriter();
            ex.printStackTrace(new PrintWriter(s));
            ex.printStackTrace();
            sesListener.handleAsyncError("handle a-sync Exception: " + errText +
                    s.toString(), 0, ex);
        }
    }
    
    /**
     * perform EOD.
     * @param connected: boolean which indicated where we are connected
     * or not.
     */
    public void performEOD (boolean connected) throws Exception {
        // The inEOD flag is persisted first so a restart in the middle of EOD comes back with
        // inEOD true.
        setInEOD(true); // update in EOD flag and store in DB
        // When disconnected both sides are reset locally and EOD finishes at once; no reset Logon
        // is sent.
        if (!connected) {
            performEODIncoming();
            if (!isEODSent()) {
                performEODOutgoing(connected);
            }
            finishEOD();
        } else {
            // When connected, each side is reset only when its half has happened; EOD finishes
            // only after the reset Logon has been both sent and received.
            if (isEODReceived()) {
                performEODIncoming();
            }
            if (!isEODSent()) {
                performEODOutgoing(connected); // will set in EOD, sent to true and store
            }
            // check if both are true and if so... finish the EOD
            if (isEODSent() && isEODReceived()) {
                // we just received the EOD, and sent out the EOD before that
                finishEOD();
            }
        }
    }
    
    private void performEODIncoming () throws Exception {
        // After receiving the partner's reset Logon, which carries sequence number 1, the next
        // expected incoming number is 2; otherwise it is 1.
        if (isEODReceived()) {
            // we just received the new EOD from the other side, therefore next 
            // sequence number expected is 2
            resetInternalIncomingSeqNum (2);
        } else {
            resetInternalIncomingSeqNum (1);
        }
        // clear incoming queue as open connection will clear anyway
        incomingPTPqueue.clear();
        sesListener.handleEOD();
    }

    private void performEODOutgoing (boolean connected) throws Exception {
        // flush out queue
        outgoingPTPqueue.flush();
        // clear outgoing messages DBS
        outgoingDBS.reset();
        // set outgoing sequence number to 1
        resetInternalOutgoingSeqNum(1);
        // send reset seq. Logon and set sent to true
        if (connected) {
            // eodSent is persisted before the reset Logon is sent, so a restart after sending does
            // not send it twice.
            setEODSent();
            // The Logon goes out with outgoingSeqNumber 1 and is counted, leaving the next
            // outgoing number at 2.
            sendResetSeqLogonMessage();
        }
    }

    private void finishEOD () throws Exception {
        partnerLog.put("EOD done.", 1);
        setLastEODPerformed();
        // set in EOD to false, and eodSent & eodReceived to false
        setInEOD(false);
    }

     private void sendResetSeqLogonMessage() throws Exception {
         // create logon message and send to partner
         MessageReader msgBuilder = fixFormatter.createResetSeqLogonMessage(outgoingSeqNumber, 
                senderCompId, targetCompId, encryptMethod, outHeartbtInt, 
                senderUsername, senderPassword, testIndicator);
         sendNewMessageToPartner(msgBuilder, "A");
         partnerLog.put("Reset seq. Logon (EOD) msg was sent.",
                 1);
     }

     private void setLastEODPerformed () throws Exception {
         lastEODPerformed = System.currentTimeMillis();
         persistentSeq.setLong(setup.lastEODPerformedName, lastEODPerformed);
     }

     public void setInEOD(boolean inEOD) throws Exception {
         // Every flag change is written to the persistent store at once so the in-memory flags and
         // the stored ones agree.
         this.inEOD = inEOD;
         persistentSeq.setBoolean(inEODName, inEOD);
         if (!inEOD) {
             eodSent = false;
             persistentSeq.setBoolean(eodSentName, false);
             eodReceived = false;
             persistentSeq.setBoolean(eodReceivedName, false);
         }
     }

     public void setEODSent() throws Exception {
         // Marking either half of EOD also marks the whole EOD as in progress.
         setInEOD(true);
         eodSent = true;
         persistentSeq.setBoolean(eodSentName, true);
     }

     public void setEODReceived() throws Exception {
         setInEOD(true);
         eodReceived = true;
         persistentSeq.setBoolean(eodReceivedName, true);
     }

     public boolean isInEOD() {
         return inEOD;
     }

     private boolean isEODSent() {
         return eodSent;
     }

     private boolean isEODReceived() {
         return eodReceived;
     }
    
    public void startInSync () throws Exception {
        // The TestRequest is sent before the timer starts; with no answer before inSyncTimeout the
        // session moves to InConnect with reason 6.
        sendTestRequestMessage();
        if (inSyncTimer == null) {
            inSyncTimer = new ResetableTimer(
                    new Runnable() {
                        public void run() {
                            synchronized(FixSession.this) {
                                try {
                                    changeState(InConnectState.getState(), 
                                        " InSync timeout", 6);
                                } catch (Exception e) {
                                    handleASyncException(
                                        "PTP Exception when changing state to InConnect " +
                                        "from InSync due to temporary comm problem.", e);
                                }
                            }
                        }
                    }, inSyncTimeout, true);
        }
        inSyncTimer.start();
    }
    
    public void endInSync () {
        // Assumes startInSync has run first; before that inSyncTimer is null.
        inSyncTimer.stop();
    }

} // FixSession
