package com.caldalix.cs.fix.fixgateway.obj;

import com.caldalix.cs.fix.fixgateway.fmt.FieldEnumerationInterface;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Walks the fields of a parsed message for FIXMessage.fromMessage and the repeating groups.
 * A group that meets a tag it does not own pushes it back for the enclosing parser. Errors are
 * collected as FieldExceptions and raised together by activateException.
 */
public class ParseEnumeration implements Enumeration {
	private FIXMessage fixMessage = null;
	private MessageReader msgReader = null;
	private Vector tags = new Vector();
	private Vector values = new Vector();
	/**
	 * Starts before the first field; the first nextElement moves to index 0.
	 */
	private int index = (-1);
	private MessageExceptionImpl exception = null;

	/**
	 * All fields are copied up front so that pushBack can step back over any of them.
	 */
	public ParseEnumeration(FIXMessage fixMessage, MessageReader msgReader) {
		this.fixMessage = fixMessage;
		this.msgReader = msgReader;
		FieldEnumerationInterface fields = msgReader.fields();
		while (fields.hasMoreElements()) {
			tags.addElement(fields.nextElement());
			values.addElement(fields.getValue());
		}
	}

	public boolean hasMoreElements() {
		return index + 1 < tags.size();
	}

	/** Moves to the next field and returns its tag. */
	public Object nextElement() {
		return tags.elementAt(++index);
	}

	/** Tag number of the current field. */
	public int getTag() {
		// Tags are kept as strings and parsed on each call, so a non-numeric tag throws
		// NumberFormatException here.
		return Integer.parseInt((String) tags.elementAt(index));
	}

	/** Value of the current field. */
	public String getValue() {
		return (String) values.elementAt(index);
	}

	/** Steps back one field, so the next nextElement returns the current field again. */
	public void pushBack() {
		index--;
	}

	/** Records an error on the current field. */
	public void addException(Exception excp) {
		if (exception == null)
			exception = new MessageExceptionImpl(fixMessage, msgReader);
		// Any other exception becomes a FieldException on the current tag and value, with the
		// exception text as its reason.
		if (excp instanceof FieldException)
			exception.addException((FieldException) excp);
		else
			exception.addException(new FieldException((String) tags.elementAt(index), getValue(), excp.toString()));
	}

	/** Throws the collected errors, if any. */
	public void activateException() throws MessageException {
		if (exception != null)
			throw exception;
	}
}
