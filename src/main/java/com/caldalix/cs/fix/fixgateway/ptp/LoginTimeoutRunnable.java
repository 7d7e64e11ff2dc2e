/*
 * Closes a client socket if its listener thread is still alive when this task runs, after logging
 * the server port and client address, and then stops the dispatcher's checkSocket whatever
 * happened.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

import java.net.Socket;

/**
 * Drops a client connection whose listener is still waiting for the FIX login message.
 *
 */
class LoginTimeoutRunnable implements Runnable {

    private final Thread socketListener;
    private final Socket socket;
    final TCPServer.Server.SocketDispatcher dispatcher;

    LoginTimeoutRunnable(TCPServer.Server.SocketDispatcher sp, Thread sln, Socket s) {
        this.dispatcher = sp;
        this.socketListener = sln;
        this.socket = s;
    }

    @Override
    public void run() {
        // If the listener thread has already ended, nothing is logged or closed.
        if (socketListener.isAlive()) {
            try {
                final StringBuilder sb = new StringBuilder("[");
                sb.append(13);
                sb.append("] Client socket on server port [");
                sb.append(dispatcher.server.port);
                sb.append("] ");
                sb.append(" for client at address: [");
                sb.append(socket.getInetAddress());
                sb.append("] time out: did not recieve FIX login message in time. Dropping connection.");

                TCPServer.printErrorMsg(sb.toString());

                // Any exception from building the message or closing the socket is caught and
                // dropped, so the stop call below is reached either way.
                socket.close();
            } catch (Exception e) {
                // ignored
            }
        }

        // prevent another call to this method:
        dispatcher.checkSocket.stop();
    }

}
