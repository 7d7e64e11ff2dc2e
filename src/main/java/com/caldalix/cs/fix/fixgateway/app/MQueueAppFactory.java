/*
 * Chooses the queue vendor factory from the MQ_VENDOR property, matching case-insensitively, and
 * returns a new factory on each call.
 */
package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FIXException;

import java.util.Properties;

public class MQueueAppFactory {
  public MQueueAppFactory() {
  }
  public static MQFactoryInterface getMQFactory(Properties param) throws FIXException {
        String vendorName = param.getProperty("MQ_VENDOR");
        // MQ_VENDOR must be set: if it is absent, vendorName is null and this call throws
        // NullPointerException.
        if(vendorName.equalsIgnoreCase("MSMQ"))     return new MSMQFactory();
        if(vendorName.equalsIgnoreCase("MQSeries")) return new MQSeriesFactory();
        throw new FIXException ("Unknown Queue application vendor "+vendorName);
    }

}
