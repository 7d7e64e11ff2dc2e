/*
 * Starts the gateway from the command line with MSMQ settings. It loads the setup file, sets the
 * vendor, the queue name and a reopen interval over the loaded values, then opens the FIX engine
 * and starts the application interface.
 */
package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;

import java.io.FileInputStream;
import java.util.Properties;

public class MSMQOutTest 
{	
	static ManagedAPI managedAPI = null;
	static MQueueInterface mqueue = null;
	static Properties param = new Properties();
	public static APPInterface appInterface = null;
	
	public static void main(String[] args)throws Exception
	{
		// Both arguments are required; a missing one ends main with an index exception before any
		// file is read.
		String setup = args[0];
		String queueName = args[1];
		
		//Setup path
		param.load(new FileInputStream(setup));
	
		param.put("MQ_VENDOR","MSMQ");
		param.put("MQ_QUEUE_NAME",queueName);
		param.put("MQ_REOPEN_QUEUE_INTERVAL","5");
		
		LogFactory testLog2 = new LogFactory("APPL",param);
				
		managedAPI = FixEngineFactory.createFixEngine(param,testLog2,testLog2);
				
		managedAPI.open();
		
		appInterface = APPFactory.createAPPInterface(managedAPI,param);
		
		appInterface.start();
	}

}
