/*
 * Exposes a gateway's InternalAPI to operator clients over RMI: status and control calls pass
 * straight through, restores work only when the API is a ManagedAPI, and operator log lines are
 * gathered in a bounded CircularArray and served in steps by index. A constructor that gets past
 * init queues the server in the static oprStartPool and interrupts the static poolListener thread,
 * which calls startOpr to bind each queued server. A server leaves the pool only once binding
 * succeeds, and failed binds are retried after six minutes or on the next interrupt. The static
 * log field is shared by all instances and reset by each init.
 */
package com.caldalix.cs.fix.fixgateway.opr.server;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.InternalAPI;
import com.caldalix.cs.fix.fixgateway.api.Main;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.log.LogLine;
import com.caldalix.cs.fix.fixgateway.utl.CircularArray;
import com.caldalix.cs.fix.fixgateway.utl.Killable;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The FIX Operator Server.<br/>
 * 
 * Exposes the status, log, restore and configuration services of the FG
 * system to the Operator Client over RMI.<br/>
 * Servers are queued in a start pool and bound to the RMI registry by a
 * background thread, which retries periodically until binding succeeds.
 */
public class OPRServer extends UnicastRemoteObject implements OPRInterface, Killable {
    private static final long serialVersionUID = 1L;

    /* Machine objects */
    private InternalAPI api = null;
    /**
     * Holds LogLine entries appended by LogHandler; every read and write locks on this array.
     */
    private CircularArray logArray = null;
    /**
     * Milliseconds; init raises any value below 300 to 300.
     */
    private long logRefreshRate = 1000;
    private String serviceName = null;
    private Properties props = null;
    /**
     * Static and overwritten by every init, so startOpr reports failures through the LogFactory of
     * the most recently initialised server.
     */
    private static LogFactory log = null;

    private static final String operatorLog = "OPERATOR_LOG";

    /**
     * Maps bind names to servers still waiting to be bound; Hashtable synchronises puts and
     * removes made by constructors and by the pool thread.
     */
    static private Hashtable oprStartPool = new Hashtable();
    static private final Thread poolListener = new Thread(new Runnable() {
        public void run() {
            while (true) {
                startOpr();
                try {
                    // The six-minute sleep is cut short by an interrupt from a constructor or
                    // addOpr; an interrupt that arrives during startOpr sets the flag, so the next
                    // sleep throws at once and another pass runs.
                    Thread.sleep(360000);
                } catch (Exception e) {
                }
            }
        }
    });
    static {
        poolListener.start();
    }

    /**
     * Creates an operator server bound under the tag name of the given service.
     */
    public OPRServer(String serviceName, Properties props, InternalAPI apiObj, LogFactory log) throws Exception {
        KillablesList.add(this);
        // When RMI_HOST is unset, the server is still in KillablesList but is never queued for
        // binding or attached to the log.
        if (!init(props, apiObj, log))
            return;

        // This derived name is both the pool key and the name later used by rebind and unbind.
        this.serviceName = RMIConnection.getOperatorServerTagName(serviceName);
        oprStartPool.put(this.serviceName, this);
        poolListener.interrupt();

        // Without a LogFactory the server can still bind, but its log buffer stays empty.
        if (log != null)
            log.attachLog(operatorLog, new LogHandler());
    }

    public OPRServer(Properties props, InternalAPI apiObj, LogFactory log) throws Exception {
        KillablesList.add(this);
        if (!init(props, apiObj, log))
            return;

        // This variant builds its bind name from the sender and target CompIDs of the API's
        // current status.
        FixStatus fixStatus = api.getStatus(null);
        serviceName = RMIConnection.getOperatorServerTagName(fixStatus.senderCompID, fixStatus.targetCompID);
        oprStartPool.put(serviceName, this);
        poolListener.interrupt();
        log.attachLog(operatorLog, new LogHandler());
    }

    /**
     * Initializations common to 'startup' stage.
     *
     * @return boolean -	'true' if initialization is OK and the server can be started,
     * 					'false' if no RMI host is configured.
     * @throws Exception
     */
    public boolean init(Properties props, InternalAPI apiObj, LogFactory log) throws Exception {
        api = apiObj;

        this.props = props;

        OPRServer.log = log;

        String errorMsg = "";

        try {
            errorMsg = "RMI_HOST";
            String host = props.getProperty("RMI_HOST");
            // A missing RMI_HOST is the only case that returns false; an exception from
            // RMIConnection.init is rethrown as a FIXException with the original exception
            // appended.
            if (host == null)
                return false;
            errorMsg = "RMI_PORT";

            errorMsg = "";
            RMIConnection.init(props, log);
        } catch (Exception e) {
            throw new FIXException("Parameter problem: [" + errorMsg + "]" + e);
        }

        // Update log refresh rate if needed....
        logRefreshRate = Long.parseLong(props.getProperty(LOG_REFRESH_RATE, "1000").trim());
        // A configured 100 becomes 300, while 1000 is kept.
        logRefreshRate = logRefreshRate < 300 ? 300 : logRefreshRate;

        int logBuffer = Integer.parseInt(props.getProperty("OPERATOR_LOG_BUFFER", "1000").trim());
        logArray = new CircularArray(logBuffer);

        return true;
    }

