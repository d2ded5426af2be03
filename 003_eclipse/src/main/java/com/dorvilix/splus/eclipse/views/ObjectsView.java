/*
 * Shows the objects of one S-PLUS search-path database in a sortable table and a drill-down tree,
 * side by side in a sash form. Both viewers read one shared DrillableObjectsModel, which is built
 * from a summary command aimed at the chosen database. The view pull-down and the context menu
 * rebuild themselves each time they open: they re-run "search()" and offer a radio item per
 * database plus refresh, remove, hide-system-objects and max-children actions. A selection in
 * either viewer is mirrored into the other by selectionChanged. The constructor registers the view
 * with the plugin and dispose unregisters it. createPartControl must run before the refresh and
 * remove paths, because it creates the viewers and actions they use.
 */
package com.dorvilix.splus.eclipse.views;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.DrillableObjectsModel;
import com.dorvilix.splus.eclipse.connection.DrillableObjectsModel.DrillableNode;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusPluginImages;
import com.dorvilix.splus.util.StringUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

public class ObjectsView extends ViewPart implements ISelectionChangedListener {

	public static final String ID = "com.dorvilix.splus.eclipse.views.ObjectsView";
	
	private Action m_refreshAction;
	private Action m_removeAction;
	private Action m_maxChildrenAction;
	private Action m_hideDotObjectsAction;

	private DrillableObjectsModel m_model;
	
	private SashForm m_sashForm;
	private TableViewer m_table;
	private TreeViewer m_tree;
	
	/**
	 * Header order must follow the order of values in each row Vector, because getColumnText and
	 * the sorter index a row by column position.
	 */
	private final String NAME_COLUMN = "Name";
	private final String CLASS_COLUMN = "Data Class";
	private final String SUBCLASS_COLUMN = "Storage Mode";
	private final String LENGTH_COLUMN = "Extent";
	private final String DIM_COLUMN = "Object Size";
	private final String CREATE_COLUMN = "Date";
	private String[] columnNames = {NAME_COLUMN, CLASS_COLUMN, SUBCLASS_COLUMN,
		LENGTH_COLUMN, DIM_COLUMN, CREATE_COLUMN};
	/**
	 * Pixel widths, paired by index with columnNames; createTableColumn reads both arrays with the
	 * same index, so they must have the same length.
	 */
	private int[] columnWidths = {120, 105, 105, 65, 65, 150};
	/**
	 * -1 means no header has been clicked yet, and the sorter then falls back to ViewerSorter's
	 * default ordering.
	 */
	private int m_sortColumn = -1;
	/**
	 * Either 1 or -1, multiplied into every numeric or string comparison the sorter returns;
	 * clicking the same header again flips it.
	 */
	private int m_reverseSort = 1;
	
	/**
	 * Name of the search-path entry whose objects are loaded; it stays null until fillContextMenu,
	 * refreshObjects or a SelectSearchPathAction sets it.
	 */
	private String m_currentDB = null;
	
	/**
	 * Commands are built as prefix + "(where=\"" + escaped path + "\"" + g_dateFormat + ")", so
	 * path "main" gives javaGuiObjectsSummary(where="main", date.format=11).
	 */
	private static String g_objectInfoCommand = "javaGuiObjectsSummary";
	private static String g_dateFormat = ", date.format=11";
	
	/**
	 * Relative sash weights: the table gets 13/14 of the width and the tree gets 1/14.
	 */
	private static final int[] DEFAULT_SASH_WEIGHTS = {13, 1}; // table, tree
	
	public ObjectsView() {
		// register this view with the plugin so it can be refreshed
		SplusEditorPlugin.getDefault().setObjects(this);
	}
	
