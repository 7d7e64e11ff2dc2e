/*
 * A thread that starts itself when constructed and ends after the given number of milliseconds, so
 * joining it waits out the delay.
 */
package com.caldalix.cs.fix.util;

public class Timer extends Thread {
    private int miliSeconds = 0;
    public Timer(int miliSeconds){
        this.miliSeconds = miliSeconds;
        this.start();
    }
    @Override
    public void run(){
        try{
            sleep(miliSeconds);
        } catch (InterruptedException e){
            // interruption just ends the timer early
        }
        
    }
}
