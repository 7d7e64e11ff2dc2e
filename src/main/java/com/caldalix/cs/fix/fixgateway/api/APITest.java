/*
 * Runs an interactive console test of the FIX engine: it loads properties from the file named by
 * the first argument, builds the engine from them and registers itself as the listener. It then
 * reads one-letter commands from standard input to open, close, start the dispatcher, show state,
 * fetch stored messages or send a test message. Callbacks only print what they receive, and the
 * LogDevice methods do nothing.
 */
package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class APITest implements APIListener,LogDevice
{
    /**
     * Static so that main, send and scenario1 share the same loaded settings and engine.
     */
    static Properties param = new Properties();
    static ManagedAPI api = null;

    static public void main( String[] args ) throws Exception {
        // The setup file path must be given as the first argument.
        String setup = args[0];
        param.load( new FileInputStream(setup) );
        api = FixEngineFactory.createFixEngine(param, null, null);
        APITest test = new APITest();
        // Attaching before the command loop starts makes sure that state changes, messages and
        // errors from the first command reach the printing callbacks.
        api.attach(test);
        scenario1();
    }

    /**
     * Turns both state codes into labels through stateDescr, for example OPEN (2) prints as
     * "OPEN".
     */
    public void handleStateChanged(String sessionID, int newState, int oldState, int reasonCode, String reasonText)	{
        System.out.println("["+sessionID+"] Received API State Changed from: "+ stateDescr[oldState]+""+ stateDescr[newState] + " because: " + reasonText + " [" + reasonCode + "]");
    }

    public void handleMessageReceived(MessageHandle msg) throws Exception {
        System.out.println("MSG = " + msg.getData());
    }

    /**
     * Any asynchronous error prints its stack trace and ends the whole process with exit status 0.
     */
    public void handleAsyncError(String sessionID, int errCode, String errTxt, Exception rootCause) {
        System.out.println("["+sessionID+"] Received API Error: "+ errTxt + " [" + errCode + "] " + rootCause);
        rootCause.printStackTrace();
        System.exit(0);
    }

    /**
     * Log lines are discarded, whatever their level.
     */
    public void put(String line,int filterLevel) throws LOGException {
    }
    
    public void flush() throws LOGException {}
    
    public void close() throws LOGException {}

    /**
     * Numbers the printed messages from 1 and casts each element to MessageRecord.
     */
    public static void printMessages(Enumeration enumeration) throws Exception {
        int count=1;
        while (enumeration.hasMoreElements()) {
            MessageRecord temp = (MessageRecord)enumeration.nextElement();
            System.out.println("["+ count++ +"] MSG RETRV = " + temp.getData());
        }
    }
    
    public static void send(){
      try {
      
        // Takes the sender and target IDs from the indexed properties; if a property is missing,
        // getProperty returns null and the text "null" is placed in the message.
        String msg =  "" + param.getProperty("SENDER_COMP_ID[0]")+ ""+ 
        			  param.getProperty("TARGET_COMP_ID[0]")+ "";
      
        api.sendMessage(msg);
      } catch (Exception e)  {
        // Failures are printed here and not rethrown, so the command loop keeps running.
        System.out.println("An Exception was thrown while trying to send " +
    			    "a message. Please make sure you are in OPEN state." + e);
      }
    }
    
    static public void scenario1() throws Exception {
        int arg=-1;
        // The loop ends on ASCII X, x, Q or q, and those cases also call System.exit.
        while ((arg!=88) && (arg!=120) && (arg!=81) && (arg!=113)) {  // X or q
            System.out.print(">>>>:");
            arg = System.in.read();
            // Drops the two bytes after the command character, as a CR LF line end would give.
            System.in.skip(2);
            switch (arg) {
                case 111: api.open(); break; // o
                case 68: 
                case 100: api.startDispatcher(); 
                  System.out.println("The dispatcher is ON. Any incoming message will be received automaticaly."); 
                  break; // d
                case 99: api.close(); break; // c
                case 122: System.out.println("STATE = " + api.getState()); break; // z
                case 88:			
                case 120:			
                case 81:			
                case 113: System.out.println("shutting down.........."); System.exit(0); break; // x
                // On g, fetches incoming messages using the bounds 0 and Long.MAX_VALUE and the
                // count 10, then prints them; any other unmatched character is ignored.
                case 103: printMessages(api.getIncomingMessages(0,Long.MAX_VALUE,10)); break;
                case 115: send(); break;
            } 
        } 
    } 
}
