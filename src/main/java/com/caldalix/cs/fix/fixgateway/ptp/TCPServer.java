package com.caldalix.cs.fix.fixgateway.ptp;

import com.caldalix.cs.fix.fixgateway.api.Main;
import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;
import com.caldalix.cs.fix.fixgateway.utl.ThreadLock;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Implementation of TCP connection - Server.<BR>
 * One listening server is kept per port.<BR>
 * Several clients may share a port; each is matched by its logon message.<BR>
 * 
 * @see PTPConnectionFactory
 */
class TCPServer implements PTPConnectionFactory {
        /**
         * Collection for references to all servers, keyed by port.
         * One server may listen for multiple clients.
         */
        private static Hashtable servers = new Hashtable();
        /**
         * A list of clients which reached a server stage, but not yet matched with peer instance.
         * A socket is temporary placed in this list until the waiting client picks it up.
         */
        private static Hashtable clients = new Hashtable();

           public static void printDebugMsg(String msg) {
                Main.putLogLine(msg, 4);
           }
           public static void printErrorMsg(String msg) {
                Main.putLogLine(msg, 0);
            }

	/**
	 * Server represents one TCP port where the daemon accepts connections.
	 * Only configured hosts will be allowed to connect to the server.
	 * A server once established is never removed from the servers table.
	 * For each accepted connection from a host, it hands the client`s socket, opened and ready to use,
	 * to the waiting client.
	 */
	static class Server extends Thread {
		int port = 0;
		/** 
		 * Server socket instance. 
		 * If this is null, the server is stopped.
		 */
		
		private ServerSocket serverSocket = null;
		/**
		 * Count how many clients are waiting for a connection.
		 * When this reaches 0, server can be stopped.
		 */
		private int hosts = 0;

		/**
		 * Sync lock for above hosts counter.
		 */
		private Object hostsLock = new Object();

		/**
		 * Constructor.
		 * @param port of the server
		 */
		public Server(int port) {
			this.port = port;
		}

		/**
		 * This class represents server view of a client waiting for connection.
		 * The server instance puts this client instance in a hashtable, with a key of <BR>
		 * "myName/clientName/port".
		 * The lock will be notified by the server thread when corresponding client socket is set.
		 */
		private static class ClientInfo {

			/**
			 * A wait-for-notify lock when no client has arrived and client call for its socket object.
			 */
			public ThreadLock lock = new ThreadLock();
			/**
			 * The expected client host, in lower case; may be empty.
			 */
			public String clientHost = null;

			/**
			 * Constructor.
			 * @param host client host.
			 */
			public ClientInfo(String host) {
				clientHost = host;
			}
		}

		/**
		 * Blocking call for a client.
		 * Server may be stopped if no more clients are waiting for connection.
		 * Run by the client stage.
		 * @param clientHost client host, may be null or empty if any host is accepted.
		 * @param clientName client`s name.
		 * @param myName server`s name.
		 * @return MarkableSocket to be used for this client`s connection.
		 * @throws IOException unable to open server socket.
		 */
		public MarkableSocket getClient(String clientHost, String clientName, String myName) throws IOException {
			MarkableSocket msocket = null;
			startRunning();
			// The host is lower-cased here because setClient lower-cases the host name it
			// resolves, and the part comparison after "*" is case-sensitive.
			clientHost = (clientHost == null) ? "" : clientHost.toLowerCase();
			String clientKey = getKey(clientName, myName);
			synchronized (hostsLock) {
				hosts++;
			}
			ClientInfo cInfo = new ClientInfo(clientHost);
			// A sync location to register myself to waiting list.
			synchronized (cInfo.lock) {
				// The client is registered and suspended while holding its own lock.
				clients.put(clientKey, cInfo);
                                printDebugMsg("[1] Putting client on clients queue, client name: " + clientName + " from ip "+clientHost+" at Server, port: " + port);
				cInfo.lock.threadSuspend(); // always at inner most of the synchronize locks, to avoid racing 
                                printDebugMsg("[7] Client socket resolved for client: " + clientName + " from ip "+clientHost+" at Server, port: " + port);
			}
			// By now releaseClient has swapped the ClientInfo for the socket at this key, so the
			// cast and the removal both see the socket.
			msocket = (MarkableSocket)clients.remove(clientKey);
			synchronized (hostsLock) {
				// When the last waiting client gets its socket, the listening socket is closed. A
				// later getClient reopens it through startRunning.
				if (--hosts <= 0) {
					stopRunning();
				}
			}
			return msocket;
		}

