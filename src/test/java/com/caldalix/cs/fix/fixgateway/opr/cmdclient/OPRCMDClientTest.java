/*
 * Starts one accepting engine whose operator servers are bound in an RMI registry. It then drives
 * OPRCMDClient through System.in and System.out: a Terminal feeds typed lines, a byte buffer
 * captures the screen, and each step waits until the screen or the session status shows its
 * effect. A second test calls the application's operator interface directly for log lines. The
 * engine, the saved streams and the screen are static and shared by both tests. stopEngine aborts
 * the engine and kills both the configured session and the one the reload command creates.
 */
package com.caldalix.cs.fix.fixgateway.opr.cmdclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MultiAPI;
import com.caldalix.cs.fix.fixgateway.opr.server.OPRInterface;
import com.caldalix.cs.fix.fixgateway.opr.server.RemoteLogLines;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The typed operator console against an application (G_OPR) and its session, served by their
 * operator servers on the RMI registry 127.0.0.1:19320. Files go to G-opr under the working
 * directory.
 */
public class OPRCMDClientTest {
    private static final int RMI_PORT = 19320;
    /**
     * Session key as passed to getStatus and KillablesList: sender and target joined by '+'.
     */
    private static final String SESSION = "G_OPR_S+G_OPR_T";
    private static File dir = new File("G-opr").getAbsoluteFile();
    private static ManagedAPI api;
    private static InputStream stdin = System.in;
    private static PrintStream stdout = System.out;
    /**
     * Collects everything the client prints. Waits search the whole accumulated text, so output
     * printed during an earlier step still matches later checks.
     */
    private static ByteArrayOutputStream screen = new ByteArrayOutputStream();

    @BeforeClass
    public static void startEngine() throws Exception {
        Properties p = new Properties();
        p.setProperty("APPLICATION_NAME", "G_OPR");
        p.setProperty("SENDER_COMP_ID", "G_OPR_S");
        p.setProperty("TARGET_COMP_ID", "G_OPR_T");
        p.setProperty("FIX_VERSION", "FIX.4.2");
        p.setProperty("LOGON_INITIATOR", "N");
        p.setProperty("PTP_CONNECTION", "TCPServer");
        p.setProperty("TCP_PORT", "19321");
        p.setProperty("WORK_DIRECTORY", dir.getPath());
        p.setProperty("LOG_FILE_DIRECTORY", dir.getPath());
        p.setProperty("RMI_HOST", "127.0.0.1");
        p.setProperty("RMI_PORT", String.valueOf(RMI_PORT));
        p.setProperty("LOG_REFRESH_RATE", "300");
        api = FixEngineFactory.createFixEngine(p, null, null);
        // the operator servers are bound by a background thread
        lookup("Operator/FIXApplication/G_OPR");
        lookup("Operator/FIXEngineFactory");
    }

    @AfterClass
    public static void stopEngine() throws Exception {
        // The process streams are restored first, so anything printed after the tests reaches the
        // real console even if the abort throws.
        System.setIn(stdin);
        System.setOut(stdout);
        try {
            api.controlCommand("ABORT");
        } finally {
            // Runs even when the abort throws. G_OPR_S+G_RL is the session the RL command loads
            // from reload.setup.
            KillablesList.kill(SESSION);
            KillablesList.kill("G_OPR_S+G_RL");
        }
    }

