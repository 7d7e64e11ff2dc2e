package com.caldalix.cs.fix.fixgateway.utl;

import java.util.Enumeration;
import java.util.Observable;

/**
     Queue kept sorted by item key

     The queue is implemented as double linked list

     Items are inserted in key order (postItemFromFirst / postItemFromLast),
     and are retrieved from the front (getNextItem).

     Items should implement SortedItem.
*/

public class SortedQueue extends Observable implements Killable
{
    /**
         SortedQueueItem - a node in the linked list

         SortedQueueItem contains the item itself and pointers to the next
         and the previous items in the list.
    */
    private static class SortedQueueItem
    {
        public SortedQueueItem previous = null ;
        public SortedItem item = null ;
        public SortedQueueItem next = null ;

        /**
             Constructor

             @param previous the pointer to the previous node in the list
             @param item item
             @param next the pointer to the next node in the list
        */
        public SortedQueueItem(SortedQueueItem previous, SortedItem item, SortedQueueItem next)
        {
            this.previous = previous ;
            this.item = item ;
            this.next = next ;
        }
    }

    /**
     * Invariant: keys strictly increase from first to last, and no two nodes share a key.
     */
    private SortedQueueItem first = null ;
    private SortedQueueItem last = null ;
    private Thread thread ;
    private volatile Thread stoppingThread ;
    private int count = 0 ;

    /**
     * Walks forward from startItem to the first node with a larger key and inserts before it. An
     * equal key keeps the existing node and returns it.
     */
    private synchronized SortedQueueItem putItemFromFirst(SortedItem item,
        SortedQueueItem startItem, boolean replace)
    {
        long itemKey = item.getKey() ;

        for(SortedQueueItem current = startItem; current != null; current = current.next)
        {
            long currentKey = current.item.getKey() ;

            // If key is the same - replace the item if needed and return
            if (currentKey == itemKey)
            {
                if (replace)
                {
                    current.item = item ;
                }
                return current ;
            }

            if(currentKey > itemKey)
            {
                // The new node takes the place of current in the chain: its old predecessor links
                // forward to the new node.
                SortedQueueItem temp = new SortedQueueItem(current.previous, item, current) ;
                if (current.previous != null)
                {
                    current.previous.next = temp ;
                }
                current.previous = temp ;

                if(current == first)
                {
                    first = temp ;
                }
                count++ ;
                return temp ;
            }
        }

        // If we got here, it means that the item is going
        // to be puted into the last position of the list
        SortedQueueItem temp = new SortedQueueItem(last, item, null) ;
        if (last != null)
        {
            last.next = temp ;
        }
        last = temp ;

        // The queue was empty before this insert, so a suspended dispatcher is resumed.
        if (first == null)
        {
            first = last ;
            if (thread != null)
            {
                ThreadLock.threadResume(SortedQueue.this) ;
            }
        }

        count++ ;
        return temp ;
    }

    /**
     * Mirror of putItemFromFirst: walks backward from startItem to the first node with a smaller
     * key and inserts after it.
     */
    private synchronized SortedQueueItem putItemFromLast(SortedItem item,
        SortedQueueItem startItem, boolean replace)
    {
        long itemKey = item.getKey() ;

        for(SortedQueueItem current = startItem; current != null; current = current.previous)
        {
            long currentKey = current.item.getKey() ;

            // If key is the same - replace the item if needed and return
            if (currentKey == itemKey)
            {
                if (replace)
                {
                    current.item = item ;
                }
                return current ;
            }

            if(currentKey < itemKey)
            {
                SortedQueueItem temp = new SortedQueueItem(current, item, current.next) ;
                if (current.next != null)
                {
                    current.next.previous = temp ;
                }
                current.next = temp ;

                if(current == last)
                {
                    last = temp ;
                }
                count++ ;
                return temp ;
            }
        }

        // If we got here, it means that the item is going
        // to be puted into the first position of the list
        SortedQueueItem temp = new SortedQueueItem(null, item, first) ;
        if (first != null)
        {
            first.previous = temp ;
        }

        first = temp ;

        // The queue was empty before this insert, so a suspended dispatcher is resumed.
        if (last == null)
        {
            if (thread != null)
            {
                ThreadLock.threadResume(SortedQueue.this) ;
            }
            last = first ;
        }

        count++ ;
        return temp ;
    }

    /** Returns the current length of the queue
    */
    public synchronized int getLength()
    {
        return count ;
    }

    /** Adds an item to the queue
     <br>starting at the first item in a queue.
        @param item item to be added to the queue.
        @param replace if the item already exists in the queue, replace it!
    */
    public synchronized void postItemFromFirst(SortedItem item, boolean replace)
    {
        putItemFromFirst(item, first, replace) ;
    }

