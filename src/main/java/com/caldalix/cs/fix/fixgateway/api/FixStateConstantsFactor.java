/*
 * Three integer factors for application, operator application and session states: 200, 100 and 0.
 */
package com.caldalix.cs.fix.fixgateway.api;

public interface FixStateConstantsFactor
{
    public static final int APP_STATE_FACTOR =    200 ;
    
    public static final int OPR_APPLICATION_STATE_FACTOR = 100 ;
    
    public static final int SESSION_STATE_FACTOR  =    0 ;       
}
