package com.caldalix.cs.fix.fixgateway.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DBRecordTest {

	@Test
	public void recordSurvivesItsStoredForm() {
		String msg = "8=FIX.4.2\u00019=5\u000135=0\u000110=000\u0001";
		long key = ChronologicalKey.next();
		String stored = new DBRecord(msg, key).toString();
		assertEquals(DBRecord.getKeySize() + msg.length(), stored.length());

		DBRecord back = new DBRecord();
		back.fromString(stored);
		assertEquals(key, back.getKey());
		assertEquals(msg, back.getData());
	}

	@Test
	public void chronologicalKeysIncreaseWithinTheCurrentTime() {
		long from = ChronologicalKey.millisToKey(System.currentTimeMillis());
		long previous = ChronologicalKey.next();
		for (int i = 0; i < 5000; i++) {
			long key = ChronologicalKey.next();
			assertTrue(key > previous);
			previous = key;
		}
		assertTrue(from <= previous && previous <= ChronologicalKey.nowKey());
	}
}
