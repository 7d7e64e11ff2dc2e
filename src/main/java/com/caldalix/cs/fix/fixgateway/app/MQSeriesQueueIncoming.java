/*
 * Declares an empty class, with no fields, methods or interfaces.
 */
package com.caldalix.cs.fix.fixgateway.app;

public class MQSeriesQueueIncoming {
}
