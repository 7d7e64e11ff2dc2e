/*
 * Command-line launcher that starts an incoming-queue app for the MQSeries vendor. main loads
 * properties from the file named by args[0] and overrides the vendor, queue name, application type
 * and connection settings. It then builds the FIX engine with one log factory for both logs, opens
 * it, and starts whatever app APPFactory creates.
 */
package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;

import java.io.FileInputStream;
import java.util.Properties;

public class MQSeriesIncTest
{
	public static ManagedAPI managedAPI = null;
	public static MSMQueueIncoming mqIncoming = null;
	public static MQueueInterface mqueue = null;
	public static Properties param = new Properties();
	public static APPInterface appInterface = null;

	public static void main(String[] args) throws Exception
	{
		String setup = args[0];
		String queueName = args[1];
		// Values put after load() replace any values the setup file holds for the same keys.
		param.load(new FileInputStream(setup));
		param.put("MQ_VENDOR", "MQSeries");
		param.put("MQ_QUEUE_NAME", queueName);
		param.put("APPLICATION_TYPE", "MQIncoming");

		// MQSeries connection settings
		param.put("MQ_RECEIVE_INTERVAL", "5");
		param.put("MQ_HOST_NAME", "203.0.113.10");
		param.put("MQ_CHANNEL", "TO_queuehost.example");
		param.put("MQ_TCP_IP_PORT", "1414");
		param.put("MQ_QMANAGER_NAME", "QM_queuehost.example");

		LogFactory testLog2 = new LogFactory ("APPL", param);
		managedAPI = FixEngineFactory.createFixEngine(param, testLog2, testLog2);
		managedAPI.open();
		appInterface = APPFactory.createAPPInterface(managedAPI, param);
		appInterface.start();
	}


}
