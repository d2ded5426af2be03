package com.dorvilix.splus.eclipse.debug.ui.views;

import com.dorvilix.splus.SplusProfileHandler;
import com.dorvilix.splus.SplusWinSessionEvent;
import com.dorvilix.splus.SplusWinSessionListener;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.debug.connection.DebugConnection;
import com.dorvilix.splus.eclipse.debug.preferences.SplusProfilePreferencePage;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * View of profiled function calls, shown either as a call tree or as a sortable table of call
 * counts and durations, both fed by SplusProfileHandler. A StackLayout holds both viewers and
 * shows one at a time. A RefreshTimer thread refreshes both.
 */
public class FunctionCallView extends ViewPart implements IPropertyChangeListener
{
	/** ID of this view
	 */
	static public String ID = "com.dorvilix.splus.eclipse.debug.ui.FunctionCallView";

	/**
	 * Provides a View of function call control flow.
	 */
	public FunctionCallView ()
	{
		super ();
		
		// Start off with the tree view
		m_showTree = true;
		
		// The timer starts with the view object, not its controls. Its first refresh comes after
		// one full increment (5 seconds unless changed).
		m_refreshThread = new RefreshTimer ();
        m_refreshThread.start ();
        
        // propertyChange passes later refresh-rate changes to the running timer.
        SplusEditorPlugin.getDefault().getPreferenceStore ().addPropertyChangeListener (this);
        
        NoConnection conn = SplusEditorPlugin.getDefault().getConnection();
        
        // The session listener is registered only when the current connection is a
        // DebugConnection; with any other connection, no session events reach this view.
        if (conn instanceof DebugConnection)
        {
            m_sessionConnection = (DebugConnection)conn;
            m_sessionConnection.addSplusWinSessionListener (m_sessionListener =
                    new SplusWinSessionListener ()
                    {
                        public void eventOccurred (SplusWinSessionEvent event)
                        {
                            // Only END_EVAL events are acted on; all others are ignored.
                            if (event.getType () == SplusWinSessionEvent.END_EVAL)
                            {
                                // Close any lost function calls
                                SplusProfileHandler.endAllFunctionCalls ();
                            }
                        }                        
                    });
        }
	}
	
	public void dispose ()
	{
	    // Clearing this flag stops the refresh thread on its next wake-up, up to one increment
	    // after disposal.
	    m_alive = false;
	    SplusEditorPlugin.getDefault().getPreferenceStore ().removePropertyChangeListener (this);
	    if (m_sessionConnection != null)
	    {
	        m_sessionConnection.removeSplusWinSessionListener (m_sessionListener);
	    }
	    super.dispose ();
	}
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl (Composite parent)
	{
	    m_parent = parent;
	    m_layout = new StackLayout ();
	    // Both viewers become children of parent under this StackLayout. Only topControl is
	    // visible, so switching views creates and destroys no widgets.
	    parent.setLayout (m_layout);
	    
	    // Create the tree viewer
	    createTreeViewer (parent);
	    
	    // Create the table viewer
	    createTableViewer (parent);

	    // Show the tree
	    setTreeVisible (true);
	    
		// Hook into the context menu creation
	    // Build the actions menu
		createActions();
		// setTreeVisible, hookContextMenu and contributeToActionBars need both viewers, and the
		// menus need the actions, so this order must hold.
		hookContextMenu();
		contributeToActionBars();
	}

    /** Make either the tree or the table the visible item in the table stack.
     * 
     * @param visible True to show the tree, false to show the table.
     */
    private void setTreeVisible (boolean visible)
    {
        m_showTree = visible;
	    m_layout.topControl = m_showTree ? m_treeViewer.getControl () : m_tableViewer.getControl ();
	    // Setting topControl alone changes nothing on screen; layout() makes the stack show the
	    // new top control.
	    m_parent.layout ();
    }
	
