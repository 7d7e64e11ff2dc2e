package com.caldalix.cs.fix.fixgateway.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;
import com.caldalix.cs.fix.fixgateway.obj.FIXMessage;
import com.caldalix.cs.fix.fixgateway.obj.NewOrderMessage;

import org.junit.Test;

/**
 * API_FORMAT: the acceptor's application works in FIX.4.0 over a FIX.4.2 session; the messages
 * are converted through the obj message objects.
 */
public class FormattedAPITest
{
	@Test
	public void apiFormatConvertsMessagesThroughObjInBothDirections() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("FMT", 19701, "FIX.4.2");
		pair.accSetup.setProperty("API_FORMAT", "FIX.4.0");
		pair.iniSetup.setProperty("API_FORMAT", "ALL");
		try
		{
			pair.create().open();
			// a FIX.4.2 order with TransactTime (60), which FIX.4.0 orders don't have
			pair.initiator.sendMessage(LoopbackPair.message("8=FIX.4.2", "35=D", "49=FMT_I", "56=FMT_A", "11=ORD1", "21=1",
				"55=IBM", "54=1", "60=20240102-10:11:12", "38=100", "40=1"));
			MessageHandle m = LoopbackPair.receive(pair.acceptor, 5000);
			assertNotNull("the order did not arrive", m);
			assertTrue(m.getOriginalData().indexOf("\u000160=20240102-10:11:12\u0001") > 0);
			MessageReader r = new StaticMessageReader(m.getData());
			assertEquals("ORD1", r.getFieldValue("11"));
			assertNull(r.getFieldValue("60"));
			FIXMessage order = FIXMessage.createFIXMessage((MessageRecord) m);
			assertTrue(order instanceof NewOrderMessage);

			// FIX.4.0 from the application goes out as FIX.4.2; a message in the session's own
			// version is passed on as it is, even of a type obj has no object for (News)
			pair.acceptor.sendMessage(LoopbackPair.message("8=FIX.4.0", "35=D", "49=FMT_A", "56=FMT_I", "11=ORD2", "21=1",
				"55=IBM", "54=2", "38=5", "40=1"));
			pair.initiator.sendMessage(LoopbackPair.message("8=FIX.4.2", "35=B", "49=FMT_I", "56=FMT_A", "148=HEADLINE"));
			m = LoopbackPair.receive(pair.initiator, 5000);
			assertNotNull("the converted order did not arrive", m);
			r = new StaticMessageReader(m.getData());
			assertEquals("FIX.4.2", r.getFieldValue("8"));
			assertEquals("ORD2", r.getFieldValue("11"));
			m = LoopbackPair.receive(pair.acceptor, 5000);
			assertNotNull("the news did not arrive", m);
			assertEquals("HEADLINE", new StaticMessageReader(m.getOriginalData()).getFieldValue("148"));

			// ... but it can't be converted to another version
			try
			{
				m.getData();
				fail("News converted without a message object");
			}
			catch (FIXException expected)
			{
			}
			try
			{
				pair.acceptor.sendMessage(LoopbackPair.message("8=FIX.4.0", "35=B", "49=FMT_A", "56=FMT_I", "148=X"));
				fail("News sent in FIX.4.0 on a FIX.4.2 session without a conversion");
			}
			catch (FIXException expected)
			{
			}
		}
		finally
		{
			pair.close();
		}
	}
}
