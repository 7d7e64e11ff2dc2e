package com.caldalix.cs.fix.fixgateway.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * The gateway as a user runs it: api.Main started on setup files in a process of its own, and
 * the engines a client program (demo.FIXDemo) gets from FixEngineFactory, over loopback.
 */
public class GatewayTest
{
	private static final String SOH = "\u0001";

	private final List<Process> processes = new ArrayList<Process>();
	private final List<String> engines = new ArrayList<String>();

	@After
	public void stop() throws Exception
	{
		for (Process p : processes)
		{
			p.destroy();
			p.waitFor();
		}
		for (String sessionID : engines)
		{
			try
			{
				MultiAPI.pool().get(sessionID).controlCommand("ABORT");
			}
			catch (Exception e)
			{
			}
			KillablesList.kill(sessionID);
		}
	}

	@Test
	public void mainPrintsUsageAndCreditsAndExitsWith4OnAMissingFile() throws Exception
	{
		File dir = dir("E-main");
		assertEquals(0, runMain(dir).waitFor());
		assertTrue(read(new File(dir, "out.txt")).contains("Usage"));
		assertEquals(0, runMain(dir, "-credits").waitFor());
		assertTrue(read(new File(dir, "out.txt")).contains("development team"));
		assertEquals(4, runMain(dir, "missing.setup").waitFor());
		assertTrue(read(new File(dir, "out.txt")).contains("Could not load file missing.setup"));
	}

	@Test
	public void twoGatewaysLogOnExchangeHeartbeatsAnswerATestRequestAndLogOut() throws Exception
	{
		File dir = dir("E-logon");
		Properties gateway = setup("E2A", "E2I", 19120, dir, false);
		gateway.setProperty("HEARTBT_INT", "1");
		startGateway(dir, gateway);
		Properties setup = setup("E2I", "E2A", 19120, dir, true);
		setup.setProperty("HEARTBT_INT", "1");
		ManagedAPI initiator = FixEngineFactory.createFixEngine(setup, null, null);
		engines.add("E2I+E2A");
		String sessionID = "E2I+E2A";
		final List<Integer> reasons = new Vector<Integer>();
		initiator.attach(new Listener() {
			public void handleStateChanged(String id, int newState, int oldState, int reason, String text)
			{
				reasons.add(reason);
			}
		});

		initiator.open();
		waitState(initiator, sessionID, FixStatus.OPEN, 10000);
		// the logon is number 1, the partner's heartbeats come every second after it
		waitFor(() -> initiator.getStatus(sessionID).expectedInSeqNum >= 4, 5000);
		initiator.controlCommand("SYNC");
		waitFor(() -> reasons.contains(FixStatus.IN_SYNC), 5000);
		initiator.close();
		waitState(initiator, sessionID, FixStatus.CLOSED, 5000);

		String log = logs(new File(dir, "log"), "E2A+E2I");
		assertTrue(log.contains("Sent Heartbeat message in response to TestRequest"));
		assertTrue(log.contains("Received Logout message in sync"));
		Properties seq = new Properties();
		seq.load(Files.newInputStream(new File(dir, "work/E2A+E2I/E2A+E2I").toPath()));
		assertTrue(Integer.parseInt(seq.getProperty("E2A+E2I_IN")) >= 5);
	}

	@Test
	public void messagesFromAClientProgramArriveOnceInOrder() throws Exception
	{
		File dir = dir("E-msgs");
		ManagedAPI acceptor = FixEngineFactory.createFixEngine(setup("E3A", "E3I", 19130, dir, false), null, null);
		engines.add("E3A+E3I");
		ManagedAPI initiator = initiator("E3I", "E3A", 19130, dir);
		initiator.open();
		waitState(initiator, "E3I+E3A", FixStatus.OPEN, 10000);
		for (int i = 0; i < 5; i++)
			initiator.sendMessage("35=D" + SOH + "11=" + i + SOH + "49=E3I" + SOH + "56=E3A" + SOH);

		int seqNum = 0;
		for (int i = 0; i < 5; i++)
		{
			MessageHandle m = receive(acceptor, 5000);
			StaticMessageReader r = new StaticMessageReader(m.getData());
			assertEquals(String.valueOf(i), r.getFieldValue("11"));
			if (i > 0)
				assertEquals(seqNum + 1, Integer.parseInt(r.getFieldValue("34")));
			seqNum = Integer.parseInt(r.getFieldValue("34"));
		}
		assertNull(receive(acceptor, 500));
	}

