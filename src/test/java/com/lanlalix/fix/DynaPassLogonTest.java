package com.lanlalix.fix;

import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;

import org.junit.Test;

/**
 * A password of DYNAPASS: the initiator's logon carries a password from the DynaPass library
 * (the stand-in of stubs/dynapass) and the acceptor checks it there; loopback ports 19430-19431.
 */
public class DynaPassLogonTest
{
	private static LoopbackPair pair(String name, int port, String password)
	{
		LoopbackPair pair = new LoopbackPair(name, port, "FIX.4.2");
		pair.accSetup.setProperty("TARGET_USERNAME", "trader");
		pair.accSetup.setProperty("TARGET_PASSWORD", "DYNAPASS");
		pair.iniSetup.setProperty("SENDER_USERNAME", "trader");
		pair.iniSetup.setProperty("SENDER_PASSWORD", password);
		// Zero reconnects, so a refused logon stays CLOSED for refused() to see.
		pair.iniSetup.setProperty("RECONNECT_COUNT", "0");
		return pair;
	}

	private static boolean refused(LoopbackPair pair) throws Exception
	{
		FixStatus status = pair.initiator.getStatus(pair.iniID);
		// String.valueOf turns a null reason into "null", so this yields false instead of throwing
		// before any logout arrives.
		return status.fixState == FixStatus.CLOSED && String.valueOf(status.stateReasonText).contains("invalid user & password");
	}

	@Test
	public void aDynamicPasswordLogsOnAndAPlainOneIsRefused() throws Exception
	{
		LoopbackPair dynamic = pair("DP", 19430, "DYNAPASS");
		LoopbackPair plain = pair("DPW", 19431, "secret");
		try
		{
			dynamic.create().open();

			plain.create();
			plain.acceptor.open();
			plain.initiator.open();
			// the acceptor answers the logon with a logout, and the initiator gives up (RECONNECT_COUNT=0)
			long end = System.currentTimeMillis() + 10000;
			// Polls every 50 ms for up to 10 s; the assertion then reports the last status.
			while (!refused(plain) && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(plain.initiator.getStatus(plain.iniID).toString(), refused(plain));
		}
		finally
		{
			dynamic.close();
			plain.close();
		}
	}
}
