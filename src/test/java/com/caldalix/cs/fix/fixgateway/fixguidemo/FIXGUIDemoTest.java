package com.caldalix.cs.fix.fixgateway.fixguidemo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The GUIDemo window of an application (C_GUI) whose session logs on to an accepting engine
 * (C_GW) on 127.0.0.1:19510. It needs a display (e.g. xvfb-run) and is skipped without one.
 */
public class FIXGUIDemoTest {

	private static final char SOH = '\u0001';

	@Test
	public void buttonsDriveTheSessionAndTheLogPaneFollowsIt() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = new File("C-guidemo").getAbsoluteFile();
		final ManagedAPI acceptor = FixEngineFactory.createFixEngine(setup(dir, "C_GW", "C_GUI", "N"), null, null);
		Properties params = setup(dir, "C_GUI", "C_GW", "Y");
		ManagedAPI api = FixEngineFactory.createFixEngine(params, null, null);
		FIXGUITest app = new FIXGUITest("guidemo.setup", params, api);
		final FIXGUIDemoFrame frame = frame();
		try {
			acceptor.open();
			app.start();
			click(frame.OpenBtn);
			waitFor(() -> {
				click(frame.GetStatusBtn);
				return frame.getStatusTab("C_GUI+C_GW").getText().contains("[OPEN]");
			});
			// a first line that is a number sends each message that many times
			SwingUtilities.invokeAndWait(() -> frame.SendTxt.setText("2\n35=D" + SOH + "49=C_GUI" + SOH + "56=C_GW"
					+ SOH + "11=ORD1" + SOH + "55=IBM" + SOH + "\n"));
			click(frame.SendBtn);
			for (int i = 0; i < 2; i++) {
				waitFor(() -> acceptor.receiveMessage() != null);
				acceptor.advanceMessage();
			}
			// the log pane shows the engine's lines from start() on
			assertTrue(frame.LogTxt.getText(), frame.LogTxt.getText().contains("C_GUI+C_GW> APPL sending message"));
			app.stop();
		} finally {
			acceptor.controlCommand("ABORT");
			api.controlCommand("ABORT");
			KillablesList.kill("C_GUI+C_GW");
			KillablesList.kill("C_GW+C_GUI");
			frame.dispose();
		}
	}

	private static Properties setup(File dir, String sender, String target, String initiator) {
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID", sender);
		p.setProperty("TARGET_COMP_ID", target);
		p.setProperty("FIX_VERSION", "FIX.4.2");
		p.setProperty("LOGON_INITIATOR", initiator);
		p.setProperty("PTP_CONNECTION", "Y".equals(initiator) ? "TCPClient" : "TCPServer");
		p.setProperty("TCP_SERVER_HOST", "127.0.0.1");
		p.setProperty("TCP_PORT", "19510");
		p.setProperty("PTP_REOPEN_TIME", "1");
		p.setProperty("POST_LOGIN_TIMEOUT", "1");
		p.setProperty("SUPPORT_OPERATORS", "N");
		p.setProperty("STORAGE_TYPE", "FILE");
		p.setProperty("WORK_DIRECTORY", new File(dir, sender).getPath());
		p.setProperty("LOG_FILE_DIRECTORY", new File(dir, sender).getPath());
		return p;
	}

	/** The GUIDemo window the FIXGUITest just made (the newest one). */
	private static FIXGUIDemoFrame frame() {
		FIXGUIDemoFrame found = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof FIXGUIDemoFrame && f.isDisplayable())
				found = (FIXGUIDemoFrame) f;
		return found;
	}

	private static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}
}
