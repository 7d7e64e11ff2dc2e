package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

/**
 * This interface defines the methods used to store information in a file.
 * <p> The information found in the file is a collection of DBRecords.
 *
 *
 */
public interface ByteStore
{
	/** 
	  *Opens a database file.
	  */
    public void open()
		throws DBSException;
 
	/**
	  * Closes a database file. 
	  */
     public void close() throws DBSException;

	/**
      * Overwrites data at a position.
      * @param       start_pos
	  *				the position to write to
      * @param       length
	  *				the length of the record
      * @param       rec
	  *				the information to write
	  */

    public void update(long start_pos, int length, DBRecord rec)
        throws DBSException;

	 /**
      * appends a new record to the end of a database.
      * @param       rec
	  *				the information to write 
	  */

    public void append(DBRecord rec) throws DBSException;

	 /**
      * Gets the record at the given position
      */
    public DBRecord getRecordAt(long start_pos, int length)
		throws DBSException;

	 
	/**
	  * Reset the DBS to remove all data. Guaranteed to be called when no threads
	  * will be using the object, so no locking need be performed. (At the least,
	  * implementations should synchronized on themselves to make sure no one
	  * can access the object during a reset.
	  */
	public void reset() throws DBSException;


	/**
      * Deletes all information in the data file before start_pos.
      * @param       start_pos
      *              the position from which data is kept
	  */
    public void purge(long start_pos) throws DBSException;

	/**
	  * returns the length of the record file
	  */

	 public long getLength() throws DBSException;
 }
