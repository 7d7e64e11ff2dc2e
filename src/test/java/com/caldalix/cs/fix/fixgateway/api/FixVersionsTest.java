package com.caldalix.cs.fix.fixgateway.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;

import org.junit.Test;

/**
 * FIX_VERSION: a session pair of each version logs on over loopback and passes an order, by the
 * rules of that version's formatter.
 */
public class FixVersionsTest
{
	/**
	 * The index picks the port (19710 + i) and the ClOrdID (ORDi).
	 */
	private static final String[] VERSIONS = {"FIX.3.0", "FIX.4.0", "FIX.4.1", "FIX.4.2", "FIX.4.3", "FIX.4.4"};

	@Test
	public void eachVersionLogsOnAndExchangesAnOrder() throws Exception
	{
		LoopbackPair[] pairs = new LoopbackPair[VERSIONS.length];
		try
		{
			// all six log on at once
			for (int i = 0; i < VERSIONS.length; i++)
			{
				// Dots are removed from the name, so "FIX.4.2" gives sessions named after
				// "VFIX42".
				pairs[i] = new LoopbackPair("V" + VERSIONS[i].replace(".", ""), 19710 + i, VERSIONS[i]).create();
				// Both sides of all six pairs are opened before any is checked, so the logons run
				// at the same time.
				pairs[i].acceptor.open();
				pairs[i].initiator.open();
			}
			for (int i = 0; i < VERSIONS.length; i++)
			{
				String version = VERSIONS[i];
				LoopbackPair pair = pairs[i].open();
				pair.initiator.sendMessage(LoopbackPair.message("35=D", "49=" + pair.iniSetup.getProperty("SENDER_COMP_ID"),
					"56=" + pair.accSetup.getProperty("SENDER_COMP_ID"), "11=ORD" + i, "21=1", "55=IBM", "54=1", "38=100", "40=1"));
				MessageHandle m = LoopbackPair.receive(pair.acceptor, 5000);
				assertNotNull(version + ": the order did not arrive", m);
				MessageReader r = new StaticMessageReader(m.getData());
				assertEquals(version, r.getFieldValue("8"));
				assertEquals("ORD" + i, r.getFieldValue("11"));
				assertEquals(pair.accID, m.getSessionID());
				int outSeq = pair.initiator.getStatus(pair.iniID).expectedOutSeqNum;
				if (version.equals("FIX.3.0"))
				{
					// 3.0: SendingDate (51) and a time-only SendingTime; session messages such as
					// the logon take no sequence number, so the order was number 1
					assertEquals(8, r.getFieldValue("52").length());
					assertNotNull(r.getFieldValue("51"));
					assertEquals("1", r.getFieldValue("34"));
					assertEquals(2, outSeq);
				}
				else
				{
					// In YYYYMMDD-HH:MM:SS the dash is at index 8.
					assertEquals(8, r.getFieldValue("52").indexOf('-'));
					assertNull(r.getFieldValue("51"));
					// The logon took 1 and the order 2, so the initiator's next out number is 3.
					assertEquals("2", r.getFieldValue("34"));
					assertEquals(3, outSeq);
				}
			}
		}
		finally
		{
			for (LoopbackPair pair : pairs)
				if (pair != null)
					pair.close();
		}
	}
}
