package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.constants.FixStateConstants;
import com.caldalix.cs.fix.fixgateway.dbs.PersistentSeqStore;
import com.caldalix.cs.fix.fixgateway.ses.SESException;
import com.caldalix.cs.fix.fixgateway.utl.GetDate;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.util.Properties;

/**
 * End of day
 * The AutoEOD class handles the EOD operation in two modes:
 * Online EOD - As part of controlCommand("");
 * Offline EOD - Closing the session, performing the EOD and reopening the session
 */
class AutoEOD implements FixStateConstants, Runnable {
    
    private final long ONE_MILLIS_DAY = 24 * 60 * 60 * 1000;
    
    private BasicAPI api = null;
    private PersistentSeqStore persistentSeq = null;
    
    private  boolean onlineEODPermitted = true;
    private  boolean eodInitiator = true;
    private  String eodStandardTime = null;
    private  int eodLatency = 0;
    private  ResetableTimer eodStandardTimer = null;
    private  String lastEODPerformedName = null;
    private  long lastEODPerformed = 0;
    private  long nextEODTime = 0;
    
    public AutoEOD(Properties parameters, PersistentSeqStore persistentSeq,BasicAPI api) throws FIXException {
        this.api = api;
        this.persistentSeq = persistentSeq;

        SetupFile setup = new SetupFile(parameters);
        
        eodStandardTime = setup.getProperty("EOD_STANDARD_TIME");
        
        // EOD latency in seconds
        eodLatency = setup.getPropertyI("EOD_LATENCY",0);
        
        //see if online eod is allow (set to true as a default)_
        onlineEODPermitted = setup.getPropertyBool("ONLINE_EOD_PERMITTED",true);
        
        if(!onlineEODPermitted){
            eodInitiator = true;
        }else {
            //get in this else, only on-line eod is permitted
            eodInitiator = setup.getPropertyBool("EOD_INITIATOR",true);
        }
        
        String sessionID = SessionID.calc(setup);
        lastEODPerformedName = new StringBuilder(
                String.valueOf(sessionID)).append("_LAST_EOD_PERFORMED").toString();
        lastEODPerformed = persistentSeq.getLong(lastEODPerformedName, -1);
    }
        
    public synchronized void start() throws FIXException {
        if (eodStandardTime == null || eodStandardTimer != null) {
            return; // we either don't have timer or it's already active
        }
        
        long current = System.currentTimeMillis();
        long eodTimeToday = GetDate.getTimeMillisToday(eodStandardTime, ":");
        
        nextEODTime = (eodTimeToday > current) ? eodTimeToday : eodTimeToday + ONE_MILLIS_DAY;
        
        if(!eodInitiator) {
            nextEODTime += eodLatency * 1000L;
        }
        
        eodStandardTimer = new ResetableTimer(this,
                nextEODTime - current, false);
        
        eodStandardTimer.start();
        
        long prevEODTime = (eodTimeToday < current) ? eodTimeToday : eodTimeToday - ONE_MILLIS_DAY; 
        
        api.putLogLine("Last EOD performed [millis]= " + lastEODPerformed
                + ", Previous EOD time [millis]= " + prevEODTime,
                3);
        
        if (lastEODPerformed != -1 && lastEODPerformed < prevEODTime) {
            api.putLogLine("Missed EOD time, performing now...", 3);
            api.controlCommand(ControlConstants.FIX_CMD_EOD);
        }
    }
    
    public synchronized void run() {
        try {
            //check if we can perform ON-LINE EOD or not. (permitted or not)
            if (!onlineEODPermitted && (api.getState() == OPEN || api.getState() == CONNECTING)) {
                performEODOffline(0);
            } else {
                try {
                    api.controlCommand(ControlConstants.FIX_CMD_EOD);
                } catch (SESException se) {
                    if ( se.errCode != 414 ) {
                        throw se; // rethrow unexpected exception
                    }
                    
                    performEODOffline(eodLatency);
                }
            }
        } catch (Exception e) {
            
            api.handleAsyncError("Exception while performing automatic EOD", 0, e);
            
        }
        nextEODTime += ONE_MILLIS_DAY;
        
        eodStandardTimer.reset(nextEODTime - System.currentTimeMillis(), false);
    }
    
    private void performEODOffline(int eodLatency){
        try{
            //performing off-line EOD.
            
            boolean open = (api.getState() == OPEN || api.getState() == CONNECTING);
            
            if (open){
                api.controlCommand(ControlConstants.FIX_CMD_CLOSE);
            }
            // check state, each 100 mili check if session is in closed state
            while(api.getState() != CLOSED){
                Thread.sleep(100);
            }
            
            //when state is closed, perform the eod offline
            api.controlCommand(ControlConstants.FIX_CMD_EOD);
            
            if (open){ // reopen the session if it was open before
                api.controlCommand(ControlConstants.FIX_CMD_OPEN);
            }
        } catch (FIXException fe) {
            api.handleAsyncError("Exception while handling an automatic offline EOD.", fe.errCode, fe.rootCause);
        } catch (Exception e){
            api.handleAsyncError("Exception while handling an automatic offline EOD.", 0, e);
        }
    }
    
    public synchronized void handleEOD() throws FIXException {
        long current = System.currentTimeMillis();
        lastEODPerformed = current;
        persistentSeq.setLong(lastEODPerformedName, lastEODPerformed);
        
        if (eodStandardTimer == null) {
            return; // we don't have a scheduled EOD
        }
        
        if (nextEODTime - eodLatency * 1000L < current && current < nextEODTime) {
            // we are between latency time and EOD time, seems we're not called
            // from an EOD timer, but rather prematurely by controlCommand, so we
            // delay eod to next time since we don't want to lose the latency grace period.
            nextEODTime += ONE_MILLIS_DAY;
            eodStandardTimer.reset(nextEODTime - current, false);
        }
    }
}
