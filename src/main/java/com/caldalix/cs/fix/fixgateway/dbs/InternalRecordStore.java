/*
 * Record storage addressed by position number; FixedRecordStore turns a position into a byte
 * offset by multiplying it by the record size.
 */
package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

public interface InternalRecordStore
{
    public void open() throws DBSException;
    public void close() throws DBSException;
    public void append(DBRecord rec) throws DBSException;
    public DBRecord getRecordAt(long pos) throws DBSException;
    public void reset() throws DBSException;
    public long getLastPos() throws DBSException;
    public long getKeyAt(long pos) throws DBSException;

    /**
     * purge(pos) removes the records before pos, and update(pos, rec) overwrites the record at pos
     * in place.
     */
    public void purge(long pos) throws DBSException;
    public void update(long pos, DBRecord rec) throws DBSException;

}
