package com.caldalix.cs.fix.fixgateway.utl;

/**
 * This class extends the ArrayList object and allows you to create a rotating cache of objects.
 * It allows objects to be added to the end of an arraylist.  If the list reaches the maximum 
 * size then the first entry in the list is removed.
 */
public class ArrayCache extends ArrayList {

	public ArrayCache(int maxLength) {
		super(maxLength);
	}
	
	/**
	 * When the cache is full, removeEnd runs before the insert so the size never goes past
	 * maxLength.
	 */
	public void insert(Object obj) {
		if (isFull()) {
			removeEnd();
			super.insert(obj);
		} else {
			super.insert(obj);
		}
	}
}
