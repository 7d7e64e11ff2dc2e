package com.caldalix.cs.fix.util;

/** This is a base interface of all 'execute command line' functions
 */
public interface CommandAction
{
    /**
     * Receives the command line for known types, or the whole Command for unknown ones.
     */
    public void execute(Object command) throws Exception;
}
