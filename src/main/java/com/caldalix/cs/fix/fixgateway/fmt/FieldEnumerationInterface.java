package com.caldalix.cs.fix.fixgateway.fmt;

import java.util.Enumeration;

/**
 * This interface defines the methods used by <CODE>FieldEnumeration</CODE>
 * ADTs and by ADTs consuming <CODE>FieldEnumeration</CODE>s.
 */
public interface FieldEnumerationInterface
	extends Enumeration {

	/**
	 * Used to retrieve the current tag of the field that the enumeration's pointer
	 * is currently pointing to without having to call
	 * <CODE>FieldEnumerationInterface.nextElemnt()</CODE> to get the field.
	 *
	 * @return - the tag of the currently pointed to field.
	 */
	public String getTag();

	/**
	 * Used to retrieve the current value of the field that the enumeration's pointer
	 * is currently pointing to without having to call
	 * <CODE>FieldEnumerationInterface.nextElemnt()</CODE> to get the field.
	 *
	 * @return - the value of the currently pointed to field.
	 */
	public String getValue();
}
