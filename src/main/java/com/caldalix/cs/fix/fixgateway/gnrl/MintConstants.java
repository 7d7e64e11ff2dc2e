package com.caldalix.cs.fix.fixgateway.gnrl;

/** 
 * This class contains miscellaneous constants used throughout the FIX application. 
 */
public interface MintConstants {
	
	/** The maximum record size. */
	public static final int MAX_RECORD_SIZE = 10000;

}
