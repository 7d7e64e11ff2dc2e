package com.caldalix.cs.fix.fixgateway.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scenarios run as tst.Main runs them (Main.init, the engine, the named scenario) against a
 * gateway session on loopback. Each test has its own comp IDs and port, as the engines stay in
 * the static pools; a scenario waits without end for the session to open, hence the timeouts.
 */
public class ScenariosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ManagedAPI gateway;
	private String gatewayID;

	private Properties setup(String sender, String target, int port) {
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID", sender);
		p.setProperty("TARGET_COMP_ID", target);
		p.setProperty("TCP_PORT", String.valueOf(port));
		p.setProperty("POST_LOGIN_TIMEOUT", "1");
		p.setProperty("SUPPORT_OPERATORS", "N");
		p.setProperty("LOG_AUTO_FLUSH", "1");
		p.setProperty("LOG_DIRECTORY", tmp.getRoot().getPath() + "/log/");
		p.setProperty("WORK_DIRECTORY", tmp.getRoot().getPath() + "/work/");
		p.setProperty("LOG_FILE_DIRECTORY", tmp.getRoot().getPath() + "/log");
		return p;
	}

	/** Opens the gateway side and starts the tester as tst.Main does, on the setup it writes. */
	private void start(String name, int port) throws Exception {
		Properties gw = setup("GW" + name, "TST" + name, port);
		gw.setProperty("FIX_VERSION", "FIX.4.2");
		gw.setProperty("PTP_CONNECTION", "TCPServer");
		gw.setProperty("TCP_CLIENT_HOST", "127.0.0.1");
		gw.setProperty("LOGON_INITIATOR", "N");
		gateway = FixEngineFactory.createFixEngine(gw, null, null);
		gatewayID = SessionID.calc(gw);
		gateway.open();

		Properties tester = setup("TST" + name, "GW" + name, port);
		tester.setProperty("FIX_VERSION", "TST.4.2");
		tester.setProperty("PTP_CONNECTION", "TCPClient");
		tester.setProperty("TCP_SERVER_HOST", "127.0.0.1");
		tester.setProperty("LOGON_INITIATOR", "Y");
		File file = tmp.newFile("tester.setup");
		FileOutputStream out = new FileOutputStream(file);
		tester.store(out, null);
		out.close();
		Main.dir = file.getPath();
		Main.init();
		Scenarios.createEngine();
	}

	@After
	public void stop() throws Exception {
		TST42Formatter.createApplication = true;
		for (ManagedAPI api : new ManagedAPI[] {Scenarios.api, gateway})
			if (api != null)
				api.controlCommand("ABORT");
		KillablesList.kill(Scenarios.targetID);
		KillablesList.kill(gatewayID);
	}

	@Test(timeout = 60000)
	public void applicationMessagesReachTheGateway() throws Exception {
		start("H1", 19650);
		Scenarios.scen_4_4();
		assertEquals(SessionID.calc(Scenarios.param), Scenarios.targetID);
		// the logon and the 50 test messages, each with a valid CheckSum
		LoopbackPair.waitFor(() -> gateway.getStatus(gatewayID).expectedInSeqNum == 52, 5000);
		assertEquals(FixStatus.OPEN, gateway.getStatus(gatewayID).fixState);
	}

	@Test(timeout = 60000)
	public void wrongSenderIsSentAndRefused() throws Exception {
		start("H2", 19651);
		Scenarios.scen_1_9();
		// the gateway rejects the mismatching SenderCompID (373=9) and logs out
		MessageHandle reject = LoopbackPair.receive(Scenarios.api, 5000);
		assertTrue(reject.getData(), reject.getData().contains("\u000135=3\u0001")
				&& reject.getData().contains("\u0001373=9\u000158=mismatch of SenderCompID\u0001"));
		LoopbackPair.waitFor(() -> gateway.getStatus(gatewayID).fixState != FixStatus.OPEN, 5000);
	}

	@Test(timeout = 60000)
	public void aSecondCloseDuringTheLogoutEndsClosed() throws Exception {
		start("H3", 19652);
		Scenarios.scen_2_6();
		assertEquals(FixStatus.CLOSED, Scenarios.api.getStatus(Scenarios.targetID).fixState);
	}
}
