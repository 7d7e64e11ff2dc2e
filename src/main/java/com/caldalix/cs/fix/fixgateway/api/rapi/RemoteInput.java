package com.caldalix.cs.fix.fixgateway.api.rapi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * this class will be sent by the caller to the RemoteFix
 */
public class RemoteInput implements Serializable {
    /**
     * Serialized by hand as a single long. writeObject and readObject must change together.
     */
    private static final long serialVersionUID = 1L;

    /**
     * the first event of the caller
     */
    public long fromEvent;

    /**
     * c'ctor only for serialization
     */
    public RemoteInput() {
	// 0 is the value used when no event was given.
	fromEvent = 0;
    }

    /**
     * c'ctor for client
     * 
     * @param lastEvent
     *                the first event of the caller
     */
    public RemoteInput(long lastEvent) {
	fromEvent = lastEvent;
    }

    /**
     * serialize this object
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
	out.writeLong(fromEvent);
    }

    /**
     * read this object
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	fromEvent = in.readLong();
    }
}
