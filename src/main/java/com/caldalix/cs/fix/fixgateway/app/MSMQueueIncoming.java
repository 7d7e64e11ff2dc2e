package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.utl.RerunnableThread;

import java.util.Properties;

/**
 * Reads messages on its own thread and passes each to the listener, committing on success and
 * rolling back when the listener throws.
 */
public class MSMQueueIncoming implements MQueueIncomingInterface
{
	private Properties param;
	private String messageString = null;
	private int receiveInterval = 0;
	private MQueueListener queueListener = null;
	private String mqInQueueName = null;
	private int rt_code = 0;
	private int queueIsOpen = 0;
	// The number of closes, by which the receiving thread sees one since its receive.
	private int closeCount = 0;
	private Thread receivingThread = null;
	private MSMQHandle queueHandle = new MSMQHandle();
	private NativeMessage nativeMessage = new NativeMessage();
	
	
	/**
	 * Set the mq listener.
	 * 
	 * @param mqListener Listener to be set.
	 * 
	 * @throws MQException If the listener is null.
	 */
	public void setMQListener(MQueueListener mqListener) throws MQException
	{
		if(mqListener == null)
		{
			throw new MQException("Error : Null Value set for MQ listener.");
		}
		else
		{
			queueListener = mqListener;
		}
	}


	/**
	 * MSMQueueIncoming Constructor.
	 * 
	 * @param aProperties Configuration Parameters.
	 * 
	 * @throws MQException MQ_Receive_Interval value is out of bounds
	 */
	public MSMQueueIncoming(Properties aProperties) throws MQException
	{
		// setMQListener must be called before open, because the receiving thread uses
		// queueListener without a null check.
		param = aProperties;
		
		mqInQueueName = param.getProperty("MQ_QUEUE_NAME");
		
		// Retrieving the value of the MQ_Receive_interval parameter multiplied by 1000 to get the Time in millSeconds.
		receiveInterval = Integer.parseInt(param.getProperty("MQ_RECEIVE_INTERVAL","5")) * 1000;
		
		// A value such as "0" or "-1" becomes a non-positive millisecond interval and is rejected;
		// a non-numeric value throws NumberFormatException instead.
		if(receiveInterval <= 0)
		{
			throw new MQException("Error in "+ mqInQueueName+" Application: MQ_RECEIVE_INTERVAL, parameter out of bounds error.");
		}
	}


