/*
 * Defines the fixed command strings for engine control: open, close, abort, EOD, sync, and three
 * reset variants for the internal and outgoing sides.
 */
package com.caldalix.cs.fix.fixgateway.api;

public interface ControlConstants
{
    String FIX_CMD_OPEN     = "OPEN";
    String FIX_CMD_CLOSE    = "CLOSE";
    String FIX_CMD_ABORT    = "ABORT";
    String FIX_CMD_EOD      = "EOD";
    String FIX_CMD_SYNC     = "SYNC";
    String FIX_CMD_RESET_INTERNAL_INCOMING = "RESET INTERNAL IN";
    String FIX_CMD_RESET_INTERNAL_OUTGOING = "RESET INTERNAL OUT";
    String FIX_CMD_RESET_OUTGOING = "RESET OUT";
}
