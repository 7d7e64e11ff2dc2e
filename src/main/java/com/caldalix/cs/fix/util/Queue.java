package com.caldalix.cs.fix.util;

/**
 * Unbounded FIFO list; all access is synchronized on the queue.
 */
public class Queue
{
  private static class QueueItem
  {
    public QueueItem previous = null;
    public Object item = null;
    public QueueItem next = null;

    public QueueItem(QueueItem previous, Object item, QueueItem next)
    {
      this.previous = previous;
      this.item = item;
      this.next = next;
    }
  }

  private QueueItem    first = null ;
  private QueueItem    last = null ;

  /** Adds an item to the end of the queue.
        @param item item to be added to the queue.
    */
  public synchronized void postItem(Object item)
  {
    last = new QueueItem(last, item, null);
    // The first item starts the list. Otherwise the old tail is linked forward to the new one.
    if (first==null) first = last ;
    else last.previous.next = last ;
  }

  /** Checks to see what the next item is without removing it
     *  from the Queue.

        @return If an item exist in the Queue then that item
            is return else null is returned
    */
  public synchronized Object peekItem()
  {
    return (first==null) ? null:first.item ;
  }

  /** Removes the next item from the front of the queue
     *

        @return If an item exist in the Queue then that item
            is return else null is returned
    */
  public synchronized Object getNextItem()
  {
    Object returnedItem ;
    if (first == null) return null;

    returnedItem = first.item ;
    first = first.next ;
    if (first == null) last = null ;
    else first.previous = null ;

    return returnedItem;
  }
}
