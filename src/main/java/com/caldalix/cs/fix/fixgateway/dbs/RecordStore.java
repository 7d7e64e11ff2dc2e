package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

import java.util.Enumeration;

/**
 * This interface forms the external specification of a persistent message
 * storage device.
 */
public interface RecordStore {

    /**
     * The first method to call when creating the DBS.
     */
    public void open() throws DBSException;

    /**
     * The last method to call when the database is no longer used.
     */
    public void close() throws DBSException;

    /**
     * Saves a message to the store. Stores the sequence number and the
     * record.
     */
    public void append(DBRecord rec) throws DBSException;

    /**
     * Causes the database to delete all it's contents.
     */
    public void reset() throws DBSException;

    /**
     * Removes any entries with a sequence number less than or equal to
     * fromSeq.
     */
    public void purge(long fromSeq) throws DBSException;

    /**
     * Gets an enumeration of the saved messages.
     */
    public Enumeration getRange(long fromSeq, long toSeq, int max)
	    throws DBSException;

}
