/*
 * Factory for client-side TCP connections that dial TCP_SERVER_HOST on TCP_PORT. open blocks,
 * retrying refused attempts every PTP_REOPEN_TIME seconds (5 by default) until a socket is made or
 * another error closes the connection. Once setSocket has run, reading and writing come from
 * TCPConnection.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

import com.caldalix.cs.fix.fixgateway.api.Main;
import com.caldalix.cs.fix.fixgateway.api.SessionID;

import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Properties;

/*
 * A TCP CLIENT BLOCKING CONNECTION
 * TCP_SERVER_HOST The host name to connect to. 
 * TCP_PORT The port number
 */

class TCPClient implements PTPConnectionFactory
{
	private static class Connection extends TCPConnection {
		private String host = null;
		private int port = 0;
		private int reopenTime = 0;
		private Properties params = null;
		
		public Connection(String host, int port, int reopenTime, Properties params) {
			this.host = host;
			this.port = port;
			this.reopenTime = reopenTime;
			this.params = params;			
		}

		//Opening the connection. All blocking operations are on this call until connected.
		public void open() throws PTPException {
			state = PTPConnection.CONNECTING;
			// setSocket switches the state to OPEN, which ends the loop. A ConnectException, such
			// as a refused connection, logs a warning and waits before the next try. Any other
			// failure sets CLOSED and throws.
			while( state == PTPConnection.CONNECTING && !Thread.currentThread().isInterrupted() ){
				try {
					Socket socket = new Socket(host, port);
					setSocket(socket);
				} catch (ConnectException ce) {
					try {
				        String msg = "Warning in "+SessionID.calc(params)+" re-trying to connect to TCP/Server["+host+":"+port+"]";
				        Main.putLogLine( msg , 0);
						// reopenTime is in seconds, so a value of 5 sleeps for 5000 ms.
						Thread.sleep(reopenTime*1000);
					}
					catch(InterruptedException e){
					}
				} catch (Exception e) {
					state = PTPConnection.CLOSED;
					throw new PTPException("PTP OPEN:", e);
				}
			}
		}

		public String toString() {
			return "TCP/IP-Client(" + host + ":" + port + ")";
		}
	}
	
	public PTPConnection createPTPConnection(Properties params) throws PTPException {
		String host = params.getProperty("TCP_SERVER_HOST");
		int port = 0;
		int reopenTime = 5;
		try {
			// A missing or non-numeric TCP_PORT makes parseInt throw, which is reported as a
			// PTPException.
			port = Integer.parseInt(params.getProperty("TCP_PORT"));			
		} catch (Exception e) {
			throw new PTPException("TCP_PORT parameter not found or not numeric.", e);
		}
		try {
			// Any problem with PTP_REOPEN_TIME, whether it is missing, non-numeric or not
			// positive, is caught below and leaves the default of 5 seconds.
			int value = Integer.parseInt(params.getProperty("PTP_REOPEN_TIME"));			
			if(value<=0){
				throw new PTPException("Error in " + SessionID.calc(params) + ": PTP_REOPEN_TIME, parameter out of bounds error.");
			}
			reopenTime = value;
		} catch (Exception e) {
		}
		
		return new Connection(host, port, reopenTime, params );
	}

	public static void main(String[] args) {
		Properties properties = null;
		try {
			properties = new Properties();
			properties.load(new FileInputStream(
					"n:\\MintProjects\\development\\projects\\fixgateway\\FixGateway.Properties"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		PTPStreamConnection connection = null;
		try {
			// The cast holds because Connection extends TCPConnection, which is a
			// PTPStreamConnection.
			connection = (PTPStreamConnection) new TCPClient().createPTPConnection(properties);
			connection.open();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
}