		/**
		 * Set client.
		 * Reads the logon message from the accepted socket and hands the socket
		 * to the matching waiting client, checked by the client`s address.
		 * @param socket client`s socket, opened and ready to use
		 */
		final void setClient(Socket socket) {
                        printDebugMsg("[14] Setting client socket on server port: " + port + " ,client address: "+ socket.getInetAddress());
			MarkableSocket msocket = null;
			InetAddress clientInet = socket.getInetAddress();
			String clientIp = clientInet.getHostAddress();
			String clientName = null;
			String myName = null;
                        printDebugMsg("[8] Received client, from ip " + clientIp + ", for Server thread, port: " + port);
			try {
				msocket = new MarkableSocket(socket);
				// Block to be sure logon message is received before accepting the client.
				// 49 = SenderCompID (client), 56 = TargetCompID (this server)
				clientName = msocket.peekField("49");
				myName = msocket.peekField("56");
			}
			catch (PTPException pe) {
				// Error code 3 is logged as a missing logon message and any other PTPException as
				// an interruption. Either way the socket is closed and nothing is matched.
				if (((PTPException)pe).errCode == 3) {
					handleError(msocket, "Connection from registered host [" + clientIp + "] - no login message received." + pe);
				}
				else {
					handleError(msocket, "Connection from registered host [" + clientIp + "] interrupted." + pe);
				}
				return;
			}
			catch (Exception e) {
				// A null msocket means the MarkableSocket constructor failed, so only the raw
				// socket is left to close.
				if (msocket == null) {
					handleError(socket, "Connection from registered host [" + clientIp + "] socket lost." + e);
				}
				else {
					handleError(msocket, "Connection from registered host [" + clientIp + "] sends non-FIX data." + e);
				}
				return;
			}
			String clientKey = getKey(clientName, myName);
			// search logon hosts according to ip address
			boolean checkRelease;
			synchronized (clients) {
				// The exact address is tried first. An empty host is then tried, which matches
				// only a client registered without a host, so it accepts any address. This runs
				// under the clients lock so no client can be released twice.
				checkRelease = (!releaseClient(clientKey, clientIp, msocket) && !releaseClient(clientKey, "",msocket));
			}
			if (!checkRelease) {
                                printDebugMsg("[9] Matching client success. Server port: " + port + ". For client: " + clientKey + " ip "+ clientIp);
			}
			else {
				// Not matched by ip address, try the host name.
				String clientHostName = clientInet.getHostName().toLowerCase();

				synchronized (clients) {
					if (!releaseClient(clientKey, clientHostName, msocket)) {
						// The connection is closed here, and the waiting client stays registered
						// for a later attempt.
						handleError(msocket,
							"Client [" + SessionID.calc(myName, clientName) + "] " + "from host [" + clientIp + "] is unauthorized.");
					}
					else {
                                                printDebugMsg("[15] Matching client by hostname succeeded. Server port: " + port + ". For client: " + clientKey + " ip "+ clientIp);
					}
				}
			}
		}

		/**
		 * Display error message.
		 * Close the socket.
		 * @param socket the created socket
		 */
		private void handleError(Socket socket, String exception) {
	                printErrorMsg(exception);
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}

		/**
		 * Display error message.
		 * Close the socket.
		 * @param msocket markable socket
		 */
		private void handleError(MarkableSocket msocket, String exception) {
			handleError(msocket.getSocket(), exception);
		}

		/**
		 * Find out if the client is in the waiting list.
		 * The host matches if equal, or if each dotted part is equal or "*" in the expected host.
                 * @param clientKey key of ClientInfo in the Clients HashTable
		 * @param clientHost client host, if empty, matches only a client registered with an empty host.
		 * @param msocket MarkableSocket, which is resumed if return is true
                 * @return result the status of operation - success or failure - after releasing a client
		 */
		private boolean releaseClient(String clientKey, String clientHost, MarkableSocket msocket) {
                        printDebugMsg("[10] In Matching client. Server thread, port: " + port + ". For client: " + clientKey + " at " + clientHost);
			synchronized (clients) {
				try {
					ClientInfo cInfo = (ClientInfo)clients.get(clientKey);
					if (cInfo == null) {
						return false;
					}
					else {
						if (!compareHostNumber(clientHost, cInfo.clientHost)) {
							return false;
						}
					}
					// This replaces the waiting ClientInfo with the socket under the same key, and
					// getClient removes it from there. Until then, a second connection with the
					// same key finds a MarkableSocket, the cast above throws, and the exception
					// yields false. So only the first matching connection is handed over.
					clients.put(clientKey, msocket);
					cInfo.lock.threadResume();
					return true;
				}
				catch (Exception e) {
				}
				return false;
			}
		}
		private static boolean compareHostNumber(String clientHost, String host) {
			try {
				if (clientHost.equalsIgnoreCase(host)) {
					return true;
				}
				int index;
				StringTokenizer clientT = new StringTokenizer(clientHost, ".");
				StringTokenizer hostT = new StringTokenizer(host, ".");
				for (index = 0; index < 4; index++) {
					String clientF = clientT.nextToken();
					String hostF = hostT.nextToken();
					if (!hostF.equals("*")) {
						if (!hostF.equals(clientF)) {
							return false;
						}
					}
				}
				return true;
			}
			catch (Exception e) {
			}
			return false;
		}
		/**
		 * Generate key for clients table.
		 * @param clientName client`s name
		 * @param myName server`s name, as client see it.
		 * @return a key for this server and client.
		 */
		private String getKey(String clientName, String myName) {
			// The key is lower-cased, so names match regardless of case. myName and clientName
			// must not be null.
			return myName.toLowerCase() + "/" + clientName.toLowerCase() + "/" + port;
		}

