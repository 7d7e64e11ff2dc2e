package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatFactory;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;
import com.caldalix.cs.fix.fixgateway.utl.MultiConfig;

import java.util.Properties;

public class MQIncomingReject implements APPInterfaceFactory {
  /**
   * Creates the reject application. The API must be filtered to deliver only MT3 messages.
   * When a reject is received, the original rejected message is retrieved and both are
   * sent to the reject queue.
   */
  public APPInterface createAPPInterface(ManagedAPI api, Properties param) throws FIXException {
    Properties props = api.getParameters();
    // A missing FILTER_MT falls back to "NONE", so only an explicit value of "3" passes this
    // check.
    String filter = props.getProperty("FILTER_MT","NONE");
    if (filter == null || !filter.equals("3"))
        throw new FIXException ("Reject queue should be filtered to receive only MT3, but is not.");
    // The application attaches itself to the API while it is being constructed, so creation alone
    // already registers it as a listener.
    return new MQIncomingRejectApp(api, param);
  }


  // Application that forwards messages from an MQ queue to the FIXEngine API
  // and sends rejected messages to a reject queue.
  private class MQIncomingRejectApp implements MQueueListener, APPInterface, APIListener {
        private ManagedAPI managedAPI = null;
        private Properties param;
        MQFactoryInterface mqObj = null;
        MQueueIncomingInterface mqIncoming = null;
        MQueueOutgoingInterface mqReject = null;

        private volatile int appState = APP_STOPPED;

        public MQIncomingRejectApp(ManagedAPI manAPI, Properties p_param) throws FIXException, MQException {
            managedAPI = manAPI;
            param = p_param;

            // The incoming and reject queues may use different vendors, so a factory is looked up
            // separately for each property set.
            mqObj = MQueueAppFactory.getMQFactory(param);
            mqIncoming = mqObj.createIncomingMQueue(param);
            // Build reject queue properties and queue object
            Properties prop2 = MultiConfig.replacePrefix(param, "MQ_REJECT_", "MQ_");
            mqObj = MQueueAppFactory.getMQFactory(prop2);
            mqReject = mqObj.createOutgoingMQueue(prop2);

            // The listener is registered only after both queues exist, so queue callbacks never
            // see a null reject queue.
            mqIncoming.setMQListener(this);

            managedAPI.attach(this);
        }


        public void handleStateChanged(String target, int newState, int oldState, int reasonCode, String reasonText) {
        }

        // handleAsyncError is used to indicate that an error occurred asynchronously.  In this case, we may stop the queue.
        public void handleAsyncError(String target, int errCode, String errTxt, Exception e) {
            // Failures while stopping are swallowed because there is no caller here to report them
            // to.
            try {stop();} catch (Exception e2) {}
        }

        // Application (this application) receives a message from FIXEngine
        public synchronized void handleMessageReceived(MessageHandle message) throws Exception {
            System.out.println("MQ: Reject Message received from API: "+message.getData());
            managedAPI.putLogLine("MQ: Reject Message received from API: "+message.getData(), 0);

            // Get the message that was rejected
            MessageHandle mr = managedAPI.getRejectedMessage(message);
            managedAPI.putLogLine("MQ: Original rejected message retrieved: "+mr.getData(), 0);

            managedAPI.putLogLine("MQ: Sending rejected and original message to reject queue: "+mqReject, 0);
            // Send to reject queue both messages
            try
                {
                    // Locking the reject queue keeps each pair of messages adjacent when other
                    // threads also write to the queue.
                    synchronized(mqReject) {
                                                mqReject.sendMessage(message.getData());
                                                mqReject.sendMessage(mr.getData());
                                            }
                }
            catch (FIXException eSend2)
                {
                    try {
                        managedAPI.putLogLine("Could not send rejected messages to reject queue:"+mqReject+eSend2, 0);
                        }
                    catch(Exception e2) {
                        }
                    // The send failure is rethrown as an MQException even when logging it has
                    // failed.
                    throw new MQException ("Could not send rejected messages to reject queue:", eSend2);
                    }
        }

