/*
 * Numeric codes for connection states, application states and state-change reasons, each group
 * followed by a description array that is shared with FixStateConstants rather than defined here.
 */
package com.caldalix.cs.fix.fixgateway.api.capi;

import com.caldalix.cs.fix.fixgateway.api.FixStateConstants;

public interface CFixStateConstants
{
	int CLOSED = 0;
	int CONNECTING = 1;
	int OPEN = 2;
	int DISCONNECTING = 3;
	int ERROR = 4;

	String[] stateDescr = FixStateConstants.stateDescr;

	int OFF_THE_SHELF_APPLICATION_STOPPED = 0;

	int OFF_THE_SHELF_APPLICATION_STARTED = 1;

	String[] appStateDescr = FixStateConstants.appStateDescr;

	int API_REQUEST = 0;
	int PARTNER_REQUEST = 1;
	int ENCRYPTION_PROBLEM = 2;
	int CONNECTION_REFUSED = 3;
	int PARTNER_REJECT = 4;
	int SEQUENCE_NUMBER = 5;
	int COMM_PROBLEM = 6;
	int IN_SYNC = 7;
	int DATA_PROB = 8;

	String[] reasonDescr = FixStateConstants.reasonDescr;
}
