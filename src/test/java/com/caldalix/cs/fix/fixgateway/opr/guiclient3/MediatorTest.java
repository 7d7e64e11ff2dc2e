package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.FixStatus;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * The operator console (Mediator.main with its configuration file) watching a gateway process
 * whose RMI registry is 127.0.0.1:19530, with the application C_MED and its session
 * C_MED_S+C_MED_T. It needs a display (e.g. xvfb-run) and is skipped without one.
 */
public class MediatorTest {

	@Test
	public void consoleShowsTheProcessAndItsActionsReachIt() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// initialised before any window shows: its class initialiser takes the AWT lock, which
		// deadlocks with the toolkit thread handling a mouse event for a new window
		Class.forName(MouseEvent.class.getName());
		File dir = new File("C-console").getAbsoluteFile();
		dir.mkdirs();
		Properties p = new Properties();
		p.setProperty("APPLICATION_NAME", "C_MED");
		p.setProperty("SENDER_COMP_ID", "C_MED_S");
		p.setProperty("TARGET_COMP_ID", "C_MED_T");
		p.setProperty("FIX_VERSION", "FIX.4.2");
		p.setProperty("LOGON_INITIATOR", "N");
		p.setProperty("PTP_CONNECTION", "TCPServer");
		p.setProperty("TCP_PORT", "19531");
		p.setProperty("STORAGE_TYPE", "FILE");
		p.setProperty("WORK_DIRECTORY", dir.getPath());
		p.setProperty("LOG_FILE_DIRECTORY", dir.getPath());
		p.setProperty("RMI_HOST", "127.0.0.1");
		p.setProperty("RMI_PORT", "19530");
		final ManagedAPI api = FixEngineFactory.createFixEngine(p, null, null);
		File config = new File(dir, "operator.properties");
		FileWriter out = new FileWriter(config);
		out.write("PROCESS_LIST=127.0.0.1:19530\nWARN_ON_FIX_COMMANDS=false\nOPERATOR_LOG_DIR="
				+ dir.getPath().replace('\\', '/') + "\n");
		out.close();
		Mediator mediator = null;
		try {
			LoopbackPair.waitFor(() -> LoopbackPair.bound(19530, "Operator/FIXEngineFactory") && LoopbackPair.bound(19530, "Operator/FIXApplication/C_MED"), 15000);
			Mediator.main(new String[] {config.getPath()});
			mediator = (Mediator) MediatorAbstract.getMediator();
			final Mediator console = mediator;
			Frame frame = null;
			for (Frame f : Frame.getFrames())
				if (f instanceof MainFrame && f.isDisplayable())
					frame = f;
			final JTable table = (JTable) find(frame, c -> c instanceof JTable);
			final JTextArea log = (JTextArea) find(frame, c -> c instanceof JTextArea);

			// the Global View lists the process and its session; a second click on a header sorts
			// backwards
			final JTableHeader header = table.getTableHeader();
			for (int i = 0; i < 2; i++)
				SwingUtilities.invokeAndWait(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
						0, 0, header.getHeaderRect(3).x + 5, 5, 1, false)));
			assertEquals("C_MED_T", table.getValueAt(0, 3));
			assertEquals("  process", table.getValueAt(1, 2));

			SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
			LoopbackPair.waitFor(() -> "C_MED_S+C_MED_T".equals(console.getSessionID()), 15000);
			click(menu(frame, "Fix Sessions"), "Open");
			LoopbackPair.waitFor(() -> api.getStatus("C_MED_S+C_MED_T").fixState != FixStatus.CLOSED, 15000);

			// a restore by sequence range for the application C_MED (as its row selects it) sends a
			// key and the session ID; the log shows lines once the console reached the application
			SwingUtilities.invokeAndWait(() -> {
				console.setSelectedConnection(3, "127.0.0.1:19530", "C_MED", " application", false);
				log.setText("");
			});
			LoopbackPair.waitFor(() -> log.getText().length() > 0, 15000);
			final RestoreParamsWindow restore = new RestoreParamsWindow(mediator, true);
			SwingUtilities.invokeAndWait(() -> {
				restore.buildUI();
				restore.beginSeqNumTxtField.setText("1");
				restore.endSeqNumTxtField.setText("10");
			});
			click(restore.getContentPane(), "OK");
			final Pattern restored = Pattern.compile("session_id = C_MED_S\\+C_MED_T from timestamp = (\\d+) ");
			LoopbackPair.waitFor(() -> restored.matcher(log.getText()).find(), 15000);
			Matcher m = restored.matcher(log.getText());
			m.find();
			assertEquals(ChronologicalKey.millisToKey(restore.getFromTime()) / 1000000, Long.parseLong(m.group(1)) / 1000000);

			// Configuration > Alerts: a rule for the session's close, then the console closes it
			click(menu(frame, "Configuration"), "Alerts");
			final RulesList rules = (RulesList) window(RulesList.class, null);
			click(rules.getContentPane(), "Add New Rule");
			final RulesSetting rule = (RulesSetting) window(RulesSetting.class, null);
			SwingUtilities.invokeAndWait(() -> {
				rule.connType.setSelectedItem("Session");
				rule.ruleName.setText("closed");
				rule.sender.setText("C_MED_S");
				rule.target.setText("C_MED_X");
				rule.toState.setSelectedItem("CLOSED");
			});
			click(rule.getContentPane(), "OK");
			// the rule opened again with Details and changed takes the first one's place
			final JList list = (JList) find(rules, c -> c instanceof JList);
			SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
			click(rules.getContentPane(), "Details");
			final RulesSetting edit = (RulesSetting) window(RulesSetting.class, null);
			SwingUtilities.invokeAndWait(() -> edit.target.setText("C_MED_T"));
			click(edit.getContentPane(), "OK");
			assertEquals(1, mediator.getRules().length);
			// the console polls the states every 8 seconds
			LoopbackPair.waitFor(() -> !"CLOSED".equals(table.getValueAt(0, 4)), 20000);
			click(menu(frame, "Fix Sessions"), "Close");
			LoopbackPair.waitFor(() -> window(JFrame.class, "Change state alert") != null, 20000);
		} finally {
			if (mediator != null)
				mediator.close();
			api.controlCommand("ABORT");
			KillablesList.kill("C_MED_S+C_MED_T");
		}
	}

	/** The showing window of that class (and title, where one is given). */
	private static Window window(Class<?> type, String title) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((Frame) w).getTitle())))
				return w;
		return null;
	}

	private static Component find(Container c, Predicate<Component> match) {
		for (Component child : c.getComponents()) {
			Component found = match.test(child) ? child
					: (child instanceof Container) ? find((Container) child, match) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The items of the named menu of the console's menu bar. */
	private static Container menu(Frame frame, String name) {
		for (Component c : ((JFrame) frame).getJMenuBar().getComponents())
			if (((JMenu) c).getText().equals(name))
				return ((JMenu) c).getPopupMenu();
		return null;
	}

	private static void click(Container in, String text) throws Exception {
		final AbstractButton button = (AbstractButton) find(in,
				c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}
}
