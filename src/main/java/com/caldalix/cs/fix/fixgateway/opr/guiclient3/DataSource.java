package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import com.caldalix.cs.fix.constants.ConnectionTypeConstants;
import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixStateConstantsFactor;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.app.APPRemoteInterface;
import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.opr.guiclient3.ConfigurationManager.ProcessConnection;
import com.caldalix.cs.fix.fixgateway.opr.server.OPRInterface;
import com.caldalix.cs.fix.fixgateway.opr.server.RemoteLogLines;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Logic to retrieve and send data to the Proxy Server.<br>
 * 
 */
public class DataSource implements FixStateConstantsFactor, ConnectionTypeConstants {

    private static final String MONITORS_GROUP_NAME = "Monitors";
    private static final String[] MONITOR_THREAD_NAMES = new String[] {"ConnectionsMonitor",
            "ConnectionStatusMonitor", "ConnectionLogMonitor"};
    private static final int MONITOR_THREAD_CONNECTIONS_ID = 0;
    private static final int MONITOR_THREAD_CONN_STATUS_ID = 1;
    private static final int MONITOR_THREAD_CONN_LOG_ID = 2;
    private static final int MONITOR_THREAD_NO = 3;

    private static final long INNER_WAIT_TIME = 1000L;

    // log devices to put log lines to
    private LogDevice operatorLog = null;

    // Parameters related to Communication with the remote FIX engine
    private int logLevel;
    private long logRefreshRate;
    private long statusRefreshRate;
    private long statesRefreshRate;
    private int initialLogDepth; // defines the number of lines to get from the FIX Engine log when connecting to a
                                 // selected connection.

    private List serverPoolOprList;
    private HashMap serverPoolOprMap;

    private MediatorAbstract mediator;

    // General Connection details
    private OPRInterface activeConnServerOpr; // The connection to the remote system.
    private String activeConnID; // The identifier of the remote FIX Engine/FIX session
    private String activeConnSender; // The sender of the FIX session, if this is a FIX session connection
    private String activeConnTarget; // The target application to identify a FIX session or a FIX application session
    private String activeConnProcess; // The process name and server pool
    private String activeConnHostName; // The host name of the remote FIX Engine
    private int activeConnPortNumber; // The listening port number of the FIX Engine
    private int activeConnType; // The type of the selected connection, -1 when none is selected.
    private boolean isActiveApplicationSession = false;

    private long lastLogIndx; // The last index fetched from the remote FIX Engine log

    // Internal state attributes
    private boolean shouldExit = false; // If true the monitoring threads should gracefully exit.
    private Object innerStateLock = new Object(); // A synch object to used to perform operations on
    // innerStateLock protected attributes (For example:shouldExit).
    private Object activeConnLock = new Object(); // A synch object to be used to perform synchronized operations on
                                                  // activeConn protected attributes (For example: activeConnID).

    // Monitoring threads
    private Thread[] monitorThreads = new Thread[MONITOR_THREAD_NO];
    private ThreadGroup monitorsGroup;

    HashMap processMap = new HashMap();

    private List applications = new ArrayList();

