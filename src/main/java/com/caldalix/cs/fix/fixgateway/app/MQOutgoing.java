/*
 * Forwards each message the FIX engine delivers to one outgoing queue, chosen by the MQ_VENDOR and
 * queue parameters. The factory builds an MQOutgoingApp, which attaches itself to the managed API
 * as listener. start() opens the queue and then the engine dispatcher, and stop() halts the
 * dispatcher before closeQueue() closes the queue. Message delivery and start hold the app's lock,
 * while stop() runs outside it and reads the volatile appState. A failed send is retried by
 * recursion with a counter and ends in stop() and an exception after maxNumberOfSendingTry rounds,
 * or sooner when the queue reports state 0.
 */
package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.api.SessionID;

import java.util.Properties;

public class MQOutgoing implements APPInterfaceFactory
{
/**
 * Each call builds a new app, which attaches itself to api while it is being constructed.
 */
public APPInterface createAPPInterface(ManagedAPI api, Properties param) throws FIXException
{
    return new MQOutgoingApp(api, param);
}


// Application that receives messages from the FIXEngine API and sends them
// to an MQ queue.
private class MQOutgoingApp implements APIListener, APPInterface {
	private ManagedAPI managedAPI;
    private Properties param;
	private MQueueOutgoingInterface mqOutgoing;

    /**
     * Milliseconds to sleep after a failed open in the retry path, set from
     * MQ_REOPEN_QUEUE_INTERVAL given in seconds.
     */
    private int reOpenInterval = 0;
    private volatile int appState = APP_STOPPED;
    /**
     * A call that reaches count 4 gives up, so only rounds with counts 0 to 3 try to send or open.
     */
    private final static int maxNumberOfSendingTry = 4;

	public MQOutgoingApp(ManagedAPI p_managedAPI, Properties p_param)
                                                        throws MQException, FIXException {
        managedAPI = p_managedAPI;
        param = p_param;

        try {
            // Any failure other than MQException, such as a FIXException for an unknown vendor, is
            // rethrown as an MQException carrying its text.
            MQFactoryInterface mqfi = MQueueAppFactory.getMQFactory(param);
            mqOutgoing = mqfi.createOutgoingMQueue(param);
        }
        catch (MQException mqE) {
            throw mqE;
        }
        catch (Exception fixE) {
            throw new MQException("MQ Exception: "+fixE);
}

        // Converts seconds to milliseconds: the default "5" gives 5000. A non-numeric value makes
        // parseInt throw NumberFormatException.
        reOpenInterval = Integer.parseInt(param.getProperty("MQ_REOPEN_QUEUE_INTERVAL", "5"))*1000;
        // Zero or negative seconds are refused here, before the app attaches to the API.
        if (reOpenInterval <=0)
            throw new MQException("Error in "+SessionID.calc(param)+" : MQ_REOPEN_QUEUE_INTERVAL, parameter out of bounds error.");

        // Attaching last means the engine is only handed an app whose queue object and interval
        // are already set.
        managedAPI.attach(this);
    }


    public void handleStateChanged(String target, int newState, int oldState, int reasonCode, String reasonText) {
	}

	// Application (this application) receives a message from FIXEngine
	public synchronized void handleMessageReceived(MessageHandle message) throws Exception {
        managedAPI.putLogLine("MQ: Received Message from API: "+message.getData(), 4);
        // A queue that reports state 0 makes the app stop first, so the check below refuses the
        // message.
        if(mqOutgoing.getState() == 0) stop();
        if(appState == APP_STOPPED) throw new Exception(mqOutgoing+" is closed. Message cannot be sent to the queue.");
        handleMessageReceived(message.getData(), 0);
    }

    // Send a message to the queue, retrying up to maxNumberOfSendingTry times
    public void handleMessageReceived(String message, int count) throws Exception {
        // Trace: the send fails at count 0, then the call recurses with counts 1, 2 and 3; at
        // count 4 it calls stop() and throws, so the queue sees at most four sends.
        if(count == maxNumberOfSendingTry) {
            stop();
            throw new Exception("Message could not be sent to queue : "+mqOutgoing+
                ". Message is "+message);
        }
        // While stopped, each round calls open() and, if that fails, sleeps reOpenInterval before
        // counting the round.
        if(appState == APP_STOPPED) {
            try { mqOutgoing.open(); } catch (Exception eOpen) {Thread.sleep(reOpenInterval);}
            count++;
            handleMessageReceived(message, count);
            return;
        }
        managedAPI.putLogLine("Sending Message to queue "+mqOutgoing, 2);
        try { mqOutgoing.sendMessage(message); }
        catch(Exception eSend) {
            managedAPI.putLogLine("MQ Error : "+eSend+" while sending message to MQ. Message is :"
                                                                              + message, 0);
            // State 0 after a failed send ends the retries at once instead of using up the
            // remaining rounds.
            if(mqOutgoing.getState() == 0) {
                stop();
                throw new Exception("Message could not be sent to queue : "+mqOutgoing+
                ". Message is "+message);
            }
            count++;
            handleMessageReceived(message, count);
        }
    }

   	// handleAsyncError is used to indicate that an error occurred asynchronously.  In this case, we stop the queue.
	public void handleAsyncError(String target, int errCode, String errTxt, Exception e) {
        try { stop(); }
        catch (Exception e2) {}
	}

	public synchronized void start() throws MQException, FIXException {
        managedAPI.open();
		// managedAPI.open() runs even when the app has already started, so a repeated start()
		// still calls open() on the engine.
		if(appState == APP_STARTED) return;
        managedAPI.putLogLine("Opening queue "+mqOutgoing, 0);
		try {
            mqOutgoing.open();
            managedAPI.startDispatcher();
        }
		catch (MQException eOpen) {
			managedAPI.putLogLine("Error while opening queue : "+eOpen+". Queue is : "
                                                        +mqOutgoing, 3);
            // stop() returns at once here, because appState is still APP_STOPPED.
            stop();
			throw eOpen;
		}
		// open() can return without error yet leave the queue closed; the dispatcher started above
		// is stopped again.
		if (mqOutgoing.getState() == 0) {
			managedAPI.putLogLine("Error while opening queue : "+mqOutgoing, 3);
			managedAPI.stopDispatcher();
			throw new MQException("Error while opening queue : "+mqOutgoing);
		}
        // Set only after the queue is open and the dispatcher is running; every failure path above
        // throws while appState is still APP_STOPPED.
        appState = APP_STARTED;
	}

	public void stop() throws MQException, FIXException {
		if (appState == APP_STOPPED) return;
        // The dispatcher is stopped before the queue closes, so no message is delivered to a
        // closing queue. It is stopped outside the lock, which a message it delivers waits for.
        managedAPI.stopDispatcher();
        closeQueue();
	}

	private synchronized void closeQueue() throws MQException, FIXException {
		if (appState == APP_STOPPED) return;
		managedAPI.putLogLine("Closing queue "+mqOutgoing, 0);
        // The finally block resets appState even when close() fails, so a later stop() returns
        // early and does not try the close again.
        try { mqOutgoing.close(); }
		catch (MQException eClose) {
			managedAPI.putLogLine("Error while closing queue : "+eClose+". Queue is : "
                                                    +mqOutgoing, 0);
			throw eClose;
		}
        finally { appState = APP_STOPPED; }
		appState = APP_STOPPED;
	}

	@Override
	public String toString() {
		return mqOutgoing.toString()+". API is "+managedAPI;
	}
    public int getState() {
        return appState;
    }
    public Properties getProperties() {
        return param;
    }
}
}
