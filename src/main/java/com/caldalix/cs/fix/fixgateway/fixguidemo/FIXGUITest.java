/*
 * Connects a managed FIX API to a Swing demo window. The class registers itself with the API as
 * listener and application, and as a log device named GUIDemo. Its inner FixEvents turns each
 * button press into an API call: open, close, send, receive, dispatcher control, or a text control
 * command. start attaches both listeners, builds the target list from the API's state table and
 * enables the buttons, and stop detaches them again. The status timer and the Get Status button
 * both write each target's status into that target's tab, and received messages and log lines are
 * appended to the window.
 */
package com.caldalix.cs.fix.fixgateway.fixguidemo;

import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.app.APPInterface;
import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

public class FIXGUITest implements APIListener, LogDevice, APPInterface {
	private ManagedAPI api = null;
	private Properties param = null;
	private FIXGUIDemo demo = null;
	private ResetableTimer checkStatus = null;
	/**
	 * Targets taken from the keys of the API's state table, filled by getTargetList and read by
	 * the status timer and the Get Status handler.
	 */
	private Vector targetList = null;
	// 0 = stopped, 1 = running
	private int state = 0;
	private String fileName = null;
	private boolean lock = false;
	/**
	 * Non-blocking try-lock: it returns true and sets the flag only when it is clear, so an
	 * overlapping timer run gives up instead of waiting.
	 */
	private synchronized boolean getLock() {
		if (lock)
			return false;
		else {
			lock = true;
			return true;
		}
	}

	private synchronized void releaseLock() {
		lock = false;
	}

	public void handleStateChanged(String target, int newState, int oldState, int reasonCode, String reasonText) {
		// Both state codes index stateDescr directly, so each must lie within its bounds.
		System.out.println("[" + target + "] Received API State Changed from: " + stateDescr[oldState] + " to: " + stateDescr[newState] + " because: " + reasonText + " [" + reasonCode + "]");
	}

	public void handleMessageReceived(MessageHandle msg) throws Exception {
		// Messages the API pushes to this listener go straight into the received-messages area.
		demo.guiObj.addMessageReceived(msg.getData());
	}

	public void handleAsyncError(String target, int errCode, String errTxt, Exception e) {
		System.out.println("[" + target + "] Received API Error: " + errTxt + " [" + errCode + "] " + e);
		e.printStackTrace();
		// Any asynchronous API error shuts the application down through stop, and a failure while
		// stopping is only printed.
		try {
			stop();
		} catch (Exception stopError) {
			System.out.println("ERROR while stopping application: " + stopError);
			stopError.printStackTrace();
		}
	}

	public void put(String line, int filterLevel) throws LOGException {
		// A line is shown only when the filter combo's selected index is at least the line's
		// level, so index 2 shows levels 0 to 2 and drops level 3.
		if (demo.guiObj.LogFilterCombo.getSelectedIndex() >= filterLevel)
			demo.guiObj.addLogLine(line);
	}

	/**
	 * Rebuilds targetList from scratch and passes each state key to the window's sequence target
	 * list and status tabs; a null table leaves the list empty, and Hashtable key order is
	 * unspecified.
	 */
	public void getTargetList() throws Exception {
		Hashtable states = null;
		String target = null;

		targetList = new Vector();
		states = api.getStates();
		if (states != null) {
			for (Enumeration e = states.keys(); e.hasMoreElements();) {
				target = (String) e.nextElement();
				demo.guiObj.addSeqTargetList(target);
				demo.guiObj.addStatusTab(target);
				targetList.addElement(target);
			}
		}
	}

	/**
	 * put writes straight to the window, so flush and close have nothing to do.
	 */
	public void flush() throws LOGException {
	}

	public void close() throws LOGException {
	}

	public void startCheckStatus() {
		// Builds the status timer with 2000 and false; the Auto Get Status toggle starts and stops
		// it.
		checkStatus = new ResetableTimer(new Runnable() {
			public void run() {
				FixStatus status = null;
				String target = null;

				// A run that finds the lock held is skipped rather than queued.
				if (!getLock())
					return;
				try {
					for (int i = 0; i < targetList.size(); i++) {
						target = (String) targetList.get(i);
						status = api.getStatus(target);
						if (status != null)
							demo.guiObj.getStatusTab(target).setText(status.toString());
					}
				} catch (Exception e) {
					// An exception for one target ends the loop, so later targets are not
					// refreshed on that run.
					System.out.println(e);
				} finally {
					// The lock is released whether or not every target was queried.
					releaseLock();
				}
			}
		}, 2000, false);
	}

	/**
	 * Button handlers for the demo window; most catch their own exceptions and write them to the
	 * window's log.
	 */
	public class FixEvents implements FIXGUIEvents {
		boolean firstTime = true;
		int count = 0;

