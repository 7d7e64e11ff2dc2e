/*
 * Exercises stores built by DataStoreFactory. dbsTest times 2000 appends to a record store, purges
 * it, reopens it and prints a key range. persistantTest writes and reads back typed values in a
 * persistent sequence store. main sets primary and ALTERNATE_ JDBC properties for a 100-record
 * run. Each store is opened before use and closed afterwards, and main prints any exception rather
 * than rethrowing it.
 */
package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.GetDate;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Testing class
 * 
 */
public class DBSTest
{
	public String fileName;

    public static void dbsTest(Properties prop,String storageName, String tag)
		throws Exception
	{
		com.caldalix.cs.fix.fixgateway.dbs.RecordStore test = com.caldalix.cs.fix.fixgateway.dbs.DataStoreFactory.createFIXDataStore(prop, "MAX_TEST");
		test.open();
 		// Resetting right after open clears records from earlier runs, so keys start fresh from 1.
 		test.reset();	 	 
	    DBRecord rec = new DBRecord();
	  	
		System.out.println(tag  + " ::: START TIMER : " + GetDate.getTimestamp("yyyy-MM-dd HH:mm:ss.SSS"));
		// Keys run from 1 to 2000 in ascending order, and the same DBRecord is refilled on each
		// pass rather than a new one being made.
		for (int j = 0; j<2000; j++)
   		{
	        rec.setKey(j+1);
    		rec.setData("");
			test.append(rec);
			
		}    
		System.out.println(tag  + " ::: END TIMER : " + GetDate.getTimestamp("yyyy-MM-dd HH:mm:ss.SSS"));

		// The store is purged, closed and reopened, so the range read below goes through the
		// store's open path after data was removed.
		test.purge(500);
		test.close();
		test.open();
		// Asks for keys 500 through 503, at most 20 records, right at the purge boundary.
		Enumeration temp = test.getRange(500,503,20);

		while (temp.hasMoreElements())
		{
			rec = (DBRecord) temp.nextElement();
			System.out.println("HELLO KEY = " + rec.getKey());
		}
		
		test.close();
	}

	public static void persistantTest(Properties prop,String storageName) throws com.caldalix.cs.fix.fixgateway.dbs.DBSException
	{
	 	com.caldalix.cs.fix.fixgateway.dbs.PersistentSeqStore test = null;
		
	    test = DataStoreFactory.createPersistentSeq(prop,storageName);	

		// A failed open is only printed, so the set calls below still run.
		try { test.open(); } catch (Exception e) { System.out.println("---> " + e); }
		test.setBoolean("BOOL_TEST",false);
		test.setLong("LONG_TEST", 1000000000);
		test.setSequence("SEQ_TEST", 10);
		
		System.out.println(test.getBoolean("BOOL_TEST"));
		System.out.println(test.getLong("LONG_TEST", 1));
		System.out.println(test.getSequence("SEQ_TEST", 2));

		test.close();

	}


	public static void main(String[] args)
	{
		try {
			Properties jdbcProps = new Properties();
			jdbcProps.put("STORAGE_TYPE", "JDBC");
			jdbcProps.put("JDBC_DRIVER", "oracle.jdbc.driver.OracleDriver");
			jdbcProps.put("JDBC_CONNECTION", "jdbc:oracle:thin:1521:ORCL8");
			jdbcProps.put("JDBC_USERNAME", "");
			jdbcProps.put("JDBC_PASSWORD", "");

			// alternate JDBC set up
			jdbcProps.put("ALTERNATE_STORAGE_TYPE", "JDBC");
			jdbcProps.put("ALTERNATE_JDBC_DRIVER", "com.microsoft.jdbc.sqlserver.SQLServerDriver");
			jdbcProps.put("ALTERNATE_JDBC_CONNECTION", "jdbc:microsoft:sqlserver://10.255.16.58:1433");
			jdbcProps.put("ALTERNATE_JDBC_USERNAME", "");
			jdbcProps.put("ALTERNATE_JDBC_PASSWORD", "");
			// A setup file named as argument replaces these settings (e.g. two databases on this machine)
			if (args.length > 0)
				jdbcProps.load(new java.io.FileInputStream(args[0]));
			System.out.println("TESTING DUAL : ");
			com.caldalix.cs.fix.fixgateway.dbs.RecordStore dan = DataStoreFactory.createFIXDataStore(jdbcProps, "DUALTEST");
			dan.open();
			System.out.println("Resetting");
			// Reset clears earlier data, so the 100 appends with keys 0 to 99 start on an empty
			// store.
			dan.reset();
			for (int i = 0; i<100; i++)
			{
				System.out.println("Adding record " + i);
				DBRecord dbr = new DBRecord(i + "", i);
				dan.append(dbr);
			}
			dan.close();
			com.caldalix.cs.fix.fixgateway.dbs.PersistentSeqStore pers = DataStoreFactory.createPersistentSeq(jdbcProps,"DUALPERS");
			pers.open();
			pers.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
