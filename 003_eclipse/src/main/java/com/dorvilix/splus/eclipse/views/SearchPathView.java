package com.dorvilix.splus.eclipse.views;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.connection.SplusExpressionToTableModel;

import java.util.List;
import java.util.Vector;

import javax.swing.table.TableModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the S-PLUS search path, with actions to attach and detach
 * libraries, modules and directories.
 */
public class SearchPathView extends ViewPart {

	public static final String ID = "com.dorvilix.splus.eclipse.views.SearchPathView";

	/**
	 * S expression returning an n-by-2 string matrix. Because c(p,s) fills the array column by
	 * column, column 1 holds positions "1".."n" and column 2 the search() entries. With three
	 * entries the rows are ("1", first), ("2", second), ("3", third).
	 */
	public static final String SEARCH_PATH_FXN = "(function(){s<-search(); sl<-length(s);p<-as.character(1:sl);javaGuiStringMatrix(as.matrix(array(c(p,s), dim=c(sl, 2))),justify=\"none\")})()";

	/**
	 * Libraries that cannot be detached.
	 */
	private static final String[] UNDETACHABLE = { "winjava", "spjava" };

	/**
	 * Return true if the given library can be detached.
	 */
	private boolean canDetach(String name) {
		// Exact, case-sensitive match against the entries that must stay attached; any other name
		// is treated as detachable.
		for (int i = 0; i < UNDETACHABLE.length; i++) {
			if (UNDETACHABLE[i].equals(name)) {
				return false;
			}
		}
		return true;
	}

	private Action m_refreshAction;
	private Action m_addLibraryAction;
	private Action m_addModuleAction;
	private Action m_attachAction;
	private Action m_detachAction;

	/**
	 * Only created when the connection is a DefaultConnection at part creation; otherwise it stays
	 * null.
	 */
	private SplusExpressionToTableModel m_model;
	private TableViewer m_table;

	private final String POS_COLUMN = "";
	private final String NAME_COLUMN = "Search Path";
	/**
	 * Parallel to columnWidths and indexed by column ID, so both arrays must keep the same length.
	 * Index 1 must remain the name column that detach reads.
	 */
	private String[] columnNames = new String[] { POS_COLUMN, NAME_COLUMN };
	private int[] columnWidths = new int[] { 50, 450 };

	/**
	 * -1 means unsorted, otherwise the index of the last clicked column. m_reverseSort is always 1
	 * (ascending) or -1 (descending).
	 */
	private int m_sortColumn = -1;
	private int m_reverseSort = 1;

	public SearchPathView() {
		SplusEditorPlugin.getDefault().setSearchPath(this);
	}

	/**
	 * Runs the refresh action, which exists only after createPartControl has called makeActions.
	 */
	public void refreshSearchPath() {
		m_refreshAction.run();
	}

	public Viewer getViewer() {
		return m_table;
	}

	@Override
	public void dispose() {
	}

