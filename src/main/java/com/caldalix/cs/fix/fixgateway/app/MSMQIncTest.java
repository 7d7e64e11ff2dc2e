/*
 * Starts the gateway from the command line with MSMQ settings. It loads the properties file named
 * by the first argument, then forces the vendor, the queue name from the second argument and the
 * receive interval. Finally it opens the FIX engine and starts the application interface on it.
 */
package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;

import java.io.FileInputStream;
import java.util.Properties;

public class MSMQIncTest 
{	
	public static ManagedAPI managedAPI = null;
	public static MSMQueueIncoming mqIncoming = null;
	public static MQueueInterface mqueue = null;
	public static Properties param = new Properties();
	public static APPInterface appInterface = null;
	
	
	
	/**
	 * Main function.
	 * 
	 * @param args Setup properties file name and queue name.
	 * 
	 * @throws Exception If main task fails.
	 */
	public static void main(String[] args) throws Exception
	{
		String setup = args[0];
		
		String queueName = args[1];
		
		//Setup path
		param.load(new FileInputStream(setup));
	
		param.put("MQ_VENDOR","MSMQ");
		param.put("MQ_QUEUE_NAME",queueName);
		// Five seconds; the incoming queue multiplies this by 1000 and sleeps that long after each
		// empty or pending receive.
		param.put("MQ_RECEIVE_INTERVAL","5");
		
		LogFactory testLog2 = new LogFactory("APPL",param);
	
		managedAPI = FixEngineFactory.createFixEngine(param,testLog2,testLog2);
				
		managedAPI.open();
		
		appInterface = APPFactory.createAPPInterface(managedAPI,param);
		
		appInterface.start();

	}
}