		public void doOnOpen(FIXGUIDemoFrame guiFrame) {
			try {
				api.open();
			} catch (Exception e) {
				e.printStackTrace();
				guiFrame.addLogLine("Error On Open: " + e);
			}
		}

		public void doOnClose(FIXGUIDemoFrame guiFrame) {
			try {
				api.close();
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}
		}

		public void doOnForceClose(FIXGUIDemoFrame guiFrame) {
			try {
				api.controlCommand("ABORT");
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}

		}

		public void doOnEOD(FIXGUIDemoFrame guiFrame) {
			try {
				api.controlCommand("EOD");
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}
		}

		public void doOnAutoGetStatus(FIXGUIDemoFrame guiFrame) {
			// Turning the toggle on before start has built the timer sets the button back off
			// instead.
			if (guiFrame.isAutoGetStatusOn()) {
				if (checkStatus != null)
					checkStatus.start();
				else
					demo.guiObj.AutoStatusTglBtn.setSelected(false);
			} else {
				if (checkStatus != null)
					checkStatus.stop();
			}
		}

		public void doOnDispatch(FIXGUIDemoFrame guiFrame) {
			if (guiFrame.isDispatchOn()) {
				guiFrame.addLogLine("Starting Dispatcher");
				// The dispatcher calls sit outside any try, so their exceptions reach the caller.
				api.startDispatcher();
			} else {
				guiFrame.addLogLine("Stopping Dispatcher");
				api.stopDispatcher();
			}
		}

		public void doOnResetSeq(FIXGUIDemoFrame guiFrame) {
			guiFrame.showResetDialog();
		}

		public void doOnLoadFile(FIXGUIDemoFrame guiFrame) {
			String record = null;
			FileReader fr = null;

			try {
				JFileChooser fc = new JFileChooser();
				fc.addChoosableFileFilter(new TextfileFilter());
				fc.setAccessory(new TextfilePreview(fc));
				// lastReloadDir starts as the working directory and later holds the last chosen
				// file.
				if (lastReloadDir != null)
					fc.setCurrentDirectory(lastReloadDir);
				int returnVal = fc.showOpenDialog(demo.guiObj);
				if (returnVal != JFileChooser.APPROVE_OPTION) {
					return;
				}
				if (fc.getSelectedFile().getName() == "")
					return;
				// The file itself is remembered, and JFileChooser opens in that file's parent
				// directory next time.
				lastReloadDir = fc.getSelectedFile();
				fr = new FileReader(lastReloadDir);
				BufferedReader br = new BufferedReader(fr);
				Object[] possibleValues = { "Append", "Replace" };
				String selectedValue = (String) JOptionPane.showInputDialog(null, "Would you like to append or replace existing send window contents?", "Append or Replace", JOptionPane.QUESTION_MESSAGE, null, possibleValues, possibleValues[0]);
				// Cancelling the dialog yields null, and the exception that follows is caught and
				// logged below, so nothing is loaded.
				if (selectedValue.equals("Replace"))
					guiFrame.SendTxt.setText("");
				// readLine strips line endings, so each record gets its newline back.
				while ((record = br.readLine()) != null) {
					guiFrame.addMessageSend(record + "\n");
				}
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}
		}

