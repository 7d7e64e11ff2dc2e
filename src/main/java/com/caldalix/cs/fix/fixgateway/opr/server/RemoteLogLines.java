package com.caldalix.cs.fix.fixgateway.opr.server;

/**
 * Class that represents a list of lines and the index of the last line
 * returned. Used as the return type of {@link OPRServer#getLogLines}.
 */
public class RemoteLogLines implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public String logLines[] = null;
	/**
	 * Position to pass as fromIndex on the next getLogLines call.
	 */
	public long lastIndex = 0;

	public RemoteLogLines() {
	}

	public RemoteLogLines(String logArray[], long lastIndex) {
		this.logLines = logArray;
		this.lastIndex = lastIndex;
	}
	/**
	 * Writes the array and then the long. readObject must read them back in the same order.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		out.writeObject(logLines);
		out.writeLong(lastIndex);
	}
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
		this.logLines = (String[]) in.readObject();
		this.lastIndex = in.readLong();
	}

}