	@Test
	public void aRestartedGatewayResumesItsSequenceNumbersAndTheGapIsResent() throws Exception
	{
		File dir = dir("E-restart");
		Process gateway = startGateway(dir, setup("E4A", "E4I", 19140, dir, false));
		ManagedAPI initiator = initiator("E4I", "E4A", 19140, dir);
		String sessionID = "E4I+E4A";
		initiator.open();
		waitState(initiator, sessionID, FixStatus.OPEN, 10000);
		initiator.sendMessage("35=D" + SOH + "11=0" + SOH + "49=E4I" + SOH + "56=E4A" + SOH);
		int gap = initiator.getStatus(sessionID).expectedOutSeqNum;
		File seq = new File(dir, "work/E4A+E4I/E4A+E4I");
		waitFor(() -> read(seq).contains("E4A+E4I_IN=" + gap), 5000);

		gateway.destroy();
		gateway.waitFor();
		waitState(initiator, sessionID, FixStatus.CONNECTING, 5000);
		// stored while the partner is away, to be resent on request
		initiator.sendMessage("35=D" + SOH + "11=1" + SOH + "49=E4I" + SOH + "56=E4A" + SOH);
		initiator.sendMessage("35=D" + SOH + "11=2" + SOH + "49=E4I" + SOH + "56=E4A" + SOH);
		startGateway(dir, null);
		waitState(initiator, sessionID, FixStatus.OPEN, 10000);

		waitFor(() -> logs(new File(dir, "log"), "E4A+E4I").contains(SOH + "11=2" + SOH), 5000);
		String log = logs(new File(dir, "log"), "E4A+E4I");
		// the restarted side asks from the number it had stored, not from 1
		assertTrue(log, log.contains("35=2" + SOH + "49=E4A" + SOH + "56=E4I"));
		assertTrue(log, log.contains(SOH + "7=" + gap + SOH + "16=" + (gap + 1)));
		assertTrue(log, log.contains("43=Y"));
		assertEquals(1, log.split(SOH + "11=1" + SOH, -1).length - 1);
	}

	@Test
	public void aSessionWithoutTargetOrOnAPortInUseIsReported() throws Exception
	{
		File dir = dir("E-wrong");
		Properties noTarget = setup("E5X", "E5Y", 19150, dir, false);
		noTarget.remove("TARGET_COMP_ID");
		ManagedAPI api = FixEngineFactory.createFixEngine(noTarget, null, null);
		assertEquals(FixStatus.ERROR, ((Integer)api.getStates().get("E5X+null")).intValue());
		assertTrue(api.getStatus("E5X+null").commString.contains("TARGET_COMP_ID"));

		ServerSocket taken = new ServerSocket(19151, 1, InetAddress.getLoopbackAddress());
		try
		{
			FixEngineFactory.createFixEngine(setup("E5A", "E5B", 19151, dir, false), null, null);
			engines.add("E5A+E5B");
			waitFor(() -> logs(dir, "E5A+E5B").contains("Address already in use"), 5000);
		}
		finally
		{
			taken.close();
		}
	}

	@Test
	public void eachAcceptorListensAndRefusesResetOutUntilOpen() throws Exception
	{
		File dir = dir("E-accept");
		ManagedAPI first = FixEngineFactory.createFixEngine(setup("E6A", "E6B", 19160, dir, false), null, null);
		engines.add("E6A+E6B");
		ManagedAPI second = FixEngineFactory.createFixEngine(setup("E6C", "E6D", 19161, dir, false), null, null);
		engines.add("E6C+E6D");
		waitState(first, "E6A+E6B", FixStatus.CONNECTING, 5000);
		waitState(second, "E6C+E6D", FixStatus.CONNECTING, 5000);
		new Socket(InetAddress.getLoopbackAddress(), 19161).close();

		second.controlCommand("RESET OUT 5");
		assertEquals(1, second.getStatus("E6C+E6D").expectedOutSeqNum);
	}

