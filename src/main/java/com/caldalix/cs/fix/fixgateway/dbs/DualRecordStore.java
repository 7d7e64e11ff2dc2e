/*
 * Mirrors a record store onto two backing stores: append, reset and purge go to the secondary
 * first and then to the primary, and getRange reads from the primary. Every instance method is
 * synchronized, so only one operation runs on a pair at a time. The readBoth flag decides whether
 * a failed primary read falls back to the secondary; DataStoreFactory always passes false. The
 * main method is a manual test that fills, reads and purges a pair of JDBC-backed stores.
 */
package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class DualRecordStore extends Object implements RecordStore {

    private RecordStore primary;
    private RecordStore secondary;
    /**
     * When true, getRange answers from the secondary if the primary throws; when false, the
     * primary's error reaches the caller.
     */
    private boolean readBoth;

    DualRecordStore(RecordStore primary, RecordStore secondary, boolean readBoth) {
        this.primary = primary;
        this.secondary = secondary;
        this.readBoth = readBoth;
    }

    public synchronized void open() throws DBSException{
        secondary.open();
        primary.open();
    }

    public synchronized void close() throws DBSException{
        secondary.close();
        primary.close();
    }

    /**
     * If the secondary throws, the primary is not written, and the record is in neither store only
     * when the secondary had not stored it.
     */
    public synchronized void append(DBRecord rec)throws DBSException{
        secondary.append(rec);
        primary.append(rec);
    }

    public synchronized void reset()throws DBSException{
        secondary.reset();
        primary.reset();
    }

    /**
     * The same sequence value goes to both stores, so they must number their records alike for a
     * purge to remove the same records in each.
     */
    public synchronized void purge(long seq) throws DBSException {
        secondary.purge(seq);
        primary.purge(seq);
    }

    /**
     * With readBoth set, a result from the secondary replaces the failed primary read, and an
     * error from the secondary is thrown instead of the primary's.
     */
    public synchronized Enumeration getRange(long fromSeq, long toSeq, int max)
        throws DBSException {

        try {
            return primary.getRange(fromSeq, toSeq, max);
        } catch (DBSException e) {
            if (readBoth) {
                return secondary.getRange(fromSeq, toSeq, max);
            } else {
                throw e;
            }
        }
    }

    /**
     * Being static, synchronized here locks the class object, not any instance.
     */
    public synchronized static void main(String[] args) throws Exception {
        JDBCRecordStore oracle = null;
        JDBCRecordStore sql = null;
        Properties propOne= new Properties();
        Properties propTwo= new Properties();
        propOne.put("STORAGE_TYPE","JDBC");
        propOne.put("JDBC_DRIVER","oracle.jdbc.driver.OracleDriver");
        propOne.put("JDBC_CONNECTION","dbc:oracle:thin:1521:ORCL8");
        propOne.put("JDBC_USERNAME","FIX_USER");
        propOne.put("JDBC_PASSWORD","PASSWORD_PLACEHOLDER");

        //sql server properties
        propTwo.put("STORAGE_TYPE","JDBC");
        propTwo.put("JDBC_DRIVER","com.microsoft.jdbc.sqlserver.SQLServerDriver");
        propTwo.put("JDBC_CONNECTION","jdbc:microsoft:sqlserver://10.255.16.58:1433");
        propTwo.put("JDBC_USERNAME","sa");
        propTwo.put("JDBC_PASSWORD","");

        // Two setup files named as arguments replace these settings (e.g. two databases on this machine)
        if (args.length > 1) {
            propOne.load(new FileInputStream(args[0]));
            propTwo.load(new FileInputStream(args[1]));
        }

        try {
            // The casts hold only for a JDBC STORAGE_TYPE with no ALTERNATE_STORAGE_TYPE, because
            // otherwise the factory returns a file-based store or a DualRecordStore.
            oracle =(JDBCRecordStore) DataStoreFactory.createFIXDataStore(propOne,"SENDER");
            sql =(JDBCRecordStore) DataStoreFactory.createFIXDataStore(propTwo,"SENDER");

        } catch (DBSException e) {
            System.out.println(e);
        }


        System.out.println("Creating DualRecordStore");
        // The store built second becomes the primary, so getRange below reads from it.
        DualRecordStore dual = new DualRecordStore(sql, oracle, false); // read only from primary for test

        try {

            dual.open();

            System.out.println("Resetting");
            dual.reset();

            // Appends 100 records built from i, for i from 0 to 99, after the reset above has
            // emptied both stores.
            for (int i = 0; i < 100; i++){
                System.out.println("Adding record " + i);
                DBRecord dbr = new DBRecord(i+"",i);
                dual.append(dbr);
            }

            // Records 20 to 30 span at most 11 records, so the limit of 30 does not cut this
            // result short.
            Enumeration testEnum = dual.getRange(20,30,30);
            int counter = 0;
            DBRecord tempRec;
            while (testEnum.hasMoreElements()){
                counter++;
                System.out.println("Getting element " + counter);
                tempRec =(DBRecord) testEnum.nextElement();
                System.out.println(tempRec.getData());
            }
            System.out.println("Doing purge of 50");
            dual.purge(50);
        } catch (DBSException e) {
            System.out.println(e);
        }

    }

}
