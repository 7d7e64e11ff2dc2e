package com.caldalix.cs.fix.fixgateway.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The MQ applications as api.Main builds them (FixEngineFactory, APPFactory, APPServer) on the
 * MSMQ stand-in (stubs/msmq: a queue is a directory, a message a file), with FIX sessions on
 * loopback ports 19410-19419.
 */
public class MQApplicationsTest
{
	private static final char SOH = '\u0001';

	private final File dir = new File("D-mq").getAbsoluteFile();
	private final List<APPInterface> apps = new ArrayList<APPInterface>();
	private final List<ManagedAPI> engines = new ArrayList<ManagedAPI>();
	private final List<String> sessions = new ArrayList<String>();

	private Properties setup(String sender, String target, int port, boolean acceptor)
	{
		delete(new File(dir, sender));
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID", sender);
		p.setProperty("TARGET_COMP_ID", target);
		p.setProperty("FIX_VERSION", "FIX.4.2");
		p.setProperty("TCP_PORT", String.valueOf(port));
		p.setProperty("LOGON_INITIATOR", acceptor ? "N" : "Y");
		p.setProperty("PTP_CONNECTION", acceptor ? "TCPServer" : "TCPClient");
		p.setProperty("TCP_SERVER_HOST", "127.0.0.1");
		p.setProperty("PTP_REOPEN_TIME", "1");
		p.setProperty("POST_LOGIN_TIMEOUT", "1");
		p.setProperty("STORAGE_TYPE", "FILE");
		p.setProperty("WORK_DIRECTORY", new File(dir, sender).getPath());
		p.setProperty("LOG_FILE_DIRECTORY", new File(dir, sender).getPath());
		p.setProperty("LOG_FILE_LEVEL", "4");
		p.setProperty("SUPPORT_OPERATORS", "N");
		p.setProperty("MQ_VENDOR", "MSMQ");
		p.setProperty("MQ_RECEIVE_INTERVAL", "1");
		sessions.add(SessionID.calc(p));
		return p;
	}

	/** An empty queue of the stand-in. */
	private String queue(String name)
	{
		File q = new File(dir, name);
		delete(q);
		q.mkdirs();
		return q.getPath();
	}

	/** The messages on a queue, oldest first. */
	private static List<String> messages(String queue) throws Exception
	{
		String[] names = new File(queue).list((d, n) -> n.endsWith(".msg"));
		Arrays.sort(names);
		List<String> result = new ArrayList<String>();
		for (String n : names)
			result.add(new String(Files.readAllBytes(new File(queue, n).toPath()), "ISO-8859-1"));
		return result;
	}

	private static List<String> waitMessages(String queue, int count) throws Exception
	{
		for (int i = 0; i < 200 && messages(queue).size() < count; i++)
			Thread.sleep(50);
		return messages(queue);
	}

	/** The application the setup names, built as api.Main builds it. */
	private APPInterface application(Properties p) throws Exception
	{
		ManagedAPI api = FixEngineFactory.createFixEngine(p, null, null);
		engines.add(api);
		APPInterface app = APPFactory.createAPPInterface(api, p);
		apps.add(app);
		return app;
	}

	private ManagedAPI partner(Properties p) throws Exception
	{
		ManagedAPI api = FixEngineFactory.createFixEngine(p, null, null);
		engines.add(api);
		api.open();
		return api;
	}

	private static void waitOpen(ManagedAPI api, String sessionID) throws Exception
	{
		for (int i = 0; i < 200 && api.getStatus(sessionID).fixState != FixStatus.OPEN; i++)
			Thread.sleep(50);
		assertEquals(FixStatus.OPEN, api.getStatus(sessionID).fixState);
	}

	/** An order as the sending application gives it: MultiAPI finds the session by 49 and 56. */
	private static String order(String id, String sender, String target)
	{
		return "35=D" + SOH + "49=" + sender + SOH + "56=" + target + SOH + "11=" + id + SOH + "21=1" + SOH + "55=IBM" + SOH + "54=1" + SOH
			+ "38=100" + SOH + "40=1" + SOH + "60=20240102-10:00:00" + SOH;
	}