		/**
		 * Start the server.
		 * It will run until it has to be stopped.
		 * @throws IOException could not open a server socket, usually port is used by other program.
		 */
		public synchronized void startRunning() throws IOException {
			if (serverSocket == null) {
				serverSocket = new ServerSocket(port);
			}
			// A Thread may be started only once. The server is never removed from the table, so a
			// thread that is already running is resumed instead of started again.
			if (isAlive()) {
				ThreadLock.threadResume(this);
			}
			else {
				start();
			}
		}

                /**
                 * Class designed to wait for the logon message from the remote side for 10 sec.
                 * If the listener thread is still running by then, it will close the incoming socket connection.
		 */
		class SocketDispatcher {
			final Server server = Server.this;
			ResetableTimer checkSocket = null;

			public SocketDispatcher(Socket s) {
				final Socket socket = s;
				// This thread will be terminated when timer event first occurs (and socket in the problem is closed accordingly), or when client arrives.
				//this is an inner class so it needs that member `s` be a final as well.  
				final Thread socketListener = new Thread(new Runnable() {
					public void run() {
					        setClient(socket);
					}
				});

				printDebugMsg("[12] Recieved client socket on server port: " + port + " ,client address: "+ socket.getInetAddress());
				socketListener.start();
				// The timer fires 10000 ms (10 s) after accept. Closing the socket makes the
				// blocked peek in setClient fail, so the listener thread ends through handleError.
				checkSocket = new ResetableTimer(new Runnable() {
					public void run() {
						if (socketListener.isAlive()) {
							try {
								printErrorMsg("[13] Client socket on server port [" + port + "] " + " for client at address: [" +socket.getInetAddress()
								+ "] time out: did not recieve FIX login message in time. Dropping connection.");
	
								socket.close();
							}
						    catch (Exception e) {}

						}
						// The timer stops itself after its first run, so every accepted socket is
						// checked only once.
						checkSocket.stop();
					}
				}, 10000L, false);
				checkSocket.start();
			}
		}

		/**
		 * Thread`s running process, accepting sockets in a loop.
		 * Each accepted socket is handed to a SocketDispatcher.
		 */
		public void run() {
                        printDebugMsg("[11] Server thread started, port: "  + port);
			while (!Thread.currentThread().isInterrupted()) {
				try {
					while (serverSocket != null) {

                                          new SocketDispatcher(serverSocket.accept());//Blocked function call
                                        }
				}
				catch (BindException be) {
                                        printErrorMsg("[6] Server thread stopped because of binding exception, please re-open session manually. port: " + port + " " + be.getMessage());
					stopRunning();
				}
				catch (Exception e) {
                                        printErrorMsg("[2] Server thread stopped because of an exception, port: " + port + " " + e.getMessage());
					stopRunning();
					// try to restart server.
					try {
						// If reopening fails, serverSocket stays null and the thread suspends
						// below.
						startRunning();
					}
					catch (IOException ioe) {
                                                printErrorMsg("[3] Server thread failed to start because of an exception, port: " + port + " " + ioe.getMessage());
					}
				}
				// Wait here while the server socket is closed, until startRunning resumes this thread.
				synchronized (this) {
					if (serverSocket == null)
						ThreadLock.threadSuspend(this);
				}
			}
                        printErrorMsg("[4] Server thread stopped, port: " + port);
			stopRunning();
                        printErrorMsg("[5] Server thread DIED, port: " + port);
		}

