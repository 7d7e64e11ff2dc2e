package com.caldalix.cs.fix.fixgateway.dbs;

/**
 * ValueExtractor is used to extract the sequence number from a record.
 */
public interface ValueExtractor {
    /**
     * Returns the sequence number held by the given record object.
     */
    public long extractValue(Object obj);
}
