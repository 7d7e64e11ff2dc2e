/*
 * Command-line launcher that starts an outgoing-queue app for the MQSeries vendor. It takes the
 * setup file, queue name, host, channel, port and queue manager from six positional arguments.
 * These override the setup file's values, and the engine is opened before APPFactory builds and
 * starts the app.
 */
package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;

import java.io.FileInputStream;
import java.util.Properties;

public class MQSeriesOutTest 
{
	static ManagedAPI managedAPI = null;
	static MQueueInterface mqueue = null;
	static Properties param = new Properties();
	public static APPInterface appInterface = null;

	public static void main(String[] args) throws Exception
	{
	// With fewer than six arguments, main throws ArrayIndexOutOfBoundsException before anything is
	// loaded.
	String setup = args[0];
        String queueName = args[1];
        String hostname = args[2];
        String channel = args[3];
		String port = args[4];
        String qmanager = args[5];
		param.load(new FileInputStream(setup));
		param.put("MQ_VENDOR", "MQSeries");
		param.put("MQ_QUEUE_NAME", queueName);
		param.put("APPLICATION_TYPE", "MQOutgoing");

		// MQSeries connection settings
		param.put("MQ_REOPEN_QUEUE_INTERVAL", "5");
		param.put("MQ_HOST_NAME", hostname);
		param.put("MQ_CHANNEL", channel);
		param.put("MQ_TCP_IP_PORT", port);
		param.put("MQ_QMANAGER_NAME", qmanager);

		LogFactory testLog2 = new LogFactory ("APPL", param);
		managedAPI = FixEngineFactory.createFixEngine(param, testLog2, testLog2);
		managedAPI.open();
		appInterface = APPFactory.createAPPInterface(managedAPI, param);
		appInterface.start();
	}


}
