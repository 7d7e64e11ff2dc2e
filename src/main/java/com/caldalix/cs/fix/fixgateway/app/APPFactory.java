package com.caldalix.cs.fix.fixgateway.app;

import java.util.Properties;

/**
 * the class for building a specialized fix application class (MQ,DB,...) the class implements new interfaces, each
 * specialized class must be derived from the class APPInterfaceFactory
 */
public class APPFactory {
	
	private static final String packageName="com.caldalix.cs.fix.fixgateway.app.";
	/**
	 * Overwritten on each call, so it holds only the factory built last.
	 */
	private static APPInterfaceFactory interfaceAPPFactory = null;


	/**
	 * build the specialized class => get the FIX application name from the
	 * property file add the package name and construct the class.
	 * 
	 * @param api
	 *            the fix Engine interface
	 * @param param
	 *            the property file
	 */
	public static com.caldalix.cs.fix.fixgateway.app.APPInterface createAPPInterface(
			com.caldalix.cs.fix.fixgateway.api.ManagedAPI api, Properties param)
			throws com.caldalix.cs.fix.fixgateway.api.FIXException {
		// APPLICATION_TYPE is a simple class name within packageName. If it is missing, concat
		// throws NullPointerException, which is reported as "Class null not found".
		Class concreteAppFactory = null;
		String className = param.getProperty("APPLICATION_TYPE");
		try {
			concreteAppFactory = Class.forName(packageName.concat(className));
		} catch (Exception e) {
			throw new com.caldalix.cs.fix.fixgateway.api.FIXException("Class "
					+ className + " not found", e);
		}
		// get an instance of concreteAppFactory
		try {
			// The class needs an accessible no-argument constructor and must implement
			// APPInterfaceFactory. Otherwise the cast fails.
			interfaceAPPFactory = (APPInterfaceFactory) concreteAppFactory
					.newInstance();
		} catch (ClassCastException cce) {
			throw new com.caldalix.cs.fix.fixgateway.api.FIXException(className
					+ " is not a FIX application", cce);
		} catch (Exception e) {
			throw new com.caldalix.cs.fix.fixgateway.api.FIXException(
					"Could not construct a factory for " + className, e);
		}
		return interfaceAPPFactory.createAPPInterface(api, param);
	}


}
