package com.caldalix.cs.fix.fixgateway.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

import com.caldalix.cs.fix.fixgateway.api.MessageRecord;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatFactory;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;

public class FIXMessageTest {

	/** Every message type built from fields comes back with the same fields, also from a finalized message. */
	@Test
	public void roundTripOfEachMessageType() throws Exception {
		Date now = new Date();
		// GregorianCalendar months are zero-based, so 1 is February, and day 28 is a valid
		// February day.
		Date maturity = new GregorianCalendar(2031, 1, 28).getTime();

		DKTradeMessage dk = new DKTradeMessage("S", "T", 1, now, "O1", "E1", 'B', "XYZ", '1');
		dk.maturityDate = maturity;
		// The SOH byte inside secureData checks that binary data survives, even though SOH
		// otherwise separates fields. 8859_1 maps each char to exactly one byte.
		dk.secureData = "sec\001ret".getBytes("8859_1");
		dk.xmlData = "<x/>".getBytes("8859_1");

		IOIMessage ioi = new IOIMessage("S", "T", 2, now, "100", '1', "XYZ", 'N', "IOI1");
		// Two routing entries, so both the repeating-group count and the order of its entries have
		// to come back intact.
		ioi.routingIDs = new RoutingID[] { new RoutingID(), new RoutingID() };
		ioi.routingIDs[0].routingType = 1;
		ioi.routingIDs[0].routingID = "R1";
		ioi.routingIDs[1].routingType = 2;
		ioi.routingIDs[1].routingID = "R2";

		AllocationMessage alloc = new AllocationMessage("S", "T", 3, now, "A1", '0', new Order[] { new Order(), new Order() },
				'1', "XYZ", 100, 10, now, null);
		alloc.orders[0].clOrdID = "C1";
		alloc.orders[1].clOrdID = "C2";
		alloc.orders[1].orderID = "O2";

		NewOrderListMessage list = new NewOrderListMessage("S", "T", 4, now, "L1", 1, 2, "C1", 3, '1', "XYZ", '1', 100, '2',
				new OrderList[] { new OrderList(), new OrderList() });
		// Each list order gets two allocations and one trading session, so repeating groups are
		// nested two levels deep.
		for (int i = 0; i < 2; i++) {
			list.orders[i].clOrdID = "C" + i;
			list.orders[i].listSeqNo = i + 1;
			list.orders[i].symbol = "XYZ";
			list.orders[i].side = '1';
			list.orders[i].allocationsRec = new AllocationRec[] { new AllocationRec("ACC" + i, 50, null), new AllocationRec("ACCB", 50, null) };
			list.orders[i].tradingSessions = new TradingSession[] { new TradingSession("TS" + i, new UserField[0]) };
		}

		NewOrderMessage order = new NewOrderMessage("S", "T", 5, now, "C1", '1', "XYZ", '1', now, '2');
		order.orderQty = 100;
		order.price = 12.5f;
		OrderCancelReplaceMessage replace = new OrderCancelReplaceMessage("S", "T", 6, now, "C1", "C2", '1', "XYZ", '1', now, '2');
		replace.orderQty = 200;

		// Thirteen messages, one per class, each with its own sequence number from 1 to 13.
		FIXMessage[] messages = {
			new ExecutionReportMessage("S", "T", 7, now, "O1", "C1", "E1", '0', '0', '0', "XYZ", '1', 0, 100, 12.5f),
			ioi, order, list, replace,
			new OrderCancelRequestMessage("S", "T", 8, now, "C1", "C2", "XYZ", '1', now),
			new OrderCancelRejectMessage("S", "T", 9, now, "O1", "C2", "C1", "0", '1'),
			alloc,
			new AllocationAckMessage("S", "T", 10, now, "A1", now, 0),
			new RejectMessage("S", "T", 11, now, 3),
			new ListCancelRequest("S", "T", 12, now, "L1", now),
			dk,
			new ListExecuteMessage("S", "T", 13, now, "L1", now),
		};
		FixFormatter formatter = FixFormatFactory.getFixFormatter(FIXMessage.FIX42);
		for (FIXMessage m : messages) {
			String text = m.createMessage(FIXMessage.FIX42);
			FIXMessage parsed = FIXMessage.createFIXMessage(text);
			// The class must match, so createFIXMessage has to choose the message class from the
			// text alone.
			assertEquals(m.getClass(), parsed.getClass());
			// Comparing the re-serialized text with the first text, rather than field values,
			// catches any field that was lost, reordered or reformatted.
			assertEquals(text, parsed.createMessage(FIXMessage.FIX42));
			// a message as the engine receives it, with BeginString, BodyLength and CheckSum
			parsed = FIXMessage.createFIXMessage(formatter.finalizeMessageNoSignature(text));
			assertEquals(text, parsed.createMessage(FIXMessage.FIX42));
		}
	}

