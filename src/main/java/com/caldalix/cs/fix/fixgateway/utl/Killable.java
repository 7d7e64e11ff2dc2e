package com.caldalix.cs.fix.fixgateway.utl;

/**
 * Implementors are expected to stop every thread they own when kill is called.
 */
public interface Killable {

    /**
     * This function MUST kill all threads created (or used) by this object
     */
    public void kill();

}
