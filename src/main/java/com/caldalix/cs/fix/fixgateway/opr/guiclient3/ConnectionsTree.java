/*
 * Shows gateway connections as a Swing tree: a root node, one node per process, an engine node and
 * application nodes under each process, and session leaves under engines or applications. Callers
 * run an update pass: startUpdate clears every node's updated flag, then addConnection,
 * updateConnection and updateSessionConnectionForApplication find or create nodes and set their
 * state, which marks them updated and raises mediator alerts on change. endUpdate then prunes
 * nodes left unupdated, and updated reloads the changed subtrees and repaints. A tree selection is
 * turned into a (type, process, target, sender) tuple for the mediator, while setSelected flags
 * the node the mediator picked. The node classes are inner classes so they share the outer change
 * flags, the changed-node set and the active connection.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import com.caldalix.cs.fix.constants.ConnectionTypeConstants;
import com.caldalix.cs.fix.fixgateway.api.SessionID;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

public class ConnectionsTree extends JFrame implements ConnectionsView{

  private static final long serialVersionUID = 1L;

  private DefaultTreeModel treeModel = null;
  private RootConnectionInfo root = null;
  private JTree tree = null;
  private JScrollPane scrollPane = null;
  private JPanel panel = null;
  private MediatorAbstract mediator = null;

  /**
   * Holds whether the most recent setState call changed a state; updated() resets it.
   */
  private boolean stateChanged = false;
  /**
   * Set by the model listener and by any code that adds or prunes nodes; updated() reloads the
   * model only while it is true.
   */
  private boolean treeChanged = false;
  /**
   * Nodes whose subtrees must be reloaded on the next updated(); if it is empty while treeChanged
   * is true, the whole model is reloaded instead.
   */
  private HashSet treeNodesThatWereChanged = new HashSet();
  /**
   * The node whose isSelected flag setSelected last raised; pruning resets it to null when that
   * node is removed.
   */
  private GlobalConnectionInfo activeConnection = null;
  /**
   * Set when the user selects a session under an application; isSession() reports it.
   */
  private boolean isSession = false;
  
  /**
   * Icon keys loaded at class initialisation; the renderer builds the same keys from connection
   * type and state to pick a node's icon.
   */
  private static String[] imagesPrefix = new String[]{"PROCESS_RUNNING","PROCESS_ERROR",
      "SESSION_OPEN","SESSION_CLOSED","SESSION_CONNECTING","SESSION_DISCONNECTING"
      ,"CLIENT_APPLICATION_OPEN","CLIENT_APPLICATION_CLOSED","CLIENT_APPLICATION_CONNECTING",
      "CLIENT_APPLICATION_DISCONNECTING","OFF_THE_SHELF_APPLICATION_STARTED",
      "OFF_THE_SHELF_APPLICATION_STOPPED","ENGINE","PROCESS_LIST_OPEN","PROCESS_LIST_CLOSED"};
  
  private static HashMap icons = new HashMap();
  static ConnectionNode sessionNode;
  static ConnectionNode engineNode;
  static
  {
    // Each key is looked up as a system resource named key plus ".jpg", so every key in the array
    // ends up with an icon in the map.
    for (int i = 0; i < imagesPrefix.length; i++)
    {
      URL imageURL = ClassLoader.getSystemResource(imagesPrefix[i]+".jpg");
      if (imageURL != null)
      {
        ImageIcon icon = new ImageIcon( Toolkit.getDefaultToolkit().getImage(imageURL));
        icons.put(imagesPrefix[i], icon);
      }else
      {
        // no image found: fall back to the default folder icon
        icons.put(imagesPrefix[i], MetalIconFactory.getTreeFolderIcon());
      }
    }
    sessionNode = null;
    engineNode = null;
  } 

  public ConnectionsTree(MainFrame owner)
  {  
    // The root is both the model root and the owner of the process map that every lookup by
    // process name goes through.
    root = new RootConnectionInfo("Process List");
    treeModel = new DefaultTreeModel(root);
    // Every model event sets treeChanged, including the events that treeModel.reload itself fires.
    treeModel.addTreeModelListener(new TreeModelListener(){
    public void treeNodesChanged( TreeModelEvent e ) { treeChanged = true; }
    public void treeNodesInserted( TreeModelEvent e ) { treeChanged = true; }
    public void treeNodesRemoved( TreeModelEvent e ) { treeChanged = true; }
    public void treeStructureChanged( TreeModelEvent e ) { treeChanged = true; }
   });

   tree = new JTree( treeModel );   
   tree.putClientProperty( "JTree.lineStyle", "Angled" );    
   tree.setCellRenderer(new ConnectionTreeCellRenderer());
   
   MyTreeExpansionListener myTreeExpansionListener = new MyTreeExpansionListener();
   tree.addTreeExpansionListener(myTreeExpansionListener);
   // A 1x1 grid makes the tree fill the panel; the panel's preferred size is later set by the
   // expansion listener so the scroll pane follows the row count.
   panel = new JPanel(new GridLayout(1,1));
   panel.add(tree);
   
   scrollPane = new JScrollPane(panel);
   // Single selection keeps one lead path, which the listener below maps to exactly one
   // connection.
   tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
   
   tree.addTreeSelectionListener( new TreeSelectionListener()
   {
    public void valueChanged(TreeSelectionEvent e)
    {
      // The lead path is null when the selection is cleared, and nothing is reported then.
      if(e.getNewLeadSelectionPath() == null){return;}      
      // The path runs from the root, so its length gives the depth of the selected node; mediator
      // must already be set by init or these calls fail.
      Object[] connections = e.getNewLeadSelectionPath().getPath();
      
      String process = null;
      String sender = null;
      String target = null;
      int type = -1;      
      
      switch(connections.length)
      {        
        // Depth 2 is a process node, reported as type 0 with the process's own target and sender.
        case 2:
          process = ((GlobalConnectionInfo)connections[1]).name;
          ProcessConnectionInfo pc = (ProcessConnectionInfo)root.processConnectionList.get(process);
          type = 0;
          target = pc.target;
          sender = pc.sender;          
          mediator.setSelectedConnection(type,process,target,sender,false);
          return;
        // Depth 3 is the engine or an application; the engine is not an ApplicationConnectionInfo,
        // so it is reported as type -1 with the engine's name, which is the process name, as
        // target.
        case 3:
          
          process = ((GlobalConnectionInfo)connections[1]).name;
          pc = (ProcessConnectionInfo)root.processConnectionList.get(process);
          if(connections[2] instanceof ApplicationConnectionInfo)
          {
            type = ((ApplicationConnectionInfo)connections[2]).type;
          }else
          {
            type = -1;
          }
          target = ((GlobalConnectionInfo)connections[2]).name;
          sender = pc.sender;
          mediator.setSelectedConnection(type,process,target,sender,false);
          return;
          
        // Depth 4 is a session leaf; under an application it is reported with the application's
        // type and name, and under the engine as type 1 with the session's own target and sender.
        case 4:
          process = ((GlobalConnectionInfo)connections[1]).name;
          SessionConnectionInfo sci = (SessionConnectionInfo) connections[3];    
          boolean applicationSession;
          if(connections[2] instanceof ApplicationConnectionInfo)
          {
            applicationSession = true;
            type = ((ApplicationConnectionInfo)connections[2]).type;
            target = ((GlobalConnectionInfo)connections[2]).name;
            // For an application session the sender slot carries the combined session key instead
            // of a plain sender.
            sender = SessionID.calc(sci.sender,sci.target);
            isSession = true;
          }else
          {        
            applicationSession = false;
            type = 1;
            target = sci.target;
            sender = sci.sender;
          }
     
          mediator.setSelectedConnection(type,process,target,sender,applicationSession);
          return;          
        // Length 1 is the root itself and is reported as type 5 with no names.
        case 0:
        case 1:
          mediator.setSelectedConnection(5,null,null,null,false);
          return;
        default:
          return;
        
      }            
    }
  });
  }
  
  /**
   * Reloads only the recorded subtrees, then empties the set so the next pass starts fresh.
   */
  void reload()
  {
    Iterator i = treeNodesThatWereChanged.iterator();
    while(i.hasNext())
    {
      TreeNode treeNode = (TreeNode)i.next();
      treeModel.reload(treeNode);
    }
    treeNodesThatWereChanged.clear();
  }
  
  void showTree()
  {    
    Container content = getContentPane();
    content.add(scrollPane, BorderLayout.CENTER );
    setSize( 300, 475 );
    setVisible( false );   
  }
  
  /**
   * Ends an update pass on the screen: reloads the model if the structure changed, then always
   * repaints so new state text, icons and colours are drawn.
   */
  public void updated()
  {    
    if(treeChanged)
    {
      if(treeNodesThatWereChanged.size() == 0)
      {
        // No node was recorded, so the change came from elsewhere and only a full reload covers
        // it.
        treeModel.reload();
      }else
      {
        reload();
      }
      
      
      // Reset after the reload, because reload fires treeStructureChanged, which sets treeChanged
      // back to true through the model listener.
      treeChanged = false;
      stateChanged = false;
    }else if(stateChanged)
    {      
      stateChanged = false;
    }
    
    tree.repaint();
    
  }
  
  /**
   * Starts an update pass by marking every node below the root as not updated; nodes not touched
   * before endUpdate are then pruned.
   */
  public void startUpdate()
  {
    root.setUpdated(false);
  }

  
  /**
   * Must run before any selection or state change needs the mediator. The tree gets half the
   * configured GUI height, e.g. 800x600 gives 800x300.
   */
  public void init()
  {
    mediator = MediatorAbstract.getMediator();
    Dimension dim = mediator.getConfiguration().guiSize;    
    tree.setPreferredSize(new Dimension(dim.width,dim.height/2));    
  }

  
  /**
   * Moves the isSelected flag from the previous node to the one named by type: 0 process, 1 engine
   * session, 2 or 3 application.
   */
  public void setSelected(int type,String process,String target,String sender)
  {
    if(activeConnection != null)
    {
      activeConnection.isSelected = false;
    }
    // For types 1 to 3 the process must already exist, since the node found here is dereferenced
    // directly.
    GlobalConnectionInfo gci = (GlobalConnectionInfo)root.processConnectionList.get(process);
    if(type == 0)
    {
      activeConnection = gci;
    }else if(type == 1)
    {
      // Engine sessions are keyed by SessionID.calc(sender, target), the same key
      // getSessionConnection stores them under.
      activeConnection = (GlobalConnectionInfo)(((ProcessConnectionInfo)gci).engine.sessions.get(SessionID.calc(sender,target)));
    }else if(type == 2)
    {
      activeConnection = (GlobalConnectionInfo)(((ProcessConnectionInfo)gci).applications.get(target));
    }else if(type == 3)
    {
      activeConnection = (GlobalConnectionInfo)(((ProcessConnectionInfo)gci).applications.get(target));
    }      
    if(activeConnection != null)
    {
      activeConnection.isSelected = true;
    }
  }
  
  /**
   * Removes nodes left unupdated since startUpdate and returns true if any node was removed.
   */
  public boolean endUpdate()
  {
    return root.clearUnUpdated();
  }
  
  public JComponent getPane()
  {
    return scrollPane;
  }
  
  /**
   * Finds or creates the session node under an existing application; the process and application
   * must already be in the tree.
   */
  public void updateSessionConnectionForApplication(String process,String application,
      String target,String sender,String state,Color color)
  {
    ProcessConnectionInfo pci = (ProcessConnectionInfo) root.processConnectionList.get(process);
    ApplicationConnectionInfo aci = (ApplicationConnectionInfo)pci.applications.get(application);
    SessionConnectionInfo sci = null;
    String key = SessionID.calc(sender,target);
    if(aci.sessions.containsKey(key))
    {
      sci = (SessionConnectionInfo)aci.sessions.get(key);
    }else
    {
      sci = new SessionConnectionInfo(key,sender,target);
      treeChanged = true;
    }
    // The application is always recorded, so its subtree is reloaded even when only an existing
    // session changed.
    if(!treeNodesThatWereChanged.contains(aci))
    {
      treeNodesThatWereChanged.add(aci);
    }
    aci.sessions.put(key,sci);
    // DefaultMutableTreeNode.add moves an existing child to the end, so a session updated here
    // becomes the application's last child.
    aci.add(sci);
    // State is set after the node is attached, because setState reads the process name from
    // position 1 of the node's path.
    sci.setState(state);
  }

  /**
   * Returns the process node for a name, creating and attaching it under the root on first use;
   * sender and target are kept only from that first call.
   */
  private ProcessConnectionInfo  getProcessConnection(String process, String sender, String target)
  {
    ProcessConnectionInfo pci = null;
    if(root.processConnectionList.containsKey(process))
    {      
      pci = (ProcessConnectionInfo) root.processConnectionList.get(process);      
    }else
    {
      pci = new ProcessConnectionInfo(process,sender,target);
      root.processConnectionList.put(process,pci);
      root.add(pci);
      if(!treeNodesThatWereChanged.contains(root))
      {
        treeNodesThatWereChanged.add(root);
      }
      // The empty state counts as a change from the initial null state, so with a mediator present
      // a new process raises an alert before its real state is set.
      pci.setState("");
      treeChanged = true;
    }
    return pci;
  }
  
  private SessionConnectionInfo getSessionConnection(ProcessConnectionInfo pci,String target, String sender)
    {
      // The key combines sender and target, so sessions with swapped sender and target can map to
      // different nodes.
      String key = SessionID.calc(sender,target);
      SessionConnectionInfo sci = null;
      if(pci.engine.sessions.containsKey(key))
      {
        sci = (SessionConnectionInfo)pci.engine.sessions.get(key);      
      }else
      {        
        sci = new SessionConnectionInfo(key,sender, target);
        if(!treeNodesThatWereChanged.contains(pci.engine))
        {
          treeNodesThatWereChanged.add(pci.engine);
        }
        pci.engine.sessions.put(key, sci);
        // Attached before setState for the same path reason as in
        // updateSessionConnectionForApplication.
        pci.engine.add(sci);
        
        sci.setState("");
        treeChanged = true;
      }
      return sci;
    }
  
  public void addConnection(int type,String process,String target,String sender,String state,Color color)
  {
    updateConnection(type,process,target,sender,state,color);
  }
    
  /**
   * Finds or creates the node for type 0 (process), 1 (engine session), 2 or 3 (application), then
   * sets its state; any other type leaves ci null and setState fails.
   */
  public void updateConnection(int type,String process,String target,String sender,String state,Color color)
  {
    GlobalConnectionInfo ci = null;
    if(type == 0)
    {
      ci = getProcessConnection(process, sender, target);
    }else if(type == 1)
    {
      ProcessConnectionInfo pci = getProcessConnection(process, sender, target);
      ci = getSessionConnection(pci, target, sender);
      
      
    }else if(type == 2
          || type == 3)
    {
      ProcessConnectionInfo pci = getProcessConnection(process,sender,target);
      if(pci.applications.containsKey(target))
      {
        ci = (ApplicationConnectionInfo)pci.applications.get(target);
      }else
      {
        // The application node's name is the target, its sender is kept and its own target is
        // empty.
        ci = new ApplicationConnectionInfo(target,sender,"");
        ((ApplicationConnectionInfo)ci).type = type;
        pci.applications.put(target,ci);
        pci.add(ci);
        if(!treeNodesThatWereChanged.contains(pci))
        {
          treeNodesThatWereChanged.add(pci);
        }
        treeChanged = true;
      }
    }
    ci.setState(state);
  }
  
  
  /**
   * Base tree node that stores the identity, state and flags for the update pass; each subclass
   * supplies the child maps that setUpdated and clearUnUpdated walk.
   */
  private abstract class GlobalConnectionInfo extends DefaultMutableTreeNode
  {
    GlobalConnectionInfo(String name,String sender,String target)
    {
      super();
      this.name = name;
      this.sender = sender;
      this.target = target;
    }
    
    public abstract void setUpdated(boolean updated);
    
    /**
     * Stays -1 only for the root; subclasses and updateConnection assign the type the renderer and
     * alerts use.
     */
    int type = -1;
    String sender;
    String target;
    String name;
    boolean updated = false;
    boolean isSelected = false;
    private String state;    
    
    /**
     * Sets this node's flag and pushes the same value down through each child in the map via its
     * own setUpdated.
     */
    protected void setUpdated(Map map,boolean updated)
    {
      this.updated = updated;
      Iterator i = map.entrySet().iterator();
      while(i.hasNext())
      {
        Map.Entry entry = (Map.Entry)i.next();
        GlobalConnectionInfo gci = (GlobalConnectionInfo)entry.getValue();
        gci.setUpdated(updated);
      }
    }
    
    /**
     * Non-session nodes always count as branches, so an empty process or application is still
     * drawn as a folder.
     */
    public boolean isLeaf()
    {
      return false;
    }
    public String toString()
    {
      return name+"["+getState()+"]";
    }
    
    /**
     * A null newState fails the comparison below; the first non-null state always counts as a
     * change because state starts as null.
     */
    void setState(String newState)
    {
      boolean stateHasBeenChanged = !newState.equals(state);
      if(stateHasBeenChanged && mediator != null)
      {
        String processName = null;
        String sender = this.sender;
        String target = this.target;
        String toState = newState;        
        // Position 1 of the path is the process node, or this node itself when it is a process, so
        // the alert always carries the process name.
        TreeNode node = getPath()[1];
        processName = ((GlobalConnectionInfo)node).name;        
        RulesSetting.Rule rule = RulesSetting.createNewRule("",type,processName,sender,target,toState);
        mediator.addNewAlert(rule);
      }
      // Overwritten rather than combined, so only the last call in a pass decides stateChanged.
      stateChanged = stateHasBeenChanged;      
      state = newState;
      updated = true; 
    }
    protected String getState()
    {
      return state;
    }
    public abstract boolean clearUnUpdated();
    
    
    /**
     * Recurses into updated children and removes unupdated ones from both the tree and the map;
     * returns true if anything was removed at any depth.
     */
    protected boolean clearUnUpdated(Map map)
    {
      boolean ret = false;
      Iterator i = map.entrySet().iterator();
      while(i.hasNext())
      {
        Map.Entry entry = (Map.Entry)i.next();
        GlobalConnectionInfo gci = (GlobalConnectionInfo)entry.getValue();
        if(gci.updated)
        {
          boolean currentRet = gci.clearUnUpdated();
          ret = ret || currentRet;
        }else
        {
          // Resets the active connection only if it is the child being removed here.
          if(gci == activeConnection)
          {
            activeConnection = null;
          }
          if(!treeNodesThatWereChanged.contains(getParent()))
          {
            treeNodesThatWereChanged.add(this);
          }
          gci.clearUnUpdated();
          // The child's subtree is cleared first, then the child is detached from this node.
          this.remove(gci);
          // Removing through the iterator keeps the map in step with the tree and avoids a
          // ConcurrentModificationException from the HashMap.
          i.remove();      
          treeChanged = true;
          ret = true;
        }
      }
      return ret;  
    }
  }

  /**
   * Root node that maps process names to process nodes; its type stays -1, which the renderer uses
   * to pick the process-list icons.
   */
  private class RootConnectionInfo extends GlobalConnectionInfo
  {
    private static final long serialVersionUID = 1L;

    HashMap processConnectionList = null;
       
    RootConnectionInfo(String name)
    {
      super(name,"","");      
      processConnectionList = new HashMap();
    }    
    /**
     * The root shows a fixed label instead of a state.
     */
    protected String getState()
    {
      return "Process List";
    }
    public boolean clearUnUpdated()
    {
      return clearUnUpdated(processConnectionList);
    }    
    public void setUpdated(boolean updated)
    {
      setUpdated(processConnectionList,updated);
    } 
    public String toString()
    {
      return name;
    }
    
  }
  
  /**
   * Process node of type 0 with applications keyed by name and one engine node that is created
   * with it.
   */
  private class ProcessConnectionInfo extends GlobalConnectionInfo
  {
    private static final long serialVersionUID = 1L;

    HashMap applications = new HashMap();    
    EngineConnectionInfo engine;

    ProcessConnectionInfo(String name,String sender,String target)
    {
      super(name,sender,target);      
      // The engine is never put in a map, so pruning cannot remove it; it lasts as long as its
      // process.
      engine = new EngineConnectionInfo (name,"","");
      add(engine);
      type = 0;
    }    
    
    /**
     * Both children are pruned even when the first call already removed something, and the result
     * is true if either removed a node.
     */
    public boolean clearUnUpdated()
    {
      boolean ret = clearUnUpdated(applications);
      if(engine.clearUnUpdated())
      {
        return true;
      }
      return ret;
    }
    
    public void setUpdated(boolean updated)
    {
      setUpdated(applications,updated);
      engine.setUpdated(updated);
    }
  }

  /**
   * Application node whose sessions are keyed by SessionID.calc(sender, target); its type is set
   * to 2 or 3 by updateConnection.
   */
  private class ApplicationConnectionInfo extends GlobalConnectionInfo
  {
    private static final long serialVersionUID = 1L;

    HashMap sessions = new HashMap();
    
    ApplicationConnectionInfo(String name,String sender,String target)
    {
      super(name,sender,target);      
    }
    public boolean clearUnUpdated()
    {
      return clearUnUpdated(sessions);
    }
    public void setUpdated(boolean updated)
    {
      setUpdated(sessions,updated);
    }
  }

  /**
   * Engine node of type 4 holding the process's own sessions; the renderer shows its icon without
   * a state suffix.
   */
  private class EngineConnectionInfo extends GlobalConnectionInfo
  {
    private static final long serialVersionUID = 1L;

    HashMap sessions = new HashMap();
    EngineConnectionInfo(String name,String sender,String target)
    {
      super(name,sender,target);
      type = 4;
    }
    public String toString()
    {
      return "Engine:"+name;
    }
    public boolean clearUnUpdated()
    {
      return clearUnUpdated(sessions);
    }
    public void setUpdated(boolean updated)
    {
      setUpdated(sessions,updated);
    }
  }
  /**
   * Session node of type 1; it is the only kind of leaf and has no children to prune.
   */
  private class SessionConnectionInfo extends GlobalConnectionInfo
  {
    private static final long serialVersionUID = 1L;

    SessionConnectionInfo(String name,String sender,String target)
    {
      super(name,sender,target);
      type = 1;
    }    
    public boolean isLeaf()
    {
      return true;
    }
    public boolean clearUnUpdated()
    {
      return false;
    }    
    public void setUpdated(boolean updated)
    {
      this.updated = updated;
    }
  }
  
  /**
   * One renderer instance is reused for every row, so each call resets the icon and colour fields
   * it relies on before delegating.
   */
  private class ConnectionTreeCellRenderer extends DefaultTreeCellRenderer     
  {
    private static final long serialVersionUID = 1L;

    public ConnectionTreeCellRenderer()
    {      
    }
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
     boolean leaf, int row, boolean hasFocus)
    {      
      int type = -1;
      String state = null;      
      // Every node in this model extends GlobalConnectionInfo, so the cast holds.
      type = ((GlobalConnectionInfo)value).type;      
      
      if(type == -1)
      {        
        closedIcon = (Icon)icons.get("PROCESS_LIST_CLOSED");
        openIcon = (Icon)icons.get("PROCESS_LIST_OPEN");
      }else
      {        
        String imagePrefix = null;
        if(type != 4)
        {
          state = ((GlobalConnectionInfo)value).getState();
          // The key is the type's name from CONNECTION_TYPES joined to the state with an
          // underscore; a key with no icon in the map gives a null icon.
          imagePrefix = ConnectionTypeConstants.CONNECTION_TYPES[type]+"_"+state;
        }else
        {
           imagePrefix = ConnectionTypeConstants.CONNECTION_TYPES[type];
        }
        Icon icon = (Icon)icons.get(imagePrefix);      
        // Sessions are leaves, so only leafIcon matters for them; other nodes use the same icon
        // open or closed.
        if(type == 1)
        {
          leafIcon = icon;
        }else
        {
          openIcon = icon;
          closedIcon = icon;
        }
      }
      
      // Without a mediator the colours are left as they were, as in main.
      if(mediator != null)
      {
        if(state != null && !(value instanceof RootConnectionInfo))
        {
          textSelectionColor = mediator.lookupForegroundColor(state);
          textNonSelectionColor = mediator.lookupForegroundColor(state);
        }else
        {
          textSelectionColor = Color.black;
          textNonSelectionColor = Color.black;          
        }       
      }  
      
      return super.getTreeCellRendererComponent(tree, value, sel, expanded,leaf, row, hasFocus);
    }
  }

  
  /**
   * Builds a sample tree without a mediator, so no alerts are raised and colours come from the
   * default renderer.
   */
  public static void main( String args[] )
  {      
    ConnectionsTree tree = new ConnectionsTree(null);
    
    buildCurrentTreeModel(tree);
    
    tree.reload();
    tree.showTree();
    tree.updated();
  }

  private static void buildCurrentTreeModel(ConnectionsTree tree)
  {
    // Two processes, each with an engine holding two sessions whose sender and target are swapped.
    tree.addConnection(0,"Proc 1","","","RUNNING",null);
    tree.addConnection(1,"Proc 1","T1","S1","OPEN",null);
    tree.addConnection(1,"Proc 1","S1","T1","OPEN",null);
    
    tree.addConnection(0,"Proc 2","","","ERROR",null);
    tree.addConnection(1,"Proc 2","T1","S1","OPEN",null);
    tree.addConnection(1,"Proc 2","S1","T1","OPEN",null);
    
    // Type 2 applications under Proc 2, each given one session below.
    tree.addConnection(2,"Proc 2","T1_S1","T1_S1","STARTED",null);
    tree.addConnection(2,"Proc 2","S1_T1","S1_T1","STARTED",null);
    
    
    tree.updateSessionConnectionForApplication("Proc 2","T1_S1","T1_S1","T1_S1","OPEN",null);
    tree.updateSessionConnectionForApplication("Proc 2","S1_T1","S1_T1","S1_T1","OPEN",null);    
  }
  
  public void setMouseListener(MouseListener mouseListener)
  {
    // The same listener is registered on both the scroll pane and the tree.
    scrollPane.addMouseListener(mouseListener);
    tree.addMouseListener(mouseListener);    
  }

  public void setNewFilter(HashSet filter)
  {
    throw new RuntimeException("Not Implemented");
  }
  public void addSessionConnectionToApplication(String process, String target, String sender,
      String state, Color color)
  {
    
    
  }
  
  

  public boolean isSession()
  {
    return isSession;
  }

  /**
   * Resizes the panel after every expand or collapse so the scroll area follows the visible rows.
   */
  class MyTreeExpansionListener  implements TreeExpansionListener
  {
    public void treeExpanded(TreeExpansionEvent e)
    {
      int size = tree.getRowCount();
      // Each visible row gets 30 pixels of height, e.g. 10 rows gives a 200x300 panel.
      panel.setPreferredSize(new Dimension(200,30*size));
    }
    public void treeCollapsed(TreeExpansionEvent e)
    {
      int size = tree.getRowCount();
      panel.setPreferredSize(new Dimension(200,30*size));
    }
  }
}
