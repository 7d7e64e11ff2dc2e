/*
 * An interactive console operator for a FIX engine reached over RMI. main reads the host, the port
 * and either an application name or a sender/target pair. It builds the command menu, stores the
 * connection settings and looks up the engine and pool operator stubs. It then starts a daemon log
 * poller and a console reader thread. The reader passes each input line to execCommand, which
 * prompts for parameters through the menu entries and calls the remote operator. Both threads
 * share the volatile getLogLines flag: an empty line toggles it, and most commands switch it off.
 */
package com.caldalix.cs.fix.fixgateway.opr.cmdclient;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.opr.server.OPRInterface;
import com.caldalix.cs.fix.fixgateway.opr.server.RemoteLogLines;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;
import com.caldalix.cs.fix.fixgateway.utl.StringManip;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class OPRCMDClient {

    /**
     * Command codes are matched as prefixes of the uppercased input, so "C" and "CLOSE" both close
     * the engine; the same codes key the menu table.
     */
    private static final String OPEN_CMD = "O";
    private static final String CLOSE_CMD = "C";
    private static final String FORCE_CLOSE_CMD = "F";
    private static final String RESET_INT_IN_CMD = "RII";
    private static final String RESET_INT_OUT_CMD = "RIO";
    private static final String RESET_OUT_CMD = "RO";
    private static final String SYNC_CMD = "S";
    private static final String GET_STATUS_CMD = "G";
    private static final String EOD_CMD = "E";
    private static final String RESTORE_BY_SEQ = "RS";
    private static final String RESTORE_BY_TIME = "RT";
    private static final String RECONNECT_CMD = "RC";
    private static final String RELOAD_CFG = "RL";
    /**
     * Stub for the single engine named by tagName; it stays null until a lookup succeeds, and
     * execCommand checks that before any engine command.
     */
    private static OPRInterface serverOpr;
    /**
     * Stub for the pool-wide operator service, used here only to reload the configuration.
     */
    private static OPRInterface serverPoolOpr;
    /**
     * Maps each command code to its MenuItem; setUpMenu fills it once, and help output and
     * parameter prompts read it.
     */
    private static Hashtable menu;
    /**
     * Index of the last log line already printed; connectToServer seeds it and the log thread
     * advances it, so each poll asks only for newer lines.
     */
    private static long lastLogIdx = 0;
    /**
     * Poll interval in milliseconds; it stays at 1000 if the engine's configuration cannot be
     * read, and otherwise becomes LOG_REFRESH_RATE, which defaults to 500.
     */
    private static long logRefreshRate = 1000;
    /**
     * Volatile because the console thread writes it while the log thread reads it.
     */
    private static volatile boolean getLogLines = false;

    /**
     * One help entry: a command code, its description and the ordered names of the parameters to
     * prompt for.
     */
    private static class MenuItem {
        private String command;
        private String descr;
        private Vector paramList;
        private static final int cmdSpaces = 30;

        MenuItem(String cmd, String descr) {
            this.command = cmd;
            this.descr = descr;
            this.paramList = new Vector();
        }

        public void addParam(String parm) {
            this.paramList.addElement(parm);
        }

        /**
         * Prompts on standard input for each parameter in turn and returns the trimmed answers in
         * the same order; for example, RS collects six values at indices 0 to 5. It returns null
         * when the item has no parameters or when an empty line is entered, and callers treat null
         * as an abort.
         */
        public Vector getParamInput() {
            String inputStr = null;
            Vector output = new Vector();
            if (paramList.size() == 0)
                return null;
            DataInputStream dis = new DataInputStream(System.in);
            for (int i = 0; i < paramList.size(); i++) {
                System.out.print(" \tEnter " + (String) paramList.get(i) + " : ");
                try {
                    inputStr = dis.readLine();
                } catch (Exception e) {
                    System.out.println("Error get paramInput: " + e);
                }
                if (inputStr.equals("")) {
                    System.out.println("Aborted !");
                    return null;
                }
                inputStr = inputStr.trim();
                output.add(inputStr);
            }
            return output;
        }

        /**
         * Formats the command at width cmdSpaces with StringManip.getFixString, then the
         * description, then each parameter on its own indented line in angle brackets.
         */
        public String toString() {
            String cmd = StringManip.getFixString(this.command, cmdSpaces);
            cmd += " : " + this.descr + "\n";
            for (int i = 0; i < paramList.size(); i++) {
                cmd += StringManip.getFixString("", 5);
                cmd += "<" + (String) paramList.get(i) + ">\n";
            }
            return cmd;
        }
    }

    /**
     * The parameter list is split on commas, so an empty string yields an item that takes no
     * input; adding the same cmd again replaces the earlier entry.
     */
    private static void addMenuLine(String cmd, String descr, String paramList) {
        StringTokenizer parms = new StringTokenizer(paramList, ",", false);
        MenuItem temp = new MenuItem(cmd, descr);
        while (parms.hasMoreElements()) {
            temp.addParam(parms.nextToken());
        }
        menu.put(cmd, temp);
    }

    /**
     * Needs appCheck set first, because the restore items are added only when the program starts
     * with an application name. The HELP and EXIT entries are for display only; execCommand
     * recognises those texts before it looks anything up.
     */
    private static void setUpMenu() {
        menu = new Hashtable();
        addMenuLine(RECONNECT_CMD, "Reconnect to the FIX Engine", "");
        addMenuLine(OPEN_CMD, "Open the FIX Engine", "");
        addMenuLine(CLOSE_CMD, "Close the FIX Engine", "");
        addMenuLine(FORCE_CLOSE_CMD, "Force Close the FIX Engine", "");
        addMenuLine(RESET_INT_IN_CMD, "Reset the internal incoming seq. number", "New Sequence Number");
        addMenuLine(RESET_INT_OUT_CMD, "Reset the internal outgoing seq. number", "New Sequence Number");
        addMenuLine(RESET_OUT_CMD, "Reset the outgoing seq. number", "New Sequence Number");
        addMenuLine(SYNC_CMD, "Synchronize the connection", "");
        addMenuLine(GET_STATUS_CMD, "Get the systems status", "");
        addMenuLine(EOD_CMD, "Perform the End Of Day process", "");
        addMenuLine(RELOAD_CFG, "Reload configuration", "Configuration file path");
        if (appCheck == true) {
            addMenuLine(RESTORE_BY_SEQ, "Restore messages", "fromTimeStamp(yyyyMMdd-HH:mm:ss.SSS/ -1 for current timestamp),fromSeq,toSeq,connectionID_sender,connectionID_target,possDupFlag (Y|N)");
            addMenuLine(RESTORE_BY_TIME, "Restore messages", "fromTimeStamp(yyyyMMdd-HH:mm:ss.SSS/-1 for current timestamp),toTimeStamp(yyyyMMdd-HH:mm:ss.SSS/-1 for current timestamp),possDupFlag (Y|N)");
        }
        addMenuLine("HELP | ?", "Display this page", "");
        addMenuLine("EXIT", "Exit the Command Line Operator", "");
    }

    private static void printHelpMenu() {
        System.out.println("Command Line Operator Help Menu : \n");
        // A Hashtable does not enumerate in insertion order, so help lines do not appear in the
        // order setUpMenu added them.
        Enumeration menuItems = menu.elements();
        while (menuItems.hasMoreElements()) {
            System.out.print((MenuItem) menuItems.nextElement());
        }
        System.out.println();
    }

    /**
     * The pool lookup uses the static hostName and portNo rather than host and port, so
     * setHostPort must run first, as main does. Each lookup has its own try, so a failed pool
     * lookup does not prevent the engine lookup.
     */
    public static void connectToServer(String host, int port, String tagName) {
        try {
            String serviceName = RMIConnection.getOperatorMultiPoolServerName();
            serverPoolOpr = (OPRInterface) RMIConnection.lookup(hostName, portNo, serviceName, null);
        } catch (Exception e) {
            System.out.println("Exception: cannot connect to pool @" + host + ":" + port);
            e.printStackTrace();
        }
        try {
            serverOpr = (OPRInterface) RMIConnection.lookup(host, port, tagName, null);
            // Starting from the server's current last index means the log monitor shows only lines
            // written after this connection.
            lastLogIdx = serverOpr.getLastLogIndex();
            // A non-numeric value throws and is caught below; serverOpr is already assigned by
            // then, but logRefreshRate keeps its previous value.
            logRefreshRate = Integer.parseInt(serverOpr.getConfiguration().getProperty("LOG_REFRESH_RATE", "500").trim());
        } catch (Exception e) {
            System.out.println("Exception: cannot connect to FIX Engine @" + host + ":" + port);
            e.printStackTrace();
        }
    }

    /**
     * A non-numeric value throws NumberFormatException; the general catch in execCommand prints
     * it, and the command is not sent.
     */
    private static int getIntParam(Vector parm, int index) {
        String parmValue = (String) parm.get(index);
        return Integer.parseInt(parmValue.trim());
    }

    /**
     * Y, T and YES in any case count as true; anything else, including N or blank, is false.
     */
    private static boolean getBoolParam(Vector parm, int index) {
        String parmValue = (String) parm.get(index);
        parmValue = parmValue.trim();
        if (parmValue.equalsIgnoreCase("Y") || parmValue.equalsIgnoreCase("T") || parmValue.equalsIgnoreCase("YES")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set to true only when the program starts with an application name; it decides whether the
     * restore commands exist.
     */
    static boolean appCheck = false;
    static int portNo;
    static String hostName;
    static String tagName;

    public static void setHostPort(String host, int port, String serviceName) {
        hostName = host;
        portNo = port;
        tagName = serviceName;
    }

    /**
     * Commands are tested in a fixed order: exit, help and reconnect come first, so they work
     * without a connection, and every later command requires serverOpr. Input is uppercased, which
     * makes commands case-insensitive, and startsWith ignores the newline and the rest of the read
     * buffer. Remote and parsing errors are caught at the end and printed.
     */
    private static void execCommand(String cmd) {
        if (cmd == null)
            return;
        cmd = cmd.toUpperCase();
        try {
            // EXIT is tested before the EOD code "E", because both start with E.
            if (cmd.startsWith("EXIT")) {
                System.exit(1);
                return;
            }
            if (cmd.startsWith("HELP") || cmd.charAt(0) == '?') {
                printHelpMenu();
                getLogLines = false;
                return;
            }
            if (cmd.startsWith(RECONNECT_CMD)) {
                connectToServer(hostName, portNo, tagName);
                getLogLines = false;
                return;
            }

            //Check connection
            if (serverOpr == null) {
                System.out.println("Not connected !!." + "Use reconnect to connect again");
                return;
            }

            //Open Cmd
            if (cmd.startsWith(OPEN_CMD)) {
                serverOpr.controlCommand("OPEN");
                getLogLines = false;
                return;
            }
            //Close Cmd
            if (cmd.startsWith(CLOSE_CMD)) {
                serverOpr.controlCommand("CLOSE");
                getLogLines = false;
                return;
            }
            //Force Close
            if (cmd.startsWith(FORCE_CLOSE_CMD)) {
                serverOpr.controlCommand("ABORT");
                getLogLines = false;
                return;
            }
            //reload configuration
            if (cmd.startsWith(RELOAD_CFG)) {
                // This lookup always finds an item, because setUpMenu always adds RL.
                Vector parm = ((MenuItem) menu.get(RELOAD_CFG)).getParamInput();
                if (parm == null) return;
                String fileName = (String) parm.get(0);
                if (fileName == null) return;
                fileName = fileName.trim();

                Properties params = new Properties();
                // The file is read by this client, and its properties and path are then sent to
                // the pool service.
                FileInputStream inp = new FileInputStream(fileName);
                params.load(inp);
                serverPoolOpr.reloadSetup(params, fileName);
                getLogLines = false;
                return;
            }
            //Reset Internal In
            if (cmd.startsWith(RESET_INT_IN_CMD)) {
                Vector parm = ((MenuItem) menu.get(RESET_INT_IN_CMD)).getParamInput();
                if (parm == null) return;
                // For example, entering 42 sends "RESET INTERNAL IN 42".
                serverOpr.controlCommand("RESET INTERNAL IN " + getIntParam(parm, 0));
                getLogLines = false;
                return;
            }
            //Reset Internal Out
            if (cmd.startsWith(RESET_INT_OUT_CMD)) {
                Vector parm = ((MenuItem) menu.get(RESET_INT_OUT_CMD)).getParamInput();
                if (parm == null) return;
                serverOpr.controlCommand("RESET INTERNAL OUT " + getIntParam(parm, 0));
                getLogLines = false;
                return;
            }
            //Reset Outgoing SeqNum
            if (cmd.startsWith(RESET_OUT_CMD)) {
                Vector parm = ((MenuItem) menu.get(RESET_OUT_CMD)).getParamInput();
                if (parm == null) return;
                serverOpr.controlCommand("RESET OUT " + getIntParam(parm, 0));
                getLogLines = false;
                return;
            }
            //Sync
            if (cmd.startsWith(SYNC_CMD)) {
                serverOpr.controlCommand("SYNC");
                getLogLines = false;
                return;
            }
            //Get Status
            if (cmd.startsWith(GET_STATUS_CMD)) {
                System.out.println(serverOpr.getStatus());
                getLogLines = false;
                return;
            }
            //End Of Day
            if (cmd.startsWith(EOD_CMD)) {
                serverOpr.controlCommand("EOD");
                getLogLines = false;
                return;
            }
            //Restore is only in the menu when started with an application name
            if (cmd.startsWith(RESTORE_BY_SEQ)) {
                // The item is null when appCheck was false, because setUpMenu did not add it.
                MenuItem mi = (MenuItem) menu.get(RESTORE_BY_SEQ);
                if (mi == null) {
                    System.out.println("Unsupported Action");
                    return;
                }
                Vector param = mi.getParamInput();
                if (param == null) return;

                // Set below. When both formats fail to parse, the restore is not sent.
                long startTime = -1;
                String initTime = (String) param.get(0);
                String sender = (String) param.get(3);
                String target = (String) param.get(4);
                // The connection id is built from the sender (index 3) and target (index 4)
                // answers.
                String connectionID = SessionID.calc(sender, target);

                // "-1" means now; every time is converted by ChronologicalKey.millisToKey before
                // it is sent.
                if (initTime.equals("-1")) {
                    startTime = ChronologicalKey.millisToKey(new java.util.Date().getTime());
                } else {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
                        java.util.Date startDate = sdf.parse(initTime);
                        startTime = ChronologicalKey.millisToKey(startDate.getTime());
                    } catch (Exception e) {
                        try {
                            // This time-only fallback leaves the date fields at the epoch day, so
                            // "09:30:00" parses to 09:30 on that day in the default time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            java.util.Date startDate = sdf.parse(initTime);
                            startTime = ChronologicalKey.millisToKey(startDate.getTime());
                        } catch (Exception ex) {
                            System.out.println("Exception " + ex);
                            return;
                        }
                    }
                }
                // Index 1 is fromSeq, index 2 is toSeq and index 5 is the possDup flag; unlike
                // most commands, this one leaves getLogLines as it was.
                serverOpr.restore(startTime, getIntParam(param, 1), getIntParam(param, 2), connectionID, getBoolParam(param, 5));
                return;
            }
            //Restore is only in the menu when started with an application name
            if (cmd.startsWith(RESTORE_BY_TIME)) {
                MenuItem mi = (MenuItem) menu.get(RESTORE_BY_TIME);
                if (mi == null) {
                    System.out.println("Unsupported Action");
                    return;
                }
                Vector param = mi.getParamInput();
                if (param == null) return;

                // Set below. When both formats of a bound fail to parse, the restore is not sent.
                long beginTimestamp = -1;
                long endTimestamp = -1;

                // Index 0 is the begin bound, index 1 the end bound and index 2 the possDup flag.
                String beginTime = (String) param.get(0);
                String endTime = (String) param.get(1);

                if (beginTime.equals("-1")) {
                    beginTimestamp = ChronologicalKey.millisToKey(new java.util.Date().getTime());
                } else {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
                        java.util.Date beginDate = sdf.parse(beginTime);
                        beginTimestamp = ChronologicalKey.millisToKey(beginDate.getTime());
                    } catch (Exception e) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            java.util.Date beginDate = sdf.parse(beginTime);
                            beginTimestamp = ChronologicalKey.millisToKey(beginDate.getTime());
                        } catch (Exception ex) {
                            System.out.println("Exception " + ex);
                            return;
                        }
                    }
                }
                // The end bound is parsed the same way; each bound can be "-1" independently of
                // the other.
                if (endTime.equals("-1")) {
                    endTimestamp = ChronologicalKey.millisToKey(new java.util.Date().getTime());
                } else {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
                        java.util.Date endDate = sdf.parse(endTime);
                        endTimestamp = ChronologicalKey.millisToKey(endDate.getTime());
                    } catch (Exception ex) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            java.util.Date endDate = sdf.parse(endTime);
                            endTimestamp = ChronologicalKey.millisToKey(endDate.getTime());
                        } catch (Exception e) {
                            System.out.println("Exception " + e);
                            return;
                        }
                    }
                }
                serverOpr.restore(beginTimestamp, endTimestamp, getBoolParam(param, 2));
                return;
            } else {
                System.out.println("Not a valid command");
                return;
            }
        } catch (java.rmi.UnexpectedException ex) {
            if (ex.detail instanceof FIXException)
                System.out.println("FIX Exception: " + ex.detail);
            else
                System.out.println("Exception: " + ex.detail);
        } catch (java.rmi.RemoteException re) {
            // Any other remote failure is reported as a refused connection.
            System.out.println("Connection is refused. Reason: [may be server is down]");
        } catch (Exception e) {
            System.out.println("Exception : " + e);
            e.printStackTrace();
        }
    }

    /**
     * A daemon thread, so it does not keep the JVM alive once the console thread ends. Every
     * logRefreshRate milliseconds, while getLogLines is set, it asks serverOpr for the lines at
     * logLevel that follow lastLogIdx.
     */
    public static void startLogMonitor(final int logLevel) {
        Thread logThread = new Thread(new Runnable() {
            public void run() {
                RemoteLogLines logLines = null;
                while (!Thread.currentThread().isInterrupted() == true) {
                    try {
                        // The sleep comes before the flag check, so the interval applies even
                        // while output is off; logRefreshRate is read on every pass, so a rate
                        // changed by a reconnect takes effect on the next tick.
                        Thread.sleep(logRefreshRate);
                        if (getLogLines) {
                            // fetch the log lines added since the last call
                            logLines = serverOpr.getLogLines(logLevel, lastLogIdx);
                            if (logLines != null) {
                                for (int i = 0; i < logLines.logLines.length; i++) {
                                    System.out.println(logLines.logLines[i] + "\n");
                                }
                                // store the last log index for the next call
                                lastLogIdx = logLines.lastIndex;
                            }
                        }
                    } catch (InterruptedException e) {
                    } catch (Exception e) {
                        // Any other failure, such as a remote error, is printed, and polling
                        // continues on the next pass.
                        System.out.println("Exception: " + e);
                    }
                }
            }
        });
        logThread.setDaemon(true);
        logThread.start();
    }

    /**
     * A non-daemon thread, so it keeps the process running after main returns. Each read puts up
     * to 260 bytes into the reused buffer, and the whole buffer is decoded into cmd.
     */
    public static void startCommandLine() {
        Thread cmdLineThread = new Thread(new Runnable() {
            public void run() {
                byte[] inRead = new byte[260];
                while (!Thread.currentThread().isInterrupted()) {
                    // The prompt is not printed while log lines are on, so it does not interleave
                    // with them.
                    if (getLogLines == false)
                        System.out.print("CALDALIX FIX Engine Terminal Operator 5.0 > ");
                    try {
                        // At the end of the input the last command would run again forever.
                        if (System.in.read(inRead) < 0) execCommand("EXIT");
                        String cmd = new String(inRead);
                        // A bare Enter does not run a command; it only turns the log output on or
                        // off.
                        if (cmd.charAt(0) == '\r' || cmd.charAt(0) == '\n') {
                            getLogLines = !getLogLines;
                            System.out.println("Log lines turned " + (getLogLines ? "ON." : "OFF."));
                        } else {
                            execCommand(cmd);
                        }
                    } catch (Exception e) {
                        // Any exception here ends the process with status 1.
                        System.out.println(e);
                        System.exit(1);
                    }
                }

            }
        });
        cmdLineThread.start();
    }

    /**
     * Three arguments mean host, port and application name, and enable the restore commands; four
     * mean host, port, sender and target; anything else prints usage and exits with status 1.
     * appCheck must be set before setUpMenu, and setHostPort must run before connectToServer; the
     * log monitor is started at log level 3.
     */
    public static void main(String[] argv) {
        String host = null;
        int port = 0;
        if (argv.length == 0) {
            System.out.println("USAGE : fixoperator cmd [Host] [Port] [Sender] [Target]");
            System.out.println("USAGE : fixoperator cmd [Host] [Port] [Application name]");
            System.exit(1);
        } else if (argv.length == 3) {
            host = argv[0];
            // A non-numeric port throws here, which ends main before any thread starts.
            port = Integer.parseInt(argv[1]);
            tagName = RMIConnection.getOperatorServerTagName(argv[2]);
            appCheck = true;
        } else if (argv.length == 4) {
            host = argv[0];
            port = Integer.parseInt(argv[1]);
            tagName = RMIConnection.getOperatorServerTagName(argv[2], argv[3]);
        } else {
            System.out.println("USAGE : fixoperator cmd [Host] [Port] [Sender] [Target]");
            System.out.println("USAGE : fixoperator cmd [Host] [Port] [Application name]");
            System.exit(1);
        }
        setUpMenu();
        setHostPort(host, port, tagName);
        connectToServer(host, port, tagName);
        startLogMonitor(3);
        startCommandLine();
    }
}
