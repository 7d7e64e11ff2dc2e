package com.caldalix.cs.fix.fixgateway.api;

import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Test fixture: an accepting (TCPServer) and an initiating (TCPClient) session on one loopback
 * port, each a ManagedAPI from FixEngineFactory, with file stores and logs under
 * target/I-<name>. Every pair gets its own comp IDs (<name>_A, <name>_I), so engines left in the
 * static pools of an earlier test are never reused. Tests of other packages share it.
 */
public class LoopbackPair
{
	public static final char SOH = '\u0001';

	public final String accID;
	public final String iniID;
	public final Properties accSetup;
	public final Properties iniSetup;
	public ManagedAPI acceptor;
	public ManagedAPI initiator;

	public LoopbackPair(String name, int port, String version)
	{
		File dir = new File("I-" + name);
		delete(dir);
		accSetup = setup(name + "_A", name + "_I", port, version, new File(dir, "acceptor"));
		accSetup.setProperty("LOGON_INITIATOR", "N");
		accSetup.setProperty("PTP_CONNECTION", "TCPServer");
		iniSetup = setup(name + "_I", name + "_A", port, version, new File(dir, "initiator"));
		iniSetup.setProperty("LOGON_INITIATOR", "Y");
		iniSetup.setProperty("PTP_CONNECTION", "TCPClient");
		iniSetup.setProperty("TCP_SERVER_HOST", "127.0.0.1");
		iniSetup.setProperty("PTP_REOPEN_TIME", "1");
		accID = SessionID.calc(accSetup);
		iniID = SessionID.calc(iniSetup);
	}

	private static Properties setup(String sender, String target, int port, String version, File dir)
	{
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID", sender);
		p.setProperty("TARGET_COMP_ID", target);
		p.setProperty("FIX_VERSION", version);
		p.setProperty("TCP_PORT", String.valueOf(port));
		p.setProperty("HEARTBT_INT", "30");
		p.setProperty("POST_LOGIN_TIMEOUT", "1");
		p.setProperty("STORAGE_TYPE", "FILE");
		p.setProperty("WORK_DIRECTORY", dir.getAbsolutePath());
		p.setProperty("LOG_FILE_DIRECTORY", dir.getAbsolutePath());
		p.setProperty("LOG_FILE_LEVEL", "4");
		p.setProperty("SUPPORT_OPERATORS", "N");
		return p;
	}

	/** Creates both engines from the setups as they stand (tests change them first). */
	public LoopbackPair create() throws Exception
	{
		acceptor = FixEngineFactory.createFixEngine(accSetup, null, null);
		initiator = FixEngineFactory.createFixEngine(iniSetup, null, null);
		return this;
	}

	public LoopbackPair open() throws Exception
	{
		acceptor.open();
		initiator.open();
		waitState(acceptor, accID, FixStatus.OPEN, 10000);
		waitState(initiator, iniID, FixStatus.OPEN, 10000);
		return this;
	}

	public static void waitState(ManagedAPI api, String sessionID, int state, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (api.getStatus(sessionID).fixState != state && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(sessionID + " did not reach state " + FixStatus.stateDescr[state] + ": " + api.getStatus(sessionID),
			api.getStatus(sessionID).fixState == state);
	}

	/** Waits for the next message the application gets and acknowledges it; null if none came. */
	public static MessageHandle receive(ManagedAPI api, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		MessageHandle m;
		while ((m = api.receiveMessage()) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		if (m != null)
			api.advanceMessage();
		return m;
	}

	/** Polls the condition until it holds or the time is up, then asserts it. */
	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		// the condition is checked once a round: a file it reads may be part way through a rewrite
		boolean met;
		while (!(met = condition.call()) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(met);
	}

	/** True once the RMI registry on that port of this machine serves the name. */
	public static boolean bound(int port, String name)
	{
		try
		{
			RMIConnection.lookup("127.0.0.1", port, name, null);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** A file's bytes as text, one char a byte. */
	public static String read(File f) throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** An application message as an application hands it to the engine: fields joined by SOH. */
	public static String message(String... fields)
	{
		StringBuilder b = new StringBuilder();
		for (String f : fields)
			b.append(f).append(SOH);
		return b.toString();
	}

	/** The time of day seconds from now, as the setup keys take it (HH:mm:ss). */
	static String timeIn(int seconds)
	{
		return LocalTime.now().plusSeconds(seconds).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}

	/** True unless the next minute crosses midnight (a time of day "ahead" would then be tomorrow's). */
	static boolean farFromMidnight()
	{
		return LocalTime.now().isBefore(LocalTime.of(23, 59));
	}

	public void close()
	{
		for (ManagedAPI api : new ManagedAPI[] {initiator, acceptor})
		{
			try
			{
				if (api != null)
					api.controlCommand("ABORT");
			}
			catch (Exception e)
			{
			}
		}
		KillablesList.kill(iniID);
		KillablesList.kill(accID);
	}

	public static void delete(File f)
	{
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				delete(c);
		f.delete();
	}
}
