package com.caldalix.cs.fix.fixgateway.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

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
	private final List<LoopbackPair> pairs = new ArrayList<LoopbackPair>();

	@After
	public void stop() throws Exception
	{
		for (Process p : processes)
		{
			p.destroy();
			if (!p.waitFor(10, TimeUnit.SECONDS))
				p.destroyForcibly();
		}
		for (LoopbackPair pair : pairs)
			pair.close();
	}

	/** The setups of the sessions <name>_A (accepting) and <name>_I on a loopback port. */
	private LoopbackPair pair(String name, int port)
	{
		LoopbackPair pair = new LoopbackPair(name, port, "FIX.4.2");
		pairs.add(pair);
		return pair;
	}

	@Test
	public void mainPrintsUsageAndCreditsAndExitsWith4OnAMissingFile() throws Exception
	{
		File dir = dir("E-main");
		assertEquals(0, exitCode(runMain(dir)));
		assertTrue(LoopbackPair.read(new File(dir, "out.txt")).contains("Usage"));
		assertEquals(0, exitCode(runMain(dir, "-credits")));
		assertTrue(LoopbackPair.read(new File(dir, "out.txt")).contains("development team"));
		assertEquals(4, exitCode(runMain(dir, "missing.setup")));
		assertTrue(LoopbackPair.read(new File(dir, "out.txt")).contains("Could not load file missing.setup"));
	}

	@Test
	public void theAPITestProgramShowsItsEnginesState() throws Exception
	{
		File dir = dir("E-apitest");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "apitest.setup")))
		{
			pair("AT", 19161).accSetup.store(out, null);
		}
		Process p = run(APITest.class, dir, "apitest.setup");
		p.getOutputStream().write("z\r\nx\r\n".getBytes());
		p.getOutputStream().close();
		assertEquals(0, exitCode(p));
		assertTrue(LoopbackPair.read(new File(dir, "out.txt")).contains("STATE = "));
	}

	@Test
	public void twoGatewaysLogOnExchangeHeartbeatsAnswerATestRequestAndLogOut() throws Exception
	{
		File dir = dir("E-logon");
		LoopbackPair pair = pair("E2", 19120);
		pair.accSetup.setProperty("HEARTBT_INT", "1");
		pair.iniSetup.setProperty("HEARTBT_INT", "1");
		startGateway(dir, pair.accSetup);
		ManagedAPI initiator = pair.initiator = FixEngineFactory.createFixEngine(pair.iniSetup, null, null);
		final List<Integer> reasons = new Vector<Integer>();
		initiator.attach(new Listener() {
			public void handleStateChanged(String id, int newState, int oldState, int reason, String text)
			{
				reasons.add(reason);
			}
		});

		initiator.open();
		LoopbackPair.waitState(initiator, "E2_I+E2_A", FixStatus.OPEN, 10000);
		// the logon is number 1, the partner's heartbeats (HEARTBT_INT) come every second after it
		LoopbackPair.waitFor(() -> initiator.getStatus("E2_I+E2_A").expectedInSeqNum >= 4, 5000);
		initiator.controlCommand("SYNC");
		LoopbackPair.waitFor(() -> reasons.contains(FixStatus.IN_SYNC), 5000);
		initiator.close();
		LoopbackPair.waitState(initiator, "E2_I+E2_A", FixStatus.CLOSED, 5000);

		String log = logs(new File(dir, "log"), "E2_A+E2_I");
		assertTrue(log.contains("Sent Heartbeat message in response to TestRequest"));
		assertTrue(log.contains("Received Logout message in sync"));
		Properties seq = new Properties();
		seq.load(Files.newInputStream(new File(dir, "work/E2_A+E2_I/E2_A+E2_I").toPath()));
		assertTrue(Integer.parseInt(seq.getProperty("E2_A+E2_I_IN")) >= 5);
	}

	@Test
	public void theFirstReceiveGetsAMessageThatWaitsInTheStore() throws Exception
	{
		LoopbackPair pair = pair("E3", 19130).create().open();
		pair.initiator.sendMessage(LoopbackPair.message("35=D", "11=1", "49=E3_I", "56=E3_A"));
		LoopbackPair.waitFor(() -> pair.acceptor.getStatus(pair.accID).expectedInSeqNum == 3, 5000);
		MessageHandle m = pair.acceptor.receiveMessage();
		assertEquals("1", new StaticMessageReader(m.getData()).getFieldValue("11"));
	}

	@Test
	public void aRestartedApplicationGetsEachMessageAfterItsLastOnceOnly() throws Exception
	{
		LoopbackPair pair = pair("E7", 19170);
		pair.accSetup.setProperty("MIN_QUEUE_SIZE", "1");
		pair.accSetup.setProperty("MAX_QUEUE_SIZE", "2");
		pair.create().open();
		for (int i = 1; i <= 5; i++)
			pair.initiator.sendMessage(LoopbackPair.message("35=D", "11=" + i, "49=E7_I", "56=E7_A"));
		LoopbackPair.waitFor(() -> pair.acceptor.getStatus(pair.accID).expectedInSeqNum == 7, 5000);
		assertEquals("1", new StaticMessageReader(pair.acceptor.receiveMessage().getData()).getFieldValue("11"));
		pair.acceptor.advanceMessage();

		// the application starts again on the same store
		ManagedAPI restarted = FixEngineFactory.createFixEngine(pair.accSetup, null, null);
		StringBuilder got = new StringBuilder();
		for (MessageHandle m; (m = LoopbackPair.receive(restarted, 2000)) != null;)
			got.append(new StaticMessageReader(m.getData()).getFieldValue("11"));
		assertEquals("2345", got.toString());
	}

	@Test
	public void aRestartedGatewayResumesItsSequenceNumbersAndTheGapIsResent() throws Exception
	{
		File dir = dir("E-restart");
		LoopbackPair pair = pair("E4", 19140);
		Process gateway = startGateway(dir, pair.accSetup);
		ManagedAPI initiator = pair.initiator = FixEngineFactory.createFixEngine(pair.iniSetup, null, null);
		String sessionID = "E4_I+E4_A";
		initiator.open();
		LoopbackPair.waitState(initiator, sessionID, FixStatus.OPEN, 10000);
		initiator.sendMessage(LoopbackPair.message("35=D", "11=0", "49=E4_I", "56=E4_A"));
		int gap = initiator.getStatus(sessionID).expectedOutSeqNum;
		File seq = new File(dir, "work/E4_A+E4_I/E4_A+E4_I");
		LoopbackPair.waitFor(() -> LoopbackPair.read(seq).contains("E4_A+E4_I_IN=" + gap), 5000);

		gateway.destroy();
		gateway.waitFor();
		LoopbackPair.waitState(initiator, sessionID, FixStatus.CONNECTING, 5000);
		// stored while the partner is away, to be resent on request
		initiator.sendMessage(LoopbackPair.message("35=D", "11=1", "49=E4_I", "56=E4_A"));
		initiator.sendMessage(LoopbackPair.message("35=D", "11=2", "49=E4_I", "56=E4_A"));
		startGateway(dir, null);
		LoopbackPair.waitState(initiator, sessionID, FixStatus.OPEN, 10000);

		LoopbackPair.waitFor(() -> logs(new File(dir, "log"), "E4_A+E4_I").contains(SOH + "11=2" + SOH), 5000);
		String log = logs(new File(dir, "log"), "E4_A+E4_I");
		// the restarted side asks from the number it had stored, not from 1
		assertTrue(log, log.contains("35=2" + SOH + "49=E4_A" + SOH + "56=E4_I"));
		assertTrue(log, log.contains(SOH + "7=" + gap + SOH + "16=" + (gap + 1)));
		assertTrue(log, log.contains("43=Y"));
		assertEquals(1, log.split(SOH + "11=1" + SOH, -1).length - 1);
	}

	@Test
	public void aSessionWithoutTargetOrOnAPortInUseIsReported() throws Exception
	{
		LoopbackPair noTarget = pair("E5", 19150);
		noTarget.accSetup.remove("TARGET_COMP_ID");
		ManagedAPI api = FixEngineFactory.createFixEngine(noTarget.accSetup, null, null);
		assertEquals(FixStatus.ERROR, ((Integer)api.getStates().get("E5_A+null")).intValue());
		assertTrue(api.getStatus("E5_A+null").commString.contains("TARGET_COMP_ID"));

		LoopbackPair portInUse = pair("E5P", 19151);
		ServerSocket taken = new ServerSocket(19151, 1, InetAddress.getLoopbackAddress());
		try
		{
			portInUse.acceptor = FixEngineFactory.createFixEngine(portInUse.accSetup, null, null);
			File log = new File(portInUse.accSetup.getProperty("LOG_FILE_DIRECTORY"));
			LoopbackPair.waitFor(() -> logs(log, "E5P_A+E5P_I").contains("Address already in use"), 5000);
		}
		finally
		{
			taken.close();
		}
	}

	@Test
	public void aSessionThatFailedOnItsSetupOpensWhenTheSetupIsReloaded() throws Exception
	{
		LoopbackPair pair = pair("E8", 19180);
		pair.accSetup.setProperty("FIX_VERSION", "FIX.9.9");
		ManagedAPI failed = FixEngineFactory.createFixEngine(pair.accSetup, null, null);
		assertEquals(FixStatus.ERROR, ((Integer)failed.getStates().get(pair.accID)).intValue());
		pair.accSetup.setProperty("FIX_VERSION", "FIX.4.2");
		pair.create().open();
	}

	@Test
	public void resetOutIsRefusedUntilTheSessionIsOpen() throws Exception
	{
		LoopbackPair pair = pair("E6", 19160);
		pair.acceptor = FixEngineFactory.createFixEngine(pair.accSetup, null, null);
		LoopbackPair.waitState(pair.acceptor, "E6_A+E6_I", FixStatus.CONNECTING, 5000);
		pair.acceptor.controlCommand("RESET OUT 5");
		assertEquals(1, pair.acceptor.getStatus("E6_A+E6_I").expectedOutSeqNum);
	}

	// ------------------------------------------------------------------------------------------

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
			p.remove("SUPPORT_OPERATORS");
			try (FileOutputStream out = new FileOutputStream(file))
			{
				p.store(out, null);
			}
		}
		return runMain(dir, "acceptor.setup");
	}

	private Process runMain(File dir, String... args) throws IOException
	{
		return run(Main.class, dir, args);
	}

	private Process run(Class<?> program, File dir, String... args) throws IOException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-Djava.security.policy=" + System.getProperty("java.security.policy"));
		cmd.add("-cp");
		cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		cmd.add(program.getName());
		for (String a : args)
			cmd.add(a);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "out.txt")).start();
		processes.add(p);
		return p;
	}

	private static int exitCode(Process p) throws Exception
	{
		assertTrue("api.Main did not end", p.waitFor(30, TimeUnit.SECONDS));
		return p.exitValue();
	}

	private static File dir(String name)
	{
		File dir = new File(name).getAbsoluteFile();
		LoopbackPair.delete(dir);
		dir.mkdirs();
		return dir;
	}

	/** All log files of a session in a folder, joined. */
	private static String logs(File dir, String sessionID) throws IOException
	{
		StringBuilder b = new StringBuilder();
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().startsWith("LOG_" + sessionID + "_"))
					b.append(LoopbackPair.read(f));
		return b.toString();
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
