/*
 * Closed state of a FIX session state machine: protocol timeouts and incoming messages are only
 * logged, and an API open moves the session to InConnectState. Entering the state resets
 * reconnect, completes a pending EOD and force-closes the PTP link. For a TCP server connection
 * entered with a nonzero reason, it also starts a timer whose runnable reopens the session.
 * Leaving the state stops that timer. getState hands every caller the same instance, so any
 * per-session data lives on the FixSession passed into each method.
 */
package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.constants.FixStateConstants;
import com.caldalix.cs.fix.fixgateway.fmt.FixFieldFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;

/**
* Class        :  ClosedState
* Description  :  This class represents the FixSession Closed State -
*              :  'CLOSED'.
*              :  This is a singleton class, only a single instance of ClosedState
*              :  is allowed at any time.
*/

class ClosedState implements FixState, FixStateConstants
{
    //*****************************************************************************************************************
    // DATA MEMBERS
    //*****************************************************************************************************************
    private static FixState instance = null;

    //*****************************************************************************************************************
    // Singleton accessor.
    //*****************************************************************************************************************

    public static FixState getState()
    {
        if (ClosedState.instance == null)
        {
            ClosedState.instance = new ClosedState();
        }
        return (ClosedState.instance);
    }

    //*****************************************************************************************************************
    // Protocol communication methods
    //*****************************************************************************************************************

    public void handlePTPReceiveTimeout(FixSession fixSession)
    throws Exception
    {
        // With the link closed there is nothing to time out, so timeouts and received messages are
        // logged at level 0 and no state change follows.
        fixSession.partnerLog.put("ABNORMAL: PTP communication closed, receive timeout - ignoring.", 0);
    }

    public void handlePTPSendTimeout(FixSession fixSession)
    throws Exception
    {
        fixSession.partnerLog.put("ABNORMAL: PTP communication closed, send timeout - ignoring.", 0);
    }

    /**
     * PTP state changes are ignored here, since the link was already force-closed on entry.
     */
    public void handlePTPStateChanged(FixSession fixSession, int newState, int reason, Exception reasonEx)
    {
    }

    public void handlePTPMessageReceived(FixSession fixSession, String messageStr)
    throws Exception
    {
        fixSession.partnerLog.put("ABNORMAL: PTP communication closed, messages received - ignoring.", 0);
    }

    public void handlePTPMessageReceived(FixSession fixSession, MessageReader msgReader)
    throws Exception
    {
        // Delegates to the string overload so both forms of received message log the same line.
        this.handlePTPMessageReceived(fixSession,msgReader.getString());
    }

    public void handleRestoreTimeout(FixSession fixSession)
    throws Exception
    {
        // Stops any restore still running when the session closed, then logs it.
        fixSession.stopRestore(); // Stop restore process.
        fixSession.partnerLog.put("ABNORMAL: PTP communication closed, restore timeout - stopping it.", 0);
    }

    //*****************************************************************************************************************
    // API methods
    //*****************************************************************************************************************

    public void handleAPIOpen(FixSession fixSession)
    throws Exception
    {
        // The reason text " Open" and code 0 match those used by ReOpenRunnable, so a manual and
        // an automatic reopen enter InConnectState the same way.
        fixSession.changeState(InConnectState.getState(), " Open", 0);
    }

    /**
     * Close and force close are no-ops because the session is already closed.
     */
    public void handleAPIClose(FixSession fixSession)
    {
    }

    public void handleAPIForceClose(FixSession fixSession)
    {
    }

    public void handleAPISendMessage(FixSession fixSession, String messageStr)
    throws Exception
    {
        // A real-time send needs an open session, so it fails with code 414; in store-and-forward
        // mode the message is stored for sending later.
        if (fixSession.setup.mode == FixSetup.REAL_TIME_MODE)
        {
            throw new SESException("API send message request not possible in Closed state when using REAL_TIME mode",
                                414);
        }
        // Convert the application message to a MessageReader object.
        MessageReader msgReader = fixSession.fixFormatter.createApplicationMessage(messageStr,
                                                                                   fixSession.outgoingSeqNumber,
                                                                                   fixSession.senderCompId,
                                                                                   fixSession.targetCompId,
                                                                                   fixSession.sendSet);
        // Save message in storage.
        fixSession.outgoingDBS.append(new DBRecord(msgReader.getString(), fixSession.outgoingSeqNumber));
        // Increment outgoing sequence number and persistent.
        String msgType = FixFieldFormatter.getMsgType(messageStr);
        // The record is appended under the current outgoingSeqNumber, e.g. 7, before
        // incrementOutgoingSequence runs; swapping these steps would store the message under the
        // advanced number.
        fixSession.incrementOutgoingSequence(msgType);
        fixSession.partnerLog.put("Saved application message in storage. " + msgReader, 2);
    }

