package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.fmt.ValidValues;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is the setup file for a session. It holds
 * the session setup parameters.
 */

class FixSetup extends SetupFile
{
    /**
     * Declared because SetupFile is serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * SenderCompID.
     */
    public String senderCompId = null;

    /**
     * TargetCompID.
     */
    public String targetCompId = null;

    /**
     * An ID for this session.
     */
    public String sessionId = null;

    /**
     * HeartBeat interval in seconds.
     */
    public int heartbtInt = -1;

    /**
     * Timeout waiting for restore in seconds.
     */
    public int restoreTimeout = -1;

    /**
     * Timeout waiting for logon.
     */
    public int postLoginTimeout = -1;

    /**
     * Timeout waiting for synchronization process to finish.
     */
    public int inSyncTimeout = -1;

    /**
     * Timeout waiting for End of Day process to finish.
     */
    public int inEODTimeout = -1;

    /* ----------------------- DATA FROM SETUP FILE ONLY ------------------- */

    /**
     * Encryption mechanism to use.
     */
    public int encryptMethod = -1;

    /**
     * DES master key.
     */
    public String desMasterKey = null;

    /**
     * Name of the encryption file, prefixed by the session ID.
     */
    public String encFileName = null;

    /**
     * User ID for PGP.
     */
    public String pgpUserID = null;

    /**
     * User Password for PGP.
     */
    public String pgpPassword = null;

    /**
     * FIX version supported by this session.
     */
    public String fixVersion = null;

    /**
     * Name for incoming sequence number in persistent storage. (monitor).
     */
    public String inSeqNumName = null;

    /**
     * Name for outgoing sequence number in persistent storage. (monitor).
     */
    public String outSeqNumName = null;

    /**
     * Directory in which to store temporary files.
     */
    public String workDirectory = null;

    /**
     * Name for outgoing database storage (unprocessed messages).
     */
    public String outgoingDBSName = null;

    /**
     * Delta (in Seconds) from normal HeartBtInt that is used to check if
     * remote partner is still alive.
     */
    public int heartbtLatency = -1;

    /**
     * True when this session is not the logon initiator.
     */
    public boolean logonAcceptor = false;

    /**
     * Indictor whether to reconnect after Logout message.
     */
    public boolean onLogoutReconnect = true;

    /**
     * Name to store in monitor what is the last EOD seq-num that was performed.
     */
    public String lastEODPerformedName = null;

    /**
     * Name to store in monitor whether EOD is in progress.
     */
    public String inEODName = null;

    /**
     * Name to store in monitor which EOD seq-num was sent.
     */
    public String eodSentName = null;

    /**
     * Name to store in monitor which EOD seq-num was received.
     */
    public String eodReceivedName = null;

    /**
     * Number of reconnect attempts.
     */
    public int reconnectCount = -1;

    /**
     * Class to hold the valid incoming message values.
     */
    public ValidValues validValues = null;
    /**
     * These fields and testIndicator are filled from properties and are not written into
     * validValues.
     */
    public String senderUsername = null;
    public String senderPassword = null;
    public String testIndicator = null;
    /**
     * Set in setProperties to true when SUPPORT_ROLE is absent.
     */
    public boolean supportRole;

    public static final int STORE_AND_FORWARD_MODE = 0;
    public static final int REAL_TIME_MODE = 1;
    /**
     * Changes only when MODE is REAL_TIME, compared without case; any other value, or a missing
     * one, keeps store and forward.
     */
    public int mode = STORE_AND_FORWARD_MODE; // default mode.

    /**
     * what to do when we get a message with unknown msg type.
     */
    public String OnUnknownReject = null;

    /**
     * what message types are supported for send and receive by the session.
     */
    public String msgTypesSupportSendArr[] = null;
    /**
     * Null when the property is absent or set to NONE; otherwise holds the comma-split tokens,
     * which are not trimmed.
     */
    public String msgTypesSupportReceiveArr[] = null;

    /**
     * log level for file logging.
     */
    public int logFileLevel = -1;

    /**
     * auto flush for file log.
     */
    public int logAutoFlush = -1;

    /**
     * name of persistent sequence if exists.
     */
    public String persistentSeqName = null;

    /**
     * ptp connection type.
     */
    public String ptpConnection = null;

    /**
     * host connect to when client.
     */
    public String tcpClientHost = null;