	/**
	 * Checks that the shown database is still on the search path and reloads the model only when
	 * the choice changes. If the old name is found, m_currentDB keeps it and nothing is
	 * re-queried. If it has gone, the first search() entry is taken and the model is rebuilt for
	 * that entry. A busy engine or a connection of another type leaves everything unchanged.
	 */
	public void refreshObjects() {
		String currentDB = m_currentDB;
		NoConnection con = SplusEditorPlugin.getDefault().getConnection();
		if(con instanceof DefaultConnection && !con.isEngineBusy()) {
			DefaultConnection dc = (DefaultConnection)con;
			// make sure our current database still exists in the session
			String[] dbSearch = dc.processDataQueryAsStrings("search()", 50);
			m_currentDB = dbSearch[0];
			for(int i = 0; i < dbSearch.length; i++) {
				if(dbSearch[i].equals(currentDB)) {
					m_currentDB = dbSearch[i];
					break;
				}
			}
		}
		
		// The comparison against the saved previous name is what limits the reload to a change of
		// database.
		if(m_currentDB != null && !m_currentDB.equals(currentDB)) {
			// refresh the objects view
			String path = StringUtilities.escapeSpecialCharacters(m_currentDB);
			initializeModel(
					g_objectInfoCommand + "(where=\"" + path + "\"" + g_dateFormat + ")",
					true
			);
			doRefresh();
		}
	}
	
	/**
	 * The remove action uses this to decide whose selection to act on; the table wins unless the
	 * tree control holds focus.
	 */
	public Viewer getViewer() {
		// if the tree has focus, return it
		if(m_tree != null && m_tree.getTree() != null && m_tree.getTree().isFocusControl()) {
			return m_tree;
		}
		
		// defaults to table view
		return m_table;
	}
	
	/**
	 * IMG_MAP is static, so this disposes and clears the images cached by every label provider;
	 * later getImage calls create new ones.
	 */
	public void dispose() {
		SplusEditorPlugin.getDefault().setObjects(null);
		for(Object img : IMG_MAP.values()) {
			((Image)img).dispose();
		}
		IMG_MAP.clear();
		super.dispose();
	}
		
	/**
	 * The model re-queries its data, and setting the input again makes inputChanged call
	 * viewer.refresh on both viewers.
	 */
	public void doRefresh() {	
		if (m_model == null) return;
		m_model.refresh();
		m_table.setInput(m_model);
		m_tree.setInput(m_model);
	}
	
