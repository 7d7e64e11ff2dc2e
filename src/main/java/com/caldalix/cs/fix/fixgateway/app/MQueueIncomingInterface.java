/*
 * Incoming queue contract: a queue plus the listener that receives its messages.
 */
package com.caldalix.cs.fix.fixgateway.app;

public interface MQueueIncomingInterface extends MQueueInterface
{
  public void setMQListener(MQueueListener queueListener) throws MQException;
}
