package com.caldalix.cs.fix.fixgateway.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.caldalix.cs.fix.fixgateway.utl.GetDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * EOD_STANDARD_TIME, EOD_LATENCY, EOD_INITIATOR, ONLINE_EOD_PERMITTED (api.AutoEOD): the end of
 * day resets the sequence numbers of both sides when its time comes.
 */
public class AutoEODTest
{
	@Before
	public void notAtMidnight()
	{
		assumeTrue(LoopbackPair.farFromMidnight());
	}

	/** Sends two orders from one side and checks the other got them: out sequence 4 (logon 1). */
	private static void sendTwo(ManagedAPI from, String fromID, ManagedAPI to, String sender, String target) throws Exception
	{
		for (int i = 0; i < 2; i++)
			from.sendMessage(LoopbackPair.message("35=D", "49=" + sender, "56=" + target, "11=O" + i, "21=1", "55=X", "54=1", "38=1", "40=1"));
		assertNotNull(LoopbackPair.receive(to, 5000));
		assertNotNull(LoopbackPair.receive(to, 5000));
		assertEquals(4, LoopbackPair.status(from, fromID).expectedOutSeqNum);
	}

	private static void waitOutSeq(ManagedAPI api, String sessionID, int seq, long until) throws Exception
	{
		while (LoopbackPair.status(api, sessionID).expectedOutSeqNum != seq && System.currentTimeMillis() < until)
			Thread.sleep(50);
		assertEquals(seq, LoopbackPair.status(api, sessionID).expectedOutSeqNum);
	}

	private static long lastEOD(Properties setup, String sessionID) throws Exception
	{
		Properties seq = new Properties();
		try (FileInputStream in = new FileInputStream(new File(setup.getProperty("WORK_DIRECTORY"), sessionID + "/" + sessionID)))
		{
			seq.load(in);
		}
		return Long.parseLong(seq.getProperty(sessionID + "_LAST_EOD_PERFORMED", "-1"));
	}

