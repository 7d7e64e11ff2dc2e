package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;

import java.util.Properties;

/**
 * this is where we implement the INCOMING messages.
 * get messages from the queue,
 * and send them to FIX
 */
public class MQIncoming implements APPInterfaceFactory {

	/**
	 * Each call builds a new application with its own incoming queue.
	 */
	public com.caldalix.cs.fix.fixgateway.app.APPInterface createAPPInterface(
			ManagedAPI api, Properties param) throws FIXException {
		return new MQIncomingApp(api,param);
	}

	/**
	 * the fix APP class
	 *
	 *
	 */
	private class  MQIncomingApp implements MQueueListener,APPInterface{
		// our parent interface
		private ManagedAPI managedAPI = null;
		// our property file
		private Properties param;
		// the incoming queue
		private MQueueIncomingInterface mqIncoming;
		// state of the application
		private int appState = APP_STOPPED;

		/**
		 * c'ctor
		 * creates an incoming queue
		 * @param p_managedAPI Fix engine interface
		 * @param p_param fix engine properties
		 */
		public MQIncomingApp(ManagedAPI p_managedAPI,Properties p_param) throws MQException{
			managedAPI = p_managedAPI;
			param = p_param;

			// get a message queue factory
			try {
				// MQException passes through unchanged. Any other failure becomes an MQException.
				// The listener is attached only after the queue exists.
				MQFactoryInterface mqfi = MQueueAppFactory.getMQFactory(param);
				// get a queue class
				mqIncoming = mqfi.createIncomingMQueue(param);
			}catch (MQException mqE){
				throw mqE;
			}catch (Exception e){
				throw new MQException("MQ Exception: "+e);
			}
			// give the message queue our listener interface
			mqIncoming.setMQListener(this);
		}


		/**
		 * callback function implementation
		 * error recieved from queue
		 *
		 * @param ErrorCode connection error code
		 * @param err connection error message
		 */
		public void handleMQueueErrorReceived(int ErrorCode,String err){
			// Logging failures are ignored. The finally block still stops the application when the
			// queue reports state 0. Errors from stop are swallowed.
			try {
				managedAPI.putLogLine("Error notification with code " + ErrorCode +
								" [" + err + "] was received from queue " + mqIncoming,
						0
				);
			}catch (Exception putEx){
				// logging failures are ignored
			} finally {
				// make sure the application is stopped if the queue was closed.
				if (mqIncoming.getState() == 0){
					try {
						stop();
					}catch (Exception e){
					}
				}
			}
		}

		/**
		 * callback function implementation
		 * message received from queue
		 *
		 * @param message FIX message from queue
		 */
		public void handleMQueueMessageReceived(String message) throws MQException {
			try {
				managedAPI.putLogLine("Sending message received from queue to FIXEngine : " +
						message,
						3
				);

				// A send failure is logged and rethrown as MQException, so the queue sees the
				// message as not delivered.
				managedAPI.sendMessage(message);
			}catch (Exception eSend){
				try {
					managedAPI.putLogLine("Could not send message to FIXEngine API:" + eSend,
							2
					);
				}catch (Exception e){
				}
				throw new MQException("MQ : Cannot send a message that was received from " +
						"queue to the FIX Engine: " + eSend
				);
			}
		}

		/**
		 * start the application
		 * this will open the queue
		 */
		public synchronized void start() throws MQException,FIXException {
			// open() runs on every start, even when already started, because it comes before the
			// state check.
			managedAPI.open();

			// if the application is running.. exit
			if (appState == APP_STARTED){
				return;
			}


			// open the queue
			managedAPI.putLogLine("Opening queue " + mqIncoming,
					0
			);
			try {
				// appState is still APP_STOPPED here, so the stop() below returns without touching
				// the queue.
				mqIncoming.open();
			}catch (MQException eOpen){
				managedAPI.putLogLine("Error while opening the queue " + mqIncoming + ": " + eOpen,
						0
				);
				stop();
				throw eOpen;
			}


			// if there was an error, exit .. not started
			if (mqIncoming.getState() == 0){
				managedAPI.putLogLine("Error while opening the queue " + mqIncoming,
						0
				);
				stop();
				throw new MQException("Error while opening the queue " + mqIncoming);
			}

			appState = APP_STARTED;
		}


		/**
		 * stop the application
		 * this will close the queue
		 */
		public synchronized void stop() throws MQException,FIXException {
			// close queue only if the listener is not stopped
			if (appState == APP_STOPPED){
				return;
			}

			// logging
			managedAPI.putLogLine("Closing queue : " + mqIncoming,
					3
			);
			// The queue is closed only when its state is 1. appState ends as APP_STOPPED in every
			// case, including when close throws.
			if (mqIncoming.getState() == 1){
				try {
					mqIncoming.close();	
				}catch (MQException eClose){
					managedAPI.putLogLine("Error while closing the queue " + mqIncoming + ": " + eClose,
							3
					);
					throw eClose;
				}
				finally{
					appState = APP_STOPPED;
				}
			}
			appState = APP_STOPPED;
		}


		/**
		 * return a text line with queue name and api
		 *
		 * @return  fix represenataion of the class
		 */
		public String toString(){
			// mqIncoming is always set by the constructor, so this cannot be null.
			return mqIncoming.toString() + ". API is " + managedAPI;
		}

		public int getState() {
			return appState;
		}

		public Properties getProperties() {
			return param;
		}
	}
}
