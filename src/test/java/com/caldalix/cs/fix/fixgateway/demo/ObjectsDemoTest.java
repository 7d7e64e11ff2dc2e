package com.caldalix.cs.fix.fixgateway.demo;

import static org.junit.Assert.assertEquals;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ObjectsDemo's menu actions ('j' then a message letter, 's', 'b') on an engine made as its main
 * makes it, sending to a gateway session on loopback.
 */
public class ObjectsDemoTest
{

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final InputStream stdin = System.in;
	private ManagedAPI gateway;
	private String gatewayID;

	private Properties setup(String index, String sender, String target)
	{
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID" + index, sender);
		p.setProperty("TARGET_COMP_ID" + index, target);
		p.setProperty("FIX_VERSION" + index, "FIX.4.2");
		p.setProperty("TCP_PORT" + index, "19660");
		p.setProperty("POST_LOGIN_TIMEOUT", "1");
		p.setProperty("SUPPORT_OPERATORS", "N");
		p.setProperty("WORK_DIRECTORY", new File(tmp.getRoot(), sender).getPath());
		p.setProperty("LOG_FILE_DIRECTORY", new File(tmp.getRoot(), sender).getPath());
		return p;
	}

	private String received() throws Exception
	{
		StaticMessageReader r = new StaticMessageReader(LoopbackPair.receive(gateway, 5000).getData());
		return r.getFieldValue("35") + ":" + r.getFieldValue("11");
	}

	@After
	public void stop() throws Exception
	{
		System.setIn(stdin);
		for (ManagedAPI api : new ManagedAPI[] {ObjectsDemo.api, gateway})
			if (api != null)
				api.controlCommand("ABORT");
		KillablesList.kill(gatewayID);
		KillablesList.kill(SessionID.calc(ObjectsDemo.param));
	}

	@Test
	public void messageObjectsAndRawMessagesReachTheOtherSide() throws Exception
	{
		Properties gw = setup("", "GWH3", "DEMOH3");
		gw.setProperty("PTP_CONNECTION", "TCPServer");
		gw.setProperty("TCP_CLIENT_HOST", "127.0.0.1");
		gw.setProperty("LOGON_INITIATOR", "N");
		gateway = FixEngineFactory.createFixEngine(gw, null, null);
		gatewayID = SessionID.calc(gw);
		gateway.open();

		ObjectsDemo.param = setup("[0]", "DEMOH3", "GWH3");
		ObjectsDemo.param.setProperty("PTP_CONNECTION[0]", "TCPClient");
		ObjectsDemo.param.setProperty("TCP_SERVER_HOST[0]", "127.0.0.1");
		ObjectsDemo.param.setProperty("LOGON_INITIATOR[0]", "Y");
		ObjectsDemo.api = FixEngineFactory.createFixEngine(ObjectsDemo.param, null, null);
		ObjectsDemo.api.attach(new ObjectsDemo());
		ObjectsDemo.api.open();
		LoopbackPair.waitState(ObjectsDemo.api, SessionID.calc(ObjectsDemo.param), FixStatus.OPEN, 10000);
		LoopbackPair.waitState(gateway, gatewayID, FixStatus.OPEN, 10000);

		System.setIn(new ByteArrayInputStream("1\r\nE\r\n".getBytes()));
		ObjectsDemo.buildMessageObject();
		ObjectsDemo.buildMessageObject();
		ObjectsDemo.send("");
		File raw = tmp.newFile("raw.txt");
		FileWriter w = new FileWriter(raw);
		w.write("35=D\u000149=DEMOH3\u000156=GWH3\u000111=R1\u000121=1\u000155=IBM\u000154=1\u000140=1\u0001\n");
		w.write("35=F\u000149=DEMOH3\u000156=GWH3\u000141=R1\u000111=R2\u000155=IBM\u000154=1\u0001\n");
		w.close();
		ObjectsDemo.fileName = raw.getPath();
		ObjectsDemo.sendFileMessages();

		assertEquals("D:ORD1", received());
		assertEquals("E:ORD2", received());
		assertEquals("D:ORD1", received());
		assertEquals("D:R1", received());
		assertEquals("F:R2", received());
	}
}
