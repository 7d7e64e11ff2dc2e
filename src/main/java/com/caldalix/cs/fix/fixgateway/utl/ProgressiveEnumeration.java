/*
 * Enumerates elements across a key range in batches obtained from a factory, with a cap of max
 * elements in total. Each new batch is requested from just after the key of the last element
 * delivered, and the factory reads those keys. One element is prefetched into next:
 * hasMoreElements checks it, and nextElement returns it and then fetches the following one.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ProgressiveEnumeration implements Enumeration {

    private long from = 0;
    private long to = 0;
    private int step = 0;
    private int max = 0;
    private EnumerationFactory factory = null;
    private int currentCount = 0;
    private int totalCount = 0;
    private Enumeration enumeration = null;
    private Object next = null;

    public ProgressiveEnumeration (long from, long to, int step, int max, EnumerationFactory factory) {
        this.from = from;
        this.to = to;
        // Keeps the step field from exceeding max.
        this.step = step > max ? max : step;
        this.max = max;
        this.factory = factory;
        if (factory != null) {
            enumeration = factory.createEnumeration( from, to, step );
        }
        advance();
    }

    private void advance ( ) {
        next = null;
        if ( totalCount >= max || enumeration == null ) {
            return;
        }
        if ( !enumeration.hasMoreElements( ) ) {
            // A batch that delivered fewer than step elements means the source is exhausted, so no
            // further batch is requested.
            if ( currentCount < step ) {
                return;
            }
            // Shrinks the final batch to the remaining allowance. Example: with max 25 and step
            // 10, after 20 elements are delivered the next batch asks for 5.
            if ( step > max - totalCount ) {
                step = max - totalCount;
                if ( step <= 0 ) {
                    return;
                }
            }
            enumeration = factory.createEnumeration( from + 1, to, step );
            if ( enumeration == null || !enumeration.hasMoreElements ( ) ) {
                return;
            }
            currentCount = 0;
        }
        next = enumeration.nextElement( );
        from = factory.getKey ( next );
        // An element whose key lies beyond to ends the enumeration.
        if ( from > to ) {
            next = null;
        }
    }

    /* (non-Javadoc)
     * @see java.util.Enumeration#hasMoreElements()
     */
    public boolean hasMoreElements() {
        if ( next != null ) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see java.util.Enumeration#nextElement()
     */
    public Object nextElement() throws NoSuchElementException{
        if ( next == null ) {
            throw new NoSuchElementException ( );
        }
        Object obj = next;
        ++currentCount;
        ++totalCount;
        advance ( );
        return obj;
    }

}
