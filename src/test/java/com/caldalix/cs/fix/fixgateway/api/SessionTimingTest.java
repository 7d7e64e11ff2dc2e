package com.caldalix.cs.fix.fixgateway.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.caldalix.cs.fix.fixgateway.utl.GetDate;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * AUTO_OPEN_TIME, AUTO_CLOSE_TIME, PTP_REOPEN_TIME, RECONNECT_COUNT and TCP_CLIENT_HOST, each
 * on loopback sessions with times a few seconds ahead (HEARTBT_INT: GatewayTest).
 */
public class SessionTimingTest
{
	@Test
	public void sessionOpensAndClosesAtTheAutoTimes() throws Exception
	{
		assumeTrue(LoopbackPair.farFromMidnight());
		LoopbackPair pair = new LoopbackPair("AUTO", 19720, "FIX.4.2");
		String open = LoopbackPair.timeIn(3);
		String close = LoopbackPair.timeIn(7);
		pair.iniSetup.setProperty("AUTO_OPEN_TIME", open);
		pair.iniSetup.setProperty("AUTO_CLOSE_TIME", close);
		try
		{
			pair.create();
			pair.acceptor.open();
			assertEquals(FixStatus.CLOSED, pair.initiator.getStatus(pair.iniID).fixState);
			Thread.sleep(Math.max(0, GetDate.getTimeMillisToday(open, ":") - System.currentTimeMillis()));
			LoopbackPair.waitState(pair.initiator, pair.iniID, FixStatus.OPEN, 3000);
			LoopbackPair.waitState(pair.acceptor, pair.accID, FixStatus.OPEN, 1000);
			long closing = GetDate.getTimeMillisToday(close, ":");
			assertTrue(System.currentTimeMillis() < closing);
			LoopbackPair.waitState(pair.initiator, pair.iniID, FixStatus.CLOSED, closing + 3000 - System.currentTimeMillis());
		}
		finally
		{
			pair.close();
		}
	}

	@Test
	public void clientRetriesConnectingEveryReopenTime() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("REOPEN", 19726, "FIX.4.2");
		try
		{
			pair.initiator = FixEngineFactory.createFixEngine(pair.iniSetup, null, null);
			pair.initiator.open();
			Thread.sleep(1500);
			try (ServerSocket server = new ServerSocket(19726, 5, InetAddress.getByName("127.0.0.1")))
			{
				long listening = System.currentTimeMillis();
				server.setSoTimeout(5000);
				server.accept().close();
				// well within the default reopen time of 5 s
				assertTrue(System.currentTimeMillis() - listening < 2500);
			}
		}
		finally
		{
			pair.close();
		}
	}

	@Test
	public void clientGivesUpAfterReconnectCount() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("RECON", 19727, "FIX.4.2");
		pair.iniSetup.setProperty("RECONNECT_COUNT", "2");
		try (ServerSocket server = new ServerSocket(19727, 5, InetAddress.getByName("127.0.0.1")))
		{
			pair.initiator = FixEngineFactory.createFixEngine(pair.iniSetup, null, null);
			pair.initiator.open();
			server.setSoTimeout(3000);
			int connections = 0;
			try
			{
				while (connections < 10)
				{
					server.accept().close();
					connections++;
				}
			}
			catch (SocketTimeoutException e)
			{
			}
			// the first connection and RECONNECT_COUNT more
			assertEquals(3, connections);
			assertEquals(FixStatus.CLOSED, pair.initiator.getStatus(pair.iniID).fixState);
		}
		finally
		{
			pair.close();
		}
	}

	@Test
	public void serverAcceptsTheLogonOnlyFromTheClientHost() throws Exception
	{
		LoopbackPair pair = new LoopbackPair("HOST", 19728, "FIX.4.2");
		pair.accSetup.setProperty("TCP_CLIENT_HOST", "127.0.0.2");
		try
		{
			pair.acceptor = FixEngineFactory.createFixEngine(pair.accSetup, null, null);
			pair.acceptor.open();
			try (Socket other = connect(19728))
			{
				assertEquals("", logon(other));
			}
			try (Socket client = new Socket(InetAddress.getByName("127.0.0.1"), 19728, InetAddress.getByName("127.0.0.2"), 0))
			{
				assertTrue(logon(client).indexOf("\u000135=A\u0001") > 0);
			}
		}
		finally
		{
			pair.close();
		}
	}

	/** A socket to the acceptor's port once it listens (it starts listening in the background). */
	private static Socket connect(int port) throws Exception
	{
		for (int i = 0; ; i++)
		{
			try
			{
				return new Socket("127.0.0.1", port);
			}
			catch (ConnectException e)
			{
				if (i == 100)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	/** Sends the initiator's logon on a raw socket and returns what comes back before the socket closes or goes quiet. */
	private static String logon(Socket socket) throws Exception
	{
		String body = LoopbackPair.message("35=A", "49=HOST_I", "56=HOST_A", "34=1", "52=" + GetDate.getGMTTimestamp("yyyyMMdd-HH:mm:ss"), "98=0", "108=30");
		String msg = "8=FIX.4.2\u00019=" + body.length() + "\u0001" + body;
		int sum = 0;
		for (byte b : msg.getBytes(StandardCharsets.US_ASCII))
			sum += b;
		msg += "10=" + String.format("%03d", sum % 256) + "\u0001";
		socket.getOutputStream().write(msg.getBytes(StandardCharsets.US_ASCII));
		socket.setSoTimeout(3000);
		StringBuilder got = new StringBuilder();
		InputStream in = socket.getInputStream();
		byte[] buf = new byte[4096];
		try
		{
			int n;
			while ((n = in.read(buf)) > 0)
			{
				got.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
				if (got.indexOf("\u000110=") > 0)
					break;
			}
		}
		catch (IOException e)
		{
			// quiet, or closed by a reset
		}
		return got.toString();
	}
}
