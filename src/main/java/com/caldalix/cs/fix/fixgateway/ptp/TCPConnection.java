/*
 * Base for TCP-backed PTP stream connections. Subclasses implement open and call setSocket, which
 * takes the socket's streams and marks the connection OPEN. Sending writes a string as ISO-8859-1
 * bytes. Receiving returns whatever a single read delivers, up to MAX_LENGTH bytes, with no
 * message framing. An I/O failure in sending or receiving closes the socket and sets the state to
 * CLOSED.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

import com.caldalix.cs.fix.fixgateway.fmt.FixFieldFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

abstract class TCPConnection implements PTPStreamConnection 
{
	private static final String ASCII_ENC = "8859_1";
	protected int state = PTPConnection.CLOSED;
	protected Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private byte[] inbuf;
	protected static final int MAX_LENGTH = FixFieldFormatter.getMaxLength();
	
	protected void setSocket( Socket s ) throws Exception {
		socket = s;
		in = s.getInputStream();
		out = s.getOutputStream();
		state = PTPConnection.OPEN;
		inbuf = new byte[MAX_LENGTH];
	}
	
	/**
	 * Replaces the raw socket stream with the markable one from MarkableSocket, then rethrows any
	 * exception stored on it. By that point the connection is already OPEN.
	 */
	protected void setSocket( MarkableSocket s ) throws Exception {
		setSocket( s.getSocket() );
		in = s.getInputStream(); 
		s.throwException();			
	}
	
	//Opening the connection. All blocking operations are on this call until connected.
	public abstract void open() throws PTPException;

	public void close() throws PTPException {
		try {
			if( socket != null ) socket.close();
		} catch (IOException e) {
			throw new PTPException("close", e);
		}
		finally {
			// Cleared in finally, so the state becomes CLOSED even when socket.close fails.
			socket = null;
			in = null;
			out = null;
			state = PTPConnection.CLOSED;
		}
	}

	public void sendMessage( String data ) throws PTPException {
		if (state != PTPConnection.OPEN) throw new PTPException("Connection is not in OPEN state");
		try {
			out.write(data.getBytes(ASCII_ENC));
			out.flush();
		} catch (NullPointerException ne) {
		} catch (IOException e5) {
			this.close();
			throw new PTPException("SendMessage", e5);
		}
	} //end of sendMessage()
	
	public String recvMessage() throws PTPException {
		try {
			// One read returns as many bytes as are available, so a message may arrive split or
			// several may arrive joined; MessagePTP does the framing.
			int len = in.read( inbuf );
			if( len==-1 ) throw new IOException("Remote TCP application disconnected");
			return new String(inbuf, 0, len, ASCII_ENC);
		} catch (IOException e) {
			this.close();
			throw new PTPException("recvMessage", e);
		}
	}//end of recvMessage()	

	public InputStream getInputStream(){
		return in;
	}
	
	public OutputStream getOutputStream(){
		return out;
	}
	
	public int getState(){
		return this.state;
	}

}//end of class
