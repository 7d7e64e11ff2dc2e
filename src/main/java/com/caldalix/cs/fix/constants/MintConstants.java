package com.caldalix.cs.fix.constants;

/**
 * The MintConstants interface declares constants for the mint module
 */
public interface MintConstants {
    // Maximum size of a record
    public static final int MAX_RECORD_SIZE = 10000;
}
