/*
 * Checks that the acceptor's application gets only the filtered messages. The session itself still
 * counts every message the initiator sent. The initiator sends five orders, and only two of them
 * pass the filter.
 */
package com.caldalix.cs.fix.fixgateway.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;

import org.junit.Test;

/**
 * FILTER_MT and FILTER_IDS: the acceptor's application gets only orders and replacements (D, G)
 * from the initiator's desks DESK1 and DESK3 (SenderSubID 50).
 */
public class FilterAPITest
{
	@Test
	public void onlyConfiguredMessageTypesAndSubIDsReachTheApplication() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("FLT", 19702, "FIX.4.2");
		pair.accSetup.setProperty("FILTER_MT", "D,G");
		pair.accSetup.setProperty("FILTER_IDS", "FLT_I:DESK1,DESK3;OTHER");
		try
		{
			pair.create().open();
			// Each row gives the type, the SenderSubID (null puts tag 58 in its place) and the
			// ClOrdID. Row 2 fails on its type F, row 3 fails on DESK2, and row 4 fails for lack
			// of a sub ID.
			String[][] sent = {{"D", "DESK1", "1"}, {"F", "DESK1", "2"}, {"D", "DESK2", "3"}, {"D", null, "4"}, {"G", "DESK3", "5"}};
			for (String[] s : sent)
			{
				pair.initiator.sendMessage(LoopbackPair.message("35=" + s[0], "49=FLT_I", "56=FLT_A", s[1] == null ? "58=none" : "50=" + s[1],
					"11=" + s[2], "41=0", "21=1", "55=IBM", "54=1", "38=1", "40=1"));
			}
			assertEquals("1", clOrdID(LoopbackPair.receive(pair.acceptor, 5000)));
			assertEquals("5", clOrdID(LoopbackPair.receive(pair.acceptor, 5000)));
			// A one-second wait that comes back empty shows nothing else got through. The logon
			// was 1 and the five orders 2 to 6, so the next number in is 7.
			assertNull(LoopbackPair.receive(pair.acceptor, 1000));
			// all five were received by the session
			assertEquals(7, pair.acceptor.getStatus(pair.accID).expectedInSeqNum);
		}
		finally
		{
			pair.close();
		}
	}

	/**
	 * Fails with a message when the receive timed out, then reads ClOrdID (11) from the message
	 * data.
	 */
	private static String clOrdID(MessageHandle m) throws Exception
	{
		assertNotNull("a message did not arrive", m);
		return new StaticMessageReader(m.getData()).getFieldValue("11");
	}
}
