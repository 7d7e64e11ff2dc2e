package com.caldalix.cs.fix.fixgateway.dbs;

/**
 * Interface for a persistent method for storing the latest sequence number.
 */
public interface PersistentSeqStore {

    /**
     * The first method to call when creating the DBS.
     */
    public void open() throws DBSException;

    /**
     * The last method to call when the database is no longer used.
     */
    public void close() throws DBSException;

    /**
     * Sets the value of the latest used sequence number.
     */
    public void setSequence(String name, int seq) throws DBSException;

    /**
     * Gets the value of the latest used sequence number.
     */
    public int getSequence(String name, int defValue) throws DBSException;

    /**
     * Stores a long value under the given name.
     */
    public void setLong(String name, long value) throws DBSException;

    public long getLong(String name, long defValue) throws DBSException;

    public void setBoolean(String name, boolean value) throws DBSException;

    /**
     * Returns false when no value is stored under the name.
     */
    public boolean getBoolean(String name) throws DBSException;
}
