package com.caldalix.cs.fix.fixgateway.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.MultiConfig;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import org.junit.Test;

/**
 * STORAGE_TYPE=JDBC on H2 (the SQL as given, in SQL Server mode; the alternate store in Oracle
 * mode): two sessions on localhost keep their messages and sequence numbers in the database, and
 * ALTERNATE_* writes the same into a second one.
 */
public class JDBCStoreTest
{

	private static boolean holdsOrder(Enumeration records)
	{
		while (records.hasMoreElements())
			if (((DBRecord) records.nextElement()).getData().contains("11=ORD1\u0001"))
				return true;
		return false;
	}

	@Test
	public void sessionsKeepMessagesAndSequenceNumbersInTheDatabases() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("DBS", 19230, "FIX.4.2");
		File dir = new File(pair.accSetup.getProperty("WORK_DIRECTORY")).getParentFile();
		for (Properties p : new Properties[] {pair.accSetup, pair.iniSetup})
		{
			p.setProperty("STORAGE_TYPE", "JDBC");
			p.setProperty("JDBC_DRIVER", "org.h2.Driver");
			p.setProperty("JDBC_CONNECTION", "jdbc:h2:" + dir + "/fix;MODE=MSSQLServer");
			p.setProperty("JDBC_USERNAME", "sa");
		}
		Properties acc = pair.accSetup;
		acc.setProperty("ALTERNATE_STORAGE_TYPE", "JDBC");
		acc.setProperty("ALTERNATE_JDBC_CONNECTION", "jdbc:h2:" + dir + "/alternate;MODE=Oracle");
		try
		{
			pair.create().open();
			pair.initiator.sendMessage(LoopbackPair.message("35=D", "49=DBS_I", "56=DBS_A", "11=ORD1", "21=1", "55=XYZ", "54=1",
				"60=20240101-00:00:00", "40=1"));
			assertNotNull(LoopbackPair.receive(pair.acceptor, 5000));

			// The acceptor's incoming store (table DBS_A_DBS_I_IN, keyed by ChronologicalKey)
			// and sequence numbers, in the primary database and in the alternate one.
			int expectedIn = pair.acceptor.getStatus(pair.accID).expectedInSeqNum;
			for (Properties db : new Properties[] {acc, MultiConfig.removePrefix(acc, "ALTERNATE_")})
			{
				String where = db.getProperty("JDBC_CONNECTION");
				assertTrue(where, holdsOrder(new JDBCRecordStore(pair.accID + "&IN", db).getRange(0, ChronologicalKey.maxKey(), 10)));
				assertEquals(where, expectedIn, new JDBCPersistentSeq(pair.accID, db).getSequence(pair.accID + "_IN", 0));
			}
			assertTrue(expectedIn > 2);
			// The initiator's outgoing table, by sequence number.
			assertTrue(holdsOrder(new JDBCRecordStore(pair.iniID + "&OUT", pair.iniSetup).getRange(1, 100, 100)));
		}
		finally
		{
			pair.close();
		}
	}
}