    @Test
    public void typedCommandsChangeAndReportTheLiveSession() throws Exception {
        // A second session setup, G_OPR_S to G_RL on port 19322, written to a file that the RL
        // command is given below.
        File reload = new File(dir, "reload.setup");
        Properties r = new Properties();
        r.setProperty("SENDER_COMP_ID", "G_OPR_S");
        r.setProperty("TARGET_COMP_ID", "G_RL");
        r.setProperty("FIX_VERSION", "FIX.4.2");
        r.setProperty("PTP_CONNECTION", "TCPServer");
        r.setProperty("TCP_PORT", "19322");
        r.setProperty("WORK_DIRECTORY", dir.getPath());
        FileOutputStream out = new FileOutputStream(reload);
        r.store(out, null);
        out.close();
        // from is one minute back, formatted to milliseconds. fromKey is parsed from that same
        // text, so it equals the key the client derives from the typed string.
        String from = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - 60000));
        long fromKey = ChronologicalKey.millisToKey(new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS").parse(from).getTime());

        Terminal terminal = new Terminal();
        // Both streams are replaced before main runs, so the client reads from the Terminal and
        // prints into screen.
        System.setIn(terminal);
        System.setOut(new PrintStream(screen, true));
        // Arguments are registry host, registry port and application name. main returns here, and
        // the commands typed afterwards are still answered, so the console keeps reading after
        // main ends.
        OPRCMDClient.main(new String[] {"127.0.0.1", String.valueOf(RMI_PORT), "G_OPR"});

        terminal.type("G");
        LoopbackPair.waitFor(() -> screen.toString().contains("Sender: [G_OPR_S]"), 10000);
        // RIO followed by 7 is checked through the live status: the expected outgoing sequence
        // number must become 7.
        terminal.type("RIO", "7");
        LoopbackPair.waitFor(() -> status().expectedOutSeqNum == 7, 10000);
        terminal.type("O");
        LoopbackPair.waitFor(() -> status().fixState != FixStatus.CLOSED, 10000);
        terminal.type("XYZ");
        LoopbackPair.waitFor(() -> screen.toString().contains("Not a valid command"), 10000);
        // A non-numeric value must be reported on screen as a NumberFormatException. The console
        // then still has to answer the RT, RL and C commands that follow.
        terminal.type("RII", "abc");
        LoopbackPair.waitFor(() -> screen.toString().contains("NumberFormatException"), 10000);
        // restore by time range, in the format the prompt asks for, then Enter follows the log
        terminal.type("RT", from, "-1", "N", "");
        LoopbackPair.waitFor(() -> screen.toString().contains("Restoring incoming messages: from = " + fromKey), 10000);
        // Checked once the restore line has appeared, with no extra wait.
        assertTrue(screen.toString().contains("Log lines turned ON."));
        terminal.type("RL", reload.getPath());
        // The reloaded session is looked up in the process-wide MultiAPI pool, not through the
        // console.
        LoopbackPair.waitFor(() -> MultiAPI.pool().lookup("G_OPR_S+G_RL") != null, 10000);
        terminal.type("C");
        LoopbackPair.waitFor(() -> status().fixState == FixStatus.CLOSED, 10000);
        // The RT time was typed in the prompt's own format, so no ParseException may appear
        // anywhere in the screen text.
        assertFalse(screen.toString(), screen.toString().contains("ParseException"));
    }

    @Test
    public void logLinesHoldOnlyTheLinesAsked() throws Exception {
        OPRInterface opr = lookup("Operator/FIXApplication/G_OPR");
        api.putLogLine("a level 3 line", 3);
        api.putLogLine("a level 0 line", 0);
        RemoteLogLines lines = opr.getLogLines(0, 0);
        assertNotNull(lines);
        // No slot of the returned array may be null, and the newest entry must be the last line
        // put.
        assertFalse(Arrays.asList(lines.logLines).contains(null));
        assertTrue(lines.logLines[lines.logLines.length - 1].endsWith("a level 0 line"));
        // a client further on than the log (e.g. after the gateway restarted) gets nothing
        assertNull(opr.getLogLines(3, opr.getLastLogIndex() + 1));
    }

    private static FixStatus status() throws Exception {
        return api.getStatus(SESSION);
    }

    /**
     * The servers may not be bound yet when this is called, so lookup retries every 100 ms. After
     * 10 seconds it rethrows the last failure.
     */
    private static OPRInterface lookup(String name) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return (OPRInterface) RMIConnection.lookup("127.0.0.1", RMI_PORT, name, null);
            } catch (Exception e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    /** The operator's keyboard: each read gets one typed line, waiting until one is typed. */
    private static class Terminal extends InputStream {
        /**
         * Typed lines are queued with their newline already added. Readers block on take until
         * type adds a line.
         */
        private final BlockingQueue<byte[]> lines = new LinkedBlockingQueue<byte[]>();
        /**
         * The line being handed out and the position in it. Starting empty makes the first read
         * wait on the queue.
         */
        private byte[] line = new byte[0];
        private int pos = 0;

        void type(String... typed) {
            for (String s : typed)
                lines.add((s + "\n").getBytes());
        }

        /**
         * While the current line is used up, the next one is taken from the queue, blocking until
         * one is typed. An interrupt is turned into InterruptedIOException, since read may only
         * throw I/O exceptions.
         */
        public synchronized int read() throws InterruptedIOException {
            while (pos >= line.length) {
                try {
                    line = lines.take();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                pos = 0;
            }
            return line[pos++];
        }

        /**
         * Returns at most the rest of one line. The first byte may block through read, and the
         * rest is copied only from the current line. For example, after type("G"), a call with len
         * 8192 returns 2: 'G' and '\n'.
         */
        public synchronized int read(byte[] b, int off, int len) throws InterruptedIOException {
            b[off] = (byte) read();
            int n = 1;
            while (n < len && pos < line.length)
                b[off + n++] = line[pos++];
            return n;
        }
    }
}