	@Test
	public void onlineEODAtTheStandardTime() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("EOD1", 19721, "FIX.4.2");
		String time = LoopbackPair.timeIn(5);
		pair.iniSetup.setProperty("EOD_STANDARD_TIME", time);
		long start = System.currentTimeMillis();
		try
		{
			pair.create().open();
			sendTwo(pair.initiator, pair.iniID, pair.acceptor, "EOD1_I", "EOD1_A");
			long until = GetDate.getTimeMillisToday(time, ":") + 3000;
			while ((lastEOD(pair.iniSetup, pair.iniID) < start || lastEOD(pair.accSetup, pair.accID) < start)
				&& System.currentTimeMillis() < until)
				Thread.sleep(50);
			assertTrue(lastEOD(pair.iniSetup, pair.iniID) >= start);
			assertTrue(lastEOD(pair.accSetup, pair.accID) >= start);
			FixStatus ini = LoopbackPair.status(pair.initiator, pair.iniID);
			FixStatus acc = LoopbackPair.status(pair.acceptor, pair.accID);
			assertEquals(FixStatus.OPEN, ini.fixState);
			assertEquals(FixStatus.OPEN, acc.fixState);
			// the reset logons were number 1 on both sides
			assertEquals(2, ini.expectedOutSeqNum);
			assertEquals(2, ini.expectedInSeqNum);
			assertEquals(2, acc.expectedOutSeqNum);
			assertEquals(2, acc.expectedInSeqNum);
		}
		finally
		{
			pair.close();
		}
	}

	@Test
	public void aSideThatIsNotTheEODInitiatorWaitsTheLatency() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("EOD2", 19722, "FIX.4.2");
		String time = LoopbackPair.timeIn(5);
		pair.accSetup.setProperty("EOD_STANDARD_TIME", time);
		pair.accSetup.setProperty("EOD_INITIATOR", "N");
		pair.accSetup.setProperty("EOD_LATENCY", "2");
		try
		{
			pair.create().open();
			sendTwo(pair.acceptor, pair.accID, pair.initiator, "EOD2_A", "EOD2_I");
			long eod = GetDate.getTimeMillisToday(time, ":");
			Thread.sleep(Math.max(0, eod + 1000 - System.currentTimeMillis()));
			assertEquals(4, LoopbackPair.status(pair.acceptor, pair.accID).expectedOutSeqNum);
			waitOutSeq(pair.acceptor, pair.accID, 2, eod + 5000);
		}
		finally
		{
			pair.close();
		}
	}

	@Test
	public void withoutOnlineEODTheSessionClosesForTheEODAndOpensAgain() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("EOD3", 19723, "FIX.4.2");
		long start = System.currentTimeMillis();
		String time = LoopbackPair.timeIn(5);
		pair.accSetup.setProperty("EOD_STANDARD_TIME", time);
		pair.accSetup.setProperty("ONLINE_EOD_PERMITTED", "N");
		// the initiator, closed by the acceptor's logout by then, has its EOD a second later
		pair.iniSetup.setProperty("EOD_STANDARD_TIME", LoopbackPair.timeIn(6));
		pair.iniSetup.setProperty("ONLINE_EOD_PERMITTED", "N");
		pair.iniSetup.setProperty("ON_LOGOUT_RECONNECT", "N");
		final StringBuffer states = new StringBuffer();
		try
		{
			pair.create();
			pair.acceptor.attach(new APIListener()
			{
				public void handleStateChanged(String sessionID, int newState, int oldState, int reasonCode, String reasonText)
				{
					states.append(newState);
				}

				public void handleMessageReceived(MessageHandle msg)
				{
				}

				public void handleAsyncError(String sessionID, int errCode, String errTxt, Exception rootCause)
				{
				}
			});
			pair.open();
			sendTwo(pair.initiator, pair.iniID, pair.acceptor, "EOD3_I", "EOD3_A");
			states.setLength(0);
			long until = GetDate.getTimeMillisToday(time, ":") + 4000;
			while (lastEOD(pair.iniSetup, pair.iniID) < start && System.currentTimeMillis() < until)
				Thread.sleep(50);
			assertTrue(lastEOD(pair.accSetup, pair.accID) >= start);
			assertTrue(lastEOD(pair.iniSetup, pair.iniID) >= start);
			// the acceptor logged out, and listens again after its EOD
			assertTrue(states.toString(), states.toString().matches("30+1"));
			assertEquals(FixStatus.CLOSED, LoopbackPair.status(pair.initiator, pair.iniID).fixState);
			pair.open();
			assertEquals(2, LoopbackPair.status(pair.initiator, pair.iniID).expectedOutSeqNum);
			assertEquals(2, LoopbackPair.status(pair.acceptor, pair.accID).expectedInSeqNum);
		}
		finally
		{
			pair.close();
		}
	}

	@Test
	public void aMissedEODIsPerformedAtStart() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("EOD4", 19724, "FIX.4.2");
		pair.accSetup.setProperty("EOD_STANDARD_TIME", "00:00:00");
		File dir = new File(pair.accSetup.getProperty("WORK_DIRECTORY"), pair.accID);
		dir.mkdirs();
		Properties seq = new Properties();
		seq.setProperty(pair.accID + "_OUT", "7");
		seq.setProperty(pair.accID + "_IN", "9");
		seq.setProperty(pair.accID + "_LAST_EOD_PERFORMED", "1");
		try (FileOutputStream out = new FileOutputStream(new File(dir, pair.accID)))
		{
			seq.store(out, null);
		}
		long start = System.currentTimeMillis();
		try
		{
			pair.acceptor = FixEngineFactory.createFixEngine(pair.accSetup, null, null);
			FixStatus status = LoopbackPair.status(pair.acceptor, pair.accID);
			assertEquals(1, status.expectedOutSeqNum);
			assertEquals(1, status.expectedInSeqNum);
			assertTrue(lastEOD(pair.accSetup, pair.accID) >= start);
		}
		finally
		{
			pair.close();
		}
	}
}
