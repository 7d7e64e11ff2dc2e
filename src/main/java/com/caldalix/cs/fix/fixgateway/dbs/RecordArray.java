package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.ArrayCache;
import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

/**
 * RecordArray forms the internal cache used by the standard DBS
 * implementation.
 */
class RecordArray implements InternalRecordStore {

    private ArrayCache cache = null;

    // This is the position of the oldest record being kept in the cache.
    // Never index into the cache using this value!!!
    private long beginIndex = 0;
    private int arraySize = 0;

    public RecordArray(int arraySize) {
	this.arraySize = arraySize;
    }

    private boolean isWithinBounds(long index) {
	// Example: with beginIndex 8 and a cache length of 12, positions 8 to 19 are in bounds.
	long trueIndex = index - beginIndex;

	if ((trueIndex < 0) || (trueIndex >= cache.getLength())) {
	    return false;
	}
	return true;
    }

    public void open() throws DBSException {
	if (cache == null)
	    cache = new ArrayCache(arraySize);
    }

    public void update(long pos, DBRecord rec) throws DBSException {
	if (isWithinBounds(pos) == false) {
	    return;
	}
	// Out-of-range updates are dropped silently, whereas getRecordAt throws instead.
	cache.set(pos - beginIndex, rec.clone());
    }

    public void purge(long pos) throws DBSException {
	// Calculate a new beginindex
	beginIndex -= pos;
	while (beginIndex < 0) {
	    cache.removeEnd();
	    beginIndex++;
	}
    }

    public void close() throws DBSException {
	beginIndex = 0;
	cache.reset();
    }

    public void append(DBRecord rec) throws DBSException {
	// If cache is full then shift begin position.
	if (cache.isFull())
	    beginIndex++;
	cache.insert(rec.clone());
    }

    public DBRecord getRecordAt(long pos) throws DBSException {
	DBRecord temp = null;

	// Check we are within the cache
	if (isWithinBounds(pos) == false) {
	    throw new DBSException(
		    "RecordArray : getRecordAt : out of bounds : " + pos, 208);
	}

	temp = (DBRecord) cache.get(pos - beginIndex);
	// Records are cloned both in and out so callers cannot change what is cached.
	return (DBRecord) temp.clone();
    }

    public void reset() throws DBSException {
	cache = null;
	beginIndex = 0;
	open();
    }

    public long getLastPos() {
	long cacheLength = cache.getLength();
	if (cacheLength == 0)
	    return -1;
	return cacheLength + beginIndex;
    }

    public long getKeyAt(long pos) throws DBSException {
	DBRecord temp = getRecordAt(pos);

	return temp.getKey();
    }

    public static void main(String[] args) {
	try {
	    RecordArray ra = new RecordArray(12);
	    ra.open();

	    for (long i = 0; i < 20; i++) {
		ra.append(new DBRecord("TEST", i));
	    }

	    ra.purge(10);

	    System.out.println(ra.getRecordAt(0));

	    ra.close();
	} catch (Exception e) {
	    System.out.print(" " + e);
	}
    }
}
