/*
 * Builds the MSMQ incoming and outgoing queues from the given properties without opening them; the
 * incoming constructor can already throw on a bad receive interval.
 */
package com.caldalix.cs.fix.fixgateway.app;

import java.util.Properties;

public class MSMQFactory implements MQFactoryInterface
{
	public MQueueIncomingInterface createIncomingMQueue(Properties aProperties) throws MQException
	{
		return new MSMQueueIncoming(aProperties);
	}

	
	public MQueueOutgoingInterface createOutgoingMQueue(Properties aProperties) throws MQException
	{
		return new MSMQueueOutgoing(aProperties);
	}

}