    /**
     * port connect/accept for tcp (client/server).
     */
    public int tcpPort = -1;

    /**
     * type of storage.
     */
    public String storageType = null;

    /**
     * jdbc driver.
     */
    public String jdbcDriver = null;

    /**
     * jdbc connect string.
     */
    public String jdbcConnection = null;

    /**
     * user name for connect to db.
     */
    public String jdbcUserName = null;

    /**
     * password for connect to db.
     */
    public String jdbcPassword = null;

    /**
     * rmi host parameters.
     */
    public String rmiHost = null;

    /**
     * rmi port number.
     */
    public int rmiPort = -1;

    /**
     * internal log buffer size for operators.
     */
    public int operatorLogBuffer = -1;

    /**
     * Operator log refresh setting; defaults to 0 when read from properties.
     */
    public int operatorLogRefresh = -1;

    /**
     * heart-beat factor.
     */
    public int heartBeatFactor = 1;

    /**
     * These start as the opening bracket and grow on each dumpParamsToLog call, so logging twice
     * appends the list again onto the same string.
     */
    public String msgTypesSupportSendStr = " [ ";
    public String msgTypesSupportReceiveStr = " [ ";

    // Constructors
    public FixSetup( Properties properties ) throws IOException
    {
        // The base constructor loads the properties first; setProperties then reads them, and any
        // failure is rethrown as an IOException.
        super( properties );
        try
        {
            setProperties();
        }
        catch ( Exception ex )
        {
            throw new IOException( "Could not set session properties: [" + ex + "]" );
        }
    }

    /**
     * Leaves every field at its default until load is called.
     */
    public FixSetup() {}

    public void load( String filename ) throws IOException
    {
        // The file is loaded before the fields are derived, so the fields reflect only the most
        // recent load.
        super.load( filename );
        try
        {
            setProperties();
        }
        catch ( Exception e )
        {
            throw new java.io.IOException( "Could not set MainSetup properties " + e );

        }
    }

    private String getMandatoryProperty( String name ) throws Exception
    {
        String temp = getProperty( name );
        // Fails setup early when a required key is missing; the exception is wrapped by the
        // caller.
        if ( temp == null ) throw new Exception( "Validation, " + name + " not in MainSetup File" );
        return temp;
    }

    private String[] getPropertyStrToArr( String name )
    {
        String[] tempArr = null;
        String temp = getProperty( name );
        // NONE is matched without case and treated the same as a missing key.
        if ( ( temp == null ) || ( temp.equalsIgnoreCase( "NONE" ) ) )
        {
            return null;
        }

        // For example, "D,F" gives ["D","F"]; empty tokens between adjacent commas are skipped by
        // StringTokenizer.
        java.util.StringTokenizer st = new java.util.StringTokenizer( temp , "," );
        int sz = st.countTokens();
        tempArr = new String[ sz ];
        for ( int i = 0; i < sz; i++ )
        {
            tempArr[ i ] = st.nextToken();
        }
        return tempArr;
    }