		/**
		 * Stop server.
		 * Closes the server socket.
		 */
		public synchronized void stopRunning() {
			// The field is cleared before close, so the accept loop ends. On a second call temp is
			// null, and the exception from close is swallowed, so repeated stops do no harm.
			ServerSocket temp = serverSocket;
			serverSocket = null;
			try {
				temp.close();
			}
			catch (Exception e) {
			}
		}
	}

        /**
         * Connection class.
         * It may be used to refer to a client object waiting in a clients list.
         * Once connected, it will be safe even if the client object is removed from the list.
         */
	private static class Connection extends TCPConnection {
		private int port = 0;
		private String clientHost = null;
		private String clientName = null;
		private String myName = null;

		public Connection(int port, String clientHost, String clientName, String myName) {
			this.port = port;
			this.clientHost = clientHost;
			this.clientName = clientName;
			this.myName = myName;
		}

                /**
                 * Opens the connection, creating the server for the port if needed,
                 * and blocks until the matching client connects.
                 * @throws PTPException is thrown on any IO or other error on connecting attempt.
                 */
		public void open() throws PTPException {
			state = 2;
			Integer serverID = new Integer(port);
			Server server = null;
			// Synchronizing on servers makes all connections on one port share a single Server and
			// listening socket.
			synchronized (servers) {
				server = (Server)servers.get(serverID);
				//create the server and listener, if not exists:
				if (server == null) {
					server = new Server(port);
					servers.put(serverID, server);
				}
			}
			//get client`s socket.
			try {
				// This blocks until a connection with matching names and host is accepted on this
				// port.
				setSocket(server.getClient(clientHost, clientName, myName)); //blocking call.
			}
			catch (PTPException pe) {
				throw pe;
			}
			catch (Exception e) {
				throw new PTPException("Could not get client.", e);
			}
		}

		public String toString() {
			return "TCP/IP-Server(" + clientHost + ":" + port + ")";
		}
	}
        /**
         * Create new TCP connection from passed parameters for the Server side .
         * @return new connection on the server side, not yet opened.
         */
	public PTPConnection createPTPConnection(Properties params) throws PTPException {
		String logonAcceptor = params.getProperty("LOGON_ACCEPTOR");
		String logonInitiator = params.getProperty("LOGON_INITIATOR");
		// Only an explicit "y" initiator or "n" acceptor is rejected. Missing values are accepted.
		if ("y".equalsIgnoreCase(logonInitiator) || "n".equalsIgnoreCase(logonAcceptor)) {
			throw new PTPException("TCPServer cannot be a Logon initiator. Please change it to Logon acceptor, or use TCPDedicatedServer.");
		}
		String myName = params.getProperty("SENDER_COMP_ID");
		String clientName = params.getProperty("TARGET_COMP_ID");
		String clientHost = params.getProperty("TCP_CLIENT_HOST");
		int port = 0;
		try {
			// A missing TCP_PORT reaches parseInt as null and fails like a non-numeric value.
			port = Integer.parseInt(params.getProperty("TCP_PORT"));
		}
		catch (Exception e) {
			throw new PTPException("TCP_PORT not found or not numeric.", e);
		}

		return new Connection(port, clientHost, clientName, myName);
	}
	/**
	 * Main method for testing.
	 * @param args any arguments
	 */
	public static void main(String[] args) {

		Properties param = null;
		PTPConnection pc1 = null;
		try {
			param = new Properties();
			param.put("PTP_CONNECTION", "TCPServer");
			param.put("TCP_CLIENT_HOST", "127.0.0.1");
			param.put("TCP_PORT", "6001");
			param.put("TARGET_COMP_ID", "ZAK");

			pc1 = new TCPServer().createPTPConnection(param);

			System.out.println("Server created: " + pc1);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}
		final PTPConnection p1 = pc1;
		try {
			// This test loop sends a greeting, reads two messages and echoes the second one back.
			// It stops at the first PTPException.
			Thread mr = new Thread(new Runnable() {
				public void run() {
					while (!Thread.currentThread().isInterrupted()) {
						try {
							System.out.println("Opening server...");
							p1.open();
							p1.sendMessage("From Server......................");
							System.out.println("Message received " + p1.recvMessage());
							String Message = p1.recvMessage();
							System.out.println("Message received is:[" + Message + "]");
							p1.sendMessage(Message);
						}
						catch (PTPException e) {
							e.printStackTrace();
							try {
								p1.close();
							}
							catch (PTPException ex) {
							}
							break;
						}
						Thread.yield();
					}
				}
			});
			mr.start();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception happened during Initialization");
		}
	}
}