	private static String field(String message, String tag) throws Exception
	{
		return new StaticMessageReader(message).getFieldValue(tag);
	}

	@After
	public void tearDown()
	{
		for (APPInterface app : apps)
			try { app.stop(); } catch (Exception e) {}
		for (ManagedAPI api : engines)
			try { api.controlCommand("ABORT"); } catch (Exception e) {}
		for (String s : sessions)
			KillablesList.kill(s);
	}

	@Test
	public void mqOutgoingPutsEachReceivedMessageOnTheQueueInOrder() throws Exception
	{
		Properties gw = setup("OUTGW", "OUTPT", 19410, true);
		gw.setProperty("APPLICATION_TYPE", "MQOutgoing");
		gw.setProperty("MQ_QUEUE_NAME", queue("out"));
		application(gw).start();
		Properties pt = setup("OUTPT", "OUTGW", 19410, false);
		ManagedAPI partner = partner(pt);
		waitOpen(partner, SessionID.calc(pt));
		partner.sendMessage(order("O1", "OUTPT", "OUTGW"));
		partner.sendMessage(order("O2", "OUTPT", "OUTGW"));
		List<String> out = waitMessages(gw.getProperty("MQ_QUEUE_NAME"), 2);
		assertEquals(2, out.size());
		assertEquals("O1", field(out.get(0), "11"));
		assertEquals("O2", field(out.get(1), "11"));
		assertEquals("D", field(out.get(0), "35"));
	}