    /** Adds an item to the queue
     <br> starting at the last item in a queue.
        @param item item to be added to the queue.
        @param replace if the item already exists in the queue, replace it!
    */
    public synchronized void postItemFromLast(SortedItem item, boolean replace)
    {
        putItemFromLast(item, last, replace) ;
    }

    /** Adds an item to the queue
     <br>starting at the last item in a queue.
        @param itemEnumeration items to be added to the queue.
        @param replace if the item already exists in the queue, replace it!
    */
    public synchronized void postItemFromLast(Enumeration itemEnumeration, boolean replace)
    {
        SortedQueueItem current = last ;
        while(itemEnumeration.hasMoreElements())
        {
            current = putItemFromLast((SortedItem)itemEnumeration.nextElement(), current, replace) ;
        }
    }

    /** Adds an item to the queue
     <br>starting at the first item in the queue.
        @param itemEnumeration items to be added to the queue.
        @param replace if the item already exists in the queue, replace it!
    */
    public synchronized void postItemFromFirst(Enumeration itemEnumeration, boolean replace)
    {
        SortedQueueItem current = first ;
        while(itemEnumeration.hasMoreElements())
        {
            current = putItemFromFirst((SortedItem)itemEnumeration.nextElement(), current, replace) ;
        }
    }

    /** Checks to see what the next item is without removing it
     *  from the Queue.

        @return If an item exist in the Queue then that item
            is return else null is returned
    */
    public synchronized SortedItem peekItem()
    {
        return ((first!=null) ? first.item:null) ;
    }

    /** Removes all items from the queue
    */
    public synchronized void clear()
    {
        while(getNextItem() != null) ;

        // Restates the empty state explicitly after draining.
        last = null ;
        first = null ;
        count = 0 ;
    }

    /** Removes the next item from the front of the queue
     *

        @return If an item exist in the Queue then that item
            is return else null is returned
    */
    public synchronized SortedItem getNextItem()
    {
        SortedQueueItem temp ;
        if (first == null)
        {
            return null ;
        }

        temp = first ;
        if (first.next!=null)
        {
            first = first.next ;
            first.previous = null ;
        }
        else
        {
            last = null ;
            first = null ;
        }

        temp.next = null ;
        count-- ;

        return temp.item ;
    }

    /**
     * setChanged is required first; Observable sends nothing otherwise.
     */
    public void notifyObservers(SortedItem item)
    {
        setChanged() ;
        super.notifyObservers(item) ;
    }

    /** Starts dispatching thread
     */
    public void startDispatcher()
    {
        // Ends any running dispatcher first, so at most one thread drains the queue.
        stopDispatcher() ;
        stoppingThread = new Thread(new Runnable()
            {
                 public void run()
                 {
                     // The loop ends once stopDispatcher clears stoppingThread or the thread is
                     // interrupted.
                     final Thread self = Thread.currentThread() ;
                     thread = self ;
                     while(
                         self == stoppingThread &&
                         !self.isInterrupted())
                     {
                         SortedItem item = getNextItem() ;
                         if (item != null) notifyObservers(item) ;

                         // The check and the suspend run under the queue lock, so an insert cannot
                         // slip in between them without its resume being issued.
                         synchronized(SortedQueue.this)
                         {
                             if (peekItem() == null)
                             {
                                 ThreadLock.threadSuspend(SortedQueue.this) ;
                             }
                             item = null ;
                         }
                     }
                 }
            }
        ) ;
        KillablesList.add(stoppingThread) ;
        stoppingThread.start() ;
    }

    /**
     * Clearing stoppingThread ends the dispatcher loop. The resumes below wake it if it is
     * suspended, repeating every 100 ms until it exits.
     */
    public void stopDispatcher()
    {
        if (stoppingThread != null) KillablesList.remove(stoppingThread) ;
        stoppingThread = null ;

        // The dispatcher never waits for itself, which would never finish.
        while(thread != null && thread.isAlive() && thread != Thread.currentThread())
        {
            try {
                ThreadLock.threadResume(SortedQueue.this) ;
                Thread.sleep(100) ;
            } catch (InterruptedException e) {
            }
        }
    }

    public void kill()
    {

        stopDispatcher() ;
    }

    /**
     * Polls every 100 ms until the front of the queue is empty. It starts a temporary dispatcher
     * if none is running and stops it afterwards.
     */
    public void flush()
    {
        boolean noDispatcher = stoppingThread == null ;
        if (noDispatcher) startDispatcher() ;
        while(true)
        {
            if (peekItem() == null)
            {
                if (noDispatcher) stopDispatcher() ;
                return ;
            }

            try
            {
                Thread.sleep(100) ;
            } catch (InterruptedException e) { }
        }
    }

    public SortedQueue()
    {
        KillablesList.add(this) ;
    }
}
