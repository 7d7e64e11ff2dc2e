/*
 * Queue factory returned for the MQSeries vendor. Both queue constructors throw
 * UnsupportedOperationException, so any app that needs a queue from it fails while it is being
 * built.
 */
package com.caldalix.cs.fix.fixgateway.app;

import java.util.Properties;

public class MQSeriesFactory
    implements MQFactoryInterface
{
  public MQueueIncomingInterface createIncomingMQueue(Properties param) throws MQException{
    throw new UnsupportedOperationException("MQSeries is not supported");
  }
  public MQueueOutgoingInterface createOutgoingMQueue(Properties param) throws MQException{
    throw new UnsupportedOperationException("MQSeries is not supported");
  }
}
