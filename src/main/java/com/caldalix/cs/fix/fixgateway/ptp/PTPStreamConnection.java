/*
 * A connection that exposes its underlying byte streams, so MessagePTP can read and frame them.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

import java.io.InputStream;
import java.io.OutputStream;

public interface PTPStreamConnection extends PTPConnection 
{
	public InputStream getInputStream();
	public OutputStream getOutputStream();
}
