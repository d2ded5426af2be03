package com.dorvilix.splus.eclipse.debug.ui.views;

import com.dorvilix.splus.SplusProfileHandler;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.debug.preferences.SplusProfilePreferencePage;

import java.util.Vector;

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
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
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
 * View listing each allocated type with its total allocation, read from SplusProfileHandler. A
 * RefreshTimer thread queues a refresh every few seconds. The preference store listener keeps that
 * interval in step with the profile refresh-rate preference.
 */
public class AllocationView extends ViewPart implements IPropertyChangeListener
{
	/** ID of this view
	 */
	static public String ID = "com.dorvilix.splus.eclipse.debug.ui.AllocationView";

	/**
	 * Provides a view of memory allocations.
	 */
	public AllocationView ()
	{
		super ();
		// The timer starts with the view object, not with its controls. It sleeps one full
		// increment (5 seconds unless changed) before its first refresh.
		m_refreshThread = new RefreshTimer ();
        m_refreshThread.start ();
        // propertyChange passes later refresh-rate changes to the running timer.
        SplusEditorPlugin.getDefault().getPreferenceStore ().addPropertyChangeListener (this);
	}
	
	public void dispose ()
	{
	    // Clearing this flag is what stops the refresh thread. updateView then returns false, and
	    // the timer leaves its loop on its next wake-up, which can come up to one increment after
	    // disposal.
	    m_alive = false;
	    SplusEditorPlugin.getDefault().getPreferenceStore ().removePropertyChangeListener (this);
	    super.dispose ();
	}
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl (Composite parent)
	{
	    // Create the table viewer
	    createTableViewer (parent);

		// Hook into the context menu creation
	    // Build the actions menu
		createActions();
		// createTableViewer must run before these two calls because they use m_tableViewer.
		// createActions must also run first, since fillContextMenu adds the action fields.
		hookContextMenu();
		contributeToActionBars();
	}
	
	/**
	 * Create the pop up menu.
	 */
	private void hookContextMenu()
	{
		// Attaches a popup menu to the table control and registers it with the site so other
		// plug-ins can contribute to it.
		MenuManager menuMgr = new MenuManager ("#PopupMenu");
		// With remove-all set, the menu is emptied before each showing and holds only what
		// menuAboutToShow adds.
		menuMgr.setRemoveAllWhenShown (true);
		menuMgr.addMenuListener (new IMenuListener ()
		{
			public void menuAboutToShow (IMenuManager manager)
			{
				AllocationView.this.fillContextMenu (manager);
			}
		});
    	Menu menu = menuMgr.createContextMenu (m_tableViewer.getControl());
		m_tableViewer.getControl().setMenu (menu);
		getSite().registerContextMenu (menuMgr, m_tableViewer);

	}
	
	private Action m_refreshAction;
	private Action m_resetAction;
	
	/**
	 * Listeners for menu item actions.
	 */
	private void createActions()
	{
		m_refreshAction = new Action ()
		{
			public void run ()
			{
                // Only queues a refresh on the UI thread; after disposal it does nothing.
                updateView ();
			}
		};

		m_refreshAction.setToolTipText ("Refresh Allocations");
		m_refreshAction.setDescription ("Refresh Allocations");
		m_refreshAction.setText ("Refresh Allocations");
		
		m_resetAction = new Action ()
        {
            public void run ()
            {
                // Clears the handler's totals only. The table shows the cleared values on the next
                // timer refresh or Refresh action.
                SplusProfileHandler.resetAllocations ();
            }
        };

        m_resetAction.setToolTipText ("Reset Allocations");
        m_resetAction.setDescription ("Reset Allocations");
        m_resetAction.setText ("Reset Allocations");
	}
	
	/**
	 * Build the additions menu for the top level button.
	 * 
	 * @param mgr The menu to which the additions will be added.
	 */
	private void fillContextMenu (IMenuManager mgr)
	{
	    mgr.add (new Separator ("additions"));
		mgr.add (m_refreshAction);
		mgr.add (m_resetAction);
	}

