package com.caldalix.cs.fix.fixgateway.api.capi;

import com.caldalix.cs.fix.fixgateway.api.FixStatus;

/**
 * Read-only view of a FixStatus.
 */
public class CFixStatus 
{
	private FixStatus fixStatus = null;

	/**
	 * An instance made with this constructor wraps no status: its getters throw
	 * NullPointerException.
	 */
	public CFixStatus()
	{
	}
	
	CFixStatus(FixStatus status_)
	{
		fixStatus = status_;
	}
	
	/**
	 *	<p>The current state of the connection.
	 */
	public int getFixState()
	{
		return(fixStatus.fixState);
	}

	/**
	 *	<p>The previous state of the connection.
	 */
	public int getPrevFixState()
	{
		return(fixStatus.prevFixState);
	}

	/**
	 *	<p>The message format of the session.
	 */
	public String getMessageFormat()
	{
		return(fixStatus.messageFormat);
	}

	/**
	 *	<p>The sequence number that is expected to appear in the MsgSeqNum (34) field of the next incoming message.
	 */
	public int getExpectedInSeqNum()
	{
		return(fixStatus.expectedInSeqNum);
	}

	/**
	 *	<p>The sequence number that will appear in the MsgSeqNum (34) field of the next outgoing message.
	 */
	public int getExpectedOutSeqNum()
	{
		return(fixStatus.expectedOutSeqNum);
	}

	/**
	 *	<p>The number of outgoing FIX messages that have been sent but not yet acknowledged.
	 */
	public int getOutQueueSize()
	{
		return(fixStatus.outQueueSize);
	}

	/**
	 *	<p>Current text describing the reason for the last state change.
	 */
	public String getStateReasonText()
	{
		return(fixStatus.stateReasonText);
	}

	/**
	 *	<p>An integer describing the reason for the last state change.
	 */
	public int getStateReasonCode()
	{
		return(fixStatus.stateReasonCode);
	}

	/**
	 *	<p>The SenderCompID (49) of the outgoing messages produced by Fix Gateway and TargetCompID (56) of the incoming messages.
	 */
	public String getSenderCompID()
	{
		return(fixStatus.senderCompID);
	}

	/**
	 *	<p>The SenderCompID (49) of the counterparty's messages and TargetCompID (56) of the Fix Gateway outgoing messages.
	 */
	public String getTargetCompID()
	{
		return(fixStatus.targetCompID);
	}

	/**
	 *	<p>The session ID for this connection.
	 */
	public String getSessionID()
	{
		return(fixStatus.sessionID);
	}

	/**
	 *	<p>Information about the communication link.
	 */
	public String getCommString()
	{
		return(fixStatus.commString);
	}

	/**
	 *	<p>All the outgoing message types supported by Fix Gateway.
	 */
	public Object[] getSupportedSend()
	{
		return(fixStatus.supportedSend);
	}

	/**
	 *	<p>All the incoming message types supported by Fix Gateway.
	 */
	public Object[] getSupportedReceive()
	{
		return(fixStatus.supportedReceive);
	}

	/**
	 *	<p>All the supported outgoing message types as a comma-separated string.
	 */
	public String getSupportedSendStr()
	{
		String supportedSend = "";
		// Stops one short of the end so the last element is appended without a trailing comma, for
		// example {"D","F"} gives "D,F".
		for (int i = 0; i < fixStatus.supportedSend.length - 1; i++)
		{
			supportedSend += fixStatus.supportedSend[i].toString() + ","; 	
		}
		// An empty array yields the empty string.
		if (fixStatus.supportedSend.length > 0)
			supportedSend += fixStatus.supportedSend[fixStatus.supportedSend.length - 1].toString();

		return(supportedSend);
	}

	/**
	 *	<p>All the supported incoming message types as a comma-separated string.
	 */
	public String getSupportedReceiveStr()
	{
		String supportedReceive = "";
		// Same joining rule as getSupportedSendStr: comma-separated, with no trailing comma.
		for (int i = 0; i < fixStatus.supportedReceive.length - 1; i++)
		{
			supportedReceive += fixStatus.supportedReceive[i].toString() + ","; 	
		}
		if (fixStatus.supportedReceive.length > 0)
			supportedReceive += fixStatus.supportedReceive[fixStatus.supportedReceive.length - 1].toString();

		return(supportedReceive);
	}

	@Override
	public String toString()
	{
		return(fixStatus.toString());
	}
}
