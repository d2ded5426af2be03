/*
 * Shows graphics pages (canvases) one at a time in a tabbed Swing panel with scrollbars, leaving
 * all page and tab painting, zooming and tab bookkeeping to an SCanvasPaneController built in the
 * constructor. The pane listens to whichever canvas is active: clears create or reuse tabs
 * according to a JVM-wide clear reaction, changes repaint the matching tab, a wrap disposes
 * enclosing windows, and pen reads run a polling point-picking dialog. It also answers canvas
 * hotlinks: URLs and web-service queries get warning dialogs, actions are run as Splus expressions
 * or Java static calls, and menus are built from string arrays or from parallel label and action
 * trees. Each popup is positioned in screen coordinates at once but shown later on the event
 * thread, relative to the enclosing window.
 */
package com.dorvilix.splus.graph;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.gdevice.SCanvasListener;
import com.dorvilix.gdevice.SCanvasPaneController;
import com.dorvilix.gdevice.SCanvasPaneView2;
import com.dorvilix.gdevice.SCanvasPoint;
import com.dorvilix.gdevice.STreeNode;
import com.dorvilix.gdevice.XMLElement;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusSystem;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/** 
  A basic swing component that displays canvases in tabs, along with
  scrollbars.
  */
public class CanvasTabbedPane extends JPanel implements SCanvasPaneView2,
					    SCanvasPaneController.ContextMenuAccess {
  /**
   * The scrollbars sit east and south of the page canvas; getScrollbar picks between them by
   * orientation.
   */
  JScrollBar m_hscroll, m_vscroll;
  JPanel m_pagePanel; 
  /**
   * m_pageCanvas draws the selected page and m_tabCanvas draws the tab strip; both hand their
   * Graphics to m_controller, which is assigned at the end of the constructor.
   */
  JComponent m_pageCanvas, m_tabCanvas;
  SCanvasPaneController m_controller = null;
  /**
   * The canvas that currently receives drawing; setActiveCanvas attaches m_canvasListener to it,
   * which is how clear, change, wrap and pen events reach this pane.
   */
  SCanvas m_activeCanvas = null;
  private GWSCListener m_canvasListener = null;
  private JPopupMenu m_popupMenu = null;
  private ActionListener m_popupMenuListener = null;

  /**
   * Choices for GWSCListener.canvasCleared; setClearReaction only accepts values from 0 through
   * CLEAR_ON_NEW_GRAPH.
   */
  public final static int TAB_IN_EXPRESSION_ON_NEW_GRAPH=0;  // default
  public final static int TAB_ON_NEW_GRAPH=1;
  public final static int CLEAR_ON_NEW_GRAPH=2;

  /**
   * Static, so one setting covers every CanvasTabbedPane in the JVM.
   */
  private static int m_clearReaction = TAB_IN_EXPRESSION_ON_NEW_GRAPH;

  /**
   * When false, canvasWrap returns at once and leaves canvases and windows untouched.
   */
  boolean m_closeOnWrap = true;

  public CanvasTabbedPane() {
    this (true);
  }

  public CanvasTabbedPane (boolean closeOnWrap) {
    super (new BorderLayout());
    m_hscroll = new JScrollBar (JScrollBar.HORIZONTAL);
    m_vscroll = new JScrollBar (JScrollBar.VERTICAL);
    m_pagePanel = new JPanel (new BorderLayout());
    m_pageCanvas = new JComponent() {
	public void paint (Graphics g) {
	  m_controller.paintCanvas (g);
	}
	public void update (Graphics g) {
	  paint(g);
	}
      };
    m_tabCanvas = new JComponent() {
	// The strip height is worked out once, as font height plus 3 (a 12-pixel font gives 15). If no
	// Graphics exists on the first call, the flag is set anyway, so the default of 15 is kept for
	// good. The preferred width of 100 has no effect, because BorderLayout stretches the South
	// component to the panel width.
	int m_desiredHeight = 15;
	boolean m_gotDesiredHeight = false;
	public Dimension getPreferredSize() {
	  if (!m_gotDesiredHeight) {
	    Graphics g = getGraphics();
	    if (g != null) {
	      m_desiredHeight = g.getFontMetrics().getHeight()+3;
	    }
	    m_gotDesiredHeight = true;
	  }
	  return new Dimension (100, m_desiredHeight);
	}
	public void paint (Graphics g) {
	  m_controller.paintTabs (g);
	}
	public void update (Graphics g) {
	  paint(g);
	}
      };
    setBackground (Color.lightGray);
    m_closeOnWrap = closeOnWrap;
    // The page panel puts the vertical bar east and the horizontal bar south of the page, and the
    // tab strip goes below all of it.
    m_pagePanel.add ("Center", m_pageCanvas);
    m_pagePanel.add ("East", m_vscroll);
    m_pagePanel.add ("South", m_hscroll);
    add ("Center", m_pagePanel);
    add ("South", m_tabCanvas);

    // The context menu is attached only to the tab strip; right-clicks on the page go through
    // doContextMenu instead.
    m_canvasListener = new GWSCListener(); // set up listener
    TabPaneContextMenu cm = new TabPaneContextMenu();
    m_tabCanvas.addMouseListener (cm);
    // Built last, with this pane as its view, so the components and scrollbars it queries already
    // exist.
    m_controller = new SCanvasPaneController(this);
  }

  public Component getCanvasComponent() { return m_pageCanvas; } 
  public Component getTabComponent() { return m_tabCanvas; }
  /**
   * Any constant other than Adjustable.HORIZONTAL gives the vertical bar.
   */
  public Adjustable getScrollAdjustable (int scrollTypeConstant) {
    return getScrollbar (scrollTypeConstant);
  }

  JScrollBar getScrollbar (int which) {
    return (which == Adjustable.HORIZONTAL) ? m_hscroll : m_vscroll;
  }
  
  public boolean getScrollVisible (int which) {
    return getScrollbar (which).isVisible();
  }

  public void setScrollVisible (int which, boolean visible) {
    // The layout is revalidated only when the visibility really changes, which avoids needless
    // relayouts on repeated calls.
    if (visible != getScrollVisible(which)) {
      getScrollbar(which).setVisible (visible);
      validate();
    }
  }

  /** This method is called if the user hits a hotlink (URL) in a canvas.
    Applications can overload this method to take some action.
    Default behavior is to show a warning dialog naming the URL.
    @param url the URL to open
    @param target the target window of the URL
    */
  public void doHitURL (String url, String target) {
    JOptionPane.showMessageDialog (this,
				   "In an applet, this would show the URL:\n"
				   + url + "\n(target=" + target+")", "Warning",
				   JOptionPane.WARNING_MESSAGE);
  }

  /** Reports an error in an action hotlink in an error dialog.
    */
  public void doHitError (String action, String error) {
    JOptionPane.showMessageDialog (this,
				   "Error: " + error + "\nin action:\n" + action,
				   "Error in Action",
				   JOptionPane.ERROR_MESSAGE);
  }

  /** Executes the code of an action hotlink in the given language
   * ("splus", or "java" with the form "classname,methodname,string").
   */
  public void doExec (String action, String language) {
    // Every failure, including reflection and Splus errors, is caught below and shown in one error
    // dialog. A blank action or a null language does nothing.
    try {
      if (action == null || action.trim().equals("")) {
	return;
      } else if (language == null) {
	return;
      } else if (language.equalsIgnoreCase ("splus")) {
	boolean hasEngine = (SplusSystem.getEngineQueryHandler() != null);
	if (!hasEngine) {
	  throw new Exception ("can't call into Splus");
	}
	// The action is wrapped so the whole expression evaluates to NULL: "plot(x)" becomes
	// "{{plot(x)};NULL}".
	String splusExpr = "{{" + action + "};NULL}"; // ensure value of NULL
	SplusDataResult dr = SplusSystem.getEngineQueryHandler().processDataQuery (splusExpr);
	if (dr.hasError()) {
	  throw new Exception ("Splus error: " + dr.getError());
	}
      } else if (language.equalsIgnoreCase ("java")) {
	// The action is split at its first two commas only, so the argument may itself contain commas.
	// For "a.B,run,x,y" ci1 is 3 and ci2 is 7, giving class "a.B", method "run" and argument
	// "x,y".
	int ci1 = action.indexOf(",");
	int ci2 = action.indexOf (",", (ci1 < 0 ? 0 : ci1+1));
	if (ci1 < 0 || ci2 < 0) {
	  throw new Exception ("action doesn't have form \"classname,methodname,string\"");
	}
	String classname = action.substring(0,ci1);
	String methodname = action.substring (ci1+1, ci2);
	String argument = action.substring (ci2+1);
	Class c = Class.forName (classname);
	// The method must be public and take one String. It is invoked with no target object, so it
	// has to be static.
	Method m = c.getMethod (methodname, new Class[] {String.class});
	m.invoke (null, new Object[] {argument});
      } else {
	throw new Exception ("Unsupported action language");
      }
    } catch (Exception e) {
      // In the message, code longer than 100 characters is shown as its first 90 characters plus
      // "...".
      JOptionPane.showMessageDialog (this,
				     "Error while executing action (language=" + language + "):\n   " + e
				     + "\n\n   code: "
				     + ( action != null && action.length() > 100 ?
					 action.substring (0,90) + "..."
					 : action),
				     "Error in Action",
				     JOptionPane.ERROR_MESSAGE);
    }
  }

  /** Shows a message in an information dialog.
   */	
  public static void showMessage (String message) {
    // Static and with no parent component, so it can be called without a pane.
    JOptionPane.showMessageDialog (null, message,
				   "Message", JOptionPane.INFORMATION_MESSAGE);
  }

  /** This method is called if the user hits a hotlink that queries a web service.
    Applications can overload this method to take some action.
    Default behavior is to show an error dialog box.
    @return true if a valid external object is created, false otherwise. 
    */
  public boolean doHitQueryWebService (XMLElement wsXE, STreeNode firstGdevTag,
				    STreeNode secondGdevTag,
				     boolean appendToLog) 
    throws java.lang.Exception
  {
    JOptionPane.showMessageDialog (this,
				   "In an applet, this would query a web service.", "Warning",
				   JOptionPane.ERROR_MESSAGE);
    // The default never creates an external object.
    return false;
  }

  /** This method is called if the user hits a menu hotlink 
    Applications can overload this method to take some action.
    Default behavior is to show a popup menu of the items.
    @param menuTitle text of the title bar of the menu (ignored if blank)
    @param menuitems display string for each menu item
    @param menuActions action to execute for each menu item
    */
  public void doHitMenu (String menuTitle, String[] menuitems, String[] menuActions,
			 int screenX, int screenY)
  {
    // Items and actions are paired by index, and entries beyond the shorter array are ignored. A
    // new menu is built on every call, and picking an item passes its action string to the
    // controller.
    if (menuitems == null || menuActions == null) {
      return;
    }
    int nitems = Math.min (menuitems.length, menuActions.length);
    if (nitems < 1) {
      return;
    }
    JPopupMenu m;
    if (menuTitle != null && menuTitle.length() >= 1) {
      m = new JPopupMenu (menuTitle);
    } else {
      m = new JPopupMenu();
    }
      
    ActionListener al = new ActionListener() {
	public void actionPerformed (ActionEvent evt) {
	  String ac = evt.getActionCommand();
	  if (ac == null|| m_controller == null) {
	    return;
	  }
	  m_controller.doHitAction (ac);
	}
      };
    for  (int i = 0; i < nitems; i++) {
      JMenuItem mi = new JMenuItem (menuitems[i]);
      mi.setActionCommand (menuActions[i]);
      mi.addActionListener (al);
      m.add (mi);
    }
    showPopupMenu (m, m_pageCanvas, screenX, screenY);
  }

  /** Shows a popup menu built from a tree of labels and a matching tree of actions.
   */
  public void doHitMenu (STreeNode tag, STreeNode gdevTag,
			 int screenX, int screenY)
  {
    // Unlike the array version, this one reuses a single popup menu and listener, emptying the
    // menu each time before rebuilding it.
    if (tag == null || gdevTag == null) {
      return;
    }
    // validate
    if (tag.getChildCount() < 1 || gdevTag.getChildCount() < 1) {
      return;
    }
    if (m_popupMenu == null) {
      m_popupMenu = new JPopupMenu();
    }
    m_popupMenu.removeAll();
    if (m_popupMenuListener == null) {
      m_popupMenuListener = new ActionListener() {
	  public void actionPerformed (ActionEvent evt)
	  {
	    String ac = evt.getActionCommand();
	    if (ac == null|| m_controller == null) {
	      return;
	    }
	    m_controller.doHitAction (ac);
	  }
	};
    }
    constructPopupMenu (m_popupMenu, m_popupMenuListener, tag, gdevTag);
    showPopupMenu (m_popupMenu, m_pageCanvas, screenX, screenY);
  }

  /**
   * Walks the label tree and the action tree in parallel by child index, up to the smaller child
   * count. Label nodes supply the text and action nodes supply the command. A child becomes a
   * submenu only when both nodes have children. An empty or null action yields a disabled item.
   */
  protected void constructPopupMenu (JPopupMenu jpm, ActionListener alistener,
				     STreeNode tag, STreeNode gdevTag)
  {
    jpm.setLabel ((String)tag.getUserObject());
    int N = Math.min (tag.getChildCount(), gdevTag.getChildCount());
    for (int i = 0; i < N; i++) {
      STreeNode mitem = tag.getChildAt (i);
      STreeNode mitemGdev = gdevTag.getChildAt (i);
      if (mitem.isLeaf() || mitemGdev.isLeaf()) {
	// simple case
	JMenuItem jmi = new JMenuItem ((String)mitem.getUserObject());
	String action = (String)mitemGdev.getUserObject();
	if (action != null && action.length() > 0) {
	  jmi.setActionCommand (action);
	  jmi.addActionListener (alistener);
	} else {
	  jmi.setEnabled (false);
	}
	jpm.add (jmi);
      } else {
	// a submenu
	JMenu jmn = new JMenu();
	constructSubMenu (jmn, alistener, mitem, mitemGdev);
	jpm.add (jmn);
      }
    }
  }

  /**
   * Recursive twin of constructPopupMenu with the same pairing rules, so submenus nest as deep as
   * both trees do.
   */
  protected void constructSubMenu (JMenu jmn, ActionListener alistener,
				   STreeNode mitem, STreeNode mitemGdev)
  {
    jmn.setText ((String)mitem.getUserObject());
    int N = Math.min (mitem.getChildCount(), mitemGdev.getChildCount());
    for (int i = 0; i < N; i++) {
      STreeNode mitemChild = mitem.getChildAt (i);
      STreeNode mitemChildGdev = mitemGdev.getChildAt (i);
      if (mitemChild.isLeaf() || mitemChildGdev.isLeaf()) {
	JMenuItem jmi = new JMenuItem ((String)mitemChild.getUserObject());
	String action = (String)mitemChildGdev .getUserObject();
	if (action != null && action.length() > 0) {
	  jmi.setActionCommand (action);
	  jmi.addActionListener (alistener);
	} else {
	  jmi.setEnabled (false);
	}
	jmn.add (jmi);
      } else {
	JMenu jmni = new JMenu();
	constructSubMenu (jmni, alistener, mitemChild, mitemChildGdev);
	jmn.add (jmni);
      }
    }
  }

  public static void setClearReaction (int reaction) {
    // Out-of-range values are ignored and the current reaction stays.
    if (reaction >= 0 && reaction <= CLEAR_ON_NEW_GRAPH) {
      m_clearReaction = reaction;
    }
  }

  public static int getClearReaction() {  return m_clearReaction; }
  

  public int getTabCount() {  return m_controller.getTabCount(); }

  public void removeAllTabs() {
    // Each canvas is unlinked from its graphics device before the controller drops the pages.
    for (int i = 0; i < getTabCount(); i++) {
      SCanvas c = getCanvas(i);
      if (c != null) {
	c.unlinkGraphicsDevice();
      }
    }
    m_controller.removeAllPages();
  }

  public void removeTabAt (int idx) { 
    SCanvas c = getCanvas (idx);
    if (c != null) {
      c.unlinkGraphicsDevice();
    }
    m_controller.removeTabAt (idx);
  }

  /**
   * The menus use 1.5 and 2/3 as factors, so one zoom in followed by one zoom out returns to the
   * starting scale (1.5 × 2/3 = 1).
   */
  public void zoom (double percent) { m_controller.zoom (percent); }

  public void zoomToRect() {  m_controller.zoomToRect(); }
  
  public void zoomToFrame() {  m_controller.setAutoZoom(true); }

  public void selectRect() { m_controller.selectRect(); }


  /** Adds a tab for the canvas at the given index.
   */
  public void addCanvasTab (SCanvas c, int idx) {
    m_controller.addCanvas (c, idx);
  }

  public void addCanvasTab (SCanvas c) {
    m_controller.addCanvas (c);
  }

  public SCanvas getCanvas() {
    return (SCanvas) m_controller.getCanvas();
  }

  public SCanvas getCanvas (int idx) {
    return (SCanvas) m_controller.getCanvas (idx);
  }

  public Vector getAllCanvases() {
    Vector v = new Vector();
    for (int i = 0; i < getTabCount(); i++) {
      SCanvas c = getCanvas (i);
      if (c != null) {
	v.addElement (c);
      }
    }
    return v;
  }

  /**
   * The previous active canvas is told about its successor before the switch. The new canvas is
   * dereferenced, so it must not be null.
   */
  public SCanvas setActiveCanvas (SCanvas c) {
    if (m_activeCanvas != null) {
      m_activeCanvas.setNewActiveCanvas (c);
    }
    m_activeCanvas = c;
    m_activeCanvas.addCanvasListener (m_canvasListener);
    return m_activeCanvas;
  }
  /**
   * Cache of the tab index last found by canvasToTab, or -1.
   */
  int m_lastCanvasTab = -1; 

  /**
   * Returns the cached index if that tab still holds c; otherwise it scans every tab. The result
   * is -1 when c is null or is in no tab.
   */
  int canvasToTab (SCanvas c) {
    if (m_lastCanvasTab < 0 || c != m_controller.getCanvas (m_lastCanvasTab) ) {
      m_lastCanvasTab = -1;
      if (c != null) {
	int tc = m_controller.getTabCount();
	for (int i = 0; i < tc; i++) {
	  if (c == m_controller.getCanvas(i)) {
	    m_lastCanvasTab = i;
	    break;
	  }
	}
      }
    }
    return m_lastCanvasTab;
  }

  SCanvas createNewActiveCanvas() {
    return setActiveCanvas (new SCanvas());
  }

  /**
   * After unlinking all canvases, disposes every Window and JInternalFrame on the parent chain,
   * not only the nearest one.
   */
  void canvasWrap (SCanvas c) {
    if (!m_closeOnWrap) { return; }
    unlinkCanvases();
    Component cc = this;
    while (cc != null) {
      if (cc instanceof Window) {
	((Window)cc).dispose();
      }
      if (cc instanceof JInternalFrame) {
	((JInternalFrame)cc).dispose();
      }
      cc = cc.getParent();
    }
  }

  /**
   * Nearest JFrame ancestor, or null when the pane is not inside one; used as the parent of the
   * dialogs.
   */
  JFrame getParentJFrame() {
    Component cc = this;
    while (cc != null) {
      if (cc instanceof JFrame) {
	return (JFrame) cc;
      }
      cc = cc.getParent();
    }
    return null;
  }

  public void unlinkCanvases() {
    for (int i = 0; i < getTabCount(); i++) {
      getCanvas (i).unlinkGraphicsDevice();
    }
  }

  /**
   * Returns the first positive device number in tab order, or 0 if no canvas has one.
   */
  public int getDeviceNumber() {
    for (int i = 0; i < getTabCount(); i++) {
      int di = getCanvas(i).getDeviceNumber();
      if (di > 0) {
	return di;
      }
    }
    return 0;
  }

  /**
   * Selects the tab holding c so the user clicks on the right page, then blocks in the shared
   * dialog. It returns null when c is in no tab or maxPoints is below 1.
   */
  Point[] canvasReadPen (SCanvas c, int maxPoints) {
    int t = -1;
    for (int i = 0; i < getTabCount(); i++) {
      if (c == getCanvas(i)) {
	t = i;
	break;
      }
    }
    if (t < 0 || maxPoints < 1) {
      return null; // ***convention for error
    }
    m_controller.setSelectedTab (t);
    if (m_readPenDialog == null) {
      m_readPenDialog = new ReadPenDialog (SplusSystem.getDefaultFrame());
    }
    return m_readPenDialog.runReadPen (this, maxPoints);
  }

  /**
   * Static, so one point-picking dialog is created lazily and shared by all panes.
   */
  static ReadPenDialog m_readPenDialog = null;
  static class ReadPenDialog extends JDialog {
    int m_readPenMaxPoints = 0;
    int m_readPenPointsRead = 0;
    Point[] m_readPenPoints = null;
    /**
     * Polled by runReadPen. The OK button, a non-left-button release, or reaching the point limit
     * sets it to true.
     */
    boolean m_readPenDone = true;
    JLabel m_clickInfo, m_mouseInfoX, m_mouseInfoY;
    SCanvas m_canvas;
    CanvasTabbedPane m_tabbedPane;
    Component m_canvasPanel;

    ReadPenDialog (Frame parent) {
      // Non-modal, so the page canvas keeps receiving the mouse events that pick points.
      super (parent,  "Select Points", false);
      JPanel p = new JPanel();
      p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));
      p.setAlignmentX (JPanel.LEFT_ALIGNMENT);
      m_clickInfo = new JLabel ("Left-click to select points");
      JLabel l = new JLabel ("Right-click or press OK button to end.");
      m_mouseInfoX = new JLabel ("       ");
      m_mouseInfoY = new JLabel ("       ");
      p.add (m_clickInfo);
      p.add (l);
      p.add (Box.createHorizontalStrut(3));
      p.add (m_mouseInfoX);
      p.add (Box.createHorizontalStrut(3));
      p.add (m_mouseInfoY);
      p.add (Box.createHorizontalStrut(3));
      JPanel bp = new JPanel();
      JButton okButton = new JButton ("OK");
      okButton.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    m_readPenDone = true;
	  }
	});
      bp.add(okButton);
      getContentPane().add (p, "Center");
      getContentPane().add (bp, "South");
      this.pack();
    }
    boolean m_firstAppearance = true;
    /**
     * Reads from the currently selected canvas. Sleeping in this loop blocks the calling thread
     * while clicks arrive on the event dispatch thread, so it must be called off that thread. It
     * polls every 200 ms for at most 5 minutes (300000 / 200 = 1500 polls).
     */
    Point[] runReadPen (CanvasTabbedPane tabbedPane,  int maxPoints) {
      m_tabbedPane = tabbedPane;
      m_canvas =  tabbedPane.getCanvas();
      if (m_canvas == null || maxPoints < 1) {
	return null;
      }
      m_readPenMaxPoints = maxPoints;
      m_readPenPointsRead = 0;
      m_readPenPoints = new Point[m_readPenMaxPoints];
      m_readPenDone = false;
      updateReadPenString();
      showMousePosition (null);
      try {
	// Only on the first showing is the dialog placed 50 pixels above the pane's top, clamped at
	// screen coordinate 0. Later showings keep wherever the user left it.
	if (m_firstAppearance) {
	  // move above the tabbed pane
	  m_firstAppearance = false;
	  Point tbp = m_tabbedPane.getLocationOnScreen();
	  setLocation (Math.max (0, tbp.x), Math.max (0, tbp.y-getHeight()-50));
	}
	setVisible (true);
	this.toFront();
	m_tabbedPane.m_pageCanvas.addMouseListener (readPenMouse);
	m_tabbedPane.m_pageCanvas.addMouseMotionListener (readPenMouse);
	int pause = 200;
	int times = (5*60*1000)/pause;
	for (int times_i = 0; times_i < times && !m_readPenDone; times_i++) {
	  Thread.sleep (pause);
	}
      } catch (Exception e) {
      } finally {
	m_tabbedPane.m_pageCanvas.removeMouseListener (readPenMouse);
	m_tabbedPane.m_pageCanvas.removeMouseMotionListener (readPenMouse);
	setVisible(false);
      }
      // Copies into an array sized to the points actually read, so an early finish returns fewer
      // than maxPoints entries, possibly none.
      int pl = m_readPenPointsRead;
      Point[] rl = new Point[pl];
      for (int i = 0; i < pl; i++) {
	rl[i] = m_readPenPoints[i];
      }
      return rl;
    }

    void showMousePosition (int x, int y) { showMousePosition (new Point (x,y)); }
    /**
     * A null point is passed through to the controller and canvas. When no data value comes back,
     * the labels go blank, as they do on mouse exit.
     */
    void showMousePosition (Point p) {
      p = m_tabbedPane.m_controller.getCanvasPointFromMouse (p);
      SCanvasPoint v = m_canvas.getValueFromPoint (p);
      m_mouseInfoX.setText (v != null ? "  x: "+ v.getX() : "    ");
      m_mouseInfoY.setText (v != null ? "  y: "+ v.getY() : "    ");
    }
    /**
     * Only brings the dialog to the front after each click.
     */
    void updateReadPenString ()  {
      toFront();
    }
    MouseInputAdapter readPenMouse = new MouseInputAdapter() {
	public void mouseExited (MouseEvent evt) {
	  showMousePosition (null);
	}
	public void mouseDragged (MouseEvent evt) {
	  mouseMoved (evt);
	}
	public void mouseMoved (MouseEvent evt) {
	  int x = evt.getX(), y = evt.getY();
	  showMousePosition (x, y);
	}
	public void mouseReleased (MouseEvent evt) {
	  // Releasing any button without BUTTON1 in the modifiers ends the read without adding a
	  // point.
	  if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == 0) { // done
	    endReadPen();
	    return;
	  }
	  int x = evt.getX(), y = evt.getY();
	  Point o = m_tabbedPane.m_controller.getCanvasPointFromMouse (new Point (x,y));
	  // Points are stored in canvas coordinates. With maxPoints 3, the third left release fills
	  // index 2, the count reaches 3 and the read ends.
	  m_readPenPoints[m_readPenPointsRead++] = o;
	  if (m_readPenPointsRead >= m_readPenMaxPoints) {
	    endReadPen();
	    return;
	  }
	  updateReadPenString();
	  mouseMoved (evt);
	}
	void endReadPen() { m_readPenDone = true; }
      };
  }

  /** Reacts to events on the active canvas.
   */
  class GWSCListener implements SCanvasListener {
    /**
     * Returns false when a new canvas was made active and true when the existing page is cleared
     * in place.
     */
    public boolean canvasCleared (SCanvas c, boolean partialDrawing) {
      SCanvas na = null; 
      switch (getClearReaction()) {
      case TAB_IN_EXPRESSION_ON_NEW_GRAPH:
	// The new canvas becomes active before removeAllTabs runs, and it is not yet a tab, so that
	// call does not unlink it. With partialDrawing the old pages are dropped and the new one
	// becomes the only tab.
	na = createNewActiveCanvas();
	if (partialDrawing) {
	  removeAllTabs(); 
	}
	addCanvasTab (na);
	return false;
      case TAB_ON_NEW_GRAPH:
	na = createNewActiveCanvas();
	addCanvasTab (na);
	return false;
      case CLEAR_ON_NEW_GRAPH:
	// The current page is reused; a tab is created only if none exist.
	if (getTabCount() < 1) {
	  na = createNewActiveCanvas();	  
	addCanvasTab (na);
	}
	repaint(1000);
	return true;
      default:
	return true;
      }
    }
    public void canvasChanged (SCanvas c) { 
      // Only canvases that are shown in a tab cause a repaint of the page and the tab strip.
      int idx = canvasToTab (c);
      if (idx >= 0) {
	m_controller.updateCanvas (idx);
	m_controller.updateTabs();
      }
    }
    public void canvasWrap (SCanvas c) { CanvasTabbedPane.this.canvasWrap(c); }
    public Point[] canvasReadPen  (SCanvas c, int maxPoints) {
      return CanvasTabbedPane.this.canvasReadPen (c, maxPoints);
    }
  }
  /**
   * Right- or middle-click menu for the tab strip. m_tabSelected records the tab under the click,
   * and a negative value is treated as no tab.
   */
  class TabPaneContextMenu extends MouseAdapter {
    JPopupMenu m_menu = new JPopupMenu();
    int m_tabSelected;
    TabPaneContextMenu () {
      JMenuItem zoomIn = new JMenuItem ("Zoom In");
      zoomIn.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    zoom (1.5);
	  }
	});
      m_menu.add (zoomIn);
      JMenuItem zoomOut = new JMenuItem ("Zoom Out");
      zoomOut.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    zoom (2.0/3.0);
	  }
	});
      m_menu.add (zoomOut);
      JMenuItem zoomToRectangle = new JMenuItem ("Zoom to Rectangle");
      zoomToRectangle.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    zoomToRect();
	  }
	});
      m_menu.add (zoomToRectangle);
      JMenuItem fitInWindow = new JMenuItem ("Fit in Window");
      fitInWindow.addActionListener (new ActionListener () {
         public void actionPerformed (ActionEvent evt) {
	   zoomToFrame();
         }
	 });
      m_menu.add (fitInWindow);
      JMenuItem selectRectangle = new JMenuItem ("Select Rectangle");
      selectRectangle.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    selectRect();
	  }
	});
      m_menu.add (selectRectangle);
      JMenuItem setGraphColors =  new JMenuItem ("Set Graph Colors...");
      setGraphColors.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    boolean engine = (SplusSystem.getEngineQueryHandler() != null);
	    SCanvas c = getCanvas();
	    new GraphColorsDialog (getParentJFrame(), c, engine).show();
	  }
	});
      m_menu.add (setGraphColors);
      JMenuItem setGraphOptions =  new JMenuItem ("Graph Options...");
      setGraphOptions.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    new GraphOptionsDialog (getParentJFrame()).show();
	  }
	});
      m_menu.add (setGraphOptions);
      JMenuItem pageProperties = new JMenuItem ("Page Properties...");
      pageProperties.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    if (m_tabSelected < 0 || getCanvas (m_tabSelected) == null) {
	      return;
	    }
	    new PagePropertiesDialog (getParentJFrame(), m_tabSelected).show();
	  }
	});
      m_menu.add (pageProperties);
      JMenuItem insertPage = new JMenuItem ("Insert Page");
      insertPage.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    SCanvas na = createNewActiveCanvas();
	    // The new page goes just after the clicked tab, or at the end when the click hit no tab.
	    int np = (m_tabSelected < 0 ? m_controller.getTabCount() : (m_tabSelected+1) );
	    addCanvasTab (na, np);
	  }
	});
      m_menu.add (insertPage);
      JMenuItem deletePage = new JMenuItem ("Delete Page");
      deletePage.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    if (m_tabSelected < 0) { return; }
	    removeTabAt (m_tabSelected);
	    // Removing the last page immediately adds a fresh one, so the pane never stays empty.
	    if (getTabCount() < 1) {
	      SCanvas na = createNewActiveCanvas();
	      addCanvasTab (na);
	    }
	  }
	});
      m_menu.add (deletePage);
      JMenuItem clearPage = new JMenuItem ("Clear Page");
      clearPage.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) {
	    // Acts on the current canvas, not on the clicked tab.
	    getCanvas().clear();
	    m_controller.updateCanvas();
	  }
	});
      m_menu.add (clearPage);
      JMenuItem deleteAllPages = new JMenuItem ("Delete All Pages");
      deleteAllPages.addActionListener (new ActionListener() {
	  public void actionPerformed (ActionEvent evt) {
	    // The new canvas is made active before removeAllTabs so it is not unlinked, and it then
	    // becomes the only tab.
	    SCanvas na = createNewActiveCanvas();
	    removeAllTabs();
	    addCanvasTab (na);
	  }
	});
      m_menu.add (deleteAllPages);
    }
    public void mouseClicked (MouseEvent evt) {
      int x = evt.getX();
      int y = evt.getY();
      if ( (evt.getModifiers() & InputEvent.BUTTON2_MASK) != 0 ||
	   (evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0 ) {
	m_tabSelected = m_controller.getTabNumber (x, y);
	showPopupMenu (m_menu, m_tabCanvas, x, y);
      }
    }
  }

  int m_screenPopupX = 0, m_screenPopupY = 0;
  JPopupMenu m_screenPopupMenu = null;
  /**
   * Converts the component-relative point to screen coordinates now, stores it in fields, and
   * shows the menu later on the event thread relative to the enclosing Window. A second call
   * before that runs overwrites the fields, so the latest request wins. Example: component at
   * screen (200,300) with x=10, y=5 gives (210,305); with the window at (100,100) the menu appears
   * at (110,205) in the window.
   */
  void showPopupMenu (JPopupMenu m,  Component c, int x, int y) {
    Point pt = c.getLocationOnScreen();
    m_screenPopupX =  x + pt.x; m_screenPopupY = y + pt.y;
    m_screenPopupMenu = m;
    SwingUtilities.invokeLater (new Runnable() {
	public void run() {
	  Component comp = getParent();
	  while (comp != null) {
	    if (comp instanceof Window) {
	      break;
	    } 
	    comp = comp.getParent();
	  }
	  if (comp == null) {
	    System.out.println ("CanvasTabbedPane.showPopupMenu: no window");
	    return;
	  }
	  Window p = (Window) comp;
	  Point pp = p.getLocationOnScreen();
	  if (m_screenPopupMenu == null) {
	    return;
	  }
	  m_screenPopupMenu.show (p, m_screenPopupX-pp.x, m_screenPopupY-pp.y);
	}
      });
  }

  /**
   * Modal editor for one page's title and tag. OK writes both fields to the canvas and repaints;
   * Cancel discards the edits. The page number is shown 1-based.
   */
  class PagePropertiesDialog extends JDialog implements ActionListener {
    JTextField m_tfPageTitle = new JTextField (15);
    JTextField m_tfPageTag =  new JTextField (15);
    JButton m_okButton = new JButton ("OK");
    JButton m_cancelButton = new JButton ("Cancel");
    SCanvas m_canvas = null;
    PagePropertiesDialog (JFrame parent, int idx) {
      super (parent,  "Page Properties", true);
      m_canvas = getCanvas (idx);
      JPanel p = new JPanel();
      p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));
      p.setAlignmentX (JPanel.LEFT_ALIGNMENT);
      p.add (makeLabeledPanel ("Properties for Page " + (idx+1), null));
      p.add (Box.createVerticalStrut (5));
      p.add (makeLabeledPanel	("Page Title:  ", m_tfPageTitle));
      p.add (Box.createVerticalStrut (5));
      p.add (makeLabeledPanel	("Page Tag:  ", m_tfPageTag));
      m_tfPageTitle.setText (m_canvas.getTitle());
      m_tfPageTag.setText (m_canvas.getTag());
      JPanel bp = new JPanel();
      bp.add (m_okButton);
      bp.add (m_cancelButton);
      m_okButton.addActionListener (this);
      m_cancelButton.addActionListener (this);
      getContentPane().add (p, "Center");
      getContentPane().add (bp, "South");
      this.pack();
    }
    public void actionPerformed (ActionEvent evt) {
      JButton button = (JButton) evt.getSource();
      if (button == m_okButton) {
	m_canvas.setTitle (m_tfPageTitle.getText());
	m_canvas.setTag (m_tfPageTag.getText());
	// update canvas
	CanvasTabbedPane.this.repaint(1000);
	dispose();
      } else if (button == m_cancelButton) {
	dispose();
      }
    }
    /**
     * A left-aligned row with no gaps; passing null for valComp gives a label-only row, as used
     * for the heading.
     */
    JPanel makeLabeledPanel (String labelText, JComponent valComp) {
      JPanel p = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
      p.add (new JLabel (labelText));
      if (valComp != null) {
	p.add (valComp);
      }
      return p;
    }
  }

  JPopupMenu m_canvasContextMenu = null;
  Point m_canvasContextMenuPoint = null;
  String m_canvasContextPropertiesAction = "";

  /**
   * Builds the canvas context menu once and rebuilds it only when the current canvas's properties
   * action changes. The Properties item appears only for a non-empty action, and the old menu is
   * removed from the page canvas before the new one is added. It always returns true.
   */
  public boolean doContextMenu (int x, int y) {
    m_canvasContextMenuPoint = new Point (x, y);
    String pa = getPropertiesAction();
    if (m_canvasContextMenu == null || !m_canvasContextPropertiesAction.equals (pa)) {
      m_canvasContextPropertiesAction = pa;
      JPopupMenu m = new JPopupMenu();
      JMenuItem zoomIn = new JMenuItem ("Zoom In");
      zoomIn.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) { m_controller.zoom (1.5); } 
	});
      m.add (zoomIn);
      JMenuItem zoomOut = new JMenuItem ("Zoom Out");
      zoomOut.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) { m_controller.zoom (2.0/3.0); } 
	});
      m.add (zoomOut);
      JMenuItem zoomToRect = new JMenuItem ("Zoom to Rectangle");
      zoomToRect.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) { m_controller.zoomToRect(); } 
	});
      m.add (zoomToRect);
      JMenuItem origView = new JMenuItem ("Original View");
      origView.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) { m_controller.setAutoZoom(true); } 
	});
      m.add (origView);
      m.addSeparator();
      JMenuItem selectRect = new JMenuItem ("Select In Rectangle");
      selectRect.addActionListener (new ActionListener () {
	  public void actionPerformed (ActionEvent evt) { m_controller.selectRect(); } 
	});
      m.add (selectRect);
      if (m_canvasContextPropertiesAction.length() > 0) {
	m.addSeparator();
	JMenuItem properties = new JMenuItem ("Properties");
	properties.addActionListener (new ActionListener () {
	    public void actionPerformed (ActionEvent evt) {
	      // Starts from the saved click point, or from (100,100) without one, and adds the menu
	      // item's position in its parent: a click at (40,60) with the item at (0,22) gives
	      // (40,82).
	      int px = 100, py =  100;
	      if (m_canvasContextMenuPoint != null) {
		px = m_canvasContextMenuPoint.x;
		py = m_canvasContextMenuPoint.y;
	      }
	      Object obj = evt.getSource();
	      if (obj != null && obj instanceof Component) {
		Component c = (Component) obj;
		px += c.getX();
		py += c.getY();
	      }
	      showProperties (px, py);
	    }
	  });
	m.add (properties);
      }
      if (m_canvasContextMenu != null) {
	m_pageCanvas.remove (m_canvasContextMenu);
      }
      m_pageCanvas.add (m);
      m_canvasContextMenu = m;
    }
    m_canvasContextMenu.show (m_pageCanvas, x, y);
    return true;
  }

  /**
   * Does nothing when the current canvas has no properties action.
   */
  public void showProperties (int screenX, int screenY) {
    String pa = getPropertiesAction();
    if (m_controller != null && pa.length() > 0) {
      m_controller.doHitAction	(pa, screenX, screenY, false, false);
    }
  }
  
  /**
   * Never returns null: the result is "" when there is no canvas or no action, so callers can call
   * equals and length on it directly.
   */
  public String getPropertiesAction() {
    SCanvas c = getCanvas();
    if (c == null) {
      return "";
    }
    String pa = c.getPropertyAction();
    if (pa == null || pa.length() < 1) {
      return "";
    }
    return pa;
  }

}
