package com.caldalix.cs.fix.fixgateway.fixguidemo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The GUIDemo window of an application whose session (C_GUI_I) logs on to an accepting engine
 * (C_GUI_A) on 127.0.0.1:19510. It needs a display (e.g. xvfb-run) and is skipped without one.
 */
public class FIXGUIDemoTest {

	private static final char SOH = '\u0001';

	@Test
	public void buttonsDriveTheSessionAndTheLogPaneFollowsIt() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		final LoopbackPair pair = new LoopbackPair("C_GUI", 19510, "FIX.4.2").create();
		FIXGUITest app = new FIXGUITest("guidemo.setup", pair.iniSetup, pair.initiator);
		final FIXGUIDemoFrame frame = frame();
		try {
			pair.acceptor.open();
			app.start();
			click(frame.OpenBtn);
			waitFor(() -> {
				click(frame.GetStatusBtn);
				return frame.getStatusTab(pair.iniID).getText().contains("[OPEN]");
			});
			// a first line that is a number sends each message that many times
			SwingUtilities.invokeAndWait(() -> frame.SendTxt.setText("2\n35=D" + SOH + "49=C_GUI_I" + SOH + "56=C_GUI_A"
					+ SOH + "11=ORD1" + SOH + "55=IBM" + SOH + "\n"));
			click(frame.SendBtn);
			for (int i = 0; i < 2; i++) {
				waitFor(() -> pair.acceptor.receiveMessage() != null);
				pair.acceptor.advanceMessage();
			}
			// the log pane shows the engine's lines from start() on
			assertTrue(frame.LogTxt.getText(), frame.LogTxt.getText().contains(pair.iniID + "> APPL sending message"));
			app.stop();
		} finally {
			pair.close();
			frame.dispose();
		}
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
