package com.caldalix.cs.fix.fixgateway.utl;

/**
 * CircularArray is a block of memory that can be used for storing a limited 
 * list of objects.  It makes use of the ArrayCache object, extending it by 
 * tracking the beginning position and using it to calculate the relative 
 * index to use for retrieving objects in the ArrayCache.
 */
public class CircularArray {
    /**
     * Maps ever-growing absolute positions onto a fixed-size ArrayCache. beginIndex is the
     * absolute position of the oldest stored entry.
     */
    private ArrayCache  cache       = null;
    private long        beginIndex  = 0;
    private int         arraySize   = 0; 
    
    public CircularArray(int arraySize) {
        this.arraySize = arraySize;
        
        cache = new ArrayCache(arraySize);
    }
    
    /**
     * Determines if an index is within the range of used slots in the 
     * array, used to validate requests for messages.
     */
    private boolean isWithinBounds(long index) {
 	   // Converts an absolute position to a slot in the cache; for example, at beginIndex 5,
 	   // position 7 is slot 2.
 	   long trueIndex = index - beginIndex;

 	   if (trueIndex < 0 || trueIndex >= cache.getLength())
 		   return false;

 	   return true;
    }
    
    /**
     * Adds an object to the end of the storage area.  Incriments the beginning
     * location if the buffer is full and a new object is being added.
     */
    public void append(Object obj) {
        // beginIndex is advanced before the insert, since inserting into a full cache drops the
        // oldest entry.
        if (cache.isFull())
            beginIndex ++;
        
        cache.insert(obj);
    }
    
    /**
     * Looks up the key provided as an absolute value.  If the key is out of range 
     * of the messages stored then null is returned.
     */
    public Object get(long pos) {
		if (!isWithinBounds(pos))
			return null;
        
        return cache.get(pos - beginIndex);
    }

    /**
     * Allows the array to be reset.
     */
	public void reset() {
		cache = null;
		beginIndex = 0;
        
        cache = new ArrayCache(arraySize);
	}
    
    /**
     * Returns the first available position in the cache, or -1 if it is empty.
     */
    public long getFirstPos() {
        long cacheLength = cache.getLength();
        if (cacheLength == 0) // if there is no message return -1 
            return -1;        
        
        return beginIndex;
    }
    
    /**
     * Returns the position just past the last stored entry, or -1 if the cache is empty.
     */
    public long getLastPos() {
        long cacheLength = cache.getLength();
        if (cacheLength == 0) // if there is no message return -1 
            return -1;        
        
        // The value is one past the last entry. For example, 15 stored from beginIndex 5 gives 20,
        // so loops should use "< getLastPos()".
        return cacheLength + beginIndex;
    }
    
	/**
	 * Debug method to see if messages get stored properly and retrieval works
	 */
    public static void main(String args[]) {
    	// With 20 appends into 15 slots, positions 5 to 19 stay readable and 0 to 4 return null.
    	CircularArray ra = new CircularArray(15);
        
        for (long i = 0; i < 20; i++) {
        	ra.append(new String("TEST" + i));
        }
        
        for (long i = ra.getFirstPos(); i < ra.getLastPos(); i++) {
        	System.out.println((String) ra.get(i));
        }
    }

	/**
	 * Returns sub. cache length
     * @return the number of stored entries
     */
	public int size() {
		return (int) cache.getLength();
	}
}