	/**
	 * Fills the view's pull-down menu now, and again before every showing.
	 */
	private void fillLocalPullDown (IMenuManager manager)
	{
		manager.addMenuListener (new IMenuListener ()
		{
			public void menuAboutToShow (IMenuManager manager2)
			{
				// fillContextMenu appends, so without clearing, each opening would add another
				// copy of every item.
				manager2.removeAll ();
				AllocationView.this.fillContextMenu (manager2);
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
                // column sorts ascending by it. For example, Amount, Amount, Type gives ascending,
                // then descending, then ascending by Type.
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
                // The sorter reads m_sortColumn and m_reverseSort on every compare, so a refresh
                // is enough to apply the new order.
                m_tableViewer.refresh ();
            }
        };
	    
        // Setup the columns
	    for (int i = 0; i < columnNames.length; ++i)
	    {
	        // Column index i is also the index into each row Vector in the label provider and the
	        // sorter. columnNames, columnWidths and the values built in getElements must therefore
	        // stay in the same order.
	        createTableColumn (table, sortListener, i);
	    }
	    
        // Setup the viewer
        m_tableViewer.setUseHashlookup (true);
        m_tableViewer.setColumnProperties (columnNames);
        m_tableViewer.setSorter (new SplusObjectSorter ());
	    m_tableViewer.setContentProvider (new AllocationTableProvider ());
	    m_tableViewer.setLabelProvider (new AllocationTableLabelProvider ());
	    // The content provider ignores the input object. Any non-null input only triggers
	    // inputChanged and a refresh.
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
	
	/** The table column for the object names of the table.
	 */
	final private String NAME_COLUMN = "Type";

	/** The table column for the object count of the table.
	 */
	final private String COUNT_COLUMN = "Amount";
	
	/** The names of each of the columns.
	 */
    private String []                       columnNames = new String [] { NAME_COLUMN, COUNT_COLUMN };
    
    /** The widths of each of the columns
     */
    private int []                          columnWidths = new int [] { 125, 110 };
	
    /** This is the current column that the table is sorted by.  This is set to -1
     * so that initially the object naturally sorted.
     */
    private int                             m_sortColumn = -1;
    
    /** The sort descending (-1) ascending (1).
     */
    private int                             m_reverseSort = 1;
    
    /** The table viewer used to display a table of allocations names and counts.
     */
    private TableViewer	 			        m_tableViewer;
    
    /** The thread that refreshes the allocation list.
     */
    private RefreshTimer                    m_refreshThread;
    
    /** Initially true and becomes false when the view is killed.  Determine if the
     * plug in is still valid i.e. if the view is shown.
     */
    private volatile boolean                m_alive = true;

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus()
	{
		m_tableViewer.getControl().setFocus();
	}

    /** Schedule a refresh of the table viewer.
     * @return True while the view is alive.
     */
    public boolean updateView ()
    {
        if (m_alive)
        {
            // Widgets may be touched only on the UI thread, and the RefreshTimer thread calls this
            // method. The refresh is therefore queued with asyncExec rather than run here.
            getSite().getShell().getDisplay ().asyncExec (new Runnable ()
            {
                public void run ()
                {
                    // Passing true also updates the labels of existing items, not only adds and
                    // removes rows.
                    if (!m_tableViewer.getControl ().isDisposed ())
                    {
                        m_tableViewer.refresh (true);
                    }
                }
            });
        }
        // The timer keeps running only while this returns true.
        return m_alive;
    }

	/**
     * Provide content for the table view.  Each row represents an allocation and 
     * total of allocations for one type.  The allocations have two attributes - 
     * name of the type and an integer representing the total number that have been
     * allocated for that type.
     */
    public class AllocationTableProvider implements IStructuredContentProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements (Object arg0)
        {
            // One row per allocated type: a two-element Vector of the type name and its total as a
            // decimal string. An empty type array gives an empty table.
            String [] allocationSet = SplusProfileHandler.getTypesAllocated ();
            Object [] result = new Object [allocationSet.length];
            
            for (int i = 0; i < allocationSet.length; ++i)
            {
                Vector current = new Vector ();
                current.add (allocationSet[i]);
                // Totals are stored as text; the sorter parses them back to numbers to order them.
                current.add (Long.toString (SplusProfileHandler.getTotalAllocation (allocationSet[i])));
                result[i] = current;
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
                // A null input is skipped, so detaching the viewer does not query the handler.
                viewer.refresh ();
            }
        }
    }

    /** Display column specific information.
     */
    public class AllocationTableLabelProvider implements ITableLabelProvider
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
        public void addListener (ILabelProviderListener arg0)
        {
            m_listeners.add (arg0);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
         */
        public void dispose ()
        {
            // Ignore dispose
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
         */
        public boolean isLabelProperty (Object arg0, String arg1)
        {
            // Returning true means any property change on an element redraws its labels.
            return true;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void removeListener (ILabelProviderListener arg0)
        {
            m_listeners.remove (arg0);
        }

        /** The collection of listeners to this provider.
         */
        private Vector m_listeners = new Vector ();
    }

    /**
     * Handles comparison of allocation values.  Sorting can occur on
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
            // -1 means no column has been clicked yet. Rows then keep the default ViewerSorter
            // order.
            if (m_sortColumn != -1 &&
                o1 instanceof Vector &&
                o2 instanceof Vector)
            {
                String s1 = (String)((Vector)o1).get (m_sortColumn);
                String s2 = (String)((Vector)o2).get (m_sortColumn);

                // Values that both parse as numbers compare numerically, so 9 sorts before 10; as
                // text, "10" would come before "9".
                try
                {
                    // Check for comparison of an integer column
                    double i1 = Double.parseDouble (s1);
                    double i2 = Double.parseDouble (s2);

                    // Equal values return 0 in either direction; otherwise the sign follows
                    // m_reverseSort.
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
                    // as for the Type column.
                    return s1.compareTo (s2) * m_reverseSort;
                }
            }
            return super.compare (viewer,o1,o2);
        }
    } 

    // ===============================================================================
    // IPropertyChangeListener implementation
    // ===============================================================================

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange (PropertyChangeEvent event)
    {
        // Only the refresh-rate key matters. The new rate applies from the next sleep; a sleep
        // already in progress keeps its old length.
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
            // Seconds, not milliseconds; run multiplies by 1000.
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
    				// Milliseconds as int: 5 gives 5000. The interval must stay between 0 and
    				// 2,147,483 seconds. Past that the product overflows, and sleep throws
    				// IllegalArgumentException on a negative value, ending this thread.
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
