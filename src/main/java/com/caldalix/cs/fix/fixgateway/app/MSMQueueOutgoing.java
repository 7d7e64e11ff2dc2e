package com.caldalix.cs.fix.fixgateway.app;

import java.io.IOException;
import java.util.Properties;

public class MSMQueueOutgoing implements MQueueOutgoingInterface
{
	private String mqOutQueueName = null;
	private int rt_code = 0;
	private int queueIsOpen = 0;
	private MSMQHandle queueHandle = new MSMQHandle();
	
	
	/**
	 * Outgoing MQ Contructor.
	 * 
	 * @param aProperties MQ properties.
	 */
	public MSMQueueOutgoing(Properties aProperties)
	{
		// The queue name may be null if the property is missing; this surfaces only when open is
		// called.
		mqOutQueueName = aProperties.getProperty("MQ_QUEUE_NAME");
	}


	/**
	 * Open outgoing queue.
	 * 
	 * @throws MQException If open queue fails.
	 */
	synchronized public void open() throws MQException
	{
		//Already open
		if( queueIsOpen == QUEUE_OPEN )
		{
			return;
		}
		
		rt_code = NativeMSMQ.openOutgoing(mqOutQueueName, queueHandle);
		
		switch(rt_code)
		{
			case NativeMSMQ.MQ_OK:
			{
				queueIsOpen = QUEUE_OPEN;
				
				break;
			}
			case NativeMSMQ.MQ_ERROR_QUEUE_NOT_FOUND:
			{
				throw new MQException(mqOutQueueName + ": Message Queuing cannot find the queue");
			}
			case NativeMSMQ.MQ_ERROR_ILLEGAL_FORMATNAME:
			{
				throw new MQException(mqOutQueueName + ": The FormatName parameter specified an illegal format name.");
			}
			case NativeMSMQ.MQ_ERROR_NO_DS:
			{
				throw new MQException(mqOutQueueName + ": Cannot access the directory service.");
			}
			case NativeMSMQ.MQ_ERROR_ACCESS_DENIED:
			{
				throw new MQException(mqOutQueueName + ": Wrong access rights to open the queue.");
			}
			case NativeMSMQ.MQ_ERROR_ILLEGAL_QUEUE_PATHNAME:
			{
				throw new MQException(mqOutQueueName + ": The PathName parameter contains an illegal Message Queuing path name string.");
			}
			case NativeMSMQ.MQ_ERROR_SHARING_VIOLATION:
			{
				throw new MQException(mqOutQueueName + ": Another process already opened this queue.");
			}			
			default:
			{							
				throw new MQException(mqOutQueueName + ": Error while trying to open queue.");
			}
		}
	}


	/**
	 * Closes the queue.
	 * 
	 * @throws MQException If close queue fails.
	 */
	synchronized public void close() throws MQException
	{
		// Not open
		if( queueIsOpen == QUEUE_CLOSE )
		{
			return;
		}
		
		queueIsOpen = QUEUE_CLOSE;
		
		// Close the queue
		rt_code = NativeMSMQ.close(queueHandle); 

		switch(rt_code)
		{
			case NativeMSMQ.MQ_OK:
			{
				break;
			}
			case NativeMSMQ.MQ_ERROR_INVALID_HANDLE:
			{
				throw new MQException("The queue handle specified is not valid.");
			}
			default:
			{								
				throw new MQException("Error while trying to close queue.");
			}
		}
	}

	
	/**
	 * Sends message to the queue.
	 * 
	 * @param aMessage Outgoing message.
	 * 
	 * @throws MQException If send message fail.
	 */
	synchronized public void sendMessage(String aMessage) throws MQException
	{
		NativeMessage  nativeMessage = null;
		
		try
		{
			// Encoding with ISO 8859-1 turns each char above 0xFF into '?'; a null message throws
			// NullPointerException.
			nativeMessage  = new NativeMessage(aMessage.getBytes(MQueueInterface.ASCII_ENC));
		}
		catch(IOException eNative)
		{
			throw new MQException("Creating a Native message failed.", eNative);
		}
		
		// The open state is not checked here; a send on a closed handle relies on the native error
		// code.
		rt_code = NativeMSMQ.sendMessage(queueHandle, nativeMessage); 
 		
		switch(rt_code)
		{
			case NativeMSMQ.MQ_OK:
			{
				break;
			}
			case NativeMSMQ.MQ_ERROR_INVALID_HANDLE:
			{
				// close the queue if the queue is already closed this with do nothing
				close();
				
				throw new MQException("The queue handle specified is not valid.");
			}
			case NativeMSMQ.MQ_ERROR_ILLEGAL_FORMATNAME:
			{
				// close the queue if the queue is already closed this with do nothing
				close();
				
				throw new MQException("The FormatName parameter specified an illegal format name.");
			}
			case NativeMSMQ.MQ_ERROR_ACCESS_DENIED:
			{
				// close the queue if the queue is already closed this with do nothing
				close();

				throw new MQException("The queue was not opened with MQ_SEND_ACCESS access rights.");
			}
			case  NativeMSMQ.MQ_ERROR_INSUFFICIENT_RESOURCES:
			{
				throw new MQException("There are insufficient resources to complete operation/transaction.");
			}
			case  NativeMSMQ.MQ_ERROR_TRANSACTION_USAGE:
			{
				throw new MQException("Transaction error.");
			}
			case  NativeMSMQ.MQ_ERROR_MESSAGE_STORAGE_FAILED:
			{
				throw new MQException("A recoverable message could not be stored on the local computer.");
			}
			default:
			{								
				throw new MQException("Error while trying to send a message.");
			}
		}
	}
	
	
	/**
	 * Queue Information.
	 * 
	 * @return Queue name.
	 */
	public String toString()
	{
		String id = "MSMQ Outgoing queue: " + mqOutQueueName;

		return id;
	}


	/**
	 * return queue status.
	 * 
	 *  @return Queue open or closed value.
	 */
	public int getState()
	{
		return queueIsOpen;
	}
}
