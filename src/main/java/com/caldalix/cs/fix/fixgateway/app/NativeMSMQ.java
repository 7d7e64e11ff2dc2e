package com.caldalix.cs.fix.fixgateway.app;

/**
 * Constants are the MSMQ HRESULT codes returned by the native methods;
 * MQ_INFORMATION_OPERATION_PENDING is informational, not an error.
 */
public class NativeMSMQ 
{	
	/**
	 * No error occurred.
	 */
	public static final int MQ_OK  = 0;
	
	
	/**
	 * The application does not have the necessary permissions to access Message Queuing. 
	 */
	static public final int MQ_ERROR_ACCESS_DENIED  = 0xC00E0025;

    
    /**
     * The application specified an illegal format name. 
     */
	static public final int MQ_ERROR_ILLEGAL_FORMATNAME =  0xC00E001E;
	
	
	/**
	 * The queue handle is not valid. 
	 */
	static public final int  MQ_ERROR_INVALID_HANDLE   =  0xC00E0007;
	
	
	/**
	 * The queue cannot be found. 
	 */
	static public final int  MQ_ERROR_QUEUE_NOT_FOUND   =  0xC00E0003;

	
	/**
	 * The directory service cannot be accessed. 
	 */
	static public final int  MQ_ERROR_NO_DS   =  0xC00E0013;
	
	
	/**
	 * Another process has this queue open for a particular type of access. 
	 */
	static public final int  MQ_ERROR_SHARING_VIOLATION   =  0xC00E0009;
	
	
	/**
	 * The application specified an illegal path name. 
	 */
	static public final int  MQ_ERROR_ILLEGAL_QUEUE_PATHNAME   =  0xC00E0014;
	
	
	/**
	 * There are insufficient resources to complete the operation. 
	 */
	static public final int  MQ_ERROR_INSUFFICIENT_RESOURCES   =  0xC00E0027;
	
	
	/**
	 * A recoverable message could not be stored.
	 */
	static public final int  MQ_ERROR_MESSAGE_STORAGE_FAILED   =  0xC00E002A;
	
	
	/**
	 * The buffer is too small to hold all the information requested.
	 */
	static public final int  MQ_ERROR_BUFFER_OVERFLOW    =  0xC00E001A;
	
	
	/**
	 * Timeout is reached, but there are still no more messages in the queue that meet the message retrieval criteria. 
	 */
	static public final int  MQ_ERROR_IO_TIMEOUT    = 0xC00E001B;
	
	
	/**
	 * The operation was cancelled.
	 */
	static public final int  MQ_ERROR_OPERATION_CANCELLED    =  0xC00E0008;
	
	
	/**
	 * The queue cannot be opened because it is deleted. 
	 */
	static public final int  MQ_ERROR_QUEUE_DELETED    =  0xC00E005A;
	
	
	/**
	 * The application attempted to perform a Message Queuing transaction operation under the following invalid conditions:
	   Not a valid transactional Message Queuing object handle. 
	   Being called inside a COM+ object.
	   No context handle specified in a function supporting the context handle 
	   No transaction specified in a function supporting the COM transaction
	 */
	static public final int  MQ_ERROR_TRANSACTION_USAGE   = 0xC00E0050;

	
	/**
	 * Operation is being performed asynchronously. This value indicates a normal condition.
	 */
	static public final int  MQ_INFORMATION_OPERATION_PENDING= 0x400E0006;

	
	/**
	 * The native library must load and cache its JNI ids before any native method runs; a failure
	 * here makes the class unusable.
	 */
	static
	{
	   //Loading the MSMQFix native library
	   System.loadLibrary("MSMQFix");
	   initializeMethodIds();   //Caching jni method- and field ids
	}



    /**
	 * Opens a queue. Opening a queue retrieves an open queue handle to use when sending or receiving messages using the queue.
	 * 
	 * @param queuePathName The full MSMQ path name of an existing queue. 
	 * @param handle Used by the following message send and receive routines.
	 * 
	 * @return 0 if no error occured.
	 */
	public static native int openOutgoing(String queuePathName, MSMQHandle handle);

	
	/**
	 * Sends a Message into a MSMQ queue.

	 * @param handle Handle as received from MSMQ.openXXX methods
	 * @param message The message to send.
	 * 
	 * @return 0 if no error occured.
	 */
	public static native int sendMessage( MSMQHandle handle, NativeMessage message);

	
	/**
	 * Opens a queue. Opening a queue retrieves an open queue handle to use when sending or receiving messages using the queue.
	 * 
	 * @param queuePathName The full MSMQ path name of an existing queue. 
	 * @param handle Used by the following message send and receive routines.
	 * 
	 * @return 0 if no error occured.
	 */
	public static native int openIncoming(String queuePathName, MSMQHandle handle);

	
	/**
	 * Receives and removes a Message from a MSMQ queue.

	 * @param  handle Queue handle as received from MSMQ.openXXX methods
	 * @param  timeout Specifies the number of milliseconds to wait for a message.
	 * @param  message Bytes of the message.
	 * 	 
	 * @return 0 if no error occured.
	 */
	public static native int recvMessage(MSMQHandle handle, int timeout, NativeMessage message);

	
	/**
	 * Commits the reception or rollback of a message from a MSMQ queue.
	 * 
	 * @param handle	MQ handle as received from MSMQ.openXXX methods.
	 * @param commit 	Set to true to commit the reception of the message or false to rollback the reception.
	 * 
	 * @return 0 if no error occured.
	 */
	public static native int commitMessage(MSMQHandle handle, boolean commit);
	
	
	/**
	 * Closes the MSMQ queue and frees up any resources associated with the queue.
	 * 
	 * @param handle MQ handle as received from MSMQ.openXXX methods.
	 * 
	 * @return 0 if no error occured.
	 */
	public static native int close(MSMQHandle handle);
	
	
	/**
	 * Native method for initializing method and field ids.
	 */	
	private static native void initializeMethodIds();
}
