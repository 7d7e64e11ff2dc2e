/*
 * Command-line driver that picks a filter class by name, converts one input file with it and saves
 * the result. setCommandLine must run first to fill cmdArgs. init then creates the filter held in
 * static state. run loads input and defaults, parses, translates through the key map built by
 * setupMappings and writes the output file.
 */
package com.caldalix.cs.fix.fixgateway.cnv;

import com.caldalix.cs.fix.fixgateway.utl.CMDLineFlags;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.io.IOException;

public class FilterFactory
{
	/**
	 * -Class takes a simple class name in this package, such as "CoppeliaFilter".
	 */
	private static final String packageName = "com.caldalix.cs.fix.fixgateway.cnv.";
	private static FIXConfigFilter filter = null;
	private static CMDLineFlags cmdArgs = null;
	
	/**
	 * Instantiates specific filter
	 */	
	public static void init(String className)
	{
		try
		{			
			filter = (FIXConfigFilter) Class.forName(packageName.concat(className)).newInstance();		
		}
		catch (Exception e)
		{
			System.out.println("Could not instantiate class " + className);
			// Any failure, including a class that is not a FIXConfigFilter, ends the process with
			// status 1.
			System.exit(1);
		}
	}
	
	public static void setupMappings(SetupFile sf)
	{		
		// Keys are the source names the filters store in sourceValues; values are the output names
		// written to the file.
		sf.put("AUTOCONNECT", "PTP_REOPEN_TIME");
        sf.put("CONNECT", "PTP_CONNECTION");
        sf.put("LOGON_INITIATOR", "LOGON_INITIATOR");
        sf.put("LOG_HEARTBEAT", "LOG_LEVEL");
        sf.put("OBJECT_STORE", "WORK_DIRECTORY");
        sf.put("CHECK_REMOTE", "MODE");
        sf.put("TargetCompID", "TARGET_COMP_ID");
        sf.put("SenderCompID", "SENDER_COMP_ID");
        sf.put("SenderSubID", "SENDER_SUB_ID");
        sf.put("Host_SERVER", "TCP_CLIENT_HOST");
        sf.put("Host_CLIENT", "TCP_SERVER_HOST");
        sf.put("Encrption Type", "ENCRYPT_METHOD");
        sf.put("Version", "FIX_VERSION");
		sf.put("Port","TCP_PORT");
		sf.put("Heart Beat","HEARTBT_INT");
	}
	
	public static void run() throws IOException
	{
		SetupFile sf = new SetupFile();
		setupMappings(sf);        
		filter.loadFile(cmdArgs.get("InputFile"));
		// The input file is loaded before defaults; DefaultFile is optional, and without it
		// loadDefault gets an empty name.
		filter.loadDefault(cmdArgs.isUsed("DefaultFile") ? cmdArgs.get("DefaultFile") : "");
		filter.run();		
		FilterUtils.saveSortedProperties(cmdArgs.get("OutputFile"), filter.translate(sf),filter.getDescr());			
	}
	
	public static void  setCommandLine(String [] args)
	{	
		cmdArgs = new CMDLineFlags(args);		
		cmdArgs.set("-Class","Class","This is the class name of the specific filter",true);
		cmdArgs.set("-InFile","InputFile","This the data file to be converted",true);
		cmdArgs.set("-OutFile","OutputFile","This the output file where the converted configuration will be saved to",true);
		// Only DefFile is marked false, which matches run treating DefaultFile as optional.
		cmdArgs.set("-DefFile","DefaultFile","This the default properties file to be added to the convertion",false);		
      	cmdArgs.checkCommandLine(true);
	}
	
	
	public static void main(String [] argv)
	{
		try
		{
			setCommandLine(argv);
			init(cmdArgs.get("Class"));
			System.out.println("Begin Convertion Process");
			run();
			// Printed only when run finishes without an exception.
			System.out.println("End Convertion Process Successfully");			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
