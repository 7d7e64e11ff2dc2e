/*
 * Supplies the long key by which SortedQueue orders and deduplicates items.
 */
package com.caldalix.cs.fix.fixgateway.utl;

public interface SortedItem
{
    long getKey();
}