	/** UTC timestamps keep their instant on a host in another zone; FutSettDate2 is a local market date. */
	@Test
	public void timestampsAreUTCAndDatesLocalMarketDates() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is UTC+9. A formatter using local time would write sending time 0 as
		// 19700101-09:00:00.000 instead of midnight.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			ExecutionReportMessage er = new ExecutionReportMessage("S", "T", 7, new Date(0), "O1", "C1", "E1", '0', '0', '0', "XYZ", '1', 0, 100, 12.5f);
			// Local midnight on 5 January 2024 in Tokyo is 4 January 15:00 UTC. Expecting
			// 193=20240105 therefore shows this date is written in local time, not UTC.
			er.futSettDate2 = new GregorianCalendar(2024, 0, 5).getTime();
			String text = er.createMessage(FIXMessage.FIX42);
			assertTrue(text, text.contains("\00152=19700101-00:00:00.000\001"));
			assertTrue(text, text.contains("\001193=20240105\001"));
			FIXMessage parsed = FIXMessage.createFIXMessage(text);
			assertEquals(0, parsed.sendingTime.getTime());
			assertEquals(text, parsed.createMessage(FIXMessage.FIX42));
		} finally {
			// Restoring the default zone in finally keeps later tests from running on Tokyo time.
			TimeZone.setDefault(zone);
		}
	}

	/** A tag the message type does not know is reported through MessageException. */
	@Test
	public void unknownTagIsReported() throws Exception {
		try {
			// Tag 17 is the only field here that a 35=D message does not take, so exactly one
			// FieldException is expected.
			FIXMessage.createFIXMessage("35=D\00149=S\00156=T\00134=1\00111=C1\00117=E1\00155=XYZ\001");
			// Reached only if parsing succeeded, which is the failure case here.
			fail();
		} catch (MessageException me) {
			Enumeration errors = me.fieldErrors();
			FieldException fe = (FieldException) errors.nextElement();
			assertEquals("17", fe.getTag());
			assertEquals("E1", fe.getValue());
			assertFalse(errors.hasMoreElements());
		}
	}

	/** Orders and cancels keep every field of their message through API_FORMAT's conversion, FIX.4.0 to FIX.4.2 and back. */
	@Test
	public void ordersConvertWithAllTheirFields() throws Exception {
		String[] messages = {
			"35=D\00149=S\00156=T\00134=1\00111=C1\0011=ACC\00121=1\00118=G\001100=XNYS\00155=XYZ\00154=1\00115=USD\00159=6\001126=20240102-10:11:12\00158=note\001",
			"35=G\00149=S\00156=T\00134=2\00137=O1\00141=C1\00166=L1\00111=C2\0011=ACC\00121=1\00155=XYZ\00154=1\00159=0\001",
			"35=F\00149=S\00156=T\00134=3\00141=C1\00137=O1\00111=C2\00166=L1\00155=XYZ\00154=1\00158=note\001",
			"35=9\00149=S\00156=T\00134=4\00137=O1\00111=C2\00166=L1\001102=1\00158=late\001" };
		for (String m : messages) {
			// Each text is converted to FIX.4.2 with setFormat. A new record is then built from
			// the converted data and set to FIX.4.0, and the result must equal the input, so
			// neither direction may drop or reorder a field.
			MessageRecord r = new MessageRecord(0, m, null);
			r.setFormat(FIXMessage.FIX42);
			r = new MessageRecord(0, r.getData(), null);
			r.setFormat(FIXMessage.FIX40);
			assertEquals(m, r.getData());
		}
	}
}
