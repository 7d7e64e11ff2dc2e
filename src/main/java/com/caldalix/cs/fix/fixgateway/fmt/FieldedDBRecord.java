/*
 * Database record whose data string is read from a MessageReader on each getData call instead of
 * being stored, so replacing the reader changes the data.
 */
package com.caldalix.cs.fix.fixgateway.fmt;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

/**
 * DBRecord whose data is taken from a MessageReader.
 */
public class FieldedDBRecord extends DBRecord {

	private MessageReader msgReader = null;

	public FieldedDBRecord(long key, MessageReader msgReader) {

		super(null, key);

		this.msgReader = msgReader;
	}

	public String getData() {

		return msgReader.getString();
	}

	public void setMessageReader(MessageReader msgReader) {

		this.msgReader = msgReader;
	}

	public MessageReader getMessageReader() {

		return msgReader;
	}
}
