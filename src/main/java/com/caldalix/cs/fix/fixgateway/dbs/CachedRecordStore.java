package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

/**
  * <p>This class implements a cached datastore. The cachedStore stores information
  * in two locations, a cache and a persistent location. The persistent
  * location is always kept in sync with the cache. Reads are performed on
  * the cache; if a record is outside the cache, it is read from the
  * persistent store.
  *
  * <p>Recent transactions are maintained in the cache for faster access, though
  * older transactions might need to be retrieved from the persistent store.
  *<p>
  * @see DBSException
  *
  */

class CachedRecordStore implements InternalRecordStore
{
	private InternalRecordStore cache = null; // cache
    
	private InternalRecordStore persistent = null; // persistent store
 			
	private int cacheSize = 0; // max size of cache
    
	private long cacheGap = 0; // adjust lastPos of cache
    
	/** 
	  * Sets up the object with the cache and persistent store implementations.
	  * It does not open the stores.
	  */
    public CachedRecordStore(InternalRecordStore cache, InternalRecordStore persistent, int initCacheSize)
    {
    	this.cacheSize = initCacheSize;
    
    	this.cache = cache;
    	this.persistent = persistent;
    }
     
	/** 
	  * Opens the cache and the persistent store. It fills the cache
	  * to the max this can hold.
	  *@exception   DBSException
	  */
    public void open()
		throws DBSException
    {
    	cache.open();
    	persistent.open();
    
    	long lastPos = persistent.getLastPos();
    
    	// fill cache 
    	cacheGap = lastPos-cacheSize;
		if (cacheGap<0)
		    cacheGap=0;
    	for (long i = cacheGap; i<lastPos; i++)
    	    cache.append(persistent.getRecordAt(i));
    }
 
	/** close cache and persistent store.
	  *@exception   DBSException
	  */
    public void close()
		throws DBSException
    {
    	cacheGap=0;
	
		cache.close();
    	persistent.close();
    }
   
	/** Updates both the instance's cache and the persistent store.
	  */
    public void update(long pos, DBRecord rec)
		throws DBSException
    {
    	cache.update(pos-cacheGap, rec);
    	persistent.update(pos, rec);
    }
    
	/** Purges data from both stores. Vital that both stores remain
	  * in sync.
	  @param	pos
	  *			all positions less than this value will be purged from
	  *			cache	and persistent store
	  */
    public void purge(long pos)
		throws DBSException
    {
    	cache.purge(pos);
    	persistent.purge(pos);
    }
    
	/**
      * Appends data to the cache and then to the persistent store.
      *@param       rec
      *             the information to write
	  *@exception   DBSException
	  *             if either append fails
	  */
    public void append(DBRecord rec)
		throws DBSException
    {
    	cache.append(rec);
		
    	persistent.append(rec);
    }
     
	/**
      * Gets a DBRecord from the persistent store if it is not in
	  * cache for the passed pos.
	  */
    public DBRecord getRecordAt(long pos)
		throws DBSException
    {
    	DBRecord rec=null;
		try
		{
    	    rec = cache.getRecordAt(pos-cacheGap);
		} catch (DBSException de)
		{
		    if (de.errCode == DBSException.ARRAY_BOUNDS)
			    rec = persistent.getRecordAt(pos);
			else
			    throw de;
		}
    	return rec;
    }
 
	/** 
	  * Deletes all data, including cache.
	  */
    public void reset()
		throws DBSException
    {
    	cacheGap=0;     
    	cache.reset();
    	persistent.reset();
    }
     
	/** 
	  * Gets the last position of cache + cacheGap.
	  * @returns the last position derived from the cache only, ignoring values
	  * in the persistent store, or -1 if the cache is empty.
	  */
    public long getLastPos()
		throws DBSException
    {
      	 long lastPos = cache.getLastPos();
      	 if (lastPos == -1)
	    	  return -1;
		 else		     
	         return lastPos + cacheGap;
     }
      
	public long getKeyAt(long pos) throws DBSException
	{
		DBRecord temp = getRecordAt(pos);
		return temp.getKey();
	}
   
}
