/*
 * Integer codes for session states, application states and state-change reasons, each paired with
 * a description array indexed by its code.
 */
package com.caldalix.cs.fix.fixgateway.api;

public interface FixStateConstants
{
    public static final int CLOSED = 0;
    public static final int CONNECTING = 1;
    public static final int OPEN = 2;
    public static final int DISCONNECTING = 3;
    public static final int ERROR = 4;

    /**
     * Indexed by state code, so CLOSED (0) reads "CLOSED" and ERROR (4) reads "ERROR"; the order
     * must match the codes above.
     */
    public static final String[] stateDescr =
    {
        "CLOSED", "CONNECTING", "OPEN", "DISCONNECTING", "ERROR"
    };

    public static final int OFF_THE_SHELF_APPLICATION_STOPPED = 0;
    public static final int OFF_THE_SHELF_APPLICATION_STARTED = 1;

    public static final String[] appStateDescr =
    {
        "STOPPED", "STARTED"
    };

    public static final int API_REQUEST = 0;

    public static final int PARTNER_REQUEST = 1;

    public static final int ENCRYPTION_PROBLEM = 2;

    public static final int CONNECTION_REFUSED = 3;

    public static final int PARTNER_REJECT = 4;

    public static final int SEQUENCE_NUMBER = 5;

    public static final int COMM_PROBLEM = 6;

    public static final int IN_SYNC = 7;

    public static final int DATA_PROB = 8;

    /**
     * Indexed by reason code, so COMM_PROBLEM (6) reads "COMMUNICATION PROBLEM"; the order must
     * match the codes above.
     */
    public static final String[] reasonDescr =
    {
        "API REQUEST", "PARTNER REQUEST", "ENCRYPTION PROBLEM", "CONNECTION REFUSED",
        "PARTNER REJECT", "SEQUENCE NUMBER", "COMMUNICATION PROBLEM", "IN SYNC", "DATA PROBLEM"
    };
}
