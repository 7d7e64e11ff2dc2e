/*
 * Callbacks a queue receiver makes for each message text and each error.
 */
package com.caldalix.cs.fix.fixgateway.app;

public interface MQueueListener
{
	void handleMQueueMessageReceived(String message) throws MQException;
	
	void handleMQueueErrorReceived(int erroCode,String errorMessage);
}
