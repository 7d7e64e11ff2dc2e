package com.caldalix.cs.fix.fixgateway.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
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
public class JDBCStoreTest {

	private static Properties setup(String sender, String target, File dir) {
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID", sender);
		p.setProperty("TARGET_COMP_ID", target);
		p.setProperty("FIX_VERSION", "FIX.4.2");
		p.setProperty("TCP_PORT", "19230");
		p.setProperty("HEARTBT_INT", "30");
		p.setProperty("POST_LOGIN_TIMEOUT", "1");
		p.setProperty("LOG_FILE_DIRECTORY", dir.getAbsolutePath());
		p.setProperty("RMI_HOST", "127.0.0.1");
		p.setProperty("RMI_PORT", "19231");
		p.setProperty("STORAGE_TYPE", "JDBC");
		p.setProperty("JDBC_DRIVER", "org.h2.Driver");
		p.setProperty("JDBC_CONNECTION", "jdbc:h2:" + dir.getAbsolutePath() + "/fix;MODE=MSSQLServer");
		p.setProperty("JDBC_USERNAME", "sa");
		return p;
	}

	private static void waitOpen(ManagedAPI api) throws Exception {
		for (int i = 0; i < 100 && api.getState() != ManagedAPI.OPEN; i++)
			Thread.sleep(50);
		assertEquals(ManagedAPI.OPEN, api.getState());
	}

	private static boolean holdsOrder(Enumeration records) {
		while (records.hasMoreElements())
			if (((DBRecord) records.nextElement()).getData().contains("11=ORD1\u0001"))
				return true;
		return false;
	}

	@Test
	public void sessionsKeepMessagesAndSequenceNumbersInTheDatabases() throws Exception {
		File dir = new File("dbs-jdbc");
		for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles())
			f.delete();
		Properties acc = setup("DBSACC", "DBSINI", dir);
		acc.setProperty("LOGON_INITIATOR", "N");
		acc.setProperty("PTP_CONNECTION", "TCPServer");
		acc.setProperty("ALTERNATE_STORAGE_TYPE", "JDBC");
		acc.setProperty("ALTERNATE_JDBC_CONNECTION", "jdbc:h2:" + dir.getAbsolutePath() + "/alternate;MODE=Oracle");
		Properties ini = setup("DBSINI", "DBSACC", dir);
		ini.setProperty("LOGON_INITIATOR", "Y");
		ini.setProperty("PTP_CONNECTION", "TCPClient");
		ini.setProperty("TCP_SERVER_HOST", "127.0.0.1");
		ini.setProperty("PTP_REOPEN_TIME", "1");

		ManagedAPI acceptor = FixEngineFactory.createFixEngine(acc, null, null);
		ManagedAPI initiator = FixEngineFactory.createFixEngine(ini, null, null);
		try {
			acceptor.open();
			initiator.open();
			waitOpen(acceptor);
			waitOpen(initiator);
			initiator.sendMessage("35=D\u000149=DBSINI\u000156=DBSACC\u000111=ORD1\u000121=1\u000155=XYZ\u000154=1\u000160=20240101-00:00:00\u000140=1\u0001");
			for (int i = 0; i < 100 && acceptor.receiveMessage() == null; i++)
				Thread.sleep(50);

			// The acceptor's incoming store (table DBSACC_DBSINI_IN, keyed by ChronologicalKey)
			// and sequence numbers, in the primary database and in the alternate one.
			int expectedIn = acceptor.getStatus("DBSACC+DBSINI").expectedInSeqNum;
			for (Properties db : new Properties[] {acc, MultiConfig.removePrefix(acc, "ALTERNATE_")}) {
				String where = db.getProperty("JDBC_CONNECTION");
				assertTrue(where, holdsOrder(new JDBCRecordStore("DBSACC+DBSINI&IN", db).getRange(0, ChronologicalKey.maxKey(), 10)));
				assertEquals(where, expectedIn, new JDBCPersistentSeq("DBSACC+DBSINI", db).getSequence("DBSACC+DBSINI_IN", 0));
			}
			assertTrue(expectedIn > 2);
			// The initiator's outgoing table, by sequence number.
			assertTrue(holdsOrder(new JDBCRecordStore("DBSINI+DBSACC&OUT", ini).getRange(1, 100, 100)));
		} finally {
			initiator.controlCommand("ABORT");
			acceptor.controlCommand("ABORT");
			KillablesList.kill("DBSINI+DBSACC");
			KillablesList.kill("DBSACC+DBSINI");
		}
	}
}
