package com.lanlalix.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * A password of DYNAPASS: the initiator's logon carries a password from the DynaPass library
 * (the stand-in of stubs/dynapass) and the acceptor checks it there; loopback ports 19430-19431.
 */
public class DynaPassLogonTest
{
	private final List<ManagedAPI> engines = new ArrayList<ManagedAPI>();
	private final List<String> sessions = new ArrayList<String>();

	private ManagedAPI open(String sender, String target, int port, boolean acceptor, String password) throws Exception
	{
		File work = new File("D-dynapass", sender).getAbsoluteFile();
		delete(work);
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID", sender);
		p.setProperty("TARGET_COMP_ID", target);
		p.setProperty("FIX_VERSION", "FIX.4.2");
		p.setProperty("TCP_PORT", String.valueOf(port));
		p.setProperty("TCP_SERVER_HOST", "127.0.0.1");
		p.setProperty("PTP_REOPEN_TIME", "1");
		p.setProperty("POST_LOGIN_TIMEOUT", "1");
		p.setProperty("RECONNECT_COUNT", "0");
		p.setProperty("STORAGE_TYPE", "FILE");
		p.setProperty("SUPPORT_OPERATORS", "N");
		p.setProperty("WORK_DIRECTORY", work.getPath());
		p.setProperty("LOG_FILE_DIRECTORY", work.getPath());
		p.setProperty("LOG_FILE_LEVEL", "3");
		p.setProperty("LOGON_INITIATOR", acceptor ? "N" : "Y");
		p.setProperty("PTP_CONNECTION", acceptor ? "TCPServer" : "TCPClient");
		if (acceptor)
		{
			p.setProperty("TARGET_USERNAME", "trader");
			p.setProperty("TARGET_PASSWORD", "DYNAPASS");
		}
		else
		{
			p.setProperty("SENDER_USERNAME", "trader");
			p.setProperty("SENDER_PASSWORD", password);
		}
		sessions.add(SessionID.calc(p));
		ManagedAPI api = FixEngineFactory.createFixEngine(p, null, null);
		engines.add(api);
		api.open();
		return api;
	}

	private static int waitOpen(ManagedAPI api, String sessionID) throws Exception
	{
		for (int i = 0; i < 60 && api.getStatus(sessionID).fixState != FixStatus.OPEN; i++)
			Thread.sleep(50);
		return api.getStatus(sessionID).fixState;
	}

	@After
	public void tearDown()
	{
		for (ManagedAPI api : engines)
			try { api.controlCommand("ABORT"); } catch (Exception e) {}
		for (String s : sessions)
			KillablesList.kill(s);
	}

	@Test
	public void aDynamicPasswordLogsOnAndAPlainOneIsRefused() throws Exception
	{
		open("DPGW", "DPCL", 19430, true, null);
		ManagedAPI client = open("DPCL", "DPGW", 19430, false, "DYNAPASS");
		assertEquals(FixStatus.OPEN, waitOpen(client, SessionID.calc("DPCL", "DPGW")));

		open("DPGW2", "DPCL2", 19431, true, null);
		ManagedAPI wrong = open("DPCL2", "DPGW2", 19431, false, "secret");
		assertNotEquals(FixStatus.OPEN, waitOpen(wrong, SessionID.calc("DPCL2", "DPGW2")));
	}

	private static void delete(File f)
	{
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				delete(c);
		f.delete();
	}
}
