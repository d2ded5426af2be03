/*
 * Provides an Eclipse view that hosts one or more SCanvas graphs in an embedded SWT composite,
 * with a handler subclass that fills the view's File, View and Options menus. createPartControl
 * must run before either setData overload, because setData passes the composite and its shell to
 * the new handler, which then registers the graph; dispose deregisters it. Every constructed view
 * is added to a static list and removed on dispose, which lets hideViews hide all open graph views
 * at once. getNextSecondaryID gives out numbers 0, 1, 2 and so on for identifying view instances.
 */
package com.dorvilix.splus.eclipse.graph;

import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.graph.CanvasTabbedPane;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public class SWTGraphView extends ViewPart {

  public static String ID = "com.dorvilix.splus.eclipse.graph.SWTGraphView";
  private static int g_secondaryID = 0;
  
  /**
   * Post-increment returns the current value, so the first call gives 0 and the next gives 1.
   */
  public static int getNextSecondaryID() {
    return g_secondaryID++;
  }
   
  /**
   * Holds every constructed view until its dispose runs.
   */
  private static Vector g_views = new Vector();

  private static void addView(SWTGraphView view) {
    g_views.add(view);
  }
  private static void removeView(SWTGraphView view) {
    g_views.remove(view);
  }    
  
  /**
   * hideView can dispose a view, which removes it from g_views and shifts later entries down, so i
   * advances only when the size did not change. With three views that each get removed, i stays 0
   * while the size goes 3, 2, 1, 0. viewsY keeps views added during the loop from being visited.
   */
  public static void hideViews() {
    // Make sure graph windows below us hide
    int viewsY = g_views.size();
    for(int i=0; i<g_views.size()&&i<viewsY;) {
      int sizeBefore = g_views.size();
      SWTGraphView view = (SWTGraphView)g_views.get(i);      
      IWorkbenchPage page = view.getViewSite().getPage();
      if (page != null) 
        page.hideView(view);
      if(g_views.size() == sizeBefore)
        i++;
    }    
  }

	/**
	 * A view is listed as soon as it is constructed, before it has a control or data.
	 */
	public SWTGraphView() {
	  addView(this);
  }
  
  /**
   * Requires createPartControl to have run, since m_viewComposite supplies both the shell and the
   * parent composite for the handler.
   */
  public void setData(SCanvas cv)
	{
    m_canvas = cv;
    setPartName(SWTGraphFrame.SWTJavaGraphHandler.getTitle(null));
		m_handler = new SWTJavaGraphViewHandler(m_viewComposite.getShell(), m_viewComposite, m_canvas, this);
    m_handler.registerJavaGraph();
  }
  
  /**
   * The first canvas creates the handler and the rest are added after it, and registration happens
   * only once all of them are in; an empty array fails at cvs[0].
   */
  public void setData(SCanvas[] cvs)
	{
    m_canvas = cvs[0];
		setPartName(SWTGraphFrame.SWTJavaGraphHandler.getTitle(null));
		m_handler = new SWTJavaGraphViewHandler(m_viewComposite.getShell(), m_viewComposite, m_canvas, this);
	  for(int i=1; i < cvs.length;i++) 
	  {
	    m_handler.addCanvas(cvs[i]);
	  }
     m_handler.registerJavaGraph();
  }
  
  /**
   * m_handler is still null if setData was never called, and then deregistration is skipped.
   */
  public void dispose()
  {
    if(m_handler != null) {
        m_handler.deregisterJavaGraph();
    }
    super.dispose();
    removeView(this);
  }
  
  private static class SWTJavaGraphViewHandler extends SWTGraphFrame.SWTJavaGraphHandler
  {
    private SWTGraphView m_view = null;
    
    public SWTJavaGraphViewHandler(Shell splusShell,
                      Composite graph, SCanvas mc, SWTGraphView view)
    {
      super(splusShell, graph, mc);
      m_view = view;
      //This must be called here rather than in the super class
      //because the subclass overrides the createMenuBar method
      //in SWTGraphFrame.
      //When this constructor is used, m_view has to be initialized
      //before createMenuBar is called.
      createMenuBar();
    }
    
    public void doClose()
    {
      // Finds a display even when the shell is already disposed: the shell's own, else the current
      // thread's, else the default, else the workbench's.
      Display display = !m_shell.isDisposed() ? 
                         m_shell.getDisplay() : (
                         Display.getCurrent() != null ? Display.getCurrent() :
                         Display.getDefault() != null ? Display.getDefault() : 
                         SplusEditorPlugin.getDefault().getWorkbench().getDisplay());
      
      // syncExec runs the hide on the UI thread and waits for it; clearing m_view afterwards makes
      // later doClose calls do nothing and stops shellClosed from forwarding.
      display.syncExec(
        new Runnable() {
          public void run() {
            if (m_view != null) {
              m_view.getViewSite().getPage().hideView(m_view);
              m_view = null;
            }
          }
        }
      );
    }

    // Only forward while the view is still attached
    public void shellClosed(ShellEvent e) {
      if(m_view != null) 
        super.shellClosed(e);
    }
      
    protected void createMenuBar()
    {
      // Without an attached view there are no action bars to fill, so nothing is built.
      if(m_view == null) {
          return;
      }
 
      IActionBars actionBars = m_view.getViewSite().getActionBars();
      IMenuManager menuManager = actionBars.getMenuManager();
        
      MenuManager fileMenu = new MenuManager("F&ile", "File");
      menuManager.add(fileMenu);      
      String[] fileStrings = getFileStrings();
      String[] fileMenuAccelerators = getFileAccelerators();
      SelectionAdapter[] fileMenuSelected = getFileAdapters();
      // The File strings, accelerators and adapters are read with one index, so the three arrays
      // must line up entry for entry; only the first character of each accelerator string is used,
      // so none may be empty.
      for (int i = 0; i < fileStrings.length; ++i) {
        // The Close item is left out of the view's menu
        if(!fileStrings[i].equals("Close"))
          fileMenu.add(new JavaGraphViewMenuAction(fileStrings[i], fileMenuAccelerators[i].charAt(0),
                                           fileMenuSelected[i]));              
      }
      
      // Zoom items use the constructor without an accelerator, so theirs stays 0.
      MenuManager viewMenu = new MenuManager("V&iew", "View");
      menuManager.add(viewMenu);      
      MenuManager zoomMenu = new MenuManager("Zoom Graph");
      viewMenu.add(zoomMenu);
      String[] zoomStrings = getZoomStrings();
      SelectionAdapter[] zoomSelected = getZoomAdapters();
      for (int i = 0; i < zoomStrings.length; ++i) {
        zoomMenu.add(new JavaGraphViewMenuAction(zoomStrings[i], zoomSelected[i]));
      }

      MenuManager optionsMenu = new MenuManager("Op&tions","Options");
      menuManager.add(optionsMenu);
      String[] optionsStrings = getOptionsStrings();                   
      String[] optionsMenuAccelerators = getOptionsAccelerators();
      SelectionAdapter[] optionsMenuSelected = getOptionsAdapters();
      for (int i = 0; i < optionsStrings.length; ++i) {
        optionsMenu.add(new JavaGraphViewMenuAction(optionsStrings[i],optionsMenuAccelerators[i].charAt(0),
                                            optionsMenuSelected[i]));
      }

      // Refreshes the action bars so the newly added menus are shown.
      actionBars.updateActionBars();
    }    

    /**
     * Wraps a handler SelectionAdapter as a JFace action: the menu reads text and accelerator
     * through the overridden getters, and run calls the adapter with a null event, so adapters
     * used here must not rely on the event.
     */
    private class JavaGraphViewMenuAction extends Action {
      private String m_text;
      private char   m_accelerator = 0;
      private SelectionAdapter m_selected;

      public JavaGraphViewMenuAction(String text, SelectionAdapter selected) {
        super();
        m_text = text;
        m_selected = selected;          
      }
        
      public JavaGraphViewMenuAction(String text, char accelerator, SelectionAdapter selected) {
        this(text,selected); 
        m_accelerator = accelerator;
      }
      
      public int getAccelerator() {
        return m_accelerator;
      }
      
      public String getText() {
        return m_text;
      }

      public void run() {
        m_selected.widgetSelected(null);
      }
    }   
  }
  
  /**
   * Focus goes to the Swing tabbed pane only once a handler with a tabbed pane exists.
   */
  public void setFocus() {
    if (m_handler != null && m_handler.getTabbedPane() != null) {
        m_handler.getTabbedPane().grabFocus();
    }
  }

  public void saveState( IMemento memento ) {
    super.saveState(memento);        
  }  

 	private Composite m_viewComposite;
	private SCanvas m_canvas;
	private CanvasTabbedPane m_tabs; 
  private SWTGraphFrame.SWTJavaGraphHandler m_handler;
 	/**
 	 * Creates the SWT.EMBEDDED composite that setData later hands to the handler to hold the
 	 * graph.
 	 */
 	public void createPartControl(Composite parent)
  {
		m_viewComposite = new Composite(parent, SWT.EMBEDDED);  
    m_viewComposite.setLayout(new GridLayout(1, false));
	}
  
}
