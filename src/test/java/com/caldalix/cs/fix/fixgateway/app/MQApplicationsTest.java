package com.caldalix.cs.fix.fixgateway.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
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
	private final List<LoopbackPair> pairs = new ArrayList<LoopbackPair>();

	/** The setups of a gateway session <name>_A, which takes the application, and its partner <name>_I. */
	private LoopbackPair pair(String name, int port)
	{
		LoopbackPair pair = new LoopbackPair(name, port, "FIX.4.2");
		pair.accSetup.setProperty("MQ_VENDOR", "MSMQ");
		pair.accSetup.setProperty("MQ_RECEIVE_INTERVAL", "1");
		pairs.add(pair);
		return pair;
	}

	/** An empty queue of the stand-in. */
	private String queue(String name)
	{
		File q = new File(dir, name);
		LoopbackPair.delete(q);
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

	/** The application the gateway setup names, built as api.Main builds it. */
	private APPInterface application(LoopbackPair pair) throws Exception
	{
		pair.acceptor = FixEngineFactory.createFixEngine(pair.accSetup, null, null);
		APPInterface app = APPFactory.createAPPInterface(pair.acceptor, pair.accSetup);
		apps.add(app);
		return app;
	}

	/** The partner session, opened. */
	private static ManagedAPI partner(LoopbackPair pair) throws Exception
	{
		pair.initiator = FixEngineFactory.createFixEngine(pair.iniSetup, null, null);
		pair.initiator.open();
		return pair.initiator;
	}

	/** An order as the sending application gives it: MultiAPI finds the session by 49 and 56. */
	private static String order(String id, String sender, String target)
	{
		return LoopbackPair.message("35=D", "49=" + sender, "56=" + target, "11=" + id, "21=1", "55=IBM", "54=1", "38=100", "40=1",
			"60=20240102-10:00:00");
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
		for (LoopbackPair pair : pairs)
			pair.close();
	}

	@Test
	public void mqOutgoingPutsEachReceivedMessageOnTheQueueInOrder() throws Exception
	{
		LoopbackPair pair = pair("OUT", 19410);
		pair.accSetup.setProperty("APPLICATION_TYPE", "MQOutgoing");
		pair.accSetup.setProperty("MQ_QUEUE_NAME", queue("out"));
		application(pair).start();
		ManagedAPI partner = partner(pair);
		LoopbackPair.waitState(partner, pair.iniID, FixStatus.OPEN, 10000);
		partner.sendMessage(order("O1", "OUT_I", "OUT_A"));
		partner.sendMessage(order("O2", "OUT_I", "OUT_A"));
		List<String> out = waitMessages(pair.accSetup.getProperty("MQ_QUEUE_NAME"), 2);
		assertEquals(2, out.size());
		assertEquals("O1", field(out.get(0), "11"));
		assertEquals("O2", field(out.get(1), "11"));
		assertEquals("D", field(out.get(0), "35"));
	}

	@Test
	public void mqIncomingSendsEachQueuedMessageOnTheSession() throws Exception
	{
		LoopbackPair pair = pair("IN", 19411);
		pair.accSetup.setProperty("APPLICATION_TYPE", "MQIncoming");
		String in = queue("in");
		pair.accSetup.setProperty("MQ_QUEUE_NAME", in);
		MQueueOutgoingInterface feed = new MSMQFactory().createOutgoingMQueue(pair.accSetup);
		feed.open();
		feed.sendMessage(order("I1", "IN_A", "IN_I"));
		feed.sendMessage(order("I2", "IN_A", "IN_I"));
		feed.close();
		application(pair).start();
		ManagedAPI partner = partner(pair);
		for (String id : new String[] {"I1", "I2"})
		{
			MessageHandle m = LoopbackPair.receive(partner, 10000);
			assertNotNull(m);
			assertEquals(id, field(m.getData(), "11"));
		}
		// each message is committed (taken off the queue) once it was sent
		LoopbackPair.waitFor(() -> messages(in).isEmpty(), 5000);
	}

	@Test
	public void mqIncomingRollsBackAMessageItCannotSendAndRetriesItOnStart() throws Exception
	{
		LoopbackPair pair = pair("RB", 19412);
		pair.accSetup.setProperty("APPLICATION_TYPE", "MQIncoming");
		String in = queue("rollback");
		pair.accSetup.setProperty("MQ_QUEUE_NAME", in);
		MQueueOutgoingInterface feed = new MSMQFactory().createOutgoingMQueue(pair.accSetup);
		feed.open();
		feed.sendMessage("no FIX message");
		feed.close();
		APPInterface app = application(pair);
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
		LoopbackPair pair = pair("RJ", 19413);
		Properties gw = pair.accSetup;
		gw.setProperty("APPLICATION_TYPE", "MQIncomingReject");
		gw.setProperty("MQ_QUEUE_NAME", queue("reject-in"));
		String rejected = queue("rejected");
		gw.setProperty("MQ_REJECT_QUEUE_NAME", rejected);
		try
		{
			application(pair);
			fail("an application without FILTER_MT=3 is refused");
		}
		catch (FIXException e)
		{
		}
		gw.setProperty("FILTER_MT", "3");
		MQueueOutgoingInterface feed = new MSMQFactory().createOutgoingMQueue(gw);
		feed.open();
		feed.sendMessage("no FIX message");
		feed.sendMessage(order("J1", "RJ_A", "RJ_I"));
		feed.close();
		application(pair).start();
		// a message that can't be sent goes to the reject queue after a reject made for it
		List<String> out = waitMessages(rejected, 2);
		assertEquals(2, out.size());
		assertEquals("3", field(out.get(0), "35"));
		assertEquals("no FIX message", out.get(1));
		// the partner rejects the order: its reject and the order go to the reject queue
		ManagedAPI partner = partner(pair);
		MessageHandle m = LoopbackPair.receive(partner, 10000);
		LoopbackPair.waitState(partner, pair.iniID, FixStatus.OPEN, 10000);
		partner.sendMessage(LoopbackPair.message("35=3", "49=RJ_I", "56=RJ_A", "45=" + field(m.getData(), "34"), "58=no"));
		out = waitMessages(rejected, 4);
		assertEquals(4, out.size());
		assertEquals("3", field(out.get(2), "35"));
		assertEquals("J1", field(out.get(3), "11"));
		assertEquals(0, messages(gw.getProperty("MQ_QUEUE_NAME")).size());
	}

	@Test
	public void appServerStartsAndStopsAnApplicationAndReadsItsStateOverRMI() throws Exception
	{
		LoopbackPair pair = pair("RMI", 19414);
		Properties gw = pair.accSetup;
		gw.setProperty("APPLICATION_TYPE", "MQOutgoing");
		gw.setProperty("MQ_QUEUE_NAME", queue("rmi"));
		gw.setProperty("RMI_HOST", "127.0.0.1");
		gw.setProperty("RMI_PORT", "19419");
		APPServer server = new APPServer("MQ_RMI", gw, application(pair), new LogFactory("APPL"));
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

	/**
	 * MQ_IN (in -> FL_A), MQ_OUT (FL_I -> out) and MQ_REJECT (the partner's rejects -> rejected), each
	 * stopped and started over RMI while messages flow. The timeout bounds a stop or start that
	 * hangs; the applications are not left to tearDown, whose stop would hang on them too.
	 */
	@Test(timeout = 30000)
	public void applicationsStoppedAndStartedOverRMIWhileMessagesFlowDeliverEachMessageOnce() throws Exception
	{
		LoopbackPair flow = pair("FL", 19415);
		flow.accSetup.setProperty("APPLICATION_TYPE", "MQIncoming");
		flow.accSetup.setProperty("MQ_QUEUE_NAME", queue("flow-in"));
		flow.iniSetup.setProperty("MQ_VENDOR", "MSMQ");
		flow.iniSetup.setProperty("APPLICATION_TYPE", "MQOutgoing");
		String out = queue("flow-out");
		flow.iniSetup.setProperty("MQ_QUEUE_NAME", out);
		LoopbackPair rej = pair("FR", 19416);
		rej.accSetup.setProperty("APPLICATION_TYPE", "MQIncomingReject");
		rej.accSetup.setProperty("FILTER_MT", "3");
		rej.accSetup.setProperty("MQ_QUEUE_NAME", queue("flow-reject-in"));
		String rejected = queue("flow-rejected");
		rej.accSetup.setProperty("MQ_REJECT_QUEUE_NAME", rejected);
		MQueueOutgoingInterface feed = new MSMQFactory().createOutgoingMQueue(flow.accSetup);
		feed.open();
		for (int i = 0; i < 300; i++)
			feed.sendMessage(order("F" + i, "FL_A", "FL_I"));
		feed.close();
		feed = new MSMQFactory().createOutgoingMQueue(rej.accSetup);
		feed.open();
		feed.sendMessage(order("J", "FR_A", "FR_I"));
		feed.close();
		// open before MQ_IN starts: an order it hands over while the session is still logging on
		// waits in the store until the next heartbeat shows the partner the gap
		flow.create().open();
		rej.acceptor = FixEngineFactory.createFixEngine(rej.accSetup, null, null);
		ManagedAPI[] apis = {flow.acceptor, flow.initiator, rej.acceptor};
		Properties[] setups = {flow.accSetup, flow.iniSetup, rej.accSetup};
		String[] names = {"MQ_IN", "MQ_OUT", "MQ_REJECT"};
		flow.accSetup.setProperty("RMI_HOST", "127.0.0.1");
		flow.accSetup.setProperty("RMI_PORT", "19419");
		APPServer[] servers = new APPServer[3];
		APPRemoteInterface[] remotes = new APPRemoteInterface[3];
		for (int i = 0; i < 3; i++)
		{
			servers[i] = new APPServer(names[i], flow.accSetup, APPFactory.createAPPInterface(apis[i], setups[i]), new LogFactory("APPL"));
			remotes[i] = (APPRemoteInterface)RMIConnection.lookup("127.0.0.1", 19419, RMIConnection.getApplicationServerTagName(names[i]), null);
			remotes[i].start();
		}
		ManagedAPI partner = partner(rej);
		String ref = "45=" + field(LoopbackPair.receive(partner, 10000).getData(), "34");
		for (int r = 0; messages(out).size() < 300 || messages(rejected).size() < 200; r++)
		{
			for (int i = 0; i < 5 && r < 20; i++)
				partner.sendMessage(LoopbackPair.message("35=3", "49=FR_I", "56=FR_A", ref, "58=R" + (5 * r + i)));
			for (APPRemoteInterface remote : remotes)
			{
				remote.stop();
				remote.start();
			}
		}
		for (int i = 0; i < 3; i++)
		{
			remotes[i].stop();
			servers[i].kill();
		}
		List<String> got = messages(out);
		for (int i = 0; i < got.size(); i++)
			assertEquals("F" + i, field(got.get(i), "11"));
		assertEquals(300, got.size());
		got = messages(rejected);
		for (int i = 0; i < got.size(); i += 2)
			assertEquals("R" + i / 2, field(got.get(i), "58"));
		assertEquals(200, got.size());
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
}
