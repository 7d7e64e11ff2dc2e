package com.caldalix.cs.fix.fixgateway.log;

/**
 * This class is queue.
 */

public class Queue {

	/** This Contains the First Item in the Queue. */
	private QueueItem first = null;
	/** This Contains the Last Item in the Queue. */
	private QueueItem last  = null;

	/**
	 * Defines the Way a Queue Item Is Defined.
	 */
	private static class QueueItem {
		/**
		 * This Contains the Previous Item in a Queue.
		 */
		public QueueItem previous = null;
		/**
		 * This is the Stored Item.
		 */
		public Object item = null;
		/**
		 * This is the Reference to the Next Item.
		 */
		public QueueItem next = null;

		/**
		 * Constructor.
		 * @param previous The Previous Item on the Queue.
		 * @param item The Item to Put in the Queue.
		 * @param next The Next Item on the Queue.
		 */
		public QueueItem(QueueItem previous, Object item, QueueItem next) {
			this.previous = previous;
			this.item     = item;
			this.next     = next;
		}
	}

	/**
	 * This Method will clear the Queue.
	 *
	 */
	public synchronized void clear() {
		//Clear everything from the queue
		while (getNextItem() != null) {};
		last = null;
		first = null;		
	}

	/**
	 * Adds an item at the end of the queue.
	 * @param item The item to put on the queue.
	 */
	public synchronized void postItem(Object item) {

		//Adds the incoming msg to the last of the queue
		last = new QueueItem(last, item, null);
		// When the queue is empty, first and last point at the same new node.
		if(first == null)
			//If this is the first msg in the queue
			first = last;
		else
			//The next msg after this, is the last one in the queue
			last.previous.next = last;
	}
	
	/**
	 * Returns the first item on the queue without removing the item from
	 * the queue.
	 * @return Whatever the method posted.
	 */
	public synchronized Object peekItem() {

		//Returns the first msg in the queue, if there is one, otherwise returns null
		return (first == null)? null : first.item;
	}
	
	/**
	 * Returns the first item on the queue and remove it from the queue.
	 * @return Whatever the method posted.
	 */
	public synchronized Object getNextItem() {

		//If there are no items in the queue, return null
		if(first == null)
			return null;
		
		// The removed node is not cleared, so its item stays reachable only until that node is
		// dropped.
		Object returnedItem = first.item;
		
		//Set the next msg to be the first msg
		first = first.next;

		//If it is null that means that we gave away the last msg, so
		//there are no more msgs to get
		if(first == null)
			last = null;
		else
			first.previous = null;
			
		return returnedItem;
	}
}
