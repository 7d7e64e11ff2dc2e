/*
 * Tests of the automatic end of day on loopback session pairs. Each test sets an EOD time a few
 * seconds ahead and lets the sessions trade orders so their sequence numbers move past the logon.
 * It then waits past that time and checks the numbers were reset, through the engine status and
 * the LAST_EOD_PERFORMED entry in each side's sequence file. Each test runs on its own port and
 * comp IDs, so engines left over from other tests stay apart.
 */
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
		// Near midnight a time a few seconds ahead wraps to tomorrow, and the waits below would
		// run out long before the EOD came.
		assumeTrue(LoopbackPair.farFromMidnight());
	}

	/** Sends two orders from one side and checks the other got them: out sequence 4 (logon 1). */
	private static void sendTwo(ManagedAPI from, String fromID, ManagedAPI to, String sender, String target) throws Exception
	{
		// The logon took out number 1, and these orders take 2 and 3, so the sender's next out
		// number must be 4.
		for (int i = 0; i < 2; i++)
			from.sendMessage(LoopbackPair.message("35=D", "49=" + sender, "56=" + target, "11=O" + i, "21=1", "55=X", "54=1", "38=1", "40=1"));
		assertNotNull(LoopbackPair.receive(to, 5000));
		assertNotNull(LoopbackPair.receive(to, 5000));
		assertEquals(4, from.getStatus(fromID).expectedOutSeqNum);
	}

	/**
	 * Reads the side's sequence file at WORK_DIRECTORY/<id>/<id> as properties; a missing file
	 * throws.
	 */
	private static long lastEOD(Properties setup, String sessionID) throws Exception
	{
		Properties seq = new Properties();
		try (FileInputStream in = new FileInputStream(new File(setup.getProperty("WORK_DIRECTORY"), sessionID + "/" + sessionID)))
		{
			seq.load(in);
		}
		// With no EOD recorded the result is -1, which never reaches a start time, so the waits
		// keep polling.
		return Long.parseLong(seq.getProperty(sessionID + "_LAST_EOD_PERFORMED", "-1"));
	}

	@Test
	public void onlineEODAtTheStandardTime() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("EOD1", 19721, "FIX.4.2");
		// Five seconds leaves time to create, log on and send two orders before the EOD fires.
		String time = LoopbackPair.timeIn(5);
		pair.iniSetup.setProperty("EOD_STANDARD_TIME", time);
		// Taken before the engines exist, so any EOD stamp at or after it was made in this run.
		long start = System.currentTimeMillis();
		try
		{
			pair.create().open();
			sendTwo(pair.initiator, pair.iniID, pair.acceptor, "EOD1_I", "EOD1_A");
			// The wait ends three seconds past the EOD time, and both sides must have stamped an
			// EOD by then.
			LoopbackPair.waitFor(() -> lastEOD(pair.iniSetup, pair.iniID) >= start && lastEOD(pair.accSetup, pair.accID) >= start,
				GetDate.getTimeMillisToday(time, ":") + 3000 - System.currentTimeMillis());
			FixStatus ini = pair.initiator.getStatus(pair.iniID);
			FixStatus acc = pair.acceptor.getStatus(pair.accID);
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
		// Only the acceptor gets an EOD time here, and it is told not to lead the EOD and to wait
		// 2 seconds.
		pair.accSetup.setProperty("EOD_STANDARD_TIME", time);
		pair.accSetup.setProperty("EOD_INITIATOR", "N");
		pair.accSetup.setProperty("EOD_LATENCY", "2");
		try
		{
			pair.create().open();
			sendTwo(pair.acceptor, pair.accID, pair.initiator, "EOD2_A", "EOD2_I");
			long eod = GetDate.getTimeMillisToday(time, ":");
			// One second past the EOD time the acceptor is still inside its 2-second latency, so
			// its out number is unchanged at 4.
			Thread.sleep(Math.max(0, eod + 1000 - System.currentTimeMillis()));
			assertEquals(4, pair.acceptor.getStatus(pair.accID).expectedOutSeqNum);
			// Within five seconds of the EOD time the reset must have come: the reset logon was 1,
			// so the next out is 2.
			LoopbackPair.waitFor(() -> pair.acceptor.getStatus(pair.accID).expectedOutSeqNum == 2, eod + 5000 - System.currentTimeMillis());
		}
		finally
		{
			pair.close();
		}
	}

	@Test
	public void withoutOnlineEODTheSessionsCloseForTheEODAndOpenAgain() throws Exception
	{
		// three sessions whose two sides close at the same second, so logouts may cross
		LoopbackPair[] pairs = new LoopbackPair[3];
		long start = System.currentTimeMillis();
		// Eight seconds, because three pairs are set up one after another before the EOD.
		String time = LoopbackPair.timeIn(8);
		// what each side that was logging out went to next
		final StringBuffer afterLogout = new StringBuffer();
		APIListener listener = new APIListener()
		{
			public void handleStateChanged(String sessionID, int newState, int oldState, int reasonCode, String reasonText)
			{
				// Appends the state number each side moved to when leaving DISCONNECTING, one
				// digit for each logout.
				if (oldState == FixStatus.DISCONNECTING)
					afterLogout.append(newState);
			}

			public void handleMessageReceived(MessageHandle msg)
			{
			}

			public void handleAsyncError(String sessionID, int errCode, String errTxt, Exception rootCause)
			{
			}
		};
		try
		{
			for (int i = 0; i < pairs.length; i++)
			{
				pairs[i] = new LoopbackPair("EOD3" + i, 19730 + i, "FIX.4.2");
				for (Properties setup : new Properties[] {pairs[i].accSetup, pairs[i].iniSetup})
				{
					setup.setProperty("EOD_STANDARD_TIME", time);
					setup.setProperty("ONLINE_EOD_PERMITTED", "N");
				}
				pairs[i].create().open();
				sendTwo(pairs[i].initiator, pairs[i].iniID, pairs[i].acceptor, "EOD3" + i + "_I", "EOD3" + i + "_A");
				// Attached only after the logon, so only the EOD's transitions are recorded.
				pairs[i].acceptor.attach(listener);
				pairs[i].initiator.attach(listener);
			}
			// Sleeps until one second past the EOD time; the state waits below allow the rest.
			Thread.sleep(Math.max(0, GetDate.getTimeMillisToday(time, ":") + 1000 - System.currentTimeMillis()));
			for (LoopbackPair pair : pairs)
			{
				// each side did its EOD and opened again by itself, its numbers reset
				LoopbackPair.waitState(pair.initiator, pair.iniID, FixStatus.OPEN, 5000);
				LoopbackPair.waitState(pair.acceptor, pair.accID, FixStatus.OPEN, 5000);
				LoopbackPair.waitFor(() -> lastEOD(pair.accSetup, pair.accID) >= start && lastEOD(pair.iniSetup, pair.iniID) >= start, 1000);
				// the acceptor answered the logon with number 1, then perhaps asked for the logons it
				// dropped while still closed: below the 5 it had reached by its logout
				assertTrue(pair.acceptor.getStatus(pair.accID).expectedOutSeqNum < 4);
			}
			// all six sides logged out into Closed, none reconnected
			assertEquals("000000", afterLogout.toString());
		}
		finally
		{
			for (LoopbackPair pair : pairs)
				if (pair != null)
					pair.close();
		}
	}

	@Test
	public void aMissedEODIsPerformedAtStart() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("EOD4", 19724, "FIX.4.2");
		// Midnight has already passed today, so an EOD is due as soon as the engine starts.
		pair.accSetup.setProperty("EOD_STANDARD_TIME", "00:00:00");
		File dir = new File(pair.accSetup.getProperty("WORK_DIRECTORY"), pair.accID);
		dir.mkdirs();
		Properties seq = new Properties();
		// Seeds the stored numbers (out 7, in 9) and an old EOD stamp before any engine exists, so
		// the start finds a missed EOD.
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
			// The engine is only created, not opened; the numbers must already read 1 afterwards.
			pair.acceptor = FixEngineFactory.createFixEngine(pair.accSetup, null, null);
			FixStatus status = pair.acceptor.getStatus(pair.accID);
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