	/**
	 * Open the queue.
	 * 
	 * @throws MQException If queue open fails.
	 */
	synchronized public void open() throws MQException
	{
		//Already open
		if( queueIsOpen == QUEUE_OPEN )
		{
			return;
		}
		
		// Opening twice does nothing because of the state check above.
		rt_code = NativeMSMQ.openIncoming(mqInQueueName, queueHandle); 
		
		switch(rt_code)
		{
			case NativeMSMQ.MQ_OK:
			{
				queueIsOpen = QUEUE_OPEN;
				
				// The thread is built only once; a later open after close calls start on the same
				// object again.
				if(receivingThread == null)
				{
					receivingThread = new RerunnableThread(new Runnable()
					{
						public void run()
						{
							try
							{
								while( queueIsOpen == QUEUE_OPEN && !Thread.currentThread().isInterrupted() )
								{
									// A close from here on puts back what this receive takes.
									int closes = closeCount;
									// A timeout of 0 makes the receive return at once, so an empty
									// queue is handled by sleeping receiveInterval below.
									rt_code = NativeMSMQ.recvMessage(queueHandle,0, nativeMessage);
									switch( rt_code )
									{
										case NativeMSMQ.MQ_OK:
										{
											// Bytes are decoded as ISO 8859-1, one char per byte,
											// matching the encoding used for sending.
											messageString  = new String(nativeMessage.getMessage(),MQueueInterface.ASCII_ENC);
											
											try
											{
												// The hand-over and its commit hold the lock of close(),
												// so a message that has been sent is committed before the
												// queue closes. A close since the receive has put the
												// message back: it is not handed over, and is put back in
												// case it was taken from the queue opened again.
												synchronized(MSMQueueIncoming.this)
												{
													if( closes != closeCount )
													{
														NativeMSMQ.commitMessage(queueHandle,false);
													}
													else
													{
														// Calling the handleMQueueMessageReceived function.Messagestring being it's parameter.
														queueListener.handleMQueueMessageReceived(messageString);
														
														// The message is committed only after the listener
														// returns without throwing.
														NativeMSMQ.commitMessage(queueHandle,true);
													}
												}
											}
											catch(MQException eRecv)
											{
												try
												{
													NativeMSMQ.commitMessage(queueHandle,false);
												}
												catch(Exception eCommit)
												{
													//Ignore
												}
												
												// Rethrowing leaves the loop, and the outer catch
												// closes the queue and reports code 0 to the
												// listener.
												throw eRecv;
											}
											
											break;
										}
										case NativeMSMQ.MQ_INFORMATION_OPERATION_PENDING:
										case NativeMSMQ.MQ_ERROR_IO_TIMEOUT:
										{
											// handle case when no messages are present in queue or  there is a pending message operation in the queue.
											
											try
											{
												// Example: MQ_RECEIVE_INTERVAL 5 gives a 5000 ms
												// pause before polling again.
												Thread.sleep(receiveInterval);
											}
											catch(Exception e)
											{
												// Do nothing
											}
											
											break;
										}
										default:
										{
											int recvCode = rt_code;
											try
											{
												// Any other code closes the queue and reports that
												// code; the finally block's second close does
												// nothing once the state is closed.
												close();
											}
											catch(MQException eClose)
											{
												//Ignore
											}
											
											queueListener.handleMQueueErrorReceived(recvCode, "");

											return; // Must return. Receiving will be aborted
										}
									}
								}
							}
							catch(Exception e)
							{													
								try
								{
									close();
								}
								catch(MQException eClose)
								{
									//Ignore
								}
								
								queueListener.handleMQueueErrorReceived(0, e.toString());		
							}
							finally
							{
								try
								{
									close();
								}
								catch(MQException eClose)
								{
									//Ignore
								}
							}
						}
					});
				}

				receivingThread.start();
				
				break;
			}
			case NativeMSMQ.MQ_ERROR_QUEUE_NOT_FOUND:
			{
				throw new MQException("Message Queuing cannot find the queue.");
			}
			case NativeMSMQ.MQ_ERROR_ILLEGAL_FORMATNAME:
			{
				throw new MQException("The FormatName parameter specified an illegal format name.");
			}
			case NativeMSMQ.MQ_ERROR_NO_DS:
			{
				throw new MQException("Cannot access the directory service.");
			}
			case NativeMSMQ.MQ_ERROR_ACCESS_DENIED:
			{
				throw new MQException("Wrong access rights to open the queue.");
			}
			case NativeMSMQ.MQ_ERROR_ILLEGAL_QUEUE_PATHNAME:
			{
				throw new MQException("The PathName parameter contains an illegal Message Queuing path name string.");
			}
			case NativeMSMQ.MQ_ERROR_SHARING_VIOLATION:
			{
				throw new MQException("Another process already opened this queue.");
			}
			default:
			{							
				throw new MQException("Error while trying to open queue.");
			}
		}
	}


	/**
	 * Closes the queue.
	 * 
	 * @throws MQException If queue close fails.
	 */
	synchronized public void close() throws MQException
	{
		// Not open
		if( queueIsOpen == QUEUE_CLOSE )
		{
			return;
		}
		
		// The state is marked closed before the native call, so even a failed close leaves
		// getState as closed and stops the receiving loop.
		queueIsOpen = QUEUE_CLOSE;
		closeCount++;
		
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
	 * Queue Information.
	 * 
	 * @return Queue name.
	 */
	public String toString()
	{
		String id = "MSMQ Incoming queue: " + mqInQueueName;

		return id;
	}
	

	/**
	 * Gets if this queue is open or not.
	 * 
	 * @return Queue open or closed value.
	 */
	public int getState()
	{
		return queueIsOpen;
	}
}
