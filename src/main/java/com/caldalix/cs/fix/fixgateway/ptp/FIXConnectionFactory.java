/*
 * Builds a PTPConnection from a Properties set by reflection. The PTP_CONNECTION property names a
 * class in this package that must implement PTPConnectionFactory, and an instance of that class
 * creates the connection from the same properties. When the result is a PTPStreamConnection, it is
 * wrapped in MessagePTP so that recvMessage returns whole FIX messages instead of raw reads. The
 * interface Class objects are looked up once in the static block and reused by the
 * isAssignableFrom checks. main is a small client that opens a TCP connection and echoes messages
 * on a background thread.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

import java.util.Properties;

public class FIXConnectionFactory
{	
	private static final String packageName = "com.caldalix.cs.fix.fixgateway.ptp.";
	private static Class interfacePTPFactory = null;
	private static Class interfacePTPStreamConnection = null;
	
	static {
	    try {
	        interfacePTPFactory = Class.forName(packageName.concat("PTPConnectionFactory"));
	        interfacePTPStreamConnection = Class.forName(packageName.concat("PTPStreamConnection"));
	    }
	    catch(Exception e) {
	    }
	}

	public static PTPConnection createPTPConnection(Properties param) throws PTPException
	{
	    String PTPFactoryClassName = (String)param.getProperty("PTP_CONNECTION");
	    
	    Class concretePTPFactory = null;
	    try {
	        // The property holds only the simple class name, and the package prefix is prepended,
	        // so TCPClient resolves to the TCPClient class in this package. If the property is
	        // missing, the name is null and concat throws, which is reported as class not found.
	        concretePTPFactory = Class.forName(packageName.concat(PTPFactoryClassName));
	    }
	    catch(Exception e) {
	        throw new PTPException("Class " + PTPFactoryClassName + " not found", e);
	    }
	    
	    // Any loaded class that does not implement PTPConnectionFactory is rejected before it is
	    // instantiated, so the cast below cannot fail.
	    if(interfacePTPFactory.isAssignableFrom(concretePTPFactory)){
	        PTPConnectionFactory ptpConnectionFactory = null;
	        try {
	            // newInstance needs an accessible no-argument constructor; TCPClient and
	            // TCPDedicatedServer declare none and use the implicit one.
	            ptpConnectionFactory = (PTPConnectionFactory)concretePTPFactory.newInstance();
	        }
	        catch(Exception e) {
	            throw new PTPException("cannot create new PTPFactory instance", e);
	        }
	        
	        PTPConnection ptpConnection = ptpConnectionFactory.createPTPConnection(param);
	        // The TCPConnection subclasses return whatever bytes one read yields, so wrapping them
	        // in MessagePTP frames the input by the FIX length header.
	        if(interfacePTPStreamConnection.isAssignableFrom(ptpConnection.getClass())){
	            ptpConnection = new MessagePTP((PTPStreamConnection)ptpConnection);
	        }
	        return ptpConnection; 
	    }
	    else {
	        throw new PTPException(PTPFactoryClassName + " is not a PTPConnectionFactory implementation");
	    }
	}
	

	public static void main(String[] args)
	{
		Properties param = new Properties();
		PTPConnection client = null;
		try
		{
			param.put( "PTP_CONNECTION", "TCPClient" );
			param.put( "TCP_SERVER_HOST", "127.0.0.1" );
			param.put( "TCP_PORT", "6001" );
			// Builds the connection straight from TCPClient, so the result is the raw stream
			// connection and is not wrapped in MessagePTP.
			client = new TCPClient().createPTPConnection(param);
			System.out.println("Client created: " + client);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(2);
		}
		
		final PTPConnection connection = client;

		
		try
        {
			Thread handlerThread = new Thread(new Runnable() {
				public void run() {
					// Each pass opens the connection again, sends one message, prints one received
					// message and then echoes the next received one back. Any PTPException closes
					// the connection and ends the thread.
					while(!Thread.currentThread().isInterrupted()){
						try {
						    System.out.println("Opening client...");
							connection.open();
							connection.sendMessage("From Client......................");
							System.out.println("Message received "+ connection.recvMessage());
							String Message = connection.recvMessage();
							System.out.println("Message received is:["+Message+"]");
							connection.sendMessage(Message);
							Thread.yield();
						} catch (PTPException e) {
							e.printStackTrace();
							try {
								connection.close();
							} catch (PTPException e1) {
							}
							return;
						}								
					}
				}
			});
			handlerThread.start();
        }
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Exception happened during Initialization");
		}
	}
}
