package com.caldalix.cs.fix.constants;

/**
 * Advanced commands handled by FixGateway
 */
public interface ControlConstants {
    // String commands to be sent using the controlCommand(String) method
    public final static String FIX_CMD_OPEN = "OPEN";
    public final static String FIX_CMD_CLOSE = "CLOSE";
    public final static String FIX_CMD_ABORT = "ABORT";
    public final static String FIX_CMD_EOD = "";
    public final static String FIX_CMD_SYNC = "SYNC";
    public final static String FIX_CMD_RESET_INTERNAL_INCOMING = "RESET INTERNAL IN";
    public final static String FIX_CMD_RESET_INTERNAL_OUTGOING = "RESET INTERNAL OUT";
    public final static String FIX_CMD_RESET_OUTGOING = "RESET OUT";
}