	private void makeActions() {
		m_refreshAction = new Action() {
			@SuppressWarnings("synthetic-access")   
            public void run() {
				doRefresh();
			}
		};
		m_refreshAction.setToolTipText("Refresh Objects View");
		
		m_removeAction = new Action() {
			@SuppressWarnings("synthetic-access")   
            public void run() {
				// For each selected item this sends remove("name", where="db"), so object "x" in
				// database "main" becomes remove("x", where="main"). processDataQuery is called
				// with refresh=false, so no callback runs per object. One refresh runs only if at
				// least one removal succeeded.
				boolean dataChanged = false; 
				 
				StructuredSelection currentSelection = (StructuredSelection)getViewer().getSelection();
				if(currentSelection != null && !currentSelection.isEmpty()) {
					String[] commands = new String[currentSelection.size()];
					List sel = currentSelection.toList();
					for(int i = 0; i < commands.length; i++)
					{	
						// a table item is a Vector whose first element is
						// always the object name; a tree item is a DrillableNode
						Object item = sel.get(i);
						String name;
						if(item instanceof DrillableNode) {
							// only top-level tree nodes are whole objects
							if(((DrillableNode)item).getParent() != null) {
								// A nested tree node is part of an object, not an object itself,
								// so it is skipped and its commands slot stays null; the array is
								// only used for its length.
								continue;
							}
							name = item.toString();
						} else {
							name = (String)((Vector)item).get(0);
						}
						String cmd = "remove(\"" + StringUtilities.escapeSpecialCharacters(name) + "\", where=\"" +
							StringUtilities.escapeSpecialCharacters(m_currentDB) + "\")";

						if(processDataQuery(cmd, false)) {
							dataChanged = true;
						}
					}
					
					if(dataChanged) {
						m_refreshAction.run();
					}
				}	
				
				doRefresh();
			}
		};	
		
		m_removeAction.setText("Remove");
		m_removeAction.setToolTipText("Remove Selected Object");
		
		m_maxChildrenAction = new Action() {
			@SuppressWarnings("synthetic-access")   
            public void run() {
				// InputDialog treats a null message as valid, so any text that parses as an int is
				// accepted, including zero and negative numbers.
				IInputValidator validator = new IInputValidator() {
					public String isValid(String newText) {
						try {
							Integer.parseInt(newText);
						} catch (NumberFormatException e) {
							return "Max children must be an Integer value";
						}
						return null;
					}
				};
				
				// input dialog to get the new max children
				int oldMax = DrillableObjectsModel.getMaxChildren();
				InputDialog input = new InputDialog(m_tree.getControl().getShell(),
											"Set Max Children",
											"Enter the maximum number of Children:",
											Integer.toString(oldMax),
											validator);
				int rval = input.open();
				if(rval == Window.OK) {
					int newMax = Integer.parseInt(input.getValue());
					// Refreshing only on a real change avoids re-querying the model when the
					// dialog is confirmed with the old value.
					if(newMax != oldMax) {
						DrillableObjectsModel.setMaxChildren(newMax); 
						doRefresh();
					}
				}
			}
		};	
		
		m_maxChildrenAction.setText("Set Max Children");
		m_maxChildrenAction.setToolTipText("Set Max Children");
		
		m_hideDotObjectsAction = new Action() {
			
			public int getStyle() {
				return Action.AS_CHECK_BOX;
			}

			@SuppressWarnings("synthetic-access")   
            public void run() {
				// The setting is a static flag on the model, so the toggle reads and flips that
				// flag rather than this action's own check state, then copies the result to the
				// check mark.
				boolean hideDotObjects = !DrillableObjectsModel.getHideDotObjects();
				DrillableObjectsModel.setHideDotObjects(hideDotObjects); 
				setChecked(hideDotObjects);
				doRefresh();
			}
		};
		
		// The initial check state mirrors the model's current static setting, so the menu matches
		// it when first shown.
		m_hideDotObjectsAction.setChecked(DrillableObjectsModel.getHideDotObjects());
		m_hideDotObjectsAction.setText("Hide S-PLUS System Objects");
		m_hideDotObjectsAction.setToolTipText("Hide S-PLUS System Objects");
	}
	
	/**
	 * Execute some S-PLUS code and, if successful and specified, refresh
	 * the objects view.
	 * 
	 * @param cmd the command to run
	 * @param refresh if true then refresh the objects view
	 */
	private boolean processDataQuery(String cmd, boolean refresh) {
		NoConnection con = SplusEditorPlugin.getDefault().getConnection();
		if(con instanceof DefaultConnection) {
			return ((DefaultConnection)con).processDataQuery(
					cmd,
					getSite(),
					refresh ? m_refreshAction : null
			);
		}
		return false;
	}
	
	/**
	 * The listener empties and refills the pull-down every time it opens, so the database list
	 * follows the current search path. The direct call fills it once at startup.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		
		IMenuListener listener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.removeAll();
				fillContextMenu(manager);
			}
		};
		
		manager.addMenuListener(listener);
		fillContextMenu(manager);
	}
	
	/**
	 * A radio item for one search-path entry. Its checked state is computed on each query against
	 * m_currentDB rather than stored, so only the entry matching the current database shows as
	 * selected.
	 */
	public class SelectSearchPathAction extends Action {
		private String m_searchPath;
		
		public SelectSearchPathAction(String name) {
			super(name);
			m_searchPath = name;
		}
		
		public boolean isChecked() {
			return m_searchPath.equals(m_currentDB);
		}
		
