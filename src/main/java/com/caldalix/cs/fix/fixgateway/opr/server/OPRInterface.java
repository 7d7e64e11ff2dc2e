package com.caldalix.cs.fix.fixgateway.opr.server;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Remote interface of the operator server. Every argument and return value crosses RMI and must be
 * serializable.
 */
public interface OPRInterface extends Remote {
    /**
     * Key of the log refresh rate setting.<br/><br/>
     * <b>value:</b> <code>"LOG_REFRESH_RATE"</code>
     */
    public static final String LOG_REFRESH_RATE = "LOG_REFRESH_RATE";

    /**
	 * Send a control command to the target Component.
	 */
    void controlCommand(String command) throws RemoteException, FIXException;

    /**
     * returns a FixStatus object representing the current status of the system.
     */
    FixStatus getStatus() throws RemoteException, FIXException;

    /**
     * returns a FixStatus object representing the current status of the system,
     * for the session given by <code>sessionID</code>.
     */
    FixStatus getStatus(String sessionID) throws RemoteException, FIXException;

    /**
     * Retrieve a portion of the operator Log.
     */
    RemoteLogLines getLogLines(int filterLevel, long fromIndex) throws RemoteException, FIXException;
    /**
     * Position of the newest log entry. Clients pass it back as fromIndex to getLogLines.
     */
    long getLastLogIndex() throws RemoteException;

    void restore(long startTime, long endTime, boolean possDupFlag) throws RemoteException, FIXException;
    void restore(long from, int beginSeqNo, int endSeqNo, String connectionID, boolean possDupFlag) throws RemoteException, FIXException;

    Hashtable getStates() throws RemoteException, FIXException;

    /**
     * Get the raw configuration properties.
     */
    Properties getConfiguration() throws RemoteException, FIXException;

    /**
     * Reload the configuration with the given properties and file name.
     */
    void reloadSetup(Properties params, String fileName) throws RemoteException, FIXException;
}
