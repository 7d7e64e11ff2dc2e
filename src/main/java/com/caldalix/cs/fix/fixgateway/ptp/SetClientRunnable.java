package com.caldalix.cs.fix.fixgateway.ptp;

import java.net.Socket;

/**
 * Hands an accepted client socket over to the server.
 *
 */
class SetClientRunnable implements Runnable {

    private final Socket socket;
    final TCPServer.Server.SocketDispatcher dispatcher;

    SetClientRunnable(TCPServer.Server.SocketDispatcher sp, Socket s) {
        this.dispatcher = sp;
        this.socket = s;
    }

    @Override
    public void run() {
        // The handoff runs on whichever thread executes this runnable, not the one that built it.
        dispatcher.server.setClient(socket);
    }

}