    public void setProperties() throws Exception
    {
        // Mandatory and optional (properties file only).
        senderCompId = getMandatoryProperty( "SENDER_COMP_ID" );
        targetCompId = getMandatoryProperty( "TARGET_COMP_ID" );
        // sessionId has to be set before the storage and monitor names further down, because they
        // all use it as a prefix.
        sessionId = SessionID.calc( senderCompId , targetCompId );

        fixVersion = getMandatoryProperty( "FIX_VERSION" );

        OnUnknownReject = getProperty( "ON_UNKNOWN_REJECT" , "CLOSE" );

        msgTypesSupportSendArr = getPropertyStrToArr( "MSG_TYPES_SUPPORT_SEND" );
        msgTypesSupportReceiveArr = getPropertyStrToArr( "MSG_TYPES_SUPPORT_RECEIVE" );

        // Stored inverted, so a missing LOGON_INITIATOR makes this session an acceptor if
        // getPropertyBool returns false for an absent key.
        logonAcceptor = !( getPropertyBool( "LOGON_INITIATOR" ) );

        onLogoutReconnect = getPropertyBool( "ON_LOGOUT_RECONNECT" , true );

        encryptMethod = getPropertyI( "ENCRYPT_METHOD" , 0 );
        desMasterKey = getProperty( "DES_MASTER_KEY" );
        // The name is always prefixed by the session id, for example sessionId "A" gives
        // "A_logon.txt" by default.
        encFileName = sessionId + "_" + getProperty( "ENC_FILE_NAME" , "logon.txt" );
        pgpUserID = getProperty( "PGP_USER_ID" );
        pgpPassword = getProperty( "PGP_PASSWORD" );

        // Optional data (properties file only).
        heartbtLatency = getPropertyI( "HEARTBT_LATENCY" , 5 ); // std 5 seconds as default.

        // Optional data.
        heartbtInt = getPropertyI( "HEARTBT_INT" , 30 );
        // These timeouts are in seconds, and each has a default so the value is never left at -1
        // when the key is missing.
        postLoginTimeout = getPropertyI( "POST_LOGIN_TIMEOUT" , 10 ); // std ten seconds to wait for logon.
        inSyncTimeout = getPropertyI( "IN_SYNC_TIMEOUT" , 25 ); // std 25 seconds to wait for sync to finish.
        restoreTimeout = getPropertyI( "RESTORE_TIMEOUT" , 10 ); // std ten seconds to wait for restore.
        inEODTimeout = getPropertyI( "IN_EOD_TIMEOUT" , 10 ); // std ten seconds to wait for EOD to finish.
        reconnectCount = getPropertyI( "RECONNECT_COUNT" , 3 ); // std 3 attempts.
        logFileLevel = getPropertyI( "LOG_FILE_LEVEL" , 3 ); //std 3.
        logAutoFlush = getPropertyI( "LOG_FILE_AUTO_FLUSH" , 1 ); //std one.

        // Name of persistent serial number.
        persistentSeqName = getProperty( "PERSISTENT_NAME" );

        // Get ptp parameters type port and name.
        ptpConnection = getProperty( "PTP_CONNECTION" );
        // Port 0 is the default when TCP_PORT is absent.
        tcpPort = getPropertyI( "TCP_PORT" , 0 );
        tcpClientHost = getProperty( "TCP_CLIENT_HOST" );

        // Get storage type.
        storageType = getProperty( "STORAGE_TYPE" );

        // Get jdbc parameters driver, name, user and password.
        jdbcDriver = getProperty( "JDBC_DRIVER" );
        jdbcConnection = getProperty( "JDBC_CONNECTION" );
        jdbcUserName = getProperty( "JDBC_USERNAME" );
        jdbcPassword = getProperty( "JDBC_PASSWORD" );

        // Get rmi host and port.
        rmiHost = getProperty( "RMI_HOST" );
        // RMI_PORT defaults to 0 when absent.
        rmiPort = getPropertyI( "RMI_PORT" , 0 );

        // get the internal log parameters.
        operatorLogBuffer = getPropertyI( "OPERATOR_LOG_BUFFER" , 0 );
        operatorLogRefresh = getPropertyI( "LOG_REFRESH_RATE" , 0 );

        heartBeatFactor = getPropertyI( "HEARTBEAT_FACTOR" , 1 );

        String modeStr = getProperty( "MODE" );
        // The check puts the literal first, so a missing MODE key takes the default path and does
        // not throw.
        if ( ( "REAL_TIME" ).equalsIgnoreCase( modeStr ) )
        {
            mode = REAL_TIME_MODE;
        }

        // Names used for persistent sequence storage; for example sessionId "S" gives "S_IN" and
        // "S_OUT".
        inSeqNumName = sessionId + "_IN";
        outSeqNumName = sessionId + "_OUT";

        workDirectory = getProperty( "WORK_DIRECTORY" , "" );

        // An ampersand separates this name from the session id, not the underscore used for the
        // other derived names.
        outgoingDBSName = sessionId + "&OUT";

        lastEODPerformedName = sessionId + "_LAST_EOD_PERFORMED";

        inEODName = sessionId + "_IN_EOD";

        eodSentName = sessionId + "_EOD_SENT";

        eodReceivedName = sessionId + "_EOD_RECEIVED";

        // put what is there in the possible values in the validValues for receive and send validations.
        validValues = new ValidValues();
        // The incoming validators use the same CompIDs and encrypt method as the setup.
        validValues.senderCompId = senderCompId;
        validValues.targetCompId = targetCompId;
        validValues.encryptMethod = encryptMethod;
        validValues.targetUsername = getProperty( "TARGET_USERNAME" );
        validValues.targetPassword = getProperty( "TARGET_PASSWORD" );
        validValues.testIndicator = getProperty( "TEST_INDICATOR" );

        senderUsername = getProperty( "SENDER_USERNAME" );
        senderPassword = getProperty( "SENDER_PASSWORD" );
        // Shares the value read into validValues, so both see the same test indicator.
        testIndicator = validValues.testIndicator;

        supportRole = getPropertyBool( "SUPPORT_ROLE" , true );
    }