	// The error handler associated with the MQ Queue. Not synchronized: the stop() it calls waits
	// for the dispatcher, which may be waiting for the lock to deliver a reject.
	public void handleMQueueErrorReceived(int ErrorCode, String err)
	{
			try {
                // When logging throws, the API is assumed unusable, and the app stops only if the
                // incoming queue is also closed (state 0).
                managedAPI.putLogLine("Error notification with code "+ErrorCode+" ["+err+"] was received from queue "+mqIncoming, 0);
            }
            catch (Exception e)	{
				//Couldn't log, probably because API is dead.
				//If the incoming queue is dead, then kill the app.
				if (mqIncoming.getState() == 0)
				{
					try
					{
						stop();
					}
					catch (Exception e3){}
				}
				return;
			}
			catch(Throwable e) {
				//If the incoming queue is dead, then kill the app.
				if (mqIncoming.getState() == 0)
				{
					try
					{
						stop();
					}
					catch (Exception e2){}
				}
				// Errors that are not Exceptions are rethrown after the optional stop, so they are
				// never swallowed.
				throw e;
			}
			// Logging succeeded, but a closed incoming queue still stops the app.
			if (mqIncoming.getState() == 0)
			{
				try
				{
					stop();
				}
				catch (Exception e2){}
			}
	}
        // The message handler associated with the MQ Queue. Not synchronized: the incoming queue
        // calls it under its own lock, which stop() takes to close that queue.
        public void handleMQueueMessageReceived(String message) throws MQException
        {
            try
            {
                managedAPI.putLogLine("Sending message received from queue to FIXEngine : "+ message, 2);
                // If the engine refuses the message, a reject is built and sent with it to the
                // reject queue instead of being lost.
                managedAPI.sendMessage(message);
            }
            catch (Exception eSend)
            {
                try
                {
                    managedAPI.putLogLine("Could not send message to FIXEngine API:"+eSend, 0);
                    managedAPI.putLogLine("Sending rejected message to reject queue:"+mqReject, 0);
                }
                catch(Exception e) {
                }
                String rejectMessageText = null;
                String sender = null;
                String version = null;
                FixFormatter formatter = null;
                String moreError = "";
                try
                {
                    StaticMessageReader smr = new StaticMessageReader(message);
                    // Tag 49 (sender) and tag 8 (BeginString) are needed to build a reject that
                    // matches the sender's FIX version.
                    sender = smr.getFieldValue("49");
                    if(sender == null) throw new FIXException("Message has no sender field.");
                    version = smr.getFieldValue("8");
                    if(version == null) throw new FIXException("Message has no FIX version (BeginStr).");
                    formatter = FixFormatFactory.getFixFormatter(version);
                }
                catch (Exception fmtE)
                {
                    try { moreError = " "+fmtE; managedAPI.putLogLine("Could not create Reject message:"+fmtE, 0); }
                    catch (Exception e2) {}
                    // When parsing fails, sender falls back to "UNKNOWN" and version to FIX.4.2,
                    // so the reject can still be built.
                    if(sender == null) sender = "UNKNOWN";
                    if(version == null) version = "FIX.4.2";
                    if(formatter == null)
                    {
                        try { formatter = FixFormatFactory.getFixFormatter(version); }
                        catch (Exception e2) {}
                    }
                }
                try
                {
                    // If no formatter could be obtained, this call throws and the placeholder text
                    // below is used, so the original message is still queued.
                    MessageReader rejMes = formatter.createRejectMessage(0, "MINT", sender, "0", -1, eSend.toString() + moreError, null, null);
                    rejectMessageText = rejMes.getString();
                }
                catch (Exception fexc)
                {
                    try { managedAPI.putLogLine("Could not create Reject message:"+fexc, 0); }
                    catch (Exception e3) {}
                    rejectMessageText = "Error while creating reject message.";
                }
                //Both messages are sent together to the reject queue.
                try
                {
                    // The reject text comes first and the failed message second, held under the
                    // queue lock so the two stay adjacent.
                    synchronized(mqReject) {
                                                mqReject.sendMessage(rejectMessageText);
                                                mqReject.sendMessage(message);
                                            }
                   }
                catch (Exception eSend2)
                {
                    try {
                        managedAPI.putLogLine("Could not send rejected message to reject queue:"+mqReject+eSend2, 0);
                        }
                    catch(Exception e3) {}

                    throw new MQException ("Could not send rejected message to reject queue:", eSend2);
                    }
            }
        }