	private void makeActions() {
		m_refreshAction = new Action() {
			public void run() {
				if (m_model == null) {
					return;
				}
				m_model.refresh();
				// Resetting the input makes the content provider rebuild its rows from the
				// refreshed model.
				m_table.setInput(m_model);
			}
		};
		m_refreshAction.setText("Refresh");
		m_refreshAction.setToolTipText("Refresh Search Path View");

		m_detachAction = new Action() {
			public void run() {
				StructuredSelection selection = (StructuredSelection) m_table.getSelection();
				// The table allows only one selected row, but the loop handles any number of rows.
				if (selection != null && !selection.isEmpty()) {
					String[] selobj = new String[selection.size()];
					List list = selection.toList();
					boolean isChanged = false;
					for (int i = 0; i < selobj.length; i++) {
						// Element index 1 is the search-path name. The regex matches a single
						// backslash, so each backslash becomes a forward slash before the name is
						// quoted into detach().
						String name = ((String) ((Vector) list.get(i)).get(1)).replaceAll("\\\\", "/");
						if (canDetach(name)) {
							String expression = "detach(\"" + name + "\")";
							// Passing false hands the connection no refresh action. The view
							// refreshes once after the loop, and only if at least one detach
							// succeeded.
							if (processDataQuery(expression, false)) {
								isChanged = true;
							}
						} else {
							SplusEditorPlugin.displayWarning("Cannot Detach", "S-PLUS Workbench requires: " + name);
						}
					}
					if (isChanged) {
						m_refreshAction.run();
					}
				}
			}
		};
		m_detachAction.setText("Detach");
		m_detachAction.setToolTipText("Detach From Search Path");

		m_addLibraryAction = new Action() {
			public void run() {
				AddToSearchPathDialog dialogue = new AddToSearchPathDialog(getSite().getShell(), true);
				dialogue.open();
				// open() blocks until the dialog closes; a cancel or an empty name issues nothing.
				if (dialogue.getReturnCode() == Dialog.CANCEL) {
					return;
				} else {
					String expression = dialogue.getString();
					if (expression.length() == 0) {
						return;
					}
					// The refresh action is handed to the connection together with the expression.
					processDataQuery(expression, true);
				}
			}
		};
		m_addLibraryAction.setText("Add Library");
		m_addLibraryAction.setToolTipText("Add Library");

		m_addModuleAction = new Action() {
			public void run() {
				AddToSearchPathDialog dialogue = new AddToSearchPathDialog(getSite().getShell(), false);
				dialogue.open();
				if (dialogue.getReturnCode() == Dialog.CANCEL) {
					return;
				} else {
					String expression = dialogue.getString();
					if (expression.length() == 0) {
						return;
					}
					processDataQuery(expression, true);
				}
			}
		};
		m_addModuleAction.setText("Add Module");
		m_addModuleAction.setToolTipText("Add Module");

		m_attachAction = new Action() {
			public void run() {
				AttachDialog dialogue = new AttachDialog(getSite().getShell());
				dialogue.open();
				if (dialogue.getReturnCode() == Dialog.CANCEL) {
					return;
				} else {
					String expression = dialogue.getString();
					if (expression.length() == 0) {
						return;
					}
					processDataQuery(expression, true);
				}
			}
		};
		m_attachAction.setText("Attach Directory");
		m_attachAction.setToolTipText("Attach Directory");
	}

	/**
	 * Returns false without evaluating anything unless the connection is a DefaultConnection.
	 * Otherwise it returns the connection's result, passing the refresh action only when
	 * acceptResults is true.
	 */
	private boolean processDataQuery(String expression, boolean acceptResults) {
		NoConnection con = SplusEditorPlugin.getDefault().getConnection();
		if (con instanceof DefaultConnection) {
			DefaultConnection dc = (DefaultConnection) con;
			return dc.processDataQuery(expression, getSite(), (acceptResults) ? m_refreshAction : null);
		} else {
			return false;
		}
	}

	private void fillLocalPullDown(IMenuManager manager) {
		// The pull-down is filled once at creation, so it reflects the connection type at that
		// moment. The context menu re-checks every time it is shown.
		fillContextMenu(manager);
	}

	private void fillContextMenu(IMenuManager manager) {
		// With any other connection type the menu stays empty.
		if (SplusEditorPlugin.getDefault().getConnection() instanceof DefaultConnection) {
			manager.add(m_addLibraryAction);
			manager.add(m_addModuleAction);
			manager.add(m_attachAction);
			manager.add(m_detachAction);
			manager.add(new Separator("additions"));
			manager.add(m_refreshAction);
		}
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
	}