    /**
     * Init the Data Source.<br>
     * Get the list of the processes from the configurationManager
     * 
     * @param configurationManager the configuration manager that reads the configuration file
     */
    public void init(ConfigurationManager configurationManager) throws OperatorException {

        activeConnType = -1;
        mediator = MediatorAbstract.getMediator();

        this.serverPoolOprList = new ArrayList();
        this.serverPoolOprList.addAll(configurationManager.processConnectionList);

        serverPoolOprMap = new HashMap();
        for (int i = 0; i < serverPoolOprList.size(); i++) {
            ProcessConnection procConn = (ProcessConnection) serverPoolOprList.get(i);
            serverPoolOprMap.put(procConn.name, procConn);
        }

        // The security manager is installed only if none exists. It permits every socket connect,
        // so RMI lookups to the configured hosts are not refused.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager() {
                public void checkConnect(String host, int port) {
                };

                public void checkConnect(String host, int port, Object context) {
                };

            });
        }

        // Connect to the servers
        putLogLine("Start connecting to All process...", 0);
        connectToAllServers();
        putLogLine("Finish connecting to All process", 0);

        // The group is created after connecting, so runMonitors must not be called before init
        // completes.
        this.monitorsGroup = new ThreadGroup(MONITORS_GROUP_NAME);

    }

    public DataSource(LogDevice log) {
        this.operatorLog = log;

    }

    /**
     * Closes this data source and terminates all it's threads<br>
     */
    public void close() {
        // The flag is set before the interrupt, so a thread woken from sleep sees it and returns
        // at its next shouldExit check.
        synchronized (innerStateLock) {
            shouldExit = true;
        }
        monitorsGroup.interrupt();

        try {
            // Waits one second so the interrupted threads can leave their loops.
            // ThreadGroup.destroy throws if threads remain or the group is already destroyed, and
            // that exception is swallowed here.
            Thread.sleep(INNER_WAIT_TIME);
            monitorsGroup.destroy();
        } catch (Exception e) {
        }
        monitorsGroup = null;
        lastLogIndx = 0;

        activeConnHostName = null;
        activeConnProcess = null;
        activeConnID = null;
        activeConnTarget = null;
        activeConnSender = null;
        activeConnPortNumber = 0;

        // Set oprServer to null for all the connections
        for (int i = 0; i < serverPoolOprList.size(); i++) {
            ProcessConnection procConn = (ProcessConnection) serverPoolOprList.get(i);
            procConn.oprServer = null;
        }
    }

    /**
     * Sets the connection that will be used while performing communication with the remote FIX Engine.<br>
     * 
     * @param type is defines the connection is applciation ,server pool or session
     * @param process name of the process
     * @param target name of the target application
     * @param sender sender
     */
    public void setSelectedConnection(int type, String process, String target, String sender,
            boolean applicationSession) {
        String connID = null;
        // Type 1 is a FIX session keyed by sender and target, unless it is an application session.
        // Types 2 and 3 are keyed by target alone, type 0 is the multi-pool server, and -1
        // deselects. An application session with type 1 falls to the exception below.
        if ((type == SESSION) && !applicationSession) {
            connID = RMIConnection.getOperatorServerTagName(sender, target);
        } else if (type == OFF_THE_SHELF_APPLICATION || type == CLIENT_APPLICATION) {
            connID = RMIConnection.getOperatorServerTagName(target);
        } else if (type == PROCESS) {
            connID = RMIConnection.getOperatorMultiPoolServerName();
        } else if (type == NONE) {
            // Deselecting clears only the host name, which is enough to make any later selection
            // differ. The ID, type and remote object are left as they were.
            activeConnHostName = null;
            return;
        } else {
            throw new RuntimeException("Unknown type" + type + " when setting new selected connection ");
        }
        ProcessConnection procConn = (ProcessConnection) serverPoolOprMap.get(process);
        // An unknown process name leaves the current selection untouched.
        if (procConn == null) {
            return;
        }

        synchronized (activeConnLock) {
            // The connection is reset only when the ID, host, port, sender or type differ.
            // Reselecting the same connection keeps the open activeConnServerOpr and the log
            // position. activeConnSender must be non-null here, or this line throws
            // NullPointerException.
            if (!connID.equals(activeConnID) || !(procConn.hostName.equals(activeConnHostName))
                    || procConn.portNumber != activeConnPortNumber || !(activeConnSender.equals(sender))
                    || activeConnType != type) { // Check if a new server was selected
                this.activeConnID = connID;
                this.activeConnTarget = target;
                this.activeConnSender = sender;
                this.activeConnProcess = process;
                this.activeConnHostName = procConn.hostName;
                this.activeConnPortNumber = procConn.portNumber;
                this.activeConnType = type;
                this.isActiveApplicationSession = applicationSession;
                // Reset process Connection
                this.activeConnServerOpr = null;
                procConn = null;
            }
        }

    }

    /**
     * @return the identifier of the selected connection.
     */
    public String getActiveConnIDStr() {
        return activeConnID;
    }

    /**
     * Getting the Application service if an application connection has been selected, otherwise returns null.<br>
     * 
     * @return the {@link APPRemoteInterface} that represents the server connection.
     * @throws RemoteException if the lookup of the application service fails.
     */
    private APPRemoteInterface getSelectedAPPConnection() throws RemoteException {
        // Only type 2 (application) connections have an application service. For any other
        // selection this returns null, and startApplication and stopApplication then throw
        // NullPointerException.
        if (activeConnID == null || activeConnType != OFF_THE_SHELF_APPLICATION) {
            return null;
        }

        String serviceName = RMIConnection.getApplicationServerTagName(activeConnTarget);
        APPRemoteInterface appConnection = (APPRemoteInterface) RMIConnection.lookup(activeConnHostName,
                activeConnPortNumber, serviceName, null);

        return appConnection;
    }

    /**
     * Start application engine of the selected connection.<br>
     * 
     * @throws Exception
     */
    public void startApplication() throws Exception {
        APPRemoteInterface appConn = getSelectedAPPConnection();
        appConn.start();
    }

    /**
     * Stop application engine of the selected connection.<br>
     * 
     * @throws Exception
     */
    public void stopApplication() throws Exception {
        APPRemoteInterface appConn = getSelectedAPPConnection();
        appConn.stop();
    }

    /**
     * Restore messages from logs for Application selected, according to selected timestamp.<br>
     * 
     * @param startTime the time stamp of the first message.
     * @param endTime the time stamp of the last message.
     * @throws RemoteException if sending the command has been failed because of the RMI errors.
     * @throws FIXException
     */
    public void restoreApplication(long startTime, long endTime, boolean possDupFlag) throws RemoteException,
            FIXException {
        if (this.activeConnServerOpr == null) {
            mediator.showErrorGUI("No active connection");
            return;
        }
        try {
            mediator.setCursor(true);
            activeConnServerOpr.restore(startTime, endTime, possDupFlag);

        } finally {
            mediator.setCursor(false);
        }
    }

    /**
     * Restore Application messages according to selected Application instance and range of sequences.<br>
     * 
     * @param beginSeqNo the sequence for starting the restore.
     * @param endSeqNo the sequence for ending the restore.
     * @throws RemoteException
     */
    public void restoreApplication(long from, int beginSeqNo, int endSeqNo, String connectionID, boolean possDupFlag)
            throws RemoteException, FIXException {
        if (this.activeConnServerOpr == null) {
            mediator.showErrorGUI("No active connection");
            return;
        }
        try {
            mediator.setCursor(true);
            activeConnServerOpr.restore(from, beginSeqNo, endSeqNo, connectionID, possDupFlag);
        } finally {
            mediator.setCursor(false);
        }
    }

    /**
     * Sends the control command, modifying the state of the active connection.<br>
     * 
     * @param command the requested state change, can be Console command.
     */
    public void controlCommand(String command) {
        if (this.activeConnServerOpr == null) {
            mediator.showErrorGUI("No active connection");
            return;
        }
        boolean finshCommand = false;
        try {
            putLogLine("start operate Control Command " + command + " in " + activeConnID + "...", 0);
            mediator.setCursor(true);
            if (!isActiveApplicationSession) {
                this.activeConnServerOpr.controlCommand(command);
            } else {
                // For application sessions the sender is appended after a space, so the remote
                // side can tell which session the command applies to.
                this.activeConnServerOpr.controlCommand(command + " " + activeConnSender);
            }
            finshCommand = true;
        } catch (UnexpectedException e) {
            mediator
                    .showErrorGUI(new OperatorException("Unexpected Exception executing " + command, e).getMessage());
        } catch (RemoteException e) {
            mediator
                    .showErrorGUI(new OperatorException("Failed to connect to FIX Engine, executing " + command, e)
                            .getMessage());
        } catch (FIXException e) {
            mediator.showErrorGUI(new OperatorException("Error executing " + command, e).getMessage());
        } finally {
            mediator.setCursor(false);
            putLogLine((finshCommand ? "Finish successfully operate" : "Error occurred while operate")
                    + " Control Command " + command + " in " + activeConnID + ".", 0);
        }
    }

    /**
     * reloads configuration to service that is currently selected
     */
    public void reloadServerConfiguration(Properties props, String fileName) {
        synchronized (activeConnLock) {
            // Reconnects lazily under the lock, like the monitor loops, so a reload can run before
            // the status thread has reconnected.
            if (this.activeConnServerOpr == null && activeConnID != null) {
                checkAndUpdateActiveConn();
            }
        }

        if (this.activeConnServerOpr == null) {
            mediator.showErrorGUI("No Active connection to pool");
            return;
        }
        boolean finshCommand = false;
        try {
            mediator.setCursor(true);
            putLogLine("start operate reload configuration file " + fileName + " in " + activeConnID + "...", 0);
            activeConnServerOpr.reloadSetup(props, fileName);
            finshCommand = true;
        } catch (UnexpectedException e) {
            mediator.showErrorGUI(new OperatorException("Unexpected Exception executing reload setup", e).getMessage());
        } catch (RemoteException e) {
            mediator.showErrorGUI(new OperatorException("Failed to connect to FIX Engine, executing reload setup", e)
                    .getMessage());
        } catch (FIXException e) {
            mediator.showErrorGUI(new OperatorException("Error executing reload setup", e).getMessage());
        } finally {
            mediator.setCursor(false);
            putLogLine((finshCommand ? "Finish successfully to reload" : "Error occurred while reloading")
                    + " configuration file " + fileName + " in " + activeConnID, 0);
        }
    }

    /**
     * Acquiring remote log lines and other configuration parameters.<br>
     * Parameters are: 1. logLevel, 2. logRefreshRate, 3. statesRefreshRate, 4. statusRefreshRate, 5. initialLogDepth.
     * 
     * @param oprServer the server object.
     */
    private void setParameterValues(OPRInterface oprServer) {
        ConfigurationManager configuration = mediator.getConfiguration();
        logLevel = configuration.logLevel;
        initialLogDepth = configuration.initialLogDepth;

        // Remote configuration
        Properties props = null;
        try {
            props = (Properties) oprServer.getConfiguration();
        } catch (Exception e) {
            // For some reason couldn't connect to the remote FIX Engine
            this.logRefreshRate = configuration.logRefreshRate;
            statusRefreshRate = configuration.statusRefreshRate;
            statesRefreshRate = configuration.statesRefreshRate;
            initialLogDepth = configuration.initialLogDepth;
            statesRefreshRate = 8000;
            return;
        }

        String tmp = null;

        tmp = props.getProperty("LOG_REFRESH_RATE");
        if (tmp == null) {
            logRefreshRate = configuration.logRefreshRate;
        } else {
            // A non-numeric remote value throws NumberFormatException out of this method. Remote
            // values are also written back into the shared configuration.
            logRefreshRate = Integer.parseInt(tmp);
            configuration.logRefreshRate = this.logRefreshRate;
        }

        tmp = props.getProperty("STATUS_REFRESH_RATE");
        if (tmp == null) {
            statusRefreshRate = configuration.statusRefreshRate;
        } else {
            statusRefreshRate = Integer.parseInt(tmp);
            configuration.statusRefreshRate = this.statusRefreshRate;
        }

        tmp = props.getProperty("STATES_REFRESH_RATE");
        if (tmp == null) {
            statesRefreshRate = configuration.statesRefreshRate;
        } else {
            statesRefreshRate = Integer.parseInt(tmp);
            configuration.statesRefreshRate = this.statesRefreshRate;
        }

        // The states refresh rate is always fixed, overriding the configured value
        statesRefreshRate = 8000;
    }

    /**
     * Looks up each configured process once at startup and pushes the collected states to the GUI
     * in one update. Refresh rates are taken from the first process that answers. A failure resets
     * the rates to the local defaults, even if an earlier process had already set them.
     */
    private void connectToAllServers() throws OperatorException {
        boolean setParams = false;
        String serviceName = RMIConnection.getOperatorMultiPoolServerName();

        for (int i = 0; i < serverPoolOprList.size(); i++) {
            ProcessConnection procConn = (ProcessConnection) this.serverPoolOprList.get(i);

            try {
                putLogLine("Found process " + procConn.name + ". trying to connect...", 0);
                OPRInterface oprServer = (OPRInterface) RMIConnection.lookup(procConn.hostName, procConn.portNumber,
                        serviceName, null);
                putLogLine("Connect to process " + procConn.name + " was succeeded.", 0);
                // check if this process is a client for a main server
                Properties oprServerCfg = oprServer.getConfiguration();
                String remoteModeApi = (String) oprServerCfg.get("REMOTE_API_MODE");
                // A process in CLIENT remote-API mode records its main server's host and port. A
                // missing REMOTE_MAIN_PORT here throws NumberFormatException, and the process is
                // then handled as failed.
                if (remoteModeApi != null && remoteModeApi.equalsIgnoreCase("CLIENT")) {
                    // This is a client for a main server. Keep the remote main server
                    procConn.remoteHostName = (String) oprServerCfg.get("REMOTE_MAIN_HOST");
                    procConn.remotePortNumber = Integer.parseInt((String) oprServerCfg
                            .get("REMOTE_MAIN_PORT"));
                }

                procConn.oprServer = oprServer;
                Hashtable connections = oprServer.getStates();

                this.processMap.put(procConn.name, connections);

                if (!setParams) {
                    setParams = true;
                    setParameterValues(oprServer);
                }
            } catch (Exception e) {
                setParameterValues(null);
                this.processMap.put(procConn.name, null);

                putLogLine("Failed to connect to " + procConn.name + ".", 0);
                putLogLine("Failed to connect due to: " + e.getMessage() + "\r\n"
                        + Arrays.toString(e.getStackTrace()), 3);
            }
        }
        mediator.runUpdateConnections(processMap, true);
        // processMap is shared with monitorConnsLoop, so it is emptied before the monitors start
        // reusing it.
        processMap.clear();
    }

    /**
     * Runs the Connection monitoring threads.<br>
     */
    public void runMonitors() {
        monitorThreads[MONITOR_THREAD_CONNECTIONS_ID] = new Thread(monitorsGroup, new Runnable() {
            public void run() {
                monitorConnsLoop();
            }
        }, MONITOR_THREAD_NAMES[MONITOR_THREAD_CONNECTIONS_ID]);
        monitorThreads[MONITOR_THREAD_CONN_STATUS_ID] = new Thread(monitorsGroup, new Runnable() {
            public void run() {
                monitorConnStatusLoop();
            }
        }, MONITOR_THREAD_NAMES[MONITOR_THREAD_CONN_STATUS_ID]);
        monitorThreads[MONITOR_THREAD_CONN_LOG_ID] = new Thread(monitorsGroup, new Runnable() {
            public void run() {
                monitorConnLogLoop();
            }
        }, MONITOR_THREAD_NAMES[MONITOR_THREAD_CONN_LOG_ID]);

        for (int i = 0; i < MONITOR_THREAD_NO; i++) {
            monitorThreads[i].start();
        }
        // The daemon flag is set after the threads start. Threads created in this group afterwards
        // inherit it, but the three started above keep their own daemon setting.
        monitorsGroup.setDaemon(true);
    }

    /**
     * Connections monitoring loop. Fetches the list of all available connections from each proxy server and updates the
     * gUI accordingly.<br>
     */
    private void monitorConnsLoop() {

        while (true) {
            try {
                // The loop sleeps before the first poll, because init has already pushed an
                // initial connection update. An interrupt from close ends the sleep early.
                Thread.sleep(statesRefreshRate);
            } catch (InterruptedException e) {
            }
            if (shouldExit()) {
                monitorThreads[MONITOR_THREAD_CONNECTIONS_ID] = null;
                return;
            }
            String serviceName = RMIConnection.getOperatorMultiPoolServerName();

            // Get status for all the process from the list
            processMap.putAll(getStaesFromServers(serverPoolOprList, serviceName));

            // fill The TreeTable
            if (!processMap.isEmpty()) {
                mediator.startUpdate();
                mediator.runUpdateConnections(processMap, false);
            }
            processMap.clear();

            // Handle Applications
            // Get status only if Applications are displayed
            if (mediator.viewSessionsAppliction()) {
                // A null service name makes getStaesFromServers look up each application by its
                // own serviceName. The applications list is cleared every cycle, so callers must
                // re-add them through addApplication before the next poll.
                processMap.putAll(getStaesFromServers(applications, null));
                // Update Application Tree
                if (!processMap.isEmpty()) {
                    mediator.runUpdateApplictionsConnections(processMap);
                }
            }
            mediator.endUpdate();
            applications.clear();
            processMap.clear();

        }
    }

    /**
     * Connecting to server and get the states.
     * 
     * @param serversList the process connections to query
     * @param serviceName the service; if null, connect to the Applications using their own service names
     * @return the states of each process, keyed by process name
     */
    private HashMap getStaesFromServers(List serversList, String serviceName) {
        boolean connectToApplication = false;
        if (serviceName == null) {
            connectToApplication = true;
        } else {
            connectToApplication = false;
        }
        HashMap processMap = new HashMap();
        String processName = null;
        for (int i = 0; i < serversList.size(); i++) {
            ProcessConnection procConn = (ProcessConnection) serversList.get(i);
            processName = procConn.name;

            OPRInterface oprServer = procConn.oprServer;

            // A null oprServer means the process was never connected or failed earlier. A lookup
            // is retried on every poll, and the process is reported with null states until it
            // answers.
            if (oprServer == null) {
                // Not connected yet, or the connection was lost. Retry and connect again!
                try {
                    String host = procConn.hostName;
                    int port = procConn.portNumber;

                    if (connectToApplication) {
                        serviceName = procConn.serviceName;
                        // Application entries are keyed as process:lastPathSegment. Example:
                        // process h:1099 with service a/b/App gives h:1099:App.
                        processName = processName + ":"
                                + serviceName.substring((serviceName.lastIndexOf('/') + 1));
                    }
                    oprServer = (OPRInterface) RMIConnection.lookup(host, port, serviceName, null);
                    procConn.oprServer = oprServer;
                } catch (Exception e) {
                    oprServer = null;
                }
            }

            // Fetch the updated connections list from the proxy server
            if (oprServer != null) {
                try {
                    Hashtable connections = oprServer.getStates();
                    processMap.put(processName, connections);

                } catch (Exception e) {
                    // A failed getStates reports null for this poll and drops the cached remote
                    // object, so the next poll performs a new lookup.
                    processMap.put(processName, null);
                    oprServer = null;
                    procConn.oprServer = null;
                }
            } else {
                processMap.put(processName, null);
            }
        }
        return processMap;
    }

    /**
     * Connections status monitoring loop. Fetches the status of the current active connection and updates the GUI
     * accordingly.<br>
     */
    private void monitorConnStatusLoop() {
        String connID = null;
        boolean connChanged = false;
        FixStatus status = null;
        boolean validData = false;

        while (true) {
            if (shouldExit()) {
                monitorThreads[MONITOR_THREAD_CONN_STATUS_ID] = null;
                return;
            }

            validData = false;

            synchronized (this.activeConnLock) {
                if (this.activeConnServerOpr == null && this.activeConnID != null) {
                    checkAndUpdateActiveConn();
                }

                // Identity comparison (!=), not equals(): a new String built by
                // setSelectedConnection for the same ID still counts as a change, which clears the
                // status view and re-reads from the new reference. This is held on activeConnLock
                // so the ID and the lazy reconnect are read together.
                connChanged = (this.activeConnID != null && (this.activeConnID != connID)); // check if connection
                // changed
            }

            if (connID != null && connChanged) {
                // The selected connection has changed, clear the status of the previous one
                mediator.runClearStatus();
            }

            connID = this.activeConnID;

            if (this.activeConnServerOpr != null) {
                try {
                    // Type 0 (multi-pool server) and -1 (none) have no per-session status. They
                    // push a null status as valid data rather than calling the server.
                    if (activeConnType == PROCESS || activeConnType == NONE) {
                        status = null;
                        validData = true;
                    } else {
                        if (!isActiveApplicationSession) {
                            status = this.activeConnServerOpr.getStatus();
                        } else {
                            status = this.activeConnServerOpr.getStatus(this.activeConnSender);
                        }
                        validData = true;
                    }
                } catch (Exception e) {
                    putLogLine("Attempting to get status for a selected FIX Engine, id " + this.activeConnID
                            + " but the connection is closed ", 0);
                    // Same deselect-on-failure as the log loop. The null status is still pushed so
                    // the GUI stops showing stale values.
                    setSelectedConnection(NONE, "", "", "", false);
                    status = null;
                    validData = true;
                }
            }
            if (validData) {
                mediator.runUpdateStatus(status);
            } else if (activeConnType == PROCESS && !validData) {
                mediator.runUpdateStatus(null);
            }

            try {
                Thread.sleep(statusRefreshRate);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Connection logs monitoring loop. Fetches the log lines of the current active connection and updates the GUI
     * accordingly.<br>
     */
    private void monitorConnLogLoop() {
        String connID = null;
        RemoteLogLines logLines = null;
        boolean validData = false;
        boolean connChanged = false;
        int logLevel = this.logLevel;
        int initialLogDepth = this.initialLogDepth;
        long logIndxUsed = 0;

        while (true) {
            if (shouldExit()) {
                monitorThreads[MONITOR_THREAD_CONN_LOG_ID] = null;
                return;
            }

            validData = false;
            synchronized (this.activeConnLock) {
                if (this.activeConnServerOpr == null && this.activeConnID != null) {
                    checkAndUpdateActiveConn();
                }

                // Identity comparison as in the status loop: a freshly built ID string for the
                // same connection restarts the log from the initial depth. The log level and depth
                // are copied under the same lock that updateLogSettings writes them under.
                connChanged = (this.activeConnID != null && (this.activeConnID != connID)); // check if connection
                // changed
                logLevel = this.logLevel;
                initialLogDepth = this.initialLogDepth;
            }
            if (connID != null && connChanged) {
                // The selected connection has changed, clear the log lines of the previous one
                mediator.runClearLog();
            }

            if (connChanged) {
                connID = this.activeConnID;
            }

            if (this.activeConnServerOpr != null) {
                // Perform an operation on the remote log device
                if (connChanged) {
                    // On a connection change the fetch starts initialLogDepth lines back from the
                    // remote last index, floored at 0. Example: lastLogIndx 500 and depth 100
                    // gives 400; lastLogIndx 50 and depth 100 gives 0.
                    logIndxUsed = (lastLogIndx > initialLogDepth) ? (lastLogIndx - initialLogDepth) : 0;
                } else {
                    // On an unchanged connection the fetch continues from the index returned by
                    // the previous call, so only new lines are requested.
                    logIndxUsed = lastLogIndx;
                }

                try {
                    if (activeConnType == PROCESS || activeConnType == NONE) {
                        logLines = null;
                    } else {
                        logLines = this.activeConnServerOpr.getLogLines(logLevel, logIndxUsed);
                    }
                    if (logLines != null) {
                        // The next fetch resumes from here. If logLines stays null, lastLogIndx is
                        // left unchanged and the same index is requested again.
                        lastLogIndx = logLines.lastIndex;
                        validData = true;
                    }
                } catch (Exception e) {
                    putLogLine("Attempting to get log lines for a selected FIX Engine, id " + this.activeConnID
                            + " but no active server was found.", 0);
                    // Any failure deselects the connection, with type -1 clearing only
                    // activeConnHostName. The next setSelectedConnection call then sees a host
                    // mismatch and treats the selection as new.
                    setSelectedConnection(NONE, "", "", "", false);
                    logLines = null;
                    // validData is set so the GUI receives a null update, which clears the log
                    // view for the lost connection.
                    validData = true;
                }

                if (validData) {
                    mediator.runUpdateLog(logLines == null ? null : logLines.logLines);
                }
            }

            try {
                Thread.sleep(logRefreshRate);
            } catch (InterruptedException e) {
            }
        }
    }

    // put messages to operator log file
    private synchronized void putLogLine(String msg, int level) {
        try {
            if (this.operatorLog == null) {
                return;
            }
            this.operatorLog.put(msg, level);
            this.operatorLog.flush();
        } catch (LOGException le) {
            // Nothing to do, other than try next time!
        }
    }

    public String getSelectedProcessName() {
        return activeConnProcess;
    }

    public String getSelectedProcessSatatus() {
        // ERROR is reported only for a multi-pool (type 0) selection with no remote object. Every
        // other case reports RUNNING.
        if (activeConnServerOpr == null && activeConnType == PROCESS) {
            return "ERROR";
        }
        return "RUNNING";
    }

    /**
     * Called with activeConnLock held by its callers. It reconnects by ID on the host and port of
     * the selected process, then resyncs lastLogIndx to the remote end of the log. The mediator is
     * notified on both success and failure.
     */
    private void checkAndUpdateActiveConn() {
        if (activeConnID == null) {
            return;
        }
        try {
            // Type -1 skips the lookup, but the mediator is still told the connection state
            // changed.
            if (activeConnType != NONE) {
                this.activeConnServerOpr = (OPRInterface) RMIConnection.lookup(activeConnHostName, activeConnPortNumber,
                        activeConnID, null);
                lastLogIndx = this.activeConnServerOpr.getLastLogIndex();
            }
            mediator.connectionUpdated();
        } catch (Exception e) {
            mediator.connectionUpdated();
            putLogLine("The connection to the selected FIX Engine " + activeConnID + " failed", 0);
        }
    }

    private boolean shouldExit() {
        synchronized (this.innerStateLock) {
            return this.shouldExit;
        }
    }

    public void updateLogSettings() {
        ConfigurationManager configuration = mediator.getConfiguration();
        synchronized (this.activeConnLock) {
            logLevel = configuration.logLevel;
            initialLogDepth = configuration.initialLogDepth;
        }
    }

    /**
     * Add Process Connection to Applications List
     * 
     * @param process the process, in the form host:port
     * @param serviceName the service name of the application
     */
    public void addApplication(String process, String serviceName) {
        ProcessConnection pc = new ProcessConnection();
        for (int i = 0; i < serverPoolOprList.size(); i++) {
            ProcessConnection serverOpr = (ProcessConnection) serverPoolOprList.get(i);
            // If several configured processes share the name, the last match supplies the remote
            // main host and port.
            if (process.equals(serverOpr.name)) {
                pc.remotePortNumber = serverOpr.remotePortNumber;
                pc.remoteHostName = serverOpr.remoteHostName;
            }
        }
        pc.name = process;
        // process must be host:port. A missing ':' throws StringIndexOutOfBoundsException, and a
        // non-numeric port throws NumberFormatException.
        pc.hostName = process.substring(0, process.indexOf(':'));
        pc.portNumber = Integer.parseInt(process.substring(process.indexOf(':') + 1));
        pc.oprServer = null;
        pc.serviceName = serviceName;
        applications.add(pc);
    }

}