    public void handleAPISyncConnection(FixSession fixSession)
    throws Exception
    {
        // Sync needs a live connection, so it is refused with code 414.
        throw new SESException("API sync connection request not possible in Closed state. ",414);
    }

    public void handleAPI_EOD(FixSession fixSession)
    throws Exception
    {
        // EOD can run while closed, passing false to performEOD.
        fixSession.performEOD(false);
    }

    public void handleAPIResetOutgoingSeqNum(FixSession fixSession, int newSequenceNumber)
    throws Exception
    {
        // Resetting the outgoing number is refused while closed, also with code 414.
        throw new SESException("API reset outgoing sequence number request not possible in Closed state. ",414);
    }

    //*****************************************************************************************************************
    // CLASS specific methods
    //*****************************************************************************************************************

    public String toString()
    {
        return ("Closed");
    }

    public int getFixStateCode()
    {
        // State code 0 identifies Closed to callers of getFixStateCode.
        return (0);
    }

    // ---------------------------------------------------------------------------------------------------------------
    //  Reopens the session after the TCP server connection was closed
    // ---------------------------------------------------------------------------------------------------------------

    class ReOpenRunnable implements Runnable
    {
         /**
          * Each runnable is bound to the session whose timer runs it.
          */
         public ReOpenRunnable(FixSession session)
         {
             // Bound to one session, so the shared ClosedState instance can still reopen the right
             // session.
             fixSession = session;
         }

         public void run()
         {
             try
             {
                 // Reopening moves to InConnectState with the same reason text as an API open, so
                 // a TCP server can accept a new connection.
                 // Leaving this state stops the timer (finishFixState), so it does not fire again
                 // until the next close; an exception is only printed.
                 fixSession.changeState(InConnectState.getState(), " Open", 0);
             }
             catch(Exception e)
             {
                 // A failed reopen is only printed; the session stays in its current state and the
                 // timer is not restarted here.
                 e.printStackTrace();
             }
         }
         private FixSession fixSession = null;
     }

    public void initFixState(FixSession fixSession,
                             FixState prevState,
                             int stateReasonCode)
    throws Exception
    {
        // Called with -1 on every entry, before the EOD check and the PTP close.
        fixSession.resetReconnect( -1 );

        // An EOD flag still set on entry means EOD was interrupted, so it is completed before the
        // link is closed.
        if ( fixSession.isInEOD() )
        {
            fixSession.partnerLog.put( "ClosedState: found out that did not perform EOD but should have.", 1 );
            fixSession.performEOD(false);
        }
        // Closes the PTP link unconditionally, whatever state the session came from.
        fixSession.forceClosePTP();
        String tcp = "TCPServer";
        // Trimming and ignoring case lets a setting such as " tcpserver " match, so only TCP
        // server connections get automatic reopening.
        if ((fixSession.ptpConnection.trim()).compareToIgnoreCase(tcp) == 0)
        {
            // The timer is created once per session and reused on every later entry to Closed.
            if (fixSession.reOpenTimer == null)
            {
                fixSession.reOpenTimer = new ResetableTimer(new ReOpenRunnable(fixSession), 1000, false);
            }
            // Reason code 0 leaves the session closed until an API open; any nonzero reason, e.g.
            // 3, starts the timer so the server can accept a new connection.
            if(stateReasonCode != 0)
            {
                // Skips start if the timer is already running, so a repeated entry does not start
                // it twice.
                if(fixSession.reOpenTimer.isRunning() == false)
                {
                    fixSession.reOpenTimer.start();
                }
            }
        }
    }

    public void finishFixState(FixSession fixSession,
                               FixState newState,
                               int stateReasonCode)
    throws Exception
    {
        // The reopen timer stops once the session leaves this state, by its reopen or otherwise.
        if (fixSession.reOpenTimer != null)
            fixSession.reOpenTimer.stop();
    }
}
