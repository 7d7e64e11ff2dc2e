/*
 * Non-instantiable static entry point that hands the properties and both log factories to
 * InternalFixEngineFactory and returns the engine it builds.
 */
package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.log.LogFactory;

import java.util.Properties;

public class FixEngineFactory
{
    private FixEngineFactory()
    {

    }

    public static ManagedAPI createFixEngine(Properties params, LogFactory engineLog, LogFactory apiLog) throws Exception
    {
        return InternalFixEngineFactory.createFixEngine(params, engineLog, apiLog);
    }
}
