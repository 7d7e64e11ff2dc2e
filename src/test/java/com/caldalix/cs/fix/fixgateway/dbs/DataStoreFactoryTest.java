/*
 * Exercises the record stores that keep session messages: a FILE store from DataStoreFactory is
 * filled, reopened from its files and purged, and a CachedRecordStore over two RecordArray
 * instances is updated. Ranges come back as Enumerations and are joined into comma lists of keys
 * for comparison.
 */
package com.caldalix.cs.fix.fixgateway.dbs;

import static org.junit.Assert.assertEquals;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import org.junit.Test;

/**
 * The FILE message store the sessions keep their messages in (resend requests read it back by
 * sequence number).
 */
public class DataStoreFactoryTest
{
	@Test
	public void aFileStoreReturnsTheAskedRangeAfterReopenAndPurge() throws Exception
	{
		File dir = new File("E-store").getAbsoluteFile();
		// Records left in the S folder by an earlier run are deleted so the reopened store holds
		// only these five; listFiles gives null when the folder is absent.
		File[] old = new File(dir, "S").listFiles();
		if (old != null)
			for (File f : old)
				f.delete();
		Properties p = new Properties();
		p.setProperty("WORK_DIRECTORY", dir.getPath());

		RecordStore store = DataStoreFactory.createFIXDataStore(p, "S&OUT");
		store.open();
		for (int seq = 1; seq <= 5; seq++)
			store.append(new DBRecord("message " + seq, seq));
		// Both ends are inclusive: asking for 2 to 3 yields exactly keys 2 and 3.
		assertEquals("2,3", keys(store.getRange(2, 3, Integer.MAX_VALUE)));
		store.close();

		store = DataStoreFactory.createFIXDataStore(p, "S&OUT");
		store.open();
		assertEquals("1,2,3,4,5", keys(store.getRange(1, 5, Integer.MAX_VALUE)));
		// After purging through 2, a range from 1 starts at the first surviving record, message 3.
		store.purge(2);
		Enumeration e = store.getRange(1, 5, Integer.MAX_VALUE);
		assertEquals("message 3", ((DBRecord)e.nextElement()).getData());
		assertEquals("4,5", keys(e));
		store.close();
	}

	/** A cached store opened on more records than its cache updates the record asked for. */
	@Test
	public void anUpdateReachesTheRecordWhenTheCacheHoldsOnlyTheLastRecords() throws Exception
	{
		RecordArray persistent = new RecordArray(10);
		persistent.open();
		for (int seq = 1; seq <= 3; seq++)
			persistent.append(new DBRecord("message " + seq, seq));
		// A cache of size 2 over three stored records leaves index 2 to test whether the update
		// reaches past the cache.
		CachedRecordStore store = new CachedRecordStore(new RecordArray(2), persistent, 2);
		store.open();
		store.update(2, new DBRecord("changed", 3));
		assertEquals("changed", store.getRecordAt(2).getData());
	}

	private static String keys(Enumeration e)
	{
		StringBuilder b = new StringBuilder();
		while (e.hasMoreElements())
			b.append(b.length() == 0 ? "" : ",").append(((DBRecord)e.nextElement()).getKey());
		return b.toString();
	}
}
