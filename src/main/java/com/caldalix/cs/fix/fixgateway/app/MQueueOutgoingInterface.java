package com.caldalix.cs.fix.fixgateway.app;

/**
 * An outgoing queue must be opened before sendMessage is called.
 */
public interface MQueueOutgoingInterface extends MQueueInterface 
{
	/**
	 * Sends a new message to the queue.
	 * 
	 * @param aMessage message to send to the queue.
	 * 
	 * @throws MQException If sending the message fails.
	 */
	void sendMessage(String aMessage) throws MQException; 
}
