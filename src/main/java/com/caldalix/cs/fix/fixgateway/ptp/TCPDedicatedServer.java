/*
 * Factory for server-side TCP connections. Each open accepts one peer on TCP_PORT and keeps it
 * only if it matches TCP_CLIENT_HOST, either by host name ignoring case or by IP address. On a
 * match the listening socket is closed, so no other client can connect until the next open. A
 * mismatch throws PTPUnauthorizedException and keeps the listening socket for the next open.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

import com.caldalix.cs.fix.fixgateway.utl.Debug;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

class TCPDedicatedServer implements PTPConnectionFactory
{
	private static class Connection extends TCPConnection {
		private String clientHost = null;
		private int port = 0;
		private ServerSocket ssocket = null;

		public Connection(String host, int port) {
			this.clientHost = host;
			this.port = port;
		}

		public void open() throws PTPException {
			state = CONNECTING;
			try {
				// The server socket is created only when absent. After a refused peer it stays
				// open, so a later open accepts on the same socket.
				if (ssocket == null) ssocket = new ServerSocket(port);

				// accept blocks until a peer connects, and setSocket marks the connection OPEN
				// before the peer is checked.
				setSocket( ssocket.accept() );
				InetAddress client = socket.getInetAddress();
				String clientName = client.getHostName();
				String clientIP = client.getHostAddress();
				if ( clientHost.equalsIgnoreCase( clientName ) ||
					clientHost.equals( clientIP ) ) {
					ssocket.close();
					ssocket = null;
				}
				else{					
					Debug.debug("Refused connection to "+socket.getInetAddress().getHostName());
					throw new PTPUnauthorizedException( "Unauthorized connection from " + client + ", expected " + clientHost + "." );
				}
			}
			catch ( PTPUnauthorizedException pe ) {
			    // Rethrown directly, so the handler below neither closes the listener nor turns it
			    // into a plain PTPException.
			    throw pe;
			}
			catch (Exception e) {
				// Any other failure closes and drops the listener and sets CLOSED, so the next
				// open binds the port again.
				try {
					ssocket.close();
				} catch (Exception ic) {
				}
				ssocket = null;
				state = CLOSED;
				throw new PTPException("Server Listening", e);
			}
		} 

		public String toString() {
			return "TCP/IP-Server(" + clientHost + ":" + port + ")";
		}
	}

	public PTPConnection createPTPConnection(Properties params) throws PTPException {
		String host = params.getProperty("TCP_CLIENT_HOST");
		int port = 0;
		try {
			port = Integer.parseInt(params.getProperty("TCP_PORT"));
		} catch (Exception e) {
			throw new PTPException("TCP_PORT not found or not numeric.", e);
		}
		return new Connection(host, port);
	}
	
	public static void main( String[] args )
	{
		Properties properties = null;
		try {
			properties = new Properties();
			properties.load(new FileInputStream("FixGateway.Properties") );
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		PTPStreamConnection connection = null;
		try {
			connection = (PTPStreamConnection) new TCPDedicatedServer().createPTPConnection(properties);
			connection.open();
		} catch (Exception e) {
		}
		
		final PTPStreamConnection sharedConnection = connection;
		
		// Receiving runs on its own thread while the main thread sends in a loop, both over the
		// same connection.
		Thread receiver = new Thread(){ 
			public void run(){
				while( !Thread.currentThread().isInterrupted() ){
					try {
						System.out.println("Message from Client in thread"+ sharedConnection.recvMessage());
						Thread.yield();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}; 
		receiver.start();
		
		while(!Thread.currentThread().isInterrupted()){
			try {
				sharedConnection.sendMessage("From Server: Hello\n");
				System.out.println("Sent message to Client\n");
				Thread.yield();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
