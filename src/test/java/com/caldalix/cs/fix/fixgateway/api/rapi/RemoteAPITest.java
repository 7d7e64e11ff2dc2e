package com.caldalix.cs.fix.fixgateway.api.rapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.io.File;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A client program's engine (REMOTE_API_MODE=CLIENT) built and run by the remote engine factory
 * on the RMI registry 127.0.0.1:19330; its FIX partner is an engine of the gateway itself, on
 * port 19331. Files go to G-rapi under the working directory.
 */
public class RemoteAPITest {
	private static final char SOH = '\u0001';
	private static File dir = new File("G-rapi").getAbsoluteFile();
	private static RemoteFIXEngineFactory factory;
	private static ManagedAPI partner;
	private static ManagedAPI client;

	@BeforeClass
	public static void startGateway() throws Exception {
		Properties gateway = new Properties();
		gateway.setProperty("RMI_HOST", "127.0.0.1");
		gateway.setProperty("RMI_PORT", "19330");
		gateway.setProperty("WORK_DIRECTORY", new File(dir, "gateway").getPath());
		gateway.setProperty("LOG_FILE_DIRECTORY", new File(dir, "gateway").getPath());
		factory = new RemoteFIXEngineFactory(gateway, new LogFactory("G_GATEWAY"));
		partner = FixEngineFactory.createFixEngine(setup("G_GW", "G_CL", "N", new File(dir, "gateway")), null, null);
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		for (ManagedAPI api : new ManagedAPI[] {client, partner}) {
			try {
				if (api != null)
					api.controlCommand("ABORT");
			} catch (Exception e) {
			}
		}
		KillablesList.kill("G_GW+G_CL");
		KillablesList.kill("G_CL+G_GW");
		UnicastRemoteObject.unexportObject(factory, true);
	}

	private static Properties setup(String sender, String target, String initiator, File workDir) {
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID", sender);
		p.setProperty("TARGET_COMP_ID", target);
		p.setProperty("FIX_VERSION", "FIX.4.2");
		p.setProperty("LOGON_INITIATOR", initiator);
		p.setProperty("PTP_CONNECTION", "Y".equals(initiator) ? "TCPClient" : "TCPServer");
		p.setProperty("TCP_SERVER_HOST", "127.0.0.1");
		p.setProperty("TCP_PORT", "19331");
		p.setProperty("POST_LOGIN_TIMEOUT", "1");
		p.setProperty("PTP_REOPEN_TIME", "1");
		p.setProperty("WORK_DIRECTORY", workDir.getPath());
		p.setProperty("LOG_FILE_DIRECTORY", workDir.getPath());
		return p;
	}

	@Test
	public void clientOpensSendsReceivesAndGetsStatusThroughTheGateway() throws Exception {
		Properties p = setup("G_CL", "G_GW", "Y", new File(dir, "client"));
		p.setProperty("REMOTE_API_MODE", "CLIENT");
		p.setProperty("REMOTE_MAIN_HOST", "127.0.0.1");
		p.setProperty("REMOTE_MAIN_PORT", "19330");
		p.setProperty("APPLICATION_NAME", "G_REMOTE");
		client = FixEngineFactory.createFixEngine(p, null, null);
		partner.open();
		client.open();
		LoopbackPair.waitState(client, null, FixStatus.OPEN, 20000);
		assertEquals("G_CL+G_GW", client.getStatus(null).sessionID);

		client.sendMessage("35=D" + SOH + "11=TO_GW" + SOH + "49=G_CL" + SOH + "56=G_GW" + SOH);
		assertTrue(LoopbackPair.receive(partner, 10000).getData().contains("11=TO_GW" + SOH));
		partner.sendMessage("35=D" + SOH + "11=TO_CL" + SOH + "49=G_GW" + SOH + "56=G_CL" + SOH);
		assertTrue(LoopbackPair.receive(client, 10000).getData().contains("11=TO_CL" + SOH));
		// the engine runs in the gateway: its files are under the gateway's directory
		assertTrue(new File(dir, "gateway/G_CL+G_GW").isDirectory());
	}

	@Test
	public void factoryNeedsAnApplicationNameAndGivesItsOwnDirectories() throws Exception {
		RFIXEngineFactoryInterface remote = (RFIXEngineFactoryInterface) RMIConnection.lookup("127.0.0.1", 19330,
			RMIConnection.getFixEngineFactoryName(), null);
		Properties p = setup("G_ND", "G_GW", "Y", dir);
		p.remove("WORK_DIRECTORY");
		p.remove("LOG_FILE_DIRECTORY");
		try {
			remote.constructFixEngine(p);
			fail("an engine without APPLICATION_NAME was made");
		} catch (FIXException e) {
		}
		// a client that sets no WORK_DIRECTORY gets the gateway's
		p.setProperty("APPLICATION_NAME", "G_NODIR");
		assertEquals("API/FIXApplication/G_NODIR", remote.constructFixEngine(p));
		assertTrue(new File(dir, "gateway/G_ND+G_GW").isDirectory());
		assertFalse(new File("null/G_ND+G_GW").exists());
		KillablesList.kill("G_ND+G_GW");
	}
}