		public int getStyle() {
			return AS_RADIO_BUTTON;
		}
		
		@SuppressWarnings("synthetic-access")   
        public void run() {
			String path = StringUtilities.escapeSpecialCharacters(m_searchPath);
			String cmd = g_objectInfoCommand +
				"(where=\"" + path + "\"" + g_dateFormat + ")";

			// The model is forced to rebuild for this path first, and m_currentDB is updated
			// afterwards so later calls to refreshObjects compare against the new choice.
			initializeModel(cmd, true);
			m_currentDB = m_searchPath;
		}
	}

	@SuppressWarnings("synthetic-access")   
    private void fillContextMenu(IMenuManager manager) {
		NoConnection con = SplusEditorPlugin.getDefault().getConnection();
		if(con instanceof DefaultConnection && !con.isEngineBusy()) {
			DefaultConnection dc = (DefaultConnection)con;
			String[] dbSearch = dc.processDataQueryAsStrings("search()", 50);
			for(int i = 0; i < dbSearch.length; i++) {
				// When no database has been chosen yet, the first search() entry becomes current,
				// so the refresh label and removals have a target.
				if(i == 0 && m_currentDB == null) {
					m_currentDB = dbSearch[i];
				}
				
				manager.add(new SelectSearchPathAction(dbSearch[i]));
			}
			// "additions" is the standard group name where other contributions registered for this
			// menu can be inserted.
			manager.add(new Separator("additions"));
			
			// set the refresh action text to show what database we're
			// currently on and add an action to refresh the objects in
			// the current database
			m_refreshAction.setText("Refresh: " + m_currentDB);			
			manager.add(m_refreshAction);

			// add an action to delete objects
			manager.add(m_removeAction);			
			
			manager.add(new Separator());
			
			// add drill down options action
			manager.add(m_hideDotObjectsAction);
			manager.add(m_maxChildrenAction);
		}
	}
	
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
	}
	
	private void hookContextMenu() {
		// The popup is only set up when a DefaultConnection exists at creation time. One
		// MenuManager serves both viewers, and setRemoveAllWhenShown makes it rebuild through
		// fillContextMenu on each show.
		if(SplusEditorPlugin.getDefault().getConnection() instanceof DefaultConnection) {
			// add a context menu listener to the table
			MenuManager manager = new MenuManager("#PopupMenu");
			manager.setRemoveAllWhenShown(true);
			manager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager mgr) {
					fillContextMenu(mgr);
				}
			});
			
			Menu menu = manager.createContextMenu(m_table.getControl());
			m_table.getControl().setMenu(menu);
			getSite().registerContextMenu(manager, m_table);
	
			menu = manager.createContextMenu(m_tree.getControl());
			m_tree.getControl().setMenu(menu);
			getSite().registerContextMenu(manager, m_tree);
		}
	}
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// make the sash form
		m_sashForm = new SashForm(parent, SWT.HORIZONTAL);
		// The order below matters: the viewers must exist before columns, listeners and the first
		// model are attached. makeActions must run before hookContextMenu and
		// contributeToActionBars, because fillContextMenu reads m_refreshAction.
		GridData gd = new GridData(GridData.FILL_BOTH);
		m_sashForm.setLayoutData(gd);

		// make the table
		
		m_table = new TableViewer(m_sashForm, 
				SWT.MULTI |
				SWT.H_SCROLL |
				SWT.V_SCROLL |
				SWT.FULL_SELECTION) {
			
			protected void handleDispose(DisposeEvent event) {
			}
		};
		
		m_tree = new TreeViewer(m_sashForm) {
			
			protected void handleDispose(DisposeEvent event) {
			}
		};
				
		m_sashForm.setWeights(DEFAULT_SASH_WEIGHTS);

		final Table table = m_table.getTable();
		
		table.addDisposeListener(
			new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
				}	
			}
		);
		
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 3;
		table.setLayoutData(gd);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
	
		table.setFont(SplusEditorPlugin.getDefaultFont(parent.getDisplay()));
		
		@SuppressWarnings("synthetic-access")
		SelectionAdapter listener = new SelectionAdapter() {
			// Clicking the sorted column again reverses the order, and clicking another column
			// sorts it ascending. For example, clicking Name gives column 0 with a multiplier of
			// 1, and a second click sets it to -1.
			public void widgetSelected(SelectionEvent e) {
				int index = table.indexOf((TableColumn)e.widget);
				if(m_sortColumn == index) {
					m_reverseSort *= -1;
				} else {
					m_sortColumn = index;
					m_reverseSort = 1;
				}
				m_table.refresh();	
			}
		};
		
		for(int i = 0; i < columnNames.length; i++)
		{
			createTableColumn(table, listener, i);
		}
		
		m_table.setUseHashlookup(true);
		m_table.setColumnProperties(columnNames);
		m_table.setSorter(new SplusObjectSorter());
		
		m_tree.addSelectionChangedListener(this);
		m_table.addSelectionChangedListener(this);
		
		// try once to initialize the table model
		initializeModel(g_objectInfoCommand + "(" + g_dateFormat + ")", false);
		
		makeActions();
		hookContextMenu();
		contributeToActionBars();
	}
	
	/**
	 * Initialize the table/tree model.
	 * 
	 * @param command the S-PLUS command to be run using processDataQuery
	 * @param force if true force the model to be re-initialized
	 */
	private void initializeModel(String command, boolean force) {
		if(force || m_model == null) {
			try {
				if(SplusEditorPlugin.getDefault().getConnection() instanceof DefaultConnection) {
					m_model = new DrillableObjectsModel(command);
					m_table.setContentProvider(new ObjectDescriptionProvider(m_model, false));
					m_table.setLabelProvider(new ObjectDescriptionLabelProvider());
					m_tree.setContentProvider(new ObjectDescriptionProvider(m_model, true));
					m_tree.setLabelProvider(new ObjectDescriptionLabelProvider());
					m_table.setInput(m_model);
					m_tree.setInput(m_model);
				}
			} catch(Exception e) {
				e.printStackTrace();
			} catch(Error e) {
				e.printStackTrace();
			}
		}
	}
	
	private TableColumn createTableColumn(Table table, SelectionListener listener, int index)
	{
		// Columns are inserted at their array index, so widget column i lines up with
		// columnNames[i] and with row value i.
		TableColumn col = new TableColumn(table, SWT.NONE, index);
		col.setText(columnNames[index]);
		col.setWidth(columnWidths[index]);
		col.addSelectionListener(listener);
		return col;
	}
	
	public void setFocus() {
	}

	/**
	 * Set while one viewer's selection is copied into the other. Because setSelection can fire a
	 * new event, this stops the copied selection from being sent back.
	 */
	private boolean m_syncChange = false;
	
	public void selectionChanged(SelectionChangedEvent event) {
		/*
		 * This will allow the table and tree views to be sync'd.  If you 
		 * select an item in the tree that is an element then the table will
		 * be scrolled to that selection.  If you select an item in the table
		 * then the tree view will show that selection.
		 */
		if(!m_syncChange) {
			m_syncChange = true;
			Object data = ((StructuredSelection)event.getSelection()).getFirstElement();
			Object src = event.getSource();
			// Tree to table: climb to the top-level node, because the table has one row per whole
			// object, then select the row whose first value equals that node's name.
			if(src instanceof TreeViewer) {
				if(data instanceof DrillableNode) {
					DrillableNode node = (DrillableNode)data;
					while(node.getParent() != null) {
						node = node.getParent();
					}
					String name = node.toString();
					Table table = m_table.getTable();
					for(int i = 0; i < table.getItemCount(); i++)
					{
						Object row = table.getItem(i).getData();
						if(row instanceof Vector && name.equals(((Vector)row).get(0)))
						{
							table.setSelection(i);
							break;
						}
					}
				}
			} else if(src instanceof TableViewer) {
				// Table to tree: the row's first value is the object name, which the model maps to
				// its tree node; a null result leaves the tree untouched.
				if(data instanceof Vector) {
					String value = (String)((Vector)data).get(0);
					DrillableNode node = m_model.getDrillableNode(value);
					if(node != null) {
						m_tree.setSelection(new StructuredSelection(node));
					}
				}
			}
			m_syncChange = false;
		}
	}
	
	/**
	 * One provider class serves both viewers. In tree mode the root elements are the model's
	 * children of the input. In table mode getElements builds a new Vector per row, copying
	 * getValueAt for every model column on each call.
	 */
	public class ObjectDescriptionProvider implements IStructuredContentProvider,
		ITreeContentProvider
	{
		private DrillableObjectsModel m_model;
		private boolean m_tree;
		
		public ObjectDescriptionProvider(DrillableObjectsModel model, boolean tree) {
				m_model = model;
				m_tree = tree;
		}
		
		public Object[] getElements(Object input) {
			if(m_tree) {
				int childCount = m_model.getChildCount(input);
				Object[] children = new Object[childCount];
				for(int i = 0; i < childCount; i++) {
					children[i] = (DrillableNode)m_model.getChild(input, i);
				}
				return children;
			}
			
			int columns = m_model.getColumnCount();
			int rows = m_model.getRowCount();
			
			Vector[] arr = new Vector[rows];
			for(int i = 0; i < rows; i++)
			{
				arr[i] = new Vector();
				for(int j = 0; j < columns; j++)
				{
					arr[i].add(m_model.getValueAt(i, j));
				}
			}
			
			return arr;
		}
		
		/**
		 * Any input change, including setInput with the same model in doRefresh, refreshes the
		 * viewer so re-queried data appears.
		 */
		public void inputChanged(Viewer viewer, Object input1, Object input2) {
			viewer.refresh();
		}
		
		public void dispose() {
		}
		
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof DrillableNode) {
				return ((DrillableNode)parentElement).getChildren();
			}
			return null;
		}
		
		public Object getParent(Object element) {
			if(element instanceof DrillableNode) {
				return ((DrillableNode)element).getParent();
			}
			return null;
		}
		
		public boolean hasChildren(Object element) {
			if(element instanceof DrillableNode) {
				// Whether a node can expand is left to the model's isLeaf test, not to the length
				// of the node's children array.
				return !m_model.isLeaf(element);
			}
			return false;
		}
		
	}
	
	/**
	 * Static cache from ImageDescriptor to the Image it created, shared by all label providers so
	 * each icon is created once; dispose empties it.
	 */
	private static HashMap IMG_MAP = new HashMap();
	
	public class ObjectDescriptionLabelProvider 
		implements ITableLabelProvider, ILabelProvider
	{
		public ObjectDescriptionLabelProvider() {
		}
		
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		
		/**
		 * Returns "" when the element is not a row Vector or the row is too short. For example, a
		 * row with 4 values shows blanks in the last two columns. Otherwise the value is cast to
		 * String.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if(!(element instanceof Vector) || 
					((Vector<?>)element).size() <= columnIndex) {
				return "";
			}
			
			return (String)((Vector<?>)element).get(columnIndex);
		}
		
		public void dispose() {
		}
		
		/**
		 * Returning true makes the viewer relabel an element on any property change.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return true;
		}
		
		private Vector m_listeners = new Vector();
		public void addListener(ILabelProviderListener listener) {
			m_listeners.add(listener);
		}
		
		public void removeListener(ILabelProviderListener listener) {
			m_listeners.remove(listener);
		}
		
		private boolean contains(String needle, String haystack) {
			if(needle == null || haystack == null) {
				return false;
			}
			
			if(haystack.indexOf(needle) != -1)
			{
				return true;
			}
			
			return false;
		}
		
		/**
		 * The type checks run in order and the first match wins, so a node for which isType is
		 * true for both "data.frame" and "list" gets the data-frame icon. Each branch calls back
		 * into getImage with a descriptor, which is served from IMG_MAP. A descriptor whose
		 * createImage returns null is not cached and is tried again on the next call.
		 */
		public Image getImage(Object object) {
			if(object instanceof DrillableNode) {
				DrillableNode node = (DrillableNode) object;
				
				if(node.isType("data.frame")) {
					return getImage(SplusPluginImages.DESCR_DF_PUBLIC);
				}
				
				if(node.isType("matrix")) {
					return getImage(SplusPluginImages.DESCR_MATRIX_PUBLIC);
				}
				
				if(node.isType("array")) {
					return getImage(SplusPluginImages.DESCR_ARRAY_PUBLIC);
				}
				
				if(node.isType("list") || node.isType("named")) {
					return getImage(SplusPluginImages.DESCR_LIST_PUBLIC);
				}
				
				if(node.isType("date")) {
					return getImage(SplusPluginImages.DESCR_DATE_PUBLIC);
				}
				
				if(node.isType("factor")) {
					return getImage(SplusPluginImages.DESCR_FACTOR_PUBLIC);
				}
				
				if(node.isType("logical")) {
					return getImage(SplusPluginImages.DESCR_LOGICAL_PUBLIC);
				}
				
				if(node.isType("character")) {
					return getImage(SplusPluginImages.DESCR_CHAR_PUBLIC);
				}
				
				if(node.isType("integer")) {
					return getImage(SplusPluginImages.DESCR_INT_PUBLIC);
				}
				
				if(node.isType("complex")) {
					return getImage(SplusPluginImages.DESCR_COMPLEX_PUBLIC);
				}
				
				if(node.isType("numeric")) {
					return getImage(SplusPluginImages.DESCR_NUMERIC_PUBLIC);
				}
				
				return getImage(SplusPluginImages.DESCR_UNKNOWN_PUBLIC);
			} else if(object instanceof ImageDescriptor) {
				ImageDescriptor desc = (ImageDescriptor)object;
				Image img = (Image)IMG_MAP.get(desc);
				if(img == null) {
					img = desc.createImage();
					if(img != null) {
						IMG_MAP.put(desc, img);
					}
				}
				return img;
			}
			return null;
		}
		
		public String getText(Object elem) {
			if(elem instanceof DrillableNode) {
				return ((DrillableNode)elem).toString();
			}
			return null;
		}
	}
	
	/**
	 * When both cells parse as doubles they are compared numerically, so "9" sorts before "10",
	 * unlike a string comparison. Equal numbers return 0 whatever the direction. If either cell
	 * fails to parse, as with "NA" against "3", String.compareTo is used. Either result is
	 * multiplied by m_reverseSort.
	 */
	public class SplusObjectSorter extends ViewerSorter {
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Until a header is clicked, or when an element is not a row Vector, ViewerSorter's
			// default comparison is used.
			if(m_sortColumn == -1
					|| !(e1 instanceof Vector) || !(e2 instanceof Vector)) {
				return super.compare(viewer, e1, e2);
			}
			
			String s1 = (String)((Vector)e1).get(m_sortColumn);
			String s2 = (String)((Vector)e2).get(m_sortColumn);
			
			try {
				double d1 = Double.parseDouble(s1);
				double d2 = Double.parseDouble(s2);
				if(d1 == d2) {
					return 0;
				} else if(d1 > d2) {
					return 1 * m_reverseSort;
				}
				
				return -1 * m_reverseSort;
			} catch (NumberFormatException e) {
				return s1.compareTo(s2) * m_reverseSort;
			}
		}
	}
}
