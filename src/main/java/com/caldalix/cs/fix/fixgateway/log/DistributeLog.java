package com.caldalix.cs.fix.fixgateway.log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fans every call out to all registered devices; Hashtable enumeration order is unspecified, so
 * devices are visited in no fixed order.
 */
class DistributeLog implements LogDevice {

	private Hashtable<String, LogDevice> logDevicesList = new Hashtable<String, LogDevice>();

	/**
	 * Constructor.
	 */
	public DistributeLog() {
		super();
	}

	/**
	 * Register a new Log Device to this Object.
	 * @param logDev The Log Device To Register.
	 * @param key The key that will be used to Identify the Log Device.
	 */
	public void register(LogDevice logDev, String key) {
		// Registering under an existing key replaces the earlier device; a null key or device
		// throws NullPointerException from Hashtable.
		logDevicesList.put(key, logDev);
	}

	/**
	 * Un-Register a previously Registered Log Device.
	 * @param key The Key that identified the Log to unregister.
	 */
	public void unregister(String key) {
		logDevicesList.remove(key);
	}

	/**
	 * @see LogDevice#close()
	 */
	public void close() throws LOGException {
		Enumeration<LogDevice> enumeration = logDevicesList.elements();
		LogDevice ld = null;

		// The first failing device aborts the loop, so devices later in the enumeration are not
		// closed.
		while(enumeration.hasMoreElements()) {
			try {
				ld = enumeration.nextElement();
				ld.close();
			} catch (LOGException e) {
				throw new LOGException("Log:DistributeLog:" +
				"Closing the LogDevice Failed:-" + ld.toString() + "-" +
				e, LOGException.CLOSE);
			}
		}
	}

	/**
	 * @see LogDevice#flush()
	 */
	public void flush() throws LOGException {
		Enumeration<LogDevice> enumeration = logDevicesList.elements();
		LogDevice ld = null;

		// As in close, one failure stops the flush of the remaining devices.
		while(enumeration.hasMoreElements()) {
			try {
				ld = enumeration.nextElement();
				ld.flush();
			} catch (LOGException e) {
				throw new LOGException("Log:DistributeLog:" +
				"Flushing the LogDevice Failed:-" + ld.toString() + "-" +
				e, LOGException.FLUSH);
			}
		}
	}

	/**
	 * Loop through the list of Log Devices an put send the Line & Level to each of them.
	 */
	public void put(String line, int level) throws LOGException {

		Enumeration<LogDevice> enumeration = logDevicesList.elements();
		LogDevice ld = null;

		// A failure stops delivery of this line to the remaining devices, and the cause is kept
		// only as text in the message.
		while(enumeration.hasMoreElements()) {
			try {
				ld = enumeration.nextElement();
				ld.put(line, level);
			} catch (LOGException e) {
				throw new LOGException("Log:DistributeLog:" +
				"Adding Line to Log Device Failed:-" + ld.toString() + "-" +
				e, LOGException.PUT);
			}
		}
	}

}
