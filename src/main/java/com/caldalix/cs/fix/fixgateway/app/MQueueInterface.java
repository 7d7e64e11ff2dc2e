package com.caldalix.cs.fix.fixgateway.app;

/**
 * Queue states are plain ints QUEUE_OPEN and QUEUE_CLOSE; getState returns one of them. ASCII_ENC
 * is the ISO 8859-1 charset name used for every byte/String conversion.
 */
public interface MQueueInterface
{	
	public static final String ASCII_ENC = "8859_1";

	/**
	 * The Queue is in open state.
	 */
	public static final int QUEUE_OPEN = 1;
	
	/**
	 * The Queue is in close state.
	 */
	public static final int QUEUE_CLOSE = 0;
	

	/**
	 * Opens the mqueue.
	 * 
	 * @throws MQException 
	 */
	void open() throws MQException;

	
	/**
	 * Closes the mqueue.
	 * 
	 * @throws MQException 
	 */
	void close() throws MQException;

	
	/**
	 * The queue state.
	 * 
	 * @return state of the queue.
	 */
	int getState();
	
	
	/**
	 * Information of the queue.
	 */
	String toString();
}
