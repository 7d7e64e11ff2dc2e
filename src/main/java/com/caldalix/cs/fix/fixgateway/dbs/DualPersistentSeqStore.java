/*
 * Mirrors a named sequence and value store onto two backing stores: each set call writes to the
 * primary and then the secondary, while each get call reads only the primary. DataStoreFactory
 * builds one when ALTERNATE_STORAGE_TYPE is set, with the secondary built from the same properties
 * after the ALTERNATE_ prefix is removed. open and close handle the secondary before the primary.
 * The main method is a manual test that builds two JDBC-backed stores and raises a counter through
 * the pair.
 */
package com.caldalix.cs.fix.fixgateway.dbs;

import java.io.FileInputStream;
import java.util.Properties;

public class DualPersistentSeqStore extends Object implements PersistentSeqStore {

    private PersistentSeqStore primary;
    private PersistentSeqStore secondary;

    /**
     * Package-private, so outside this package a pair is only obtained through
     * DataStoreFactory.createPersistentSeq.
     */
    DualPersistentSeqStore(PersistentSeqStore primary, PersistentSeqStore secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public void close() throws DBSException {
        secondary.close();
        primary.close();
    }

    public void open() throws DBSException {
        secondary.open();
        primary.open();
    }

    /**
     * The two writes are not atomic: if the primary throws, the secondary is not called; if the
     * secondary throws, the primary already holds the new value.
     */
    public void setSequence(String seqName,int seq) throws DBSException{
        primary.setSequence(seqName,seq);
        secondary.setSequence(seqName,seq);
    }

    /**
     * The secondary is never read, even when the primary fails; the failure is printed to standard
     * output and the same exception is rethrown to the caller.
     */
    public int getSequence(String seqName,int defValue) throws DBSException{
        try {
            return primary.getSequence(seqName,defValue);
        } catch (DBSException e) {
            System.out.println("Could not read primary datasource");
            throw e;
        }
    }

    public void setLong(String dataName,long dataValue)throws DBSException{
        primary.setLong(dataName,dataValue);
        secondary.setLong(dataName,dataValue);
    }

    /**
     * Like getSequence, this reads only the primary and rethrows its exception unchanged, but
     * prints nothing.
     */
    public long getLong(String dataName,long defValue) throws DBSException {
        try {
            return primary.getLong(dataName,defValue);
        } catch (DBSException e) {
            throw e;
        }
    }

    public void setBoolean(String dataName,boolean dataValue)throws DBSException{
        primary.setBoolean(dataName,dataValue);
        secondary.setBoolean(dataName,dataValue);
    }

    public boolean getBoolean(String dataName) throws DBSException {
        try {
            return primary.getBoolean(dataName);
        } catch (DBSException e) {
            throw e;
        }
    }

    public static void main(String[] args) throws Exception {
        JDBCPersistentSeq oracle = null;
        JDBCPersistentSeq sql = null;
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
            System.out.println("Connecting to Oracle");
            // The casts hold only when STORAGE_TYPE is JDBC and no ALTERNATE_STORAGE_TYPE is set,
            // because otherwise the factory returns a file store or a DualPersistentSeqStore.
            oracle =(JDBCPersistentSeq) DataStoreFactory.createPersistentSeq(propOne,"PERSISTENT");
            System.out.println("Connecting to Sql Server");
            sql =(JDBCPersistentSeq) DataStoreFactory.createPersistentSeq(propTwo,"PERSISTENT");

        } catch (DBSException e) {
            System.out.println(e);
        }

        System.out.println("Creating DualPersistentSeqStore");
        // The store built second is passed first, so it is the primary here and is the one read by
        // getSequence.
        DualPersistentSeqStore dual = new DualPersistentSeqStore(sql,oracle);
        int temp;

        try {
            System.out.println("Opening");
            dual.open();
            System.out.println("Doing Single Test");
            // Each pass reads TARGET and writes it back raised by 2; if the first read returns the
            // default 1, the printed values are 1, 3, 5 and so on up to 19.
            for (int i =0; i<10; i++){
                temp = dual.getSequence("TARGET",1);
                System.out.println("Getting Sequence: "+ temp);
                System.out.println("setting sequence");
                dual.setSequence("TARGET",temp+2);
            }
            System.out.println("Closing");
            dual.close();
        } catch (DBSException e) {
            System.out.println(e);
        }
    }

}
