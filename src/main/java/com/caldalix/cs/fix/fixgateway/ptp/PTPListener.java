/*
 * Callbacks a PTPHandler uses to report state changes, received messages, receive and send
 * timeouts, and refused connections.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

public interface PTPListener
{
	void handlePTPStateChanged(int state, int reason, Exception e);

	void handlePTPMessageReceived(String rawMessage);
	
	void handlePTPReceivedTimeout();
	
	void handlePTPSendTimeout();
	
	void handlePTPUnauthorizedConnection( String message );
}
