package com.caldalix.cs.fix.fixgateway.ptp;

import com.caldalix.cs.fix.fixgateway.fmt.FixFieldFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Wraps an accepted socket so the first message can be read once to inspect a field and then read
 * again by the real consumer.
 */
class MarkableSocket {
	
	private Socket socket = null;
	private InputStream in = null;
	private Exception exception = null;
	protected static final int MAX_LENGTH = FixFieldFormatter.getMaxLength(); 
	
	//constructor methods.
	public MarkableSocket( Socket s ) throws IOException {
		this.socket = s;
		this.in = s.getInputStream();
		// mark and reset need a stream that supports them; the buffer holds MAX_LENGTH bytes so a
		// full message fits within the mark.
		if ( in != null && !in.markSupported() ) {
			this.in = new BufferedInputStream( in , MAX_LENGTH);									
		}
	}
	public MarkableSocket( Socket s , Exception e) throws IOException {
		this(s);
		setException( e );
	} 
	
	public void setException( Exception e ) {
		this.exception = e;
	}
		
	// private inner class reading messages through this socket's markable stream
	private class Connection extends TCPConnection {

		public Connection(MarkableSocket msocket) throws Exception{
			setSocket(msocket); 
		}

		public void open() { // do nothing
		}
	}

	/**
	 * Reads the first message from the socket and returns the value of the
	 * given field. The stream is reset afterwards, so the message can be
	 * read again.
	 * 
	 */
	public String peekField(String name) throws Exception {
		// The mark limit is MAX_LENGTH, so reset succeeds only if the message read is no longer
		// than that.
		this.in.mark(MAX_LENGTH);
		String value = null;
		MessagePTP ptp = new MessagePTP(new Connection(this));
		StaticMessageReader reader = new StaticMessageReader(
				ptp.recvMessage());
		value = (String) (reader.getFieldValue(name));
		// Not reached if reading or parsing throws, so on error the stream stays past the consumed
		// bytes.
		this.in.reset();
		return value;
	}//end of peekField	
	
	public Socket getSocket(){
		return this.socket;
	} 
	
	public InputStream getInputStream(){
		return this.in;
	} 
	
	/**
	 * Rethrows the exception stored at construction, letting a connection built on this socket
	 * fail when it is set.
	 */
	public void throwException() throws Exception {
		if ( this.exception != null ) throw this.exception;
	} 

}//end of class
