package com.caldalix.cs.fix.fixgateway.api.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The C API: the C host of stubs/capi (target/native/capihost) against an acceptor made through
 * CFixEngineFactory, on loopback port 19420.
 */
public class CApiTest
{
	private final File dir = new File("D-capi").getAbsoluteFile();
	private final List<CManagedAPI> engines = new ArrayList<CManagedAPI>();
	private Process host;

	/** An engine from a setup file, as a C program makes it. */
	private CManagedAPI engine(String sender, String target, boolean acceptor) throws Exception
	{
		File work = new File(dir, sender);
		LoopbackPair.delete(work);
		work.mkdirs();
		File setup = new File(dir, sender + ".setup");
		try (FileWriter w = new FileWriter(setup))
		{
			w.write("SENDER_COMP_ID=" + sender + "\nTARGET_COMP_ID=" + target + "\nFIX_VERSION=FIX.4.2\n"
				+ "TCP_PORT=19420\nTCP_SERVER_HOST=127.0.0.1\nPTP_REOPEN_TIME=1\nPOST_LOGIN_TIMEOUT=1\nSTORAGE_TYPE=FILE\n"
				+ "SUPPORT_OPERATORS=N\nWORK_DIRECTORY=" + work + "\nLOG_FILE_DIRECTORY=" + work + "\n"
				+ "LOGON_INITIATOR=" + (acceptor ? "N" : "Y") + "\nPTP_CONNECTION=" + (acceptor ? "TCPServer" : "TCPClient") + "\n");
		}
		if (!acceptor)
			return null;
		CManagedAPI api = CFixEngineFactory.createFixEngine(CFixEngineFactory.createProperties(setup.getPath()));
		engines.add(api);
		return api;
	}

	@After
	public void tearDown()
	{
		if (host != null)
			host.destroyForcibly();
		for (CManagedAPI api : engines)
			try { api.controlCommand("ABORT"); } catch (Exception e) {}
		KillablesList.kill(CSessionID.calc("CGW", "CHOST"));
	}

	@Test
	public void cHostLogsOnSendsAMessageAndPrintsItsCallbacks() throws Exception
	{
		CManagedAPI gateway = engine("CGW", "CHOST", true);
		engine("CHOST", "CGW", false);
		gateway.open();
		host = new ProcessBuilder(new File("native/capihost").getAbsolutePath(),
				"-Djava.class.path=" + new File("classes").getAbsolutePath(),
				"-Djava.library.path=" + new File("native").getAbsolutePath(),
				"-Djava.security.policy=" + System.getProperty("java.security.policy"),
				new File(dir, "CHOST.setup").getPath(),
				"35=D|49=CHOST|56=CGW|11=C1|21=1|55=IBM|54=1|38=100|40=1|60=20240102-10:00:00|")
			.redirectErrorStream(true).redirectOutput(new File(dir, "host.out")).start();
		String sessionID = CSessionID.calc("CGW", "CHOST");
		LoopbackPair.waitFor(() -> gateway.getStates().get(sessionID) == CManagedAPI.OPEN, 10000);
		gateway.sendMessage("35=D\u000149=CGW\u000156=CHOST\u000111=G1\u000121=1\u000155=IBM\u000154=1\u000138=100\u000140=1\u000160=20240102-10:00:00\u0001");
		assertTrue(host.waitFor(40, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(new File(dir, "host.out").toPath()));
		assertEquals(out, 0, host.exitValue());
		assertTrue(out, out.contains("listener 1: state changed: " + CSessionID.calc("CHOST", "CGW")));
		assertTrue(out, out.contains("state: 2"));
		assertTrue(out, out.contains("message sent"));
		assertTrue(out, out.contains("listener 1: message received: ") && out.contains("|11=G1|"));

		// the gateway stored the message: the enumeration wraps each stored message
		LoopbackPair.waitFor(() -> gateway.getIncomingMessages(0, gateway.millisToKey(System.currentTimeMillis()), 10).hasMoreElements(), 5000);
		CMessageHandle m = gateway.getIncomingMessages(0, gateway.millisToKey(System.currentTimeMillis()), 10).nextElement();
		assertTrue(m.getData(), m.getData().contains("\u000111=C1\u0001"));
		assertEquals(sessionID, m.getSessionID());
		// the states are kept by session ID
		CStatesHash states = gateway.getStates();
		assertEquals(sessionID, states.keys().nextElement());
		assertEquals(states.get(sessionID), states.elements().nextElement());
	}
}
