/*
 * Frames a byte stream into whole FIX messages. It wraps a PTPStreamConnection, reads a fixed-size
 * header to learn each message's length, then rewinds and reads exactly that many bytes. Sending,
 * closing and state are passed straight to the wrapped connection. The input stream is fetched
 * again after each open, because the stream connection replaces its socket streams when it opens.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

import com.caldalix.cs.fix.fixgateway.fmt.FixFieldFormatter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * READS AND SENDS COMPLETE FIX MESSAGES OVER A PTP STREAM CONNECTION.
 */
public class MessagePTP implements PTPConnection
{
	private static final String ASCII_ENC = "8859_1";
	private static final int MAX_LENGTH = FixFieldFormatter.getMaxLength();
	private static final int MIN_LENGTH = FixFieldFormatter.getMinLength();
	private PTPStreamConnection streamConnection = null;
	private InputStream in = null;
	/**
	 * Sized to the largest allowed message and reused by every call to _read, which copies the
	 * bytes out into a new String each time.
	 */
	private byte[] buffer = new byte[MessagePTP.MAX_LENGTH];
	
	public MessagePTP( PTPStreamConnection streamConnection )
	{
		this.streamConnection = streamConnection;
		setInputStream();
	}

	public void open() throws PTPException
	{
		streamConnection.open();
		setInputStream();
	}
	
	private void setInputStream(){
		in = streamConnection.getInputStream();
		// recvMessage needs mark and reset, so a BufferedInputStream of MAX_LENGTH adds them when
		// the socket stream lacks them.
		if ( in != null && !in.markSupported() ) {
			this.in = new BufferedInputStream( in , MAX_LENGTH);									
		}
	} 

	public void close() throws PTPException
	{
		streamConnection.close();
	}
	
	public void sendMessage( String Message ) throws PTPException
	{
		streamConnection.sendMessage( Message );
	}
	
	public String recvMessage() throws PTPException
	{
		try {
			// Marking before the header read lets reset rewind, so the header bytes are read again
			// as part of the full message.
			in.mark(MIN_LENGTH); //peek the header to find the message length
			int messageLength = FixFieldFormatter.getMessageLength( _read(MIN_LENGTH) );
			// Lengths below zero or above MAX_LENGTH are rejected because they would not fit the
			// buffer. Any failure in this method closes the stream connection before the exception
			// propagates.
			if ( messageLength < 0 || messageLength > MAX_LENGTH ) {
				throw new PTPException("Message length " + messageLength + " out of range in MessagePTP");
			}
	    	in.reset();
	    	return  _read(messageLength);
	    }
		catch (PTPException pe) {
			this.close();
			throw pe;
		}
	    catch (Exception e) {
			this.close();
			throw new PTPException("recvMessage in MessagePTP", e);
		}	
	}
	
	private String _read(int len) throws IOException, PTPException{
		byte[] buffer = this.buffer;
		int tempLen=0;
		// Loops because one read may return fewer bytes than asked: asking for 200 and getting 120
		// and then 80 ends with readLen at 200. End of stream before any byte gives a PTPException
		// with errno 3. End of stream after some bytes gives an IOException, which recvMessage
		// wraps.
		for ( int readLen=0;readLen<len;readLen+=tempLen ){
			tempLen = in.read(buffer, readLen, len-readLen);
	    	if( tempLen==-1 ) {
	    		if ( readLen == 0 ) throw new PTPException("No Data in Connection", 3);
	    		else throw new IOException("Remote application disconnected" );
	    	}
		}//end of for each read
		return new String(buffer, 0, len, ASCII_ENC);
	}

	public int getState()
	{
		return streamConnection.getState();
	}

	public String toString()
	{
		return streamConnection.toString();
	}
}