		public void doOnSend(FIXGUIDemoFrame guiFrame) {
			StringTokenizer msgs = new StringTokenizer(guiFrame.SendTxt.getText(), "\n");
			String msg = null;
			int numberOfTimes = 1;
			if (msgs.hasMoreElements()) {
				msg = msgs.nextToken();
				try {
					numberOfTimes = Integer.parseInt(msg);
				} catch (NumberFormatException e) { // The first token was not a
													// number so lets set back
													// numberOfTimes to 1 and
													// reset the tokenizer
					msgs = new StringTokenizer(guiFrame.SendTxt.getText(), "\n");
				}
			}
			try {
				// StringTokenizer merges consecutive newlines, so blank lines are never sent, and
				// a send error stops all remaining messages.
				while (msgs.hasMoreElements()) {
					msg = msgs.nextToken();
					for (int i = 0; i < numberOfTimes; i++) {
						api.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}
		}

		public void doOnReceive(FIXGUIDemoFrame guiFrame) {
			try {
				MessageHandle msg = api.receiveMessage();
				// The API is advanced only when a message was returned, and only after it is
				// displayed.
				if (msg != null) {
					guiFrame.addMessageReceived(msg.getData());
					api.advanceMessage();
				}
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}
		}

		public void doOnSync(FIXGUIDemoFrame guiFrame) {
			try {
				api.controlCommand("SYNC");
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}
		}

		public void doOnGetStatus(FIXGUIDemoFrame guiFrame) {
			String target = null;
			FixStatus status = null;

			try {
				for (int i = 0; i < targetList.size(); i++) {
					target = (String) targetList.get(i);
					status = api.getStatus(target);
					if (status != null)
						demo.guiObj.getStatusTab(target).setText(status.toString());
				}
			} catch (Exception e) {
				// Unlike the other handlers, errors here go to the console, not the window log.
				System.out.println("Error : " + e);
			}
		}

		public void doOnResetInternalIncoming(FIXGUIDemoFrame guiFrame) {
			try {
				String target = (String) guiFrame.SequenceDialog.TargetListCombo.getSelectedItem();
				// The command is RESET INTERNAL IN, then the dialog's field text, then the chosen
				// target; field 5 and target T give RESET INTERNAL IN 5 T. The field text is
				// passed on unchecked.
				api.controlCommand("RESET INTERNAL IN " + guiFrame.SequenceDialog.InternalINTxt.getText() + " " + target);
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}
		}

		public void doOnResetInternalOutgoing(FIXGUIDemoFrame guiFrame) {
			try {
				String target = (String) guiFrame.SequenceDialog.TargetListCombo.getSelectedItem();
				// Same layout as above, with RESET INTERNAL OUT and the internal outgoing field.
				api.controlCommand("RESET INTERNAL OUT " + guiFrame.SequenceDialog.InternalOUTTxt.getText() + " " + target);
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}
		}

		public void doOnResetOutgoing(FIXGUIDemoFrame guiFrame) {
			try {
				String target = (String) guiFrame.SequenceDialog.TargetListCombo.getSelectedItem();
				// Same layout, with RESET OUT and the outgoing field.
				api.controlCommand("RESET OUT " + guiFrame.SequenceDialog.OutgoingTxt.getText() + " " + target);
			} catch (Exception e) {
				guiFrame.addLogLine(e + "");
			}
		}

	}

	public FIXGUITest() {
	}

	public FIXGUITest(String fileName, Properties params, ManagedAPI api) {
		this();
		this.api = api;
		// The window and its handlers are built here, but nothing is attached to the API until
		// start.
		demo = new FIXGUIDemo(new FixEvents());
		param = params;
		this.fileName = fileName;
	}

	public synchronized void start() throws Exception {
		api.attach(this);
		api.getLogFactory().attachLog("GUIDemo", this);
		startCheckStatus();
		demo.setButtonEnable(true);
		getTargetList();
		// The title is the file name, a dash, then the APPLICATION_NAME property.
		demo.guiObj.setFrameTitle(fileName + " - " + param.getProperty("APPLICATION_NAME"));
		// The state becomes running only after every setup step succeeds; an exception leaves it
		// at 0.
		state = 1;
		demo.guiObj.repaint();
	}

	public synchronized void stop() throws Exception {
		// The state drops to 0 first, so getState reports stopped even if a later step throws.
		state = 0;
		api.detach(this);
		checkStatus.stop();
		demo.setButtonEnable(false);
		api.getLogFactory().detachLog("GUIDemo");

	}

	public int getState() {
		return state;
	}

	public static void main(String argv[]) throws Exception {
	}

	/**
	 * Last file chosen through Load File, used as the chooser's starting place.
	 */
	private File lastReloadDir = new File(".");

	class TextfileFilter extends FileFilter {

		// Accept all directories and all txt files.
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}

			// The match ignores case, so NOTES.TXT passes; directories pass so the user can browse
			// into them.
			if (f.getName().toLowerCase().endsWith(".txt")) {
				return true;
			}

			return false;
		}

		// The description of this filter
		public String getDescription() {
			return "TextFiles (*.txt)";
		}
	}

	/**
	 * Chooser accessory that shows the text of the selected file by listening to the chooser
	 * passed in.
	 */
	class TextfilePreview extends JPanel implements PropertyChangeListener {

		private static final long serialVersionUID = 1L;
		JTextArea ta;
		File textfile;

		public TextfilePreview(JFileChooser fc) {
			fc.addPropertyChangeListener(this);
			ta = new JTextArea();
			JScrollPane sp = new JScrollPane(ta);
			setLayout(new BorderLayout());
			add("Center", sp);
			setPreferredSize(new Dimension(200, 200));
		}

		public void loadTextfile() {
			if (textfile == null)
				return;
			try {
				// Read errors are ignored, leaving whatever text was read before the failure.
				ta.setText("");
				BufferedReader br = new BufferedReader(new FileReader(textfile));
				String line;
				while ((line = br.readLine()) != null)
					ta.append(line + "\n");
				br.close();
			} catch (IOException e) {
			}
		}

		public void propertyChange(PropertyChangeEvent e) {
			String prop = e.getPropertyName();
			if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
				textfile = (File) e.getNewValue();
				// The file is read only while the panel is showing; otherwise only the selection
				// is recorded.
				if (isShowing()) {
					loadTextfile();
					repaint();
				}
			}
		}
	}

	public Properties getProperties() {
		return param;
	}
}
