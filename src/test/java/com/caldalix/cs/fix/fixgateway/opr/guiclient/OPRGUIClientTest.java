/*
 * Starts an accepting engine that publishes its session's operator server in an RMI registry, then
 * opens OPRGUIClient's main frame. The test drives that frame by clicking its controls on the
 * Swing event thread. It checks the connection label, that reconnecting leaves one log-polling
 * thread, that the Open menu item changes the live session's state, and that the log pane shows
 * the engine's line for it. The engine is aborted and the frame disposed in finally.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeFalse;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Swing operator client against the session C_OPR_S+C_OPR_T served on the RMI registry
 * 127.0.0.1:19520. It needs a display (e.g. xvfb-run) and is skipped without one.
 */
public class OPRGUIClientTest {

	@Test
	public void menusReachTheSessionAndTheLogFollowsIt() throws Exception {
		// The client opens Swing frames, so without a display the test is skipped rather than
		// failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = new File("C-oprgui").getAbsoluteFile();
		Properties p = new Properties();
		p.setProperty("SENDER_COMP_ID", "C_OPR_S");
		p.setProperty("TARGET_COMP_ID", "C_OPR_T");
		p.setProperty("FIX_VERSION", "FIX.4.2");
		p.setProperty("LOGON_INITIATOR", "N");
		p.setProperty("PTP_CONNECTION", "TCPServer");
		p.setProperty("TCP_PORT", "19521");
		p.setProperty("STORAGE_TYPE", "FILE");
		p.setProperty("WORK_DIRECTORY", dir.getPath());
		p.setProperty("LOG_FILE_DIRECTORY", dir.getPath());
		p.setProperty("RMI_HOST", "127.0.0.1");
		p.setProperty("RMI_PORT", "19520");
		final ManagedAPI api = FixEngineFactory.createFixEngine(p, null, null);
		MainFrame frame = null;
		try {
			// The client is started only after the session's server is bound under its registry
			// name.
			LoopbackPair.waitFor(() -> LoopbackPair.bound(19520, "Operator/FIXSession/C_OPR_S/C_OPR_T"), 10000);
			OPRGUIClient.main(new String[] {"127.0.0.1", "19520"});
			// The last displayable MainFrame found is taken as the one main just opened. If none
			// is found, frame stays null and dispose is skipped in finally.
			for (Frame f : Frame.getFrames())
				if (f instanceof MainFrame && f.isDisplayable())
					frame = (MainFrame) f;
			final MainFrame gui = frame;
			SwingUtilities.invokeAndWait(() -> gui.SessionCombo.setSelectedItem("FIXSession/C_OPR_S/C_OPR_T"));
			// Re-Connect twice: one log monitor serves both connections
			click(gui.ConnectBtn);
			click(gui.ConnectBtn);
			assertEquals("Connected to Operator/FIXSession/C_OPR_S/C_OPR_T", gui.ConnectionLbl.getText());
			// The pause gives monitor threads time to start or end before they are counted.
			Thread.sleep(500);
			assertEquals(1, logMonitors());

			click(gui.OpenMenuItem);
			LoopbackPair.waitFor(() -> api.getStatus("C_OPR_S+C_OPR_T").fixState != FixStatus.CLOSED, 10000);
			LoopbackPair.waitFor(() -> gui.LogList.getText().contains("C_OPR_S+C_OPR_T> APPL request to open connection"), 10000);
			// The pane must not contain the text null anywhere.
			assertFalse(gui.LogList.getText(), gui.LogList.getText().contains("null"));
		} finally {
			// Runs even when an assertion fails, so the port and the session key are released for
			// later tests.
			api.controlCommand("ABORT");
			KillablesList.kill("C_OPR_S+C_OPR_T");
			if (frame != null)
				frame.dispose();
		}
	}

	/** Threads polling the log for the client (sleeping in its monitor's run). */
	private static int logMonitors() {
		int count = 0;
		// A thread is counted for each frame on its stack that is a run method of a nested or
		// anonymous class of OPRGUIClient, recognised by the '$' after the class name.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().startsWith(OPRGUIClient.class.getName() + "$") && e.getMethodName().equals("run"))
					count++;
		return count;
	}

	private static void click(final AbstractButton button) throws Exception {
		// invokeAndWait returns only after doClick and the listeners it fires have run on the
		// event thread, so the next step sees their effect.
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}
}