    /**
     * This methods posts the operator server on the RMI Registry.<br/>
     * Before calling this method, the FIX Operator Server has no access through
     * RMI, and no Client can access it.<br/>
     * The method <code>stopServer()</code> stops the activity of the OPR
     * Server on RMI.<br/>
     */
    public void startServer() throws Exception {
        RMIConnection.rebind(serviceName, this, log);
    }

    /**
     * Removes the operator server from the RMI Registry.
     */
    public void stopServer() throws Exception {
        RMIConnection.unbind(serviceName, log);
    }

    /* Operator Server Implementation */

    public void controlCommand(String command) throws RemoteException, FIXException {
        api.controlCommand(command);
    }

    public FixStatus getStatus() throws RemoteException, FIXException {
        return api.getStatus(null);
    }

    public FixStatus getStatus(String sessionID) throws RemoteException, FIXException {
        return api.getStatus(sessionID);
    }

    public long getLastLogIndex() throws RemoteException {
        synchronized (logArray) {
            return logArray.getLastPos();
        }
    }

    public long getLogRefreshRate() throws RemoteException {
        return logRefreshRate;
    }

    public RemoteLogLines getLogLines(int filterLevel, long fromIndex) throws RemoteException, FIXException {
        int index = 0;
        Vector stringArray = new Vector();
        int to;
        synchronized (logArray) {
            // Holding the lock keeps LogHandler from appending until the copy is finished; the
            // nested getLastLogIndex takes the same lock again, which Java allows.
            to = (int)getLastLogIndex();

            LogLine temp;
            // With fromIndex 5 and last position 8, entries 5, 6 and 7 are checked, and null
            // entries or entries whose level exceeds filterLevel are skipped.
            for (int i = (int)fromIndex; i < to; i++) {
                temp = (LogLine)logArray.get(i);
                if (temp != null && temp.getLevel() <= filterLevel)
                    stringArray.add(temp.getLine());
            }
            index = stringArray.size();
        }
        // Returns null when nothing matched; otherwise it returns to as lastIndex, which a caller
        // can pass back as the next fromIndex.
        if (index != 0)
            return new RemoteLogLines((String[])stringArray.toArray(new String[index]), to);
        return null;
    }

    /**
     * Attached under OPERATOR_LOG; flush and close do nothing.
     */
    private class LogHandler implements LogDevice {
        public void put(String line, int filterLevel) throws LOGException {
            LogLine temp = new LogLine(line, filterLevel);
            synchronized (logArray) {
                logArray.append(temp);
            }
        }

        public void flush() throws LOGException {
        }

        public void close() throws LOGException {
        }
    }

    public void restore(long startTime, long endTime, boolean possDupFlag) throws RemoteException, FIXException {
        if (api instanceof ManagedAPI) {
            ManagedAPI managedAPI = (ManagedAPI)api;
            // Integer.MAX_VALUE is passed as the third argument; when the API is not a ManagedAPI,
            // a FIXException is thrown instead.
            managedAPI.restoreIncomingMessages(startTime, endTime, Integer.MAX_VALUE, possDupFlag);
        }
        else {
            throw new FIXException("Unsupported Action");
        }
    };

    public void restore(long from, int beginSeqNo, int endSeqNo, String connectionID, boolean possDupFlag) throws RemoteException,
    FIXException {
        if (api instanceof ManagedAPI) {
            ManagedAPI managedAPI = (ManagedAPI)api;
            managedAPI.restoreIncomingMessages(connectionID, from, beginSeqNo, endSeqNo, possDupFlag);
        }
        else {
            throw new FIXException("Unsupported Action");
        }
    }

    public Hashtable getStates() throws RemoteException, FIXException {
        Hashtable result = api.getStates();
        return result;
    }

    public Properties getConfiguration() throws RemoteException, FIXException {
        // Returns the same Properties object that was given to init.
        return props;
    }

    public void kill() {
        try {
            // If stopServer throws, detachLog is skipped and the exception is only printed.
            stopServer();
            log.detachLog(operatorLog);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadSetup(Properties params, String fileName) throws RemoteException, FIXException {
        try {
            Main.reloadSetup(params, fileName);
        }
        catch (Exception e) {
            // Any failure is rethrown as a FIXException with an empty message and the original
            // exception passed along.
            throw new FIXException("", e);
        }
    }

    /**
     * Function used by FixGateway engine to add operator servers the
     * OperatorGUI can connect to.
     */
    public static void addOpr(String bindName, OPRServer server) {
        // Same queueing as in the constructors: a server already queued under bindName is
        // replaced, and the interrupt wakes the pool thread to try binding.
        oprStartPool.put(bindName, server);
        poolListener.interrupt();
    }

    public static void startOpr() {
        String bindName = "";
        Enumeration i = oprStartPool.keys();
        while (i.hasMoreElements()) {
            try {
                bindName = (String)i.nextElement();
                OPRServer server = (OPRServer)oprStartPool.get(bindName);
                server.startServer();
                // Reached only after startServer returns, so a server that failed to bind stays in
                // the pool for the next pass.
                oprStartPool.remove(bindName);
            } catch (Exception e) {
                try {
                    // Failures go to the shared static log at level 0 and to standard output; an
                    // error while writing the log is ignored.
                    log.put("Error Starting Operator: " + bindName, 0);
                } catch (Exception e1) {
                }
                System.out.println("Error: " + e);
            }
        }
    }

}