	/**
	 * Create the pop up menu.
	 */
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager ("#PopupMenu");
		menuMgr.setRemoveAllWhenShown (true);
		menuMgr.addMenuListener (new IMenuListener ()
		{
			public void menuAboutToShow (IMenuManager manager)
			{
			    // Syncs the checkbox with the viewer shown each time the popup opens. The action
			    // is null until createActions has run.
			    if (m_treeAction != null)
			    {
			        m_treeAction.setChecked (m_showTree);
			    }
			    fillContextMenu (manager);
			}
		});
    	// One MenuManager backs both controls, so both popups show the same items. Each control is
    	// registered with the site separately.
    	Menu tableMenu = menuMgr.createContextMenu (m_tableViewer.getControl());
		m_tableViewer.getControl().setMenu (tableMenu);
		getSite().registerContextMenu (menuMgr, m_tableViewer);
		Menu treeMenu = menuMgr.createContextMenu (m_treeViewer.getControl());
		m_treeViewer.getControl().setMenu (treeMenu);
		getSite().registerContextMenu (menuMgr, m_treeViewer);
	}
	
	private Action m_refreshAction;
	private Action m_resetAction;
	private Action m_treeAction;
	
	/**
	 * Listeners for menu item actions.
	 */
	private void createActions()
	{
		m_refreshAction = new Action ()
		{
			public void run ()
			{
                updateView ();
			}
		};

		m_refreshAction.setToolTipText ("Refresh Function Calls");
		m_refreshAction.setDescription ("Refresh Function Calls");
		m_refreshAction.setText ("Refresh Function Calls");
		
		m_resetAction = new Action ()
        {
            public void run ()
            {
                // The viewers are detached before the handler data is cleared and reattached
                // afterwards. Reattaching passes a non-null input to inputChanged, which refreshes
                // from the cleared data; updateView then queues one more refresh.
                m_treeViewer.setInput (null);
                m_tableViewer.setInput (null);
                
                SplusProfileHandler.resetFunctionCalls ();
                
                m_tableViewer.setInput (FunctionCallView.this);
                m_treeViewer.setInput (FunctionCallView.this);
                
                updateView ();
            }
        };

        m_resetAction.setToolTipText ("Reset Function Calls");
        m_resetAction.setDescription ("Reset Function Calls");
        m_resetAction.setText ("Reset Function Calls");
        
        m_treeAction = new Action ()
        {
            public void run ()
            {
                // Toggles between tree and table; the action's checked state flips along with it.
                setTreeVisible (!m_showTree);
            }
            
            /*
             *  (non-Javadoc)
             * @see org.eclipse.jface.action.IAction#getStyle()
             */
            public int getStyle ()
            {
                // AS_CHECK_BOX makes the item render as a check mark that toggles on each run.
                return Action.AS_CHECK_BOX;
            }
        };

        m_treeAction.setToolTipText ("Show Function Tree");
        m_treeAction.setDescription ("Show Function Tree");
        m_treeAction.setText ("Show Function Tree");
        // Starts checked to match m_showTree, which the constructor sets to true.
        m_treeAction.setChecked (true);
	}
	
	/**
	 * Build the additions menu for the top level button.
	 * 
	 * @param mgr The menu to which the additions will be added.
	 */
	private void fillContextMenu (IMenuManager mgr)
	{
	    mgr.add (new Separator ("additions"));
	    // Menu order is the contributions group, the tree toggle, a separator, then Refresh and
	    // Reset.
	    mgr.add (m_treeAction);
	    mgr.add (new Separator ());
		mgr.add (m_refreshAction);
		mgr.add (m_resetAction);
	}

	private void fillLocalPullDown (IMenuManager manager)
	{
		manager.addMenuListener (new IMenuListener ()
		{
			public void menuAboutToShow (IMenuManager manager2)
			{
				// fillContextMenu appends, so without clearing, each opening would add another
				// copy of every item.
				manager2.removeAll ();
				FunctionCallView.this.fillContextMenu (manager2);
			}
		});
		fillContextMenu (manager);
	}
	
	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown (bars.getMenuManager());
	}
	
	/**
	 * This sets up the tree view for the profile.
	 */
	private void createTreeViewer (Composite parent)
	{
	    // Create the content tree viewer
	    m_treeViewer = new TreeViewer (parent);
	    // No label provider is set, so nodes show the default label text, their toString.
	    m_treeViewer.setContentProvider (new FunctionCallTreeProvider ());
	    m_treeViewer.setInput (this);
	}

	/**
	 * This sets up all the rows and columns that displayed in the table tab.
	 */
	private void createTableViewer (Composite parent)
	{
	    // Create the content table viewer
	    m_tableViewer = new TableViewer (parent);
	    
	    // Setup the table
	    final Table table = m_tableViewer.getTable ();
	    GridData gridData_1 = new GridData (GridData.FILL_BOTH);
	    gridData_1.grabExcessVerticalSpace = true;
	    gridData_1.horizontalSpan = 3;
	    table.setLayoutData (gridData_1);
	    table.setLinesVisible (true);
	    table.setHeaderVisible (true);
	    table.setFont (SplusEditorPlugin.getDefaultFont (parent.getDisplay ()));
	    
	    // Create the sort listener
        SelectionAdapter sortListener = new SelectionAdapter ()
        {
            public void widgetSelected (SelectionEvent event)
            {
                // Clicking the column already sorted on flips the direction; clicking another
                // column sorts ascending by it.
                int newSort = table.indexOf ((TableColumn)event.widget);
                if (m_sortColumn == newSort)
                {
                    m_reverseSort *= -1;
                }
                else
                {
                    m_sortColumn = newSort;
                    m_reverseSort = 1;
                }
                m_tableViewer.refresh ();
            }
        };
	    
        // Setup the columns
	    for (int i = 0; i < columnNames.length; ++i)
	    {
	        // Column index i is also the index into each row Vector in the label provider and the
	        // sorter. columnNames, columnWidths and the values built in getElements must stay in
	        // the same order.
	        createTableColumn (table, sortListener, i);
	    }
	    
        // Setup the viewer
        m_tableViewer.setUseHashlookup (true);
        m_tableViewer.setColumnProperties (columnNames);
        m_tableViewer.setSorter (new SplusObjectSorter ());
	    m_tableViewer.setContentProvider (new FunctionCallTableProvider ());
	    m_tableViewer.setLabelProvider (new FunctionCallTableLabelProvider ());
	    // The providers ignore the input object. Any non-null input only triggers inputChanged and
	    // a refresh.
	    m_tableViewer.setInput (this);
	}
	
	/**
	 * This creates factors the creation of a table column as the profile table
	 * is initialized.
	 * 
	 * @param table The table that the column is being added to.
	 * @param listener The sort listener for the view.
	 * @param index The index of the column.
	 * 
	 * @return The column that is created.
	 */
	private TableColumn createTableColumn (Table table, SelectionListener listener, int index)
    {
	    TableColumn column = new TableColumn (table, SWT.NONE, index);
	    column.setText (columnNames[index]);
	    column.setWidth (columnWidths[index]);
	    column.addSelectionListener (listener);
	    return column;
    }
	
	/** The table column for the function names of the tree.
	 */
	final private String NAME_COLUMN = "Function";

	/** The table column for the function count of the tree.
	 */
	final private String COUNT_COLUMN = "Call Count";
	
	/** The table column for the function duration of the tree.
	 */
	final private String DURATION_COLUMN = "Duration (ms)";
	
	/** The names of each of the columns.
	 */
    private String []                       columnNames = new String [] { NAME_COLUMN, COUNT_COLUMN, DURATION_COLUMN };
    
    /** The widths of each of the columns
     */
    private int []                          columnWidths = new int [] { 125, 110, 125 };
	
    /** This is the current column that the table is sorted by.  This is set to -1
     * so that initially the object naturally sorted.
     */
    private int                             m_sortColumn = -1;
    
    /** The sort descending (-1) ascending (1).
     */
    private int                             m_reverseSort = 1;
    
    /** The tree viewer used to display a hierarchical call tree.
     */
    private TreeViewer						m_treeViewer;
    
    /** The table viewer used to display a list of functions and invocation count.
     */
    private TableViewer 			        m_tableViewer;

    /** True to display the tree viewer, false to display the table viewer.
     */
    private boolean                         m_showTree;
    
    /** Layout managers that are used to switch which component is being shown.
     */
    private StackLayout                     m_layout;
    
    /** The parent of the function call stack view panel.
     */
    private Composite                       m_parent;
    
    /** The thread that refreshes the function call list.
     */
    private RefreshTimer                    m_refreshThread;
    
    /** The connection the view listens to for session events, and its listener; null when the
     * view was made without a debug connection.
     */
    private DebugConnection                 m_sessionConnection;
    private SplusWinSessionListener         m_sessionListener;
    
    /** Initially true and becomes false when the view is killed.  Determine if the
     * plug in is still valid i.e. if the view is shown.
     */
    private volatile boolean                m_alive = true;
    
    /**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus()
	{
	    if (m_showTree)
	    {
	        m_treeViewer.getControl ().setFocus ();
	    }
	    else
	    {
	        m_tableViewer.getControl ().setFocus ();
	    }
	}

    /** Schedule a refresh of the tree and table viewers.
     * @return True while the view is alive.
     */
    public boolean updateView ()
    {
        // Besides m_alive, the site and shell must exist before a refresh can be queued. If they
        // do not, nothing is queued, but the timer keeps running because m_alive stays true.
        if (m_alive && getSite () != null && getSite ().getShell () != null)
        {
            // Widgets may be touched only on the UI thread, and the timer thread calls this
            // method, so the refresh is queued with asyncExec.
            getSite().getShell().getDisplay ().asyncExec (new Runnable ()
            {
                public void run ()
                {
                    // Both viewers are refreshed, including the hidden one, so switching shows
                    // current data.
                    if (!m_treeViewer.getControl ().isDisposed ())
                    {
                        m_treeViewer.refresh (true);
                        m_tableViewer.refresh (true);
                    }
                }
            });
        }
        return m_alive;
    }
    
    /**
     * Provide content for the tree view.  Each node of the tree represents the function
     * being called.  Users can click the + to drill down in the tree as they would with
     * a file system in a windows explorer view.
     */
    private class FunctionCallTreeProvider implements ITreeContentProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose()
        {
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements (Object inputElement)
        {
            // The model root is never shown. Its visible children, with hidden nodes flattened,
            // form the top level.
            return getChildren (SplusProfileHandler.getFunctionTreeModel ().getRoot ());
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged (Viewer viewer, Object oldInput, Object newInput)
        {
            if (newInput != null)
            {
                viewer.refresh ();
            }
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement)
        {
            // The model is fetched anew on every call, so a model replaced by a reset is picked up
            // on the next refresh.
            TreeModel aTree = SplusProfileHandler.getFunctionTreeModel ();
            Vector children = new Vector ();
            for (int i = 0; i < aTree.getChildCount (parentElement); ++i)
            {
                // Model children must be DefaultMutableTreeNode instances with String names, or
                // the casts throw ClassCastException.
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)aTree.getChild (parentElement, i);
                
                // Special case to handle hidden nodes.  If a child is a hidden
                // node glue its children in in place of it i.e. continue to
                // traverse until there are no hidden nodes.
                Object nodeName = SplusProfileHandler.getTreeNodeName (child);
                // An empty name marks a hidden node, and its visible descendants are spliced in
                // recursively. For example, children "" and B, where "" holds C and D, show as C,
                // D, B.
                if (((String)nodeName).length () == 0)
                {
                    Object[] grandChildren = getChildren (child);
                    for (int j = 0; j < grandChildren.length; ++j)
                    {
                        children.add (grandChildren[j]);
                    }
                }
                else
                {
                    children.add (child);
                }
            }
            Object [] result = new Object [children.size ()];
            children.copyInto (result);
            return result;
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object parentElement)
        {
            if (parentElement instanceof TreeNode)
            {
                return ((TreeNode)parentElement).getParent ();
            }
            
            return null;
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element)
        {
            // Uses the flattened children, so a node whose children are all hidden with no visible
            // descendants shows no expand marker.
            return getChildren (element).length != 0;
        } 
    }

     /**
     * Provide content for the table view.  Each row represents a function and total number of
     * invocations for that function.
     */
    public class FunctionCallTableProvider implements IStructuredContentProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements (Object arg0)
        {
            // Function-set entries must be Strings. Each row is a three-element Vector of name,
            // call count and call time as decimal strings, in column order.
            Object [] functionSet = SplusProfileHandler.getFunctionCallSet ().toArray ();
            Object [] result = new Object [functionSet.length];
            
            // Create a container for each function and that functions properties
            for (int i = 0; i < result.length; ++i)
            {
                String current = (String)functionSet[i];
                Vector value = new Vector ();
                value.add (current);
                value.add (Integer.toString (SplusProfileHandler.getFunctionCallCount (current)));
                value.add (Integer.toString (SplusProfileHandler.getFunctionCallTime (current)));
                result[i] = value;
            }
            
            return result;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose ()
        {
            // We currently don't care about releasing anything
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged (Viewer viewer, Object oldInput, Object newInput)
        {
            if (newInput != null)
            {
                viewer.refresh ();
            }
        }
    }

    /** Display column specific information.
     */
    public class FunctionCallTableLabelProvider implements ITableLabelProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
         */
        public Image getColumnImage (Object arg0, int arg1)
        {
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
         */
        public String getColumnText (Object arg0, int arg1)
        {
            // An index beyond the row's size yields empty text instead of an exception.
            if (arg0 instanceof Vector && ((Vector)arg0).size () > arg1)
            {
                return (String)((Vector)arg0).get (arg1);
            }
            
            return "";
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void addListener(ILabelProviderListener listener)
        {
            m_listeners.add (listener);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
         */
        public void dispose()
        {
            // Ignore dispose
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
         */
        public boolean isLabelProperty(Object element, String property)
        {
            return true;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void removeListener(ILabelProviderListener listener)
        {
            m_listeners.remove (listener);
        }

        /** The collection of listeners to this provider.
         */
        private Vector m_listeners = new Vector ();
    }

    /**
     * Handles comparison of profile values.  Sorting can occur on
     * any number of the columns.
     */
    public class SplusObjectSorter extends ViewerSorter
    {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public int compare (Viewer viewer, Object o1, Object o2)
        {
            // -1 means no column has been clicked yet; rows then keep the default ViewerSorter
            // order.
            if (m_sortColumn != -1 &&
                o1 instanceof Vector &&
                o2 instanceof Vector)
            {
                String s1 = (String)((Vector)o1).get (m_sortColumn);
                String s2 = (String)((Vector)o2).get (m_sortColumn);

                // Values that both parse as numbers compare numerically, so a count of 9 sorts
                // before 10; as text, "10" would come first.
                try
                {
                    // Check for comparison of an integer column
                    double i1 = Double.parseDouble (s1);
                    double i2 = Double.parseDouble (s2);

                    if (i1 == i2)
                    {
                        return 0;
                    }
                    else if (i1 > i2)
                    {
                        return 1 * m_reverseSort;
                    }
                    else
                    {
                        return -1 * m_reverseSort;
                    }
                }
                catch (NumberFormatException e)
                {
                    // If either value is not a number, the pair compares as case-sensitive text,
                    // as for the Function column.
                    return s1.compareTo (s2) * m_reverseSort;
                }
            }
            return super.compare (viewer,o1,o2);
        }
    } 
	   
	public void propertyChange (PropertyChangeEvent event)
    {
        // Only the refresh-rate key matters. The new rate applies from the next sleep.
        if (event.getProperty ().equals (SplusProfilePreferencePage.REFRESH_RATE))
        {
            m_refreshThread.setTimerIncrement (SplusProfilePreferencePage.getRefreshRate ());
        }
    }
    
    /** Refresh the current profile view.
	 */
	private class RefreshTimer extends Thread
	{
        /** Default constructor.
		 */
		public RefreshTimer ()
		{
		}
		
        /** Sets the timer increment before the next refresh is performed.
		 * @param seconds The number of seconds between each refresh.
		 */
		public void setTimerIncrement (int seconds)
        {
            m_increment = seconds;
        }

        /** Current increment in seconds.
		 */
		private int							m_increment = 5;

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run ()
		{
    		// The loop ends only when updateView reports the view disposed.
    		while (true)
    		{
    			// An interrupt only cuts the wait short; the refresh below still runs.
    			try
    			{
    				// Milliseconds as int: 5 gives 5000. Above 2,147,483 seconds the product
    				// overflows, and sleep throws IllegalArgumentException on a negative value,
    				// ending this thread.
    				Thread.sleep (m_increment * 1000);
    			}
    			catch (InterruptedException e)
    			{
    				// Do nothing
    			}
                
                // Update the data
                if (!updateView ())
                {
                    // Once the view is disposed exit the thread
                    break;
                }
    		}
		}
	}
}
