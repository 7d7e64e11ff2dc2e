package com.caldalix.cs.fix.fixgateway.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

public class SessionIDTest {

	@Test
	public void bothDirectionsOfAMessageGiveTheSessionOfTheSetup() throws Exception {
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID[0]", "GW_A");
		p.setProperty("TARGET_COMP_ID[0]", "GW_B");
		String id = SessionID.calc(p);
		assertEquals("GW_A", SessionID.calcSender(id));
		assertEquals("GW_B", SessionID.calcTarget(id));

		String out = "8=FIX.4.2\u00019=20\u000135=0\u000149=GW_A\u000156=GW_B\u000110=000\u0001";
		String in = "8=FIX.4.2\u00019=20\u000135=0\u000149=GW_B\u000156=GW_A\u000110=000\u0001";
		assertEquals(id, SessionID.calcMessageSessionID(out, true));
		assertEquals(id, SessionID.calcMessageSessionID(in, false));
		assertNull(SessionID.calcSender("FIXEngineFactory"));
	}
}
