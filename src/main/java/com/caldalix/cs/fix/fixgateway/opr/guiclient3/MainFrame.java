/*
 * Builds the operator's main Swing window: a tabbed pair of connection views (table and tree)
 * beside a status panel, above a connection log, with a menu bar and right-click popups. Every
 * connection command is an Action stored in one array indexed by the *_MENUE_INEDX constants, and
 * the same Action instance is placed in menus and popups, so enabling it in setActionsActive
 * updates each place it appears. Commands pass through confirmation dialogs and are then sent to
 * the mediator fetched in init. init must follow construction, because buildUI, buildToolbar and
 * the mediator lookup fill the fields that changeView and setActionsActive read. Sequence resets
 * look up a Mediator method by reflection and call it with the number the user enters.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import com.caldalix.cs.fix.constants.ConnectionTypeConstants;

public class MainFrame extends JFrame implements ConnectionTypeConstants {
	private static final long serialVersionUID = 1L;

	public static String TITLE = "ACME FIX Engine Operator 5.0";
	public static String ICON_FILE = "FIXLogo.jpg";

	/**
	 * Slots in the actions array, one per command; the menu arrays below list which slots
	 * setActionsActive enables for a selection. All values must stay below ACTIONS_NO.
	 */
	private static final int OPEN_MENUE_INEDX = 0;
	private static final int CLOSE_MENUE_INEDX = 1;
	private static final int ABORT_MENUE_INEDX = 2;
	private static final int SYNC_MENUE_INEDX = 3;
	private static final int START_MENUE_INEDX = 4;
	private static final int STOP_MENUE_INEDX = 5;
	private static final int RESTORE_MENUE_INEDX = 6;
	private static final int EOD_MENUE_INEDX = 7;
	private static final int RST_INT_INCOME_MENUE_INEDX = 8;
	private static final int RST_INT_OUT_MENUE_INEDX = 9;
	private static final int RST_OUT_MENUE_INEDX = 10;
	private static final int RELOAD_MENUE_INEDX = 11;

	/**
	 * Lower bounds applied by the resize listener installed in init.
	 */
	private static int MIN_WIDTH = 700;
	private static int MIN_HEIGHT = 300;

	/**
	 * Index 0 gives the advanced settings dialog both its width and height; index 1 gives only the
	 * width of the basic settings dialog, whose height comes from pack.
	 */
	private static int[] SETTINGS_WIDTH = { 400, 300 };
	private static int[] SETTINGS_HEIGHT = { 300, 300 };
	/**
	 * Pixel offset from the frame's top-left corner at which settings and alert windows open.
	 */
	private static int SETTINGS_OFFSET = 20;

	/**
	 * Size of the actions array; setActionsActive loops over this many slots, so every slot must
	 * be filled by createMenueActionsArray before it runs.
	 */
	private static int ACTIONS_NO = 12;

	/**
	 * Each array lists the action slots enabled for one kind of selection; slots not listed stay
	 * disabled. A process selection enables only reload.
	 */
	private static int[] PROCESS_MENUE = { 
		RELOAD_MENUE_INEDX
	};

	private static int[] SESSION_MENUE = { 
		OPEN_MENUE_INEDX, CLOSE_MENUE_INEDX, ABORT_MENUE_INEDX, SYNC_MENUE_INEDX, EOD_MENUE_INEDX, 
		RST_INT_INCOME_MENUE_INEDX, RST_INT_OUT_MENUE_INEDX, RST_OUT_MENUE_INEDX
	};

	/**
	 * Same as SESSION_MENUE plus restore, used when the selection is an application session.
	 */
	private static int[] APP_SESSION_MENUE = { 
		OPEN_MENUE_INEDX, CLOSE_MENUE_INEDX, ABORT_MENUE_INEDX, SYNC_MENUE_INEDX, EOD_MENUE_INEDX, 
		RST_INT_INCOME_MENUE_INEDX, RST_INT_OUT_MENUE_INEDX, RST_OUT_MENUE_INEDX, RESTORE_MENUE_INEDX
	};

	private static int[] OFF_THE_SHELF_APPLICATION_MENUE = { 
		OPEN_MENUE_INEDX, CLOSE_MENUE_INEDX, START_MENUE_INEDX, STOP_MENUE_INEDX, RESTORE_MENUE_INEDX
	};

	private static int[] CLIENT_APPLICATION_MENUE = { 
		OPEN_MENUE_INEDX, CLOSE_MENUE_INEDX, RESTORE_MENUE_INEDX
	};

	/**
	 * Also used as tab indices: the tab listener passes the selected index straight to changeView,
	 * so the global view must be tab 0 and the tree tab 1.
	 */
	private static final int GLOBAL_VIEW = 0;
	private static final int TREE_VIEW = 1;

	/**
	 * Read by getActiveConnectionsView and by the restore action to decide which view and restore
	 * mode apply.
	 */
	private int currentConnectionViewType = GLOBAL_VIEW;
	private ConnectionLog connLog;

	private ConnectionsView connectionsTable = null;
	private ConnectionsView connectionsTree = null;
	/**
	 * The view in use; starts as the table and is reassigned by changeView.
	 */
	private ConnectionsView connections;

	private ConnectionStatus connStatus;

	private JSplitPane splitPaneTop;
	private JSplitPane splitPane;

	/**
	 * Shared by menus and popups, so one setEnabled call affects every copy of a command.
	 */
	private Action[] actions = new Action[ACTIONS_NO];

	JMenu processMenue, applictionMenue, sessionMenue, filterMenu;
	JRadioButtonMenuItem globalViewRadioBTN, treeViewRadioBTN;
	JTabbedPane viewTab;

	private MediatorAbstract mediator;
	private ConfigurationManager configuration;
	/**
	 * Start location of the reload chooser; after a reload it holds the chosen file, and
	 * JFileChooser uses a file's parent directory when given a non-directory.
	 */
	private File lastReloadDir = new File(".");

	/**
	 * Creates the views, log and status panel only; layout, menus, mediator and configuration are
	 * set up later in init.
	 */
	public MainFrame() {
		super(TITLE);

		connLog = new ConnectionLog();
		connectionsTable = new ConnectionsTable(this);
		connectionsTree = new ConnectionsTree(this);

		connections = connectionsTable;
		connStatus = new ConnectionStatus();
	}

	/**
	 * 
	 * @param type GLOBAL_VIEW or TREE_VIEW
	 */
	void changeView(int type) {
		// The type is stored first so getActiveConnectionsView returns the matching view; any
		// value other than GLOBAL_VIEW takes the tree branch here. Selecting a tab fires the tab
		// listener, which calls changeView again with the same index; that nested call finds the
		// tab already selected, so no further event fires.
		currentConnectionViewType = type;

		if(currentConnectionViewType == GLOBAL_VIEW) {
			viewTab.setSelectedIndex(0);
			globalViewRadioBTN.setSelected(true);
			treeViewRadioBTN.setSelected(false);
			filterMenu.setEnabled(true);
		} else {
			viewTab.setSelectedIndex(1);
			globalViewRadioBTN.setSelected(false);
			treeViewRadioBTN.setSelected(true);
			filterMenu.setEnabled(false);
		}

		connections = getActiveConnectionsView();

		// The previous selection belonged to the view being left, so the mediator's selected
		// connection is reset to NONE with empty strings.
		mediator.setSelectedConnection(NONE, "", "", "", false);
	}

	private ConnectionsView getActiveConnectionsView() {
		if(currentConnectionViewType == GLOBAL_VIEW) {
			return connectionsTable;
		} else if(currentConnectionViewType == TREE_VIEW) {
			return connectionsTree;
		}
		// Types other than the two view constants yield null.
		return null;
	}

	public void init() {
		// Order matters: the views and log are initialised before buildUI takes their panes, and
		// buildToolbar creates the actions that setActionsActive then disables.
		connectionsTable.init();
		connectionsTree.init();

		connLog.init();
		buildUI();
		buildToolbar();

		// Every action starts disabled until a connection is selected; with active false, menu
		// enablement is left untouched.
		setActionsActive(false, -1, false);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				MainFrame.this.exit();
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent event) {
				int width = MainFrame.this.getWidth();
				int height = MainFrame.this.getHeight();

				// Each dimension is clamped on its own; a resize to 600x400 becomes 700x400.
				// setSize is called even when nothing changed.
				if(width < MIN_WIDTH)
					width = MIN_WIDTH;

				if(height < MIN_HEIGHT)
					height = MIN_HEIGHT;

				MainFrame.this.setSize(width, height);
			}
		});

		// The mediator is fetched only now, so changeView at the end of init, which calls it, must
		// stay after this line.
		mediator = MediatorAbstract.getMediator();
		configuration = mediator.getConfiguration();

		setLocation(mediator.getConfiguration().guiXY);
		// Icon is looked up through the system class loader on the classpath.
		URL imgURL = ClassLoader.getSystemResource(ICON_FILE);
		setIconImage(Toolkit.getDefaultToolkit().getImage(imgURL));

		// Selects the global view, which also syncs the radio buttons and clears the mediator
		// selection.
		changeView(GLOBAL_VIEW);
	}

	ConnectionLog getConnLogUI() {
		return connLog;
	}

	/**
	 * Derives the view from the current type rather than returning the cached connections field.
	 */
	ConnectionsView getConnsViewUI() {
		return getActiveConnectionsView();
	}

	ConnectionStatus getConnStatusUI() {
		return connStatus;
	}

	private void buildUI() {
		Container content = getContentPane();

		// connections views
		viewTab = new JTabbedPane();
		// connections still holds the table from the constructor here, so tab 0 is the table view.
		viewTab.add(connections.getPane(), "Global View");
		viewTab.add(connectionsTree.getPane(), "Tree View");

		// Tab clicks go through changeView so the radio buttons and filter menu follow the tab.
		viewTab.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				changeView(viewTab.getSelectedIndex());
			}
		});

		// A Swing component has one parent, so when the vertical split below takes splitPaneTop it
		// leaves the NORTH slot; what shows is the vertical split in CENTER with the views and
		// status on top and the log below.
		splitPaneTop = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, viewTab, connStatus);
		content.add(splitPaneTop, BorderLayout.NORTH);
		splitPaneTop.setOneTouchExpandable(true);
		splitPaneTop.setDividerLocation(0.5);
		splitPaneTop.setResizeWeight(0.5);

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPaneTop, connLog.getPane());
		content.add(splitPane, BorderLayout.CENTER);

		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(0.5);
		splitPane.setResizeWeight(0.5);
	}

	private void buildToolbar() {
		// Actions must exist before any menu or popup adds them.
		createMenueActionsArray();

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JPopupMenu popupMenu = new JPopupMenu();
		// One listener serves both views; at click time it shows whichever popup setActionsActive
		// chose last.
		MouseListener popupListener = new PopupListener(popupMenu);

		connectionsTable.setMouseListener(popupListener);
		connectionsTree.setMouseListener(popupListener);

		JMenuItem menuItem = null;

		/*	File Menu	*/
		JMenu menu = new JMenu("File");
		menu.setMnemonic('F');
		menuBar.add(menu);

		menuItem = new JMenuItem("Exit", 'E');
		menuItem.setToolTipText("exits the Operator, does not disconnect " + "existing connections");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('X', KeyEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		menu.add(menuItem);

		/*	View Menu	*/
		menu = new JMenu("View");
		menu.setMnemonic('V');

		filterMenu = new JMenu("Filter View");
		// Covers every entry of DISPLAY_CONNECTION_TYPES except the last; the loop index is the
		// type passed to the mediator. Each box starts checked, and unchecking it calls
		// setFilterForType with true, the inverse of the box state.
		for(int i = 0; i < DISPLAY_CONNECTION_TYPES.length - 1; i++) {
			menuItem = new JCheckBoxMenuItem(DISPLAY_CONNECTION_TYPES[i]);
			((JCheckBoxMenuItem)menuItem).setState(true);
			menuItem.setToolTipText("Enable view of " + DISPLAY_CONNECTION_TYPES[i]);
			// Final copy of the loop index so each listener keeps its own type.
			final int connTypeBox = i;
			menuItem.addActionListener(new ActionListener() {
				int type = connTypeBox;
				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem comp = (JCheckBoxMenuItem)e.getSource();
					mediator.setFilterForType(type, !comp.getState());
				}
			});
			filterMenu.add(menuItem);
		}
		menu.add(filterMenu);
		menu.addSeparator();

		// The radio items are not in a ButtonGroup; changeView sets both states itself.
		menuItem = globalViewRadioBTN = new JRadioButtonMenuItem("Global View");
		globalViewRadioBTN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeView(GLOBAL_VIEW);
			}
		});
		menuItem.setAccelerator(KeyStroke.getKeyStroke('1', KeyEvent.CTRL_MASK));
		menu.add(menuItem);

		menuItem = treeViewRadioBTN = new JRadioButtonMenuItem("Tree View");
		treeViewRadioBTN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeView(TREE_VIEW);
			}
		});
		menuItem.setAccelerator(KeyStroke.getKeyStroke('2', KeyEvent.CTRL_MASK));
		menu.add(menuItem);

		menuBar.add(menu);

		/*	Process Menu	*/
		processPopup = new JPopupMenu();

		// The process, applications and session menus start disabled; setActionsActive enables the
		// one matching the selection.
		menu = processMenue = new JMenu("Process");
		processMenue.setEnabled(false);
		menu.setMnemonic('P');

		// JMenu.add(Action) returns the item it creates, so tooltip and accelerator are set on
		// that item.
		menuItem = menu.add(actions[RELOAD_MENUE_INEDX]);
		menuItem.setToolTipText("Reload Setup File");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('R', KeyEvent.CTRL_MASK));

		processPopup = new JPopupMenu();
		for(int i = 0; i < PROCESS_MENUE.length; i++) {
			processPopup.add(actions[PROCESS_MENUE[i]]);
		}
		menuBar.add(menu);

		/*	Applications Menu	*/
		menu = applictionMenue = new JMenu("Applications");
		applictionMenue.setEnabled(false);
		menu.setMnemonic('A');

		menuItem = menu.add(actions[START_MENUE_INEDX]);
		menuItem.setToolTipText("Start Application");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('S', KeyEvent.CTRL_MASK));

		menu.add(menuItem);

		menuItem = menu.add(actions[STOP_MENUE_INEDX]);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('T', KeyEvent.CTRL_MASK));
		menuItem.setToolTipText("Stop Application");
		menu.add(menuItem);

		JMenu subMenu = new JMenu("Actions");

		menuItem = subMenu.add(actions[OPEN_MENUE_INEDX]);
		menuItem.setToolTipText("Open connection to a server");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('O', KeyEvent.CTRL_MASK));

		menuItem = subMenu.add(actions[CLOSE_MENUE_INEDX]);
		menuItem.setToolTipText("Close connection to a server");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('C', KeyEvent.CTRL_MASK));

		menuItem = subMenu.add(actions[RESTORE_MENUE_INEDX]);
		menuItem.setToolTipText("Restore Messages");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('M', KeyEvent.CTRL_MASK));
		menu.add(subMenu);

		// Built from the same Action objects as the Applications menu, so enablement matches.
		appPopup = new JPopupMenu();

		appPopup.add(actions[START_MENUE_INEDX]);
		appPopup.add(actions[STOP_MENUE_INEDX]);
		appPopup.addSeparator();
		appPopup.add(actions[OPEN_MENUE_INEDX]);
		appPopup.add(actions[CLOSE_MENUE_INEDX]);
		appPopup.add(actions[RESTORE_MENUE_INEDX]);

		menuBar.add(menu);

		/*		Session Menu		*/
		menu = sessionMenue = new JMenu("Fix Sessions");
		sessionMenue.setEnabled(false);
		menu.setMnemonic('S');

		menuItem = menu.add(actions[OPEN_MENUE_INEDX]);
		menuItem.setToolTipText("Open connection to a server");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('O', KeyEvent.CTRL_MASK));
		menu.add(menuItem);

		menuItem = menu.add(actions[CLOSE_MENUE_INEDX]);
		menuItem.setToolTipText("Close connection to a server");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('C', KeyEvent.CTRL_MASK));

		menuItem = menu.add(actions[ABORT_MENUE_INEDX]);
		menuItem.setToolTipText("Abort connection to a server");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('B', KeyEvent.CTRL_MASK));
		menu.add(menuItem);

		menuItem = menu.add(actions[SYNC_MENUE_INEDX]);
		menuItem.setToolTipText("Synchronizes sender/target sequence numbers");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('N', KeyEvent.CTRL_MASK));

		JMenu subMenu1 = new JMenu("Actions");
		menuItem = subMenu1.add(actions[EOD_MENUE_INEDX]);
		menuItem.setToolTipText("allows the user to run the End of Day command on a connection");
		menuItem.setMnemonic(KeyEvent.VK_E);

		menu.add(subMenu1);

		subMenu1 = new JMenu("Reset Sequences");
		menuItem = subMenu1.add(actions[RST_INT_INCOME_MENUE_INEDX]);
		menuItem = subMenu1.add(actions[RST_INT_OUT_MENUE_INEDX]);
		menuItem = subMenu1.add(actions[RST_OUT_MENUE_INEDX]);

		menu.add(subMenu1);

		menu.addSeparator();

		menuItem = menu.add(actions[RESTORE_MENUE_INEDX]);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('M', KeyEvent.CTRL_MASK));

		menu.add(menuItem);

		// Mirrors the Fix Sessions menu; setActionsActive decides which of its entries are enabled
		// for a plain or application session.
		sessionPopup = new JPopupMenu();

		sessionPopup.add(actions[OPEN_MENUE_INEDX]);
		sessionPopup.add(actions[CLOSE_MENUE_INEDX]);
		sessionPopup.add(actions[ABORT_MENUE_INEDX]);
		sessionPopup.add(actions[SYNC_MENUE_INEDX]);
		sessionPopup.addSeparator();
		sessionPopup.add(actions[EOD_MENUE_INEDX]);
		sessionPopup.addSeparator();
		sessionPopup.add(actions[RST_INT_INCOME_MENUE_INEDX]);
		sessionPopup.add(actions[RST_INT_OUT_MENUE_INEDX]);
		sessionPopup.add(actions[RST_OUT_MENUE_INEDX]);
		sessionPopup.addSeparator();
		sessionPopup.add(actions[RESTORE_MENUE_INEDX]);

		menuBar.add(menu);

		menuBar.add(menu);

		//configuration menue
		menu = new JMenu("Configuration");
		menu.setMnemonic('C');
		menuBar.add(menu);

		menuItem = new JMenuItem("Settings", 'G');
		menuItem.setToolTipText("Shows settings useful to most users");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('G', KeyEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSettings();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Advanced", 'V');
		menuItem.setToolTipText("Shows advanced settings useful to expert users");
		menuItem.setAccelerator(KeyStroke.getKeyStroke('V', KeyEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAdvancedSettings();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Alerts");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showRulesSettings();
			}
		});
		menu.add(menuItem);
	}

	private void createMenueActionsArray() {
		// Each action only delegates to a private method; its name becomes the label in every menu
		// and popup holding it.
		actions[OPEN_MENUE_INEDX] = new AbstractAction("Open") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				openConnection();
			}
		};

		actions[CLOSE_MENUE_INEDX] = new AbstractAction("Close") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				closeConnection();
			}
		};

		actions[ABORT_MENUE_INEDX] = new AbstractAction("Abort") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				abortConnection();
			}
		};

		actions[SYNC_MENUE_INEDX] = new AbstractAction("Sync connection") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				syncConnection();
			}
		};

		actions[START_MENUE_INEDX] = new AbstractAction("Start Application") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				startApplication();
			}
		};

		actions[STOP_MENUE_INEDX] = new AbstractAction("Stop Application") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				stopApplication();
			}
		};

		actions[RESTORE_MENUE_INEDX] = new AbstractAction("Restore Messages") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Session restore is chosen only when the tree view is active and the tree reports
				// a session; the cast relies on connectionsTree being the ConnectionsTree made in
				// the constructor.
				if(currentConnectionViewType == TREE_VIEW && ((ConnectionsTree)connectionsTree).isSession()) {
					restoreApplication(true);
				} else {
					restoreApplication(false);
				}
			}
		};

		actions[EOD_MENUE_INEDX] = new AbstractAction("EOD") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				eodConnection();
			}
		};

		actions[RST_INT_INCOME_MENUE_INEDX] = new AbstractAction("Reset Internal Incoming SeqNo") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				resetConnectionInternalInSeq();
			}
		};

		actions[RST_INT_OUT_MENUE_INEDX] = new AbstractAction("Reset Internal Outgoing SeqNo") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				resetConnectionInternalOutSeq();
			}
		};

		actions[RST_OUT_MENUE_INEDX] = new AbstractAction("Reset Outgoing SeqNo") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				resetConnectionOutSeq();
			}
		};

		actions[RELOAD_MENUE_INEDX] = new AbstractAction("Reload Setup") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				reload();
			}
		};
	}

	/**
	 * Re-applies half-way dividers on both splits, then only invalidates the frame; layout is
	 * redone on the next validation.
	 */
	public void revalidate() {
		splitPaneTop.setDividerLocation(0.5);
		splitPane.setDividerLocation(0.5);
		super.invalidate();
	}

	void setActionsActive(boolean active, int connectionType, boolean isApplicationSession) {
		// Clearing every slot first means a new selection never inherits commands from the
		// previous one.
		for(int i = 0; i < ACTIONS_NO; i++) {
			actions[i].setEnabled(false);
		}

		if(!active)
			return;

		int item;
		int[] menueItems = null;
		// Checks run in order: PROCESS wins, then isApplicationSession overrides the type, so any
		// non-process selection flagged as an application session gets APP_SESSION_MENUE including
		// restore.
		if(connectionType == PROCESS) {
			// handle process menu
			menueItems = PROCESS_MENUE;
			activePopup = processPopup;
			processMenue.setEnabled(true);
			sessionMenue.setEnabled(false);
			applictionMenue.setEnabled(false);
		} else if(isApplicationSession) {
			// handle application session menu
			menueItems = APP_SESSION_MENUE;
			activePopup = sessionPopup;
			processMenue.setEnabled(false);
			sessionMenue.setEnabled(true);
			applictionMenue.setEnabled(false);
		} else if(connectionType == SESSION) {
			// handle fix session menu
			menueItems = SESSION_MENUE;
			activePopup = sessionPopup;
			processMenue.setEnabled(false);
			sessionMenue.setEnabled(true);
			applictionMenue.setEnabled(false);
		} else if(connectionType == OFF_THE_SHELF_APPLICATION) {
			// handle application menue
			menueItems = OFF_THE_SHELF_APPLICATION_MENUE;
			activePopup = appPopup;
			processMenue.setEnabled(false);
			sessionMenue.setEnabled(false);
			applictionMenue.setEnabled(true);
		} else if(connectionType == NONE) { // hide popup
			// NONE and PROCESS_LIST install an empty popup so right-click shows nothing; the menus
			// keep their current enabled state.
			menueItems = new int[0];
			activePopup = new JPopupMenu();
		} else if(connectionType == PROCESS_LIST) {
			menueItems = new int[0];
			activePopup = new JPopupMenu();
		} else if(connectionType == CLIENT_APPLICATION) {
			// handle client application menue
			menueItems = CLIENT_APPLICATION_MENUE;
			activePopup = appPopup;
			processMenue.setEnabled(false);
			sessionMenue.setEnabled(false);
			applictionMenue.setEnabled(true);
		} else {
			// An unknown type leaves all actions disabled and the previous popup in place.
			return;
		}

		for(int i = 0; i < menueItems.length; i++) {
			item = menueItems[i];
			// active is always true at this point, so each listed slot is enabled.
			actions[item].setEnabled(active);
		}
	}

	/*
	 * Action - Open connection.
	 */
	private void openConnection() {
		// A declined or closed confirmation returns without reaching the mediator.
		if(!showCommandWarning("Open")) {
			return;
		}
		mediator.openConnection();
	}

	/*
	 * Action - Close connection.
	 */
	private void closeConnection() {
		if(!showCommandWarning("Close")) {
			return;
		}
		mediator.closeConnection();
	}

	/*
	 * Action - Abort connection.
	 */
	private void abortConnection() {
		if(!showCommandWarning("Abort")) {
			return;
		}
		mediator.abortConnection();
	}

	/*
	 * Action - Sync connection.
	 */
	private void syncConnection() {
		if(!showCommandWarning("Synchronize")) {
			return;
		}
		mediator.syncConnection();
	}

	/*
	 * Action - Start Application.
	 */
	private void startApplication() {
		if(!showCommandWarning("Start Application")) {
			return;
		}
		mediator.startApplication();
	}

	/*
	 * Action - Stop Application.
	 */
	private void stopApplication() {
		if(!showCommandWarning("Stop Application")) {
			return;
		}
		mediator.stopApplication();
	}

	/*
	 *Action - Restore Application.
	 */
	private void restoreApplication(boolean isSession) {
		// Restore asks for no confirmation; the window opened here collects the parameters and
		// talks to the mediator.
		RestoreParamsWindow restoreParamsWindow = new RestoreParamsWindow(mediator, isSession);
		restoreParamsWindow.buildUI();
		restoreParamsWindow.show();
	}

	/*
	 * Action - EOD Connection.
	 */
	private void eodConnection() {
		// End of day needs two confirmations; the second is shown even when warnOnFIXCommands is
		// off.
		if(!showCommandWarning("End Of Day")) {
			return;
		}
		if(!showSecondCommandWarning()) {
			return;
		}
		mediator.eodConnection();
	}

	/*
	 * Action - Reset Connection internal outgoing sequence number.
	 */
	private void resetConnectionInternalOutSeq() {
		if(!showCommandWarning("Reset internal out-sequence number")) {
			return;
		}

		// getMethod matches parameter types exactly, so Mediator must have a public method taking
		// a boxed Integer; a missing match is only printed. invoke later runs it on the mediator
		// field.
		Class medClass = Mediator.class;
		Class[] argsTypes = new Class[] { Integer.class };

		try {
			Method met = medClass.getMethod("resetConnectionInternalOutSeq", argsTypes);
			runResetConnectionDialog("Internal Outgoing sequence number", met);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Action - Reset Connection internal incoming sequence number.
	 */
	private void resetConnectionInternalInSeq() {
		if(!showCommandWarning("Reset internal in-sequence number")) {
			return;
		}

		// Same reflective lookup as the outgoing reset, but a missing method is written to
		// standard error as text only.
		Class medClass = Mediator.class;
		Class[] argsTypes = new Class[] { Integer.class };

		try {
			Method met = medClass.getMethod("resetConnectionInternalInSeq", argsTypes);
			runResetConnectionDialog("Internal Incoming sequence number", met);
		} catch (NoSuchMethodException e) {
			System.err.println(e.toString());
		}
	}

	/*
	 * Action - Reset Connection outgoing sequence number.
	 */
	private void resetConnectionOutSeq() {
		if(!showCommandWarning("Reset out-sequence number")) {
			return;
		}

		// Same reflective lookup for the outgoing sequence reset; failures are printed.
		Class medClass = Mediator.class;
		Class[] argsTypes = new Class[] { Integer.class };

		try {
			Method met = medClass.getMethod("resetConnectionOutSeq", argsTypes);
			runResetConnectionDialog("Outgoing sequence number", met);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private boolean showCommandWarning(String command) {
		// When warnings are off, every command proceeds without a dialog.
		if(!configuration.warnOnFIXCommands) {
			return true;
		}
		int ret = JOptionPane.showConfirmDialog(this, "Are you sure you want to perform " + command + " operation on " + "this connection?",
				"User Command warning", JOptionPane.YES_NO_OPTION);
		// Closing the dialog returns CLOSED_OPTION, which is treated like No.
		if(ret == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	private boolean showSecondCommandWarning() {
		// Includes the mediator's current major status in the question so the operator sees it
		// before confirming.
		String info = mediator.getStatusMajorValue();
		int ret = JOptionPane.showConfirmDialog(this,
				"This action may result loss of data in certain situations. " + "Current status: " + info + ", are you sure you want to proceed?",
				"FIX Command second warning", JOptionPane.YES_NO_OPTION);
		if(ret == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	private void showRulesSettings() {
		RulesList rulesSetting = new RulesList(mediator);
		rulesSetting.buildUI();
		// Opens the alerts window offset from the frame, e.g. a frame at (100, 50) puts it at
		// (120, 70).
		rulesSetting.setLocation(this.getX() + SETTINGS_OFFSET, this.getY() + SETTINGS_OFFSET);
		rulesSetting.show();
	}

	private void showSettings() {
		SettingsDialog dialog = new SettingsDialog(this);
		dialog.pack();
		// pack first so the dialog's natural height is known; width is fixed at SETTINGS_WIDTH[1],
		// 300 pixels.
		dialog.setBounds(this.getX() + SETTINGS_OFFSET, this.getY() + SETTINGS_OFFSET, SETTINGS_WIDTH[1], dialog.getSize().height);
		dialog.setVisible(true);
	}

	private void showAdvancedSettings() {
		AdvancedSettingsDialog dialog = new AdvancedSettingsDialog(this);
		dialog.pack();
		// Fixed size of 400 by 300 pixels, offset like the other dialogs.
		dialog.setBounds(this.getX() + SETTINGS_OFFSET, this.getY() + SETTINGS_OFFSET, SETTINGS_WIDTH[0], SETTINGS_HEIGHT[0]);
		dialog.setVisible(true);
	}

	private void exit() {
		// The mediator is closed before the JVM exits.
		mediator.close();
		System.exit(0);
	}

	private void reload() {
		JFileChooser fc = new JFileChooser();
		TextfileFilter tff = new TextfileFilter();
		TextfilePreview pp = new TextfilePreview(fc);
		// Two .cfg filters are added: TextfileFilter ignores case, the anonymous one below does
		// not, so A.CFG passes only the first.
		fc.addChoosableFileFilter(tff);
		fc.setAccessory(pp);

		if(lastReloadDir != null)
			fc.setCurrentDirectory(lastReloadDir);

		// Directories are accepted so the user can navigate into them.
		fc.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if(f.isDirectory() || f.getName().endsWith(".cfg"))
					return true;
				return false;
			}

			public String getDescription() {
				return "Configuration files only (.cfg)";
			}
		});
		int returnVal = fc.showOpenDialog(this);
		// Cancel or error leaves lastReloadDir and the server configuration unchanged.
		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// Stores the file itself; the next chooser opens in its parent directory.
		this.lastReloadDir = fc.getSelectedFile();
		mediator.reloadServerConfiguration(this.lastReloadDir);
	}

	private void runResetConnectionDialog(String resetType, Method mediatorMethod) {
		// null means the dialog was cancelled.
		String res = JOptionPane.showInputDialog(this, "Enter new " + resetType + " : " + "", "Reset Sequence", JOptionPane.QUESTION_MESSAGE);
		if(res == null) {
			return;
		}

		int seqNo = -1;
		try {
			seqNo = Integer.parseInt(res);
			// Zero and negatives are rethrown so they share the error dialog with unparsable
			// input: "abc", "0", "-5" and values above Integer.MAX_VALUE are rejected, "42" is
			// accepted.
			if(seqNo <= 0) {
				throw new NumberFormatException("Non positive value, " + seqNo);
			}
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Entered value " + res + " must be a positive integer", "Sequence number will not be set.",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The second confirmation comes only after a valid number is entered.
		if(!showSecondCommandWarning()) {
			return;
		}

		// Boxed to match the Integer parameter type used in the getMethod lookup.
		Object[] args = new Object[] { new Integer(seqNo) };

		try {
			// Any reflective failure, including an exception thrown inside the mediator method, is
			// printed with no dialog to the user.
			mediatorMethod.invoke(mediator, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three popups are built in buildToolbar; activePopup is chosen by setActionsActive and
	 * stays null until then, so right-clicks show nothing before that.
	 */
	JPopupMenu activePopup = null;
	JPopupMenu appPopup = null;
	JPopupMenu processPopup = null;
	JPopupMenu sessionPopup = null;

	JPopupMenu getActivePopup() {
		return activePopup;
	}

	/**
	 * Popup trigger detection differs between platforms, so both press and release are checked.
	 */
	private class PopupListener extends MouseAdapter {
		private JPopupMenu popup;

		PopupListener(JPopupMenu popupMenu) {
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if(e.isPopupTrigger()) {
				// The popup is fetched at click time, so it always reflects the latest selection.
				popup = getActivePopup();
				if(popup != null) {
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}

	/**
	 * Chooser accessory that shows the contents of the selected file; it registers itself as a
	 * property listener on the chooser it is given.
	 */
	class TextfilePreview extends JPanel implements PropertyChangeListener {
		private static final long serialVersionUID = 1L;
		File textfile;
		JTextArea ta;

		public TextfilePreview(JFileChooser fc) {
			fc.addPropertyChangeListener(this);
			ta = new JTextArea();
			JScrollPane sp = new JScrollPane(ta);

			setLayout(new BorderLayout());
			add("Center", sp);
			setPreferredSize(new Dimension(200, 200));
		}

		/**
		 * Clears the area, then appends each line with a newline; a read failure is ignored and
		 * leaves whatever text was already appended.
		 */
		public void loadTextfile() {
			if(textfile == null)
				return;

			try {
				ta.setText("");
				String line;
				BufferedReader br = new BufferedReader(new FileReader(textfile));

				while((line = br.readLine()) != null) {
					ta.append(line + "\n");
				}
				br.close();
			} catch (IOException e) { /* do nothing */
			}
		}

		public void propertyChange(PropertyChangeEvent e) {
			String prop = e.getPropertyName();
			// Other chooser properties are ignored. A null new value makes loadTextfile return and
			// keeps the previous text; loading happens only while the panel is visible.
			if(prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
				textfile = (File)e.getNewValue();
				if(isShowing()) {
					loadTextfile();
					repaint();
				}
			}
		}
	}

	/**
	 * Case-insensitive .cfg filter that also accepts directories so the user can navigate.
	 */
	class TextfileFilter extends FileFilter {
		public boolean accept(File f) {
			if(f.isDirectory())
				return true;

			return f.getName().toLowerCase().endsWith(".cfg");
		}

		public String getDescription() {
			return "TextFiles (*.cfg)";
		}
	}

}