	@Test
	public void mqIncomingSendsEachQueuedMessageOnTheSession() throws Exception
	{
		Properties gw = setup("INGW", "INPT", 19411, true);
		gw.setProperty("APPLICATION_TYPE", "MQIncoming");
		gw.setProperty("MQ_QUEUE_NAME", queue("in"));
		MQueueOutgoingInterface feed = new MSMQFactory().createOutgoingMQueue(gw);
		feed.open();
		feed.sendMessage(order("I1", "INGW", "INPT"));
		feed.sendMessage(order("I2", "INGW", "INPT"));
		feed.close();
		application(gw).start();
		ManagedAPI partner = partner(setup("INPT", "INGW", 19411, false));
		for (String id : new String[] {"I1", "I2"})
		{
			MessageHandle m = null;
			for (int i = 0; i < 200 && (m = partner.receiveMessage()) == null; i++)
				Thread.sleep(50);
			assertNotNull(m);
			partner.advanceMessage();
			assertEquals(id, field(m.getData(), "11"));
		}
		// each message is committed (taken off the queue) once it was sent
		for (int i = 0; i < 100 && !messages(gw.getProperty("MQ_QUEUE_NAME")).isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(0, messages(gw.getProperty("MQ_QUEUE_NAME")).size());
	}

	@Test
	public void mqIncomingRollsBackAMessageItCannotSendAndRetriesItOnStart() throws Exception
	{
		Properties gw = setup("RBGW", "RBPT", 19412, true);
		gw.setProperty("APPLICATION_TYPE", "MQIncoming");
		String in = queue("rollback");
		gw.setProperty("MQ_QUEUE_NAME", in);
		MQueueOutgoingInterface feed = new MSMQFactory().createOutgoingMQueue(gw);
		feed.open();
		feed.sendMessage("no FIX message");
		feed.close();
		APPInterface app = application(gw);
		for (int run = 0; run < 2; run++)
		{
			app.start();
			for (int i = 0; i < 100 && app.getState() == APPInterface.APP_STARTED; i++)
				Thread.sleep(50);
			assertEquals("the queue closes and the application stops", APPInterface.APP_STOPPED, app.getState());
			assertEquals(Arrays.asList("no FIX message"), messages(in));
		}
	}

	@Test
	public void mqIncomingRejectPutsRejectsAndWhatTheyRejectOnTheRejectQueue() throws Exception
	{
		Properties gw = setup("RJGW", "RJPT", 19413, true);
		gw.setProperty("APPLICATION_TYPE", "MQIncomingReject");
		gw.setProperty("MQ_QUEUE_NAME", queue("reject-in"));
		String rejected = queue("rejected");
		gw.setProperty("MQ_REJECT_QUEUE_NAME", rejected);
		try
		{
			application(gw);
			fail("an application without FILTER_MT=3 is refused");
		}
		catch (FIXException e)
		{
		}
		gw.setProperty("FILTER_MT", "3");
		MQueueOutgoingInterface feed = new MSMQFactory().createOutgoingMQueue(gw);
		feed.open();
		feed.sendMessage("no FIX message");
		feed.sendMessage(order("J1", "RJGW", "RJPT"));
		feed.close();
		application(gw).start();
		// a message that can't be sent goes to the reject queue after a reject made for it
		List<String> out = waitMessages(rejected, 2);
		assertEquals(2, out.size());
		assertEquals("3", field(out.get(0), "35"));
		assertEquals("no FIX message", out.get(1));
		// the partner rejects the order: its reject and the order go to the reject queue
		Properties pt = setup("RJPT", "RJGW", 19413, false);
		ManagedAPI partner = partner(pt);
		MessageHandle m = null;
		for (int i = 0; i < 200 && (m = partner.receiveMessage()) == null; i++)
			Thread.sleep(50);
		partner.advanceMessage();
		waitOpen(partner, SessionID.calc(pt));
		partner.sendMessage("35=3" + SOH + "49=RJPT" + SOH + "56=RJGW" + SOH + "45=" + field(m.getData(), "34") + SOH + "58=no" + SOH);
		out = waitMessages(rejected, 4);
		assertEquals(4, out.size());
		assertEquals("3", field(out.get(2), "35"));
		assertEquals("J1", field(out.get(3), "11"));
		assertEquals(0, messages(gw.getProperty("MQ_QUEUE_NAME")).size());
	}

	@Test
	public void appServerStartsAndStopsAnApplicationAndReadsItsStateOverRMI() throws Exception
	{
		Properties gw = setup("RMIGW", "RMIPT", 19414, true);
		gw.setProperty("APPLICATION_TYPE", "MQOutgoing");
		gw.setProperty("MQ_QUEUE_NAME", queue("rmi"));
		gw.setProperty("RMI_HOST", "127.0.0.1");
		gw.setProperty("RMI_PORT", "19419");
		APPServer server = new APPServer("MQ_RMI", gw, application(gw), new LogFactory("APPL"));
		try
		{
			APPRemoteInterface remote = (APPRemoteInterface)RMIConnection.lookup("127.0.0.1", 19419,
				RMIConnection.getApplicationServerTagName("MQ_RMI"), null);
			assertEquals(APPInterface.APP_STOPPED, remote.getState());
			remote.start();
			assertEquals(APPInterface.APP_STARTED, remote.getState());
			remote.stop();
			assertEquals(APPInterface.APP_STOPPED, remote.getState());
			assertEquals("MQOutgoing", remote.getProperties().getProperty("APPLICATION_TYPE"));
		}
		finally
		{
			server.kill();
		}
	}

	@Test
	public void mqTestAppPutsEachLineOfTheFileOnTheQueue() throws Exception
	{
		String q = queue("testapp");
		File setup = new File(dir, "testapp.setup");
		File lines = new File(dir, "testapp.txt");
		try (FileWriter w = new FileWriter(setup))
		{
			w.write("MQ_VENDOR=MSMQ\nMQ_QUEUE_NAME=" + q + "\n");
		}
		try (FileWriter w = new FileWriter(lines))
		{
			w.write(order("T1", "A", "B") + "\n" + order("T2", "A", "B") + "\n");
		}
		MQTestApp.main(new String[] {setup.getPath(), lines.getPath()});
		assertEquals(Arrays.asList(order("T1", "A", "B"), order("T2", "A", "B")), messages(q));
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