	private void hookContextMenu() {
		// No context menu is installed at all unless the connection is a DefaultConnection when
		// the part is created.
		if (SplusEditorPlugin.getDefault().getConnection() instanceof DefaultConnection) {
			MenuManager menuMgr = new MenuManager("#PopupMenu");
			menuMgr.setRemoveAllWhenShown(true);
			menuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					fillContextMenu(manager);
				}
			});
			Menu menu = menuMgr.createContextMenu(m_table.getControl());
			m_table.getControl().setMenu(menu);
			// Registering the menu lets other plug-ins contribute to it through the "additions"
			// group.
			getSite().registerContextMenu(menuMgr, m_table);
		}
	}

	/*
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// SINGLE limits selection to one row, and FULL_SELECTION highlights the whole row.
		int flags = SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION;
		SplusEditorPlugin.getDefault().getConnection();

		m_table = new TableViewer(parent, flags) {
			// The viewer's own dispose handling is disabled.
			protected void handleDispose(DisposeEvent event) {
			}
		};
		Table table = m_table.getTable();
		table.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
			}
		});
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 3;
		table.setLayoutData(gd);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setFont(SplusEditorPlugin.getDefaultFont(parent.getDisplay()));

		SelectionAdapter headerListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int idx = table.indexOf((TableColumn) event.widget);
				// Clicking the sorted column again flips the direction; clicking another column
				// sorts by it ascending.
				if (m_sortColumn == idx)
					m_reverseSort *= -1;
				else {
					m_sortColumn = idx;
					m_reverseSort = 1;
				}
				// The refresh reapplies the sorter with the new column and direction.
				m_table.refresh();
			}
		};
		for (int i = 0; i < columnNames.length; i++)
			createTableColumn(table, headerListener, i);
		// Hash lookup matches elements by equals/hashCode. Rows are Vectors, which compare by
		// content, and the position cell keeps every row distinct.
		m_table.setUseHashlookup(true);
		m_table.setColumnProperties(columnNames);
		m_table.setSorter(new SplusObjectSorter());

		try {
			// Any failure while building the model, including an Error, is printed and leaves the
			// table without content.
			if (SplusEditorPlugin.getDefault().getConnection() instanceof DefaultConnection) {
				m_model = new SplusExpressionToTableModel(SEARCH_PATH_FXN);
				m_table.setContentProvider(new ObjectDescriptionProvider(m_model));
				m_table.setLabelProvider(new ObjectDescriptionLabelProvider());
				m_table.setInput(m_model);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error ex) {
			ex.printStackTrace();
		}
		makeActions();
		hookContextMenu();
		contributeToActionBars();
	}

	private TableColumn createTableColumn(Table table, SelectionListener listener, int columnID) {
		TableColumn column = new TableColumn(table, SWT.NONE, columnID);
		column.setText(columnNames[columnID]);
		column.setWidth(columnWidths[columnID]);
		column.addSelectionListener(listener);
		return column;
	}

	public void setFocus() {
	}

	public class ObjectDescriptionProvider implements IStructuredContentProvider {

		private TableModel m_model;

		public ObjectDescriptionProvider(TableModel model) {
			m_model = model;
		}

		/**
		 * Copies the model into one Vector per row, with cells in column order; the parent
		 * argument is ignored. Zero rows give an empty array.
		 */
		public Object[] getElements(Object parent) {
			int cols = m_model.getColumnCount();
			int rows = m_model.getRowCount();
			Vector[] elements = new Vector[rows];
			for (int i = 0; i < rows; i++) {
				elements[i] = new Vector();
				for (int j = 0; j < cols; j++) {
					elements[i].add(m_model.getValueAt(i, j));
				}
			}

			return elements;
		}

		/**
		 * Any input change, including setting the same model again, refreshes the viewer.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			v.refresh();
		}

		public void dispose() {
		}

	}

	/**
	 * The Row label provider. 
	 */
	public class ObjectDescriptionLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object obj, int index) {
			return null;
		}

		public String getColumnText(Object obj, int index) {
			if (obj instanceof Vector) {
				// Cells are expected to be Strings; elements that are not Vectors get an empty
				// label.
				return (String) ((Vector) obj).get(index);
			} else {
				return "";
			}
		}

		public void dispose() {
		}

		/**
		 * Returning true relabels elements on any property change.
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

	}

	/**
	 * Sorts the rows by the selected column.
	 */
	public class SplusObjectSorter extends ViewerSorter {

		/**
		 * Simple sorts the rows based on some column. Assumes all columns
		 * contain either numbers or strings with an order relation.
		 */
		@Override
		public int compare(Viewer v, Object e1, Object e2) {
			// When unsorted, every pair compares equal, so rows keep model order.
			if (m_sortColumn == -1) {
				return 0;
			}
			if (e1 instanceof Vector && e2 instanceof Vector) {
				Vector v1 = (Vector) e1;
				Vector v2 = (Vector) e2;
				String s1 = (String) v1.get(m_sortColumn);
				String s2 = (String) v2.get(m_sortColumn);
				// If both cells parse as numbers they compare numerically, so "10" sorts after
				// "9". If either fails to parse, both fall back to String.compareTo, where "10"
				// precedes "9".
				try {
					double d1 = Double.parseDouble(s1);
					double d2 = Double.parseDouble(s2);
					// Equal numbers return 0 regardless of direction.
					if (d1 == d2) {
						return 0;
					} else if (d1 > d2) {
						return 1 * m_reverseSort;
					} else { // d1 < d2
						return -1 * m_reverseSort;
					}
				} catch (NumberFormatException ex) {
					return s1.compareTo(s2) * m_reverseSort;
				}
			}
			// Non-Vector elements use the default label-based comparison.
			return super.compare(v, e1, e2);
		}

	}

	/**
	 * The dialog box for adding a library or module to the currently search path
	 */
	private class AddToSearchPathDialog extends Dialog {

		private String m_str = "";
		private String m_fxn = "";
		/**
		 * S logical literal for first=; it is "T" only while the checkbox is ticked.
		 */
		private String m_top = "F";
		private String m_title = "";

		/**
		 * AddToSearchPathDialog constructor.
		 * @param shell an object of type Shell
		 * @param library if true, then a library is to be added to the search path
		 * and if false a module is
		 */
		public AddToSearchPathDialog(Shell shell, boolean library) {
			super(shell);
			// When library is true, library() and the "Library" captions are used; otherwise
			// module() is used.
			m_fxn = library ? "library" : "module";
			m_title = library ? "Library" : "Module";
			setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		}

		/**
		 * Retrieves a string, containing a module or library function call
		 * that can be issued to attach an element to S-PLUS's search path
		 * Handles no / empty dialog gracefully
		 * 
		 * @return string containing the module or library function to be run
		 */
		public String getString() {
			// An empty name gives an empty string, which callers treat as nothing to do. For
			// example, the name mylib in library mode with the box ticked gives library("mylib",
			// first=T).
			return (m_str.length() == 0) ? m_str : m_fxn + "(\"" + m_str + "\", first=" + m_top + ")";
		}

		/**
		 * Create the dialog box contents
		 * 
		 * @param parent 
		 * @return composite reference
		 * 
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			// Create the area in a grid layout
			Composite area = (Composite) super.createDialogArea(parent);
			GridLayout g = new GridLayout();
			g.numColumns = 2;
			area.setLayout(g);

			// Create a label
			Label label = new Label(area, SWT.NONE);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
			label.setLayoutData(data);
			label.setText(m_title + " Name to Attach:");

			// Create String Text field to enter the name to attach
			final Text field = new Text(area, SWT.BORDER);
			data = new GridData(GridData.FILL_HORIZONTAL);
			field.setLayoutData(data);
			field.setText("");

			// Create a label asking about position in search list : first?
			Label label2 = new Label(area, SWT.NONE);
			data = new GridData(GridData.HORIZONTAL_ALIGN_END);
			label2.setLayoutData(data);
			label2.setText("Attach at top of search list:");

			// Create Button to set the first value
			final Button first = new Button(area, SWT.CHECK);
			data = new GridData(GridData.FILL_HORIZONTAL);
			first.setLayoutData(data);

			// Add listeners to the dialog box
			field.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					// Values are captured on every change because the widgets are disposed when
					// the dialog closes, before getString is called.
					m_str = field.getText();
				}
			});
			first.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					setFirst();
				}

				public void widgetSelected(SelectionEvent e) {
					setFirst();
				}

				/*
				 * Sets the m_top field based on the state of the first button
				 */
				private void setFirst() {
					m_top = first.getSelection() ? "T" : "F";
				}
			});
			return area;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Attach " + m_title);
		}

		/**
		 * Override to increase width of dialogue box
		 */
		@Override
		protected Point getInitialSize() {
			Point size = super.getInitialSize();
			// Only the width is doubled; for example, 300 pixels become 600.
			size.x = 2 * size.x;
			return size;
		}

	}

	/**
	 * The dialog box for providing all the attach arguments to attach a 
	 * directory (other than a library or module) to the S-PLUS search path
	 */
	private class AttachDialog extends Dialog {

		private String m_str = "";
		private String m_fxn = "attach";
		/**
		 * Inserted verbatim as pos=. -1 is the initial value and is also shown in the position
		 * field.
		 */
		private String m_pos = "-1";
		private String m_lbl = "";

		/**
		 * AttachDialog constructor.
		 * 
		 * @param shell an object of type Shell
		 */
		public AttachDialog(Shell shell) {
			super(shell);
			setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		}

		/**
		 * Retrieves a string, containing an attach function call
		 * that can be issued to attach a directory to S-PLUS's search path
		 * Handles no / empty dialog gracefully
		 * 
		 * @return string containing the attach function to be run
		 */
		public String getString() {
			if (m_str.length() == 0) {
				return m_str;
			} else {
				StringBuffer buffer = new StringBuffer();
				// Example: directory C:\data, label work and position -1 give attach("C:/data",
				// name="work", pos=-1). With no label, the name argument is left out.
				buffer.append(m_fxn + "(\"" + m_str + "\"");
				if (m_lbl.length() > 0) {
					buffer.append(", name=\"" + m_lbl + "\"");
				}
				buffer.append(", pos=" + m_pos);
				buffer.append(")");
				return buffer.toString();
			}
		}

		/**
		 * Create the dialog box contents
		 * 
		 * @param parent 
		 * @return composite reference
		 * 
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			// Create the area consisting of the field editors in a grid layout
			Composite area = (Composite) super.createDialogArea(parent);
			GridLayout g = new GridLayout();
			g.numColumns = 1;
			area.setLayout(g);

			Composite contents;
			GridData layoutData;
			// Directory selector
			contents = new Composite(area, SWT.NONE);
			// Each field editor gets its own composite because a field editor sets its own grid
			// layout on its parent, which would replace the area's one-column layout.
			layoutData = new GridData(GridData.FILL_HORIZONTAL);
			contents.setLayoutData(layoutData);
			DirectoryFieldEditor chooser = new DirectoryFieldEditor("chapter", "Directory to attach:", contents);
			final Text dirText = chooser.getTextControl(contents);

			// Create String Text field to enter (optional) search path label
			contents = new Composite(area, SWT.NONE);
			layoutData = new GridData(GridData.FILL_HORIZONTAL);
			contents.setLayoutData(layoutData);
			StringFieldEditor labeler = new StringFieldEditor("label", "Label:", contents);
			final Text labelText = labeler.getTextControl(contents);

			// Create integer text field to enter position in search path
			contents = new Composite(area, SWT.NONE);
			layoutData = new GridData(GridData.FILL_HORIZONTAL);
			contents.setLayoutData(layoutData);
			IntegerFieldEditor positioner = new IntegerFieldEditor("position", "Position", contents);
			final Text positionText = positioner.getTextControl(contents);
			positionText.setText(m_pos);

			// Add listeners to the dialog box
			dirText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					// Backslashes become forward slashes so the path can be quoted into attach().
					m_str = dirText.getText().replace('\\', '/');
				}
			});
			positionText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					m_pos = positionText.getText();
				}
			});
			labelText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					m_lbl = labelText.getText();
				}
			});

			return area;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Attach");
		}

		/**
		 * Override to increase width of dialogue box
		 */
		@Override
		protected Point getInitialSize() {
			Point size = super.getInitialSize();
			size.x = 2 * size.x;
			return size;
		}

	}

}
