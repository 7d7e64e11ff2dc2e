package com.lanlalix.fix;

import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;

import org.junit.Test;

/**
 * A password of DYNAPASS: the initiator's logon carries a password from the DynaPass library
 * (the stand-in of stubs/dynapass) and the acceptor checks it there; loopback ports 19430-19432.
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
		pair.iniSetup.setProperty("RECONNECT_COUNT", "0");
		return pair;
	}

	private static boolean refused(LoopbackPair pair) throws Exception
	{
		FixStatus status = pair.initiator.getStatus(pair.iniID);
		return status.fixState == FixStatus.CLOSED && String.valueOf(status.stateReasonText).contains("invalid user & password");
	}

	@Test
	public void aDynamicPasswordLogsOnAndAPlainOrMissingOneIsRefused() throws Exception
	{
		LoopbackPair dynamic = pair("DP", 19430, "DYNAPASS");
		LoopbackPair plain = pair("DPW", 19431, "secret");
		// no username is asked for, and the logon carries neither username nor password
		LoopbackPair missing = pair("DPM", 19432, "DYNAPASS");
		missing.accSetup.remove("TARGET_USERNAME");
		missing.iniSetup.remove("SENDER_PASSWORD");
		try
		{
			dynamic.create().open();

			for (LoopbackPair pair : new LoopbackPair[] {plain, missing})
			{
				pair.create();
				pair.acceptor.open();
				pair.initiator.open();
				// the acceptor answers the logon with a logout, and the initiator gives up (RECONNECT_COUNT=0)
				long end = System.currentTimeMillis() + 10000;
				while (!refused(pair) && System.currentTimeMillis() < end)
					Thread.sleep(50);
				assertTrue(pair.initiator.getStatus(pair.iniID).toString(), refused(pair));
			}
		}
		finally
		{
			dynamic.close();
			plain.close();
			missing.close();
		}
	}
}
