package com.caldalix.cs.fix.fixgateway.app;

import java.util.Properties;

/**
 * 
 * A factory class for message queues.
 * Each Message Queue have a specific factory. 
 *
 */
public interface MQFactoryInterface {
	
	/**
	 * create a Message Queue to receive messages
	 * 
	 * @param param - configuration
	 * @return a valid interface class
	 */
	public MQueueIncomingInterface createIncomingMQueue(Properties param) throws MQException;
	
	/**
	 * create a Message Queue to send messages
	 * 
	 * @param param - configuration
	 * @return a valid interface class
	 */
	public MQueueOutgoingInterface createOutgoingMQueue(Properties param) throws MQException;

}