	// ------------------------------------------------------------------------------------------

	private static Properties setup(String sender, String target, int port, File dir, boolean initiator)
	{
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID", sender);
		p.setProperty("TARGET_COMP_ID", target);
		p.setProperty("FIX_VERSION", "FIX.4.2");
		p.setProperty("LOGON_INITIATOR", initiator ? "Y" : "N");
		p.setProperty("PTP_CONNECTION", initiator ? "TCPClient" : "TCPServer");
		p.setProperty("TCP_SERVER_HOST", "127.0.0.1");
		p.setProperty("TCP_PORT", String.valueOf(port));
		p.setProperty("PTP_REOPEN_TIME", "1");
		p.setProperty("HEARTBT_INT", "30");
		p.setProperty("POST_LOGIN_TIMEOUT", "1");
		p.setProperty("STORAGE_TYPE", "FILE");
		p.setProperty("WORK_DIRECTORY", new File(dir, "work").getAbsolutePath());
		p.setProperty("LOG_FILE_DIRECTORY", dir.getAbsolutePath());
		p.setProperty("LOG_FILE_LEVEL", "3");
		return p;
	}

	private ManagedAPI initiator(String sender, String target, int port, File dir) throws Exception
	{
		ManagedAPI api = FixEngineFactory.createFixEngine(setup(sender, target, port, dir, true), null, null);
		engines.add(SessionID.calc(sender, target));
		return api;
	}

	/**
	 * api.Main on a setup file of the accepting side, with relative folders as shipped; a null
	 * setup starts it again on the file it had.
	 */
	private Process startGateway(File dir, Properties p) throws Exception
	{
		File file = new File(dir, "acceptor.setup");
		if (p != null)
		{
			int port = Integer.parseInt(p.getProperty("TCP_PORT"));
			p.setProperty("WORK_DIRECTORY", "work");
			p.setProperty("LOG_FILE_DIRECTORY", "log");
			p.setProperty("TCP_CLIENT_HOST", "127.0.0.1");
			p.setProperty("RMI_HOST", "127.0.0.1");
			p.setProperty("RMI_PORT", String.valueOf(port + 1));
			try (FileOutputStream out = new FileOutputStream(file))
			{
				p.store(out, null);
			}
		}
		return runMain(dir, "acceptor.setup");
	}

	private Process runMain(File dir, String... args) throws IOException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-Djava.security.policy=" + System.getProperty("java.security.policy"));
		cmd.add("-cp");
		cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		cmd.add(Main.class.getName());
		for (String a : args)
			cmd.add(a);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "out.txt")).start();
		processes.add(p);
		return p;
	}

	private static File dir(String name)
	{
		File dir = new File(name).getAbsoluteFile();
		delete(dir);
		dir.mkdirs();
		return dir;
	}

	private static void delete(File f)
	{
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				delete(c);
		f.delete();
	}

	private static String read(File f) throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** All log files of a session in a folder, joined. */
	private static String logs(File dir, String sessionID) throws IOException
	{
		StringBuilder b = new StringBuilder();
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().startsWith("LOG_" + sessionID + "_"))
					b.append(read(f));
		return b.toString();
	}

	private static void waitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.call() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(condition.call());
	}

	private static void waitState(ManagedAPI api, String sessionID, int state, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (api.getStatus(sessionID).fixState != state && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(api.getStatus(sessionID).toString(), state, api.getStatus(sessionID).fixState);
	}

	/** The next message the application gets, acknowledged (FIXDemo's "r"); null if none came. */
	private static MessageHandle receive(ManagedAPI api, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		MessageHandle m;
		while ((m = api.receiveMessage()) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		if (m != null)
			api.advanceMessage();
		return m;
	}

	private static class Listener implements APIListener
	{
		public void handleStateChanged(String sessionID, int newState, int oldState, int reason, String text)
		{
		}

		public void handleMessageReceived(MessageHandle message)
		{
		}

		public void handleAsyncError(String sessionID, int errCode, String errText, Exception e)
		{
		}
	}
}