    /**
     * Print all parameters to log.
     * @param log - logging.
     */
    public void dumpParamsToLog( LogDevice log ) throws Exception
    {
        log.put( "# The setup parameters for this session :" , 0 );
        log.put( "# ---------------------------------------" , 0 );
        // Every mode other than store and forward is printed as REAL_TIME.
        log.put( "# MODE = " + ( ( mode == STORE_AND_FORWARD_MODE ) ? "STORE_AND_FORWARD" : "REAL_TIME" ) , 0 );
        if ( sessionId != null )
            log.put( "# SESSION_ID = " + sessionId , 0 );
        if ( senderCompId != null )
            log.put( "# SENDER_COMP_ID = " + senderCompId , 0 );
        if ( targetCompId != null )
            log.put( "# TARGET_COMP_ID = " + targetCompId , 0 );
        if ( senderUsername != null )
            log.put( "# SENDER_USERNAME = " + senderUsername , 0 );
        // Secret values are only reported as present, never printed.
        if ( senderPassword != null )
            log.put( "# SENDER_PASSWORD = ***" , 0 );
        // validValues is used here without a null check, so this method assumes setProperties has
        // already run.
        if ( validValues.targetUsername != null )
            log.put( "# TARGET_USERNAME = " + validValues.targetUsername , 0 );
        if ( validValues.targetPassword != null )
            log.put( "# TARGET_PASSWORD = ***" , 0 );
        if ( fixVersion != null )
            log.put( "# FIX_VERSION = " + fixVersion , 0 );
        if ( logFileLevel != -1 )
            log.put( "# LOG_FILE_LEVEL = " + logFileLevel , 0 );
        if ( logAutoFlush != -1 )
            log.put( "# LOG_FILE_AUTO_FLUSH = " + logAutoFlush , 0 );
        if ( persistentSeqName != null )
            log.put( "# PERSISTENT_NAME = " + persistentSeqName , 0 );
        if ( ptpConnection != null )
            log.put( "# PTP_CONNECTION = " + ptpConnection , 0 );
        if ( tcpClientHost != null )
            log.put( "# TCP_CLIENT_HOST = " + tcpClientHost , 0 );
        if ( tcpPort != -1 )
            log.put( "# TCP_PORT = " + tcpPort , 0 );
        if ( OnUnknownReject != null )
            log.put( "# ON_UNKNOWN_REJECT = " + OnUnknownReject , 0 );
        if ( storageType != null )
            log.put( "# STORAGE_TYPE = " + storageType , 0 );
        if ( jdbcDriver != null )
            log.put( "# JDBC_DRIVER = " + jdbcDriver , 0 );
        if ( jdbcConnection != null )
            log.put( "# JDBC_CONNECTION = " + jdbcConnection , 0 );
        if ( jdbcUserName != null )
            log.put( "# JDBC_USERNAME = " + jdbcUserName , 0 );
        if ( jdbcPassword != null )
            log.put( "# JDBC_PASSWORD = ***" , 0 );
        if ( rmiHost != null )
            log.put( "# RMI_HOST = " + rmiHost , 0 );
        if ( rmiPort != -1 )
            log.put( "# RMI_PORT = " + rmiPort , 0 );
        if ( operatorLogBuffer != -1 )
            log.put( "# OPERATOR_LOG_BUFFER = " + operatorLogBuffer , 0 );
        if ( operatorLogRefresh != -1 )
            log.put( "# LOG_REFRESH_RATE = " + operatorLogRefresh , 0 );
        if ( msgTypesSupportSendArr != null && msgTypesSupportSendArr.length != 0 )
        {
            // A single type is printed bare, without brackets; two or more are built into the
            // bracketed list string.
            if ( msgTypesSupportSendArr.length != 1 )
            {
                for ( int i = 0; i < msgTypesSupportSendArr.length; i++ )
                {
                    if ( i == 0 )
                        msgTypesSupportSendStr += msgTypesSupportSendArr[ i ];
                    else
                        msgTypesSupportSendStr += " , " + msgTypesSupportSendArr[ i ];
                }
                msgTypesSupportSendStr += " ] ";
                log.put( "# MSG_TYPES_SUPPORT_SEND = " + msgTypesSupportSendStr , 0 );
            }
            else
                log.put( "# MSG_TYPES_SUPPORT_SEND = " + msgTypesSupportSendArr[ 0 ] , 0 );
        }
        if ( msgTypesSupportReceiveArr != null && msgTypesSupportReceiveArr.length != 0 )
        {
            if ( msgTypesSupportReceiveArr.length != 1 )
            {
                for ( int i = 0; i < msgTypesSupportReceiveArr.length; i++ )
                {
                    if ( i == 0 )
                        msgTypesSupportReceiveStr += msgTypesSupportReceiveArr[ i ];
                    else
                        msgTypesSupportReceiveStr += " , " + msgTypesSupportReceiveArr[ i ];
                }
                msgTypesSupportReceiveStr += " ] ";
                log.put( "# MSG_TYPES_SUPPORT_RECEIVE = " + msgTypesSupportReceiveStr , 0 );
            }
            else
                log.put( "# MSG_TYPES_SUPPORT_RECEIVE = " + msgTypesSupportReceiveArr[ 0 ] , 0 );
        }
        if ( heartbtInt != -1 )
            log.put( "# HEARTBT_INT = " + heartbtInt , 0 );
        if ( restoreTimeout != -1 )
            log.put( "# RESTORE_TIMEOUT = " + restoreTimeout , 0 );
        if ( postLoginTimeout != -1 )
            log.put( "# POST_LOGIN_TIMEOUT = " + postLoginTimeout , 0 );
        if ( inSyncTimeout != -1 )
            log.put( "# IN_SYNC_TIMEOUT = " + inSyncTimeout , 0 );
        if ( inEODTimeout != -1 )
            log.put( "# IN_EOD_TIMEOUT = " + inEODTimeout , 0 );
        if ( encryptMethod != -1 )
            log.put( "# ENCRYPT_METHOD = " + encryptMethod , 0 );
        if ( desMasterKey != null )
            log.put( "# DES_MASTER_KEY = ***" , 0 );
        if ( encFileName != null )
            log.put( "# ENC_FILE_NAME = " + encFileName , 0 );
        if ( pgpUserID != null )
            log.put( "# PGP_USER_ID = " + pgpUserID , 0 );
        if ( pgpPassword != null )
            log.put( "# PGP_PASSWORD = ***" , 0 );
        if ( inSeqNumName != null )
            log.put( "# IN_SEQ_NUM_NAME = " + inSeqNumName , 0 );
        if ( outSeqNumName != null )
            log.put( "# OUT_SEQ_NUM_NAME = " + outSeqNumName , 0 );
        if ( workDirectory != null )
            log.put( "# WORK_DIRECTORY = " + workDirectory , 0 );
        if ( outgoingDBSName != null )
            log.put( "# OUTGOING_DBS_NAME = " + outgoingDBSName , 0 );
        if ( heartbtLatency != -1 )
            log.put( "# HEARTBT_LATENCY = " + heartbtLatency , 0 );
        // Printed without a condition and inverted back to the name of the setup key.
        log.put( "# LOGON_INITIATOR = " + ( !logonAcceptor ) , 0 );
        if ( lastEODPerformedName != null )
            log.put( "# LAST_EOD_PERFORMED_NAME = " + lastEODPerformedName , 0 );
        if ( inEODName != null )
            log.put( "# IN_EOD_NAME = " + inEODName , 0 );
        if ( eodSentName != null )
            log.put( "# EOD_SENT_NAME = " + eodSentName , 0 );
        if ( eodReceivedName != null )
            log.put( "# EOD_RECEIVED_NAME = " + eodReceivedName , 0 );
        if ( reconnectCount != -1 )
            log.put( "# RECONNECT_COUNT = " + reconnectCount , 0 );
        if ( testIndicator != null )
            log.put( "# TEST_INDICATOR = " + testIndicator , 0 );
        log.put( "# SUPPORT_ROLE = " + supportRole , 0 );
        log.put( "# End of the setup parameters for this session." , 0 );
        log.put( "# ---------------------------------------------" , 0 );
    }
}
