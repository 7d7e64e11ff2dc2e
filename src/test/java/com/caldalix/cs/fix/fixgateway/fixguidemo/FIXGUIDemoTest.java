package com.caldalix.cs.fix.fixgateway.fixguidemo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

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
			LoopbackPair.waitFor(() -> {
				click(frame.GetStatusBtn);
				return frame.getStatusTab(pair.iniID).getText().contains("[OPEN]");
			}, 20000);
			// a first line that is a number sends each message that many times
			SwingUtilities.invokeAndWait(() -> frame.SendTxt.setText("2\n35=D" + SOH + "49=C_GUI_I" + SOH + "56=C_GUI_A"
					+ SOH + "11=ORD1" + SOH + "55=IBM" + SOH + "\n"));
			click(frame.SendBtn);
			for (int i = 0; i < 2; i++) {
				LoopbackPair.waitFor(() -> pair.acceptor.receiveMessage() != null, 20000);
				pair.acceptor.advanceMessage();
			}
			// Receive shows the next waiting message; with the dispatcher on, each one as it comes
			pair.acceptor.sendMessage(LoopbackPair.message("35=D", "49=C_GUI_A", "56=C_GUI_I", "11=IN1"));
			LoopbackPair.waitFor(() -> {
				click(frame.RecvBtn);
				return frame.RecvTxt.getText().contains("11=IN1");
			}, 20000);
			click(frame.DispatchTglBtn);
			pair.acceptor.sendMessage(LoopbackPair.message("35=D", "49=C_GUI_A", "56=C_GUI_I", "11=IN2"));
			LoopbackPair.waitFor(() -> frame.RecvTxt.getText().contains("11=IN2"), 20000);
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
}
