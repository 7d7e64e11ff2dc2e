package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements the RecordStore API on the InternalRecordStore implementations
 *
 */

class APIRecordStore implements com.caldalix.cs.fix.fixgateway.dbs.RecordStore
{
	private InternalRecordStore internalStore;

	public APIRecordStore(InternalRecordStore is)
	{
		this.internalStore = is;
	}
	/** 
	  *Opens a database file.
	  */
    public synchronized void open()
		throws DBSException
	{

        internalStore.open();
	}
 
	/**
	  * Closes a database file. 
	  */
     public synchronized void close()
		throws DBSException
	{
	   internalStore.close();
	}
   
	/**
      * appends a new record 
	  */

    public synchronized void append(DBRecord rec)
		throws DBSException
    {
	    internalStore.append(rec);
	}

	/** 
	  * Resets the DBS
	  */

    public synchronized void reset()
		throws DBSException
	{
		internalStore.reset();
	}
		         
	/**
	 * Deletes all data between the beginning of the file, and the
	 * passed in sequence number.
	 * @param       maxSequenceToPurge
	 *              records will be deleted if their key is less than or
	 *	        equal to this sequence number.
	 * @exception   DBSException
	 */
    public synchronized void purge(long maxSequenceToPurge)
       throws DBSException
	{
		long endPos = internalStore.getLastPos();
		if (endPos == -1) // file empty
		   return;

		long pos = binarySearch(maxSequenceToPurge, 0, endPos);
		if (pos >= endPos)
		    reset();
		else
		{
		    // an exact match is purged as well
			if (internalStore.getKeyAt(pos) == maxSequenceToPurge)
			    pos++;
			internalStore.purge(pos);
		}
	}


	/**
	 * Returns data from the positions fromSeq to toSeq (up to MAX)
	 * The enumeration is an enumeration of DBRecord.
	 *
	 * <p> Empty enumerations are ok if there are no sequences in the range
	 * allowed.
     *
     * @throws  DBSException
	 */
    public synchronized Enumeration getRange(long fromSeq, long toSeq, int max)
		throws DBSException
    {
		try {
    	    Vector refElements = new Vector();
   	    	long lastPOs = internalStore.getLastPos();
   	    	long recCount = 0;
			long currentRecNumber = binarySearch(fromSeq, 0, internalStore.getLastPos());
   	    	while (currentRecNumber < lastPOs && internalStore.getKeyAt(currentRecNumber) <= toSeq && (recCount++ < max)) 
   	    	    refElements.add(internalStore.getRecordAt(currentRecNumber++));
   	    	return refElements.elements();
   	    } catch (Exception e) {
   	        throw new DBSException("Could not create enumeration ", e);
   	    }
	}
 

// return the first position in pos1..pos2 whose key is >= the parameter key

 private long binarySearch(long key, long pos1, long pos2)

 {
	 if (pos1>=pos2)
	 {
	     try
		 {
		     if (internalStore.getKeyAt(pos1)>=key)
		         return pos1;
	     } catch (Exception e)
	     {
	     }
		 return pos1+1;
	 }

	 long middlePos = (pos1+pos2)/2;
	 long currentKey = 0;

	 try
	 {
	     currentKey = internalStore.getKeyAt(middlePos);
	 } catch (com.caldalix.cs.fix.fixgateway.dbs.DBSException de)
	 {
	     // past current position -- return last position
		 try
		 {
		     return internalStore.getLastPos();
	     } catch (Exception e)
	     {
		     return -1;
		 }
	 }

	 if (currentKey < key)
		 return binarySearch(key, middlePos+1, pos2);
	 else if (currentKey > key)
		 return binarySearch(key, pos1, middlePos);
	 else
		 return middlePos; // found
 }

}