        public synchronized void start() throws MQException, FIXException
        {
            // The API is opened on every call, even when the app is already running.
            managedAPI.open();

            if (appState == APP_STARTED)
            {
                return;
            }

            managedAPI.putLogLine("Opening queue "+mqIncoming, 0);
            try
            {
                mqIncoming.open();
            }
            catch (MQException eOpen)
            {
                managedAPI.putLogLine("Error while opening input queue "+mqIncoming+": "+eOpen, 0);
                // stop() returns at once while appState is still APP_STOPPED, so any queue opened
                // before the failure is left open.
                stop();
                throw eOpen;
            }

            managedAPI.putLogLine("Opening reject queue "+mqReject, 0);
            try
            {
                mqReject.open();
            }
            catch (MQException eOpen)
            {
                managedAPI.putLogLine("Error while opening reject queue "+mqReject+": "+eOpen, 0);
                appState = APP_STARTED;
                closeQueues();
                throw eOpen;
            }
            // An open() call that does not throw can still leave a queue in state 0, so both
            // states are checked before the app is marked running.
            if (mqIncoming.getState() == 0 || mqReject.getState() == 0)
            {
                appState = APP_STARTED;
                closeQueues();
                throw new MQException("Error while opening queue(s) "+mqIncoming+","+mqReject);
            }
            appState = APP_STARTED;
            // The dispatcher starts only after both queues are confirmed open, so no reject
            // arrives without a place to go.
            managedAPI.startDispatcher();
        }

        public void stop() throws MQException, FIXException
        {
            if (appState == APP_STOPPED)
                return;
            // As in MQOutgoing: the dispatcher is stopped before the queues close, outside the
            // lock, which a reject it delivers waits for.
            managedAPI.stopDispatcher();
            closeQueues();
        }

        private synchronized void closeQueues() throws MQException, FIXException
        {
            if (appState == APP_STOPPED)
                return;
            managedAPI.putLogLine("Closing incoming queue : "+ mqIncoming, 0);
            // Only queues in state 1 are closed, and a close failure still resets appState to
            // APP_STOPPED before the exception propagates.
            if (mqIncoming.getState() == 1)
            {
                try
                {
                    mqIncoming.close();
                }
                catch (MQException eClose)
                {
                    managedAPI.putLogLine("Error while closing the queue " + mqIncoming +": "+eClose, 3);
                    throw eClose;
                }
                finally
                {
                    appState = APP_STOPPED;
                }
            }
            if (mqReject.getState() == 1)
            {
                try
                {
                    mqReject.close();
                }
                catch (MQException eClose)
                {
                    managedAPI.putLogLine("Error while closing the queue "+ mqReject+": "+eClose, 3);
                    throw eClose;
                }
                finally
                {
                    appState = APP_STOPPED;
                }
            }

            appState = APP_STOPPED;
        }

        @Override
        public String toString()
        {
            return mqIncoming.toString()+". API is "+managedAPI+", "+mqReject.toString()+". API is "+managedAPI;
        }

        public int getState()
        {
            return appState;
        }

        public Properties getProperties()
        {
            return param;
        }
    }
}
