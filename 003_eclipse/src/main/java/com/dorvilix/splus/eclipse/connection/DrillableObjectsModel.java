/*
 * Presents the objects returned by one S-PLUS data query both as a read-only table and as a tree
 * that can be expanded into each object's parts. refresh runs the query through the plugin's
 * connection and parses the flat string result into top-level DrillableNode rows. It then notifies
 * every registered listener; the constructor calls it once. Each DrillableNode builds an S
 * expression naming itself and, on first request, runs a further query to load its children, which
 * the tree methods read. Table and tree views share one row list, row count and listener vector.
 */
package com.dorvilix.splus.eclipse.connection;

import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class DrillableObjectsModel implements TableModel, TreeModel {

    /**
     * Shared by every instance and passed as the max argument of each child query in getChildren.
     */
    static private int g_maxChildren = 25;
    static public void setMaxChildren(int max) {g_maxChildren = max;}
    static public int getMaxChildren() {return g_maxChildren;}

    /**
     * Shared by every instance and read only inside refresh, so a change reaches a model only at
     * its next refresh.
     */
    static private boolean g_hideDotObjects = true;
    static public void setHideDotObjects(boolean hide) {g_hideDotObjects = hide;}
    static public boolean getHideDotObjects() {return g_hideDotObjects;}

    private String dataExpression;
    private Vector dataObjects;
    private int numCols;
    /**
     * After a successful refresh this is the number of kept rows, not the row count the query
     * reported.
     */
    private int numRows;
    private String[] colNames;
    /**
     * Filled with every row name from the query, including those of hidden dot objects, so it can
     * be longer than numRows.
     */
    private String[] rowNames;

    /**
     * The first refresh runs before any listener can be added, so its notification reaches no one.
     */
    public DrillableObjectsModel(String dataExpression) {
        this.dataExpression = dataExpression;
        refresh();
    }

    /**
     * No DefaultConnection, a busy engine, a null result or any exception while parsing all leave
     * an empty table with zero rows and columns and show an error box. In every case listeners are
     * notified at the end.
     */
    public void refresh() {
    	boolean setupFailed = false;
        SplusDataResult data = null;
        try {
        
	        NoConnection noConn = SplusEditorPlugin.getDefault().getConnection();
	        if (noConn instanceof DefaultConnection) {
	            DefaultConnection conn = (DefaultConnection)noConn;
	            
	            /* only attempt to process the query if the engine is not busy */
	            if (!conn.isEngineBusy()) {
	            	data = conn.processDataQuery(dataExpression);
	            }
	        }
	        
	        // A null result here covers a plain NoConnection, a busy engine and a query that
	        // returned nothing.
	        if (data == null) {
	        	setupFailed = true;
	        }
	        else {
		        String[] strData = data.getStringData();
		
		        /* The format of the string data:
		         *  num rows and cols are in first two elements of string
		         *  actual row and col names follow in two groups
		         *  actual values follow
		         */
		
		        int curElement = 2;
		        // Example: 3 rows and 6 columns need 2 + 3 + 6 + 18 = 29 strings; a shorter array
		        // throws and is caught below as a failure.
		        numRows = new Integer(strData[0]).intValue();
		        numCols = new Integer(strData[1]).intValue();
		
		        //get the Row Names
		        int i;
		        rowNames = new String[numRows];
		        for (i=0; i<numRows; i++) {
		            rowNames[i] = strData[curElement];
		            curElement++;
		        }
		
		        //get col Names
		        colNames = new String[numCols];
		        for (i=0; i<numCols; i++) {
		            colNames[i] = strData[curElement];
		            curElement++;
		        }
		
		        //get row col data
		        int elements = numRows * numCols;
		        String[] cellData = new String[elements];
		        for (i=0; i<elements; i++) {
		            cellData[i] = strData[curElement];
		            curElement++;
		        }
		
		        // Capacity is the queried row count and the loop adds at most that many items, so
		        // capacity stays fixed. It serves as both the loop bound and the row stride, which
		        // frees numRows to count kept rows.
		        dataObjects = new Vector(numRows);
		        numRows = 0;
		        for (int ii=0; ii<dataObjects.capacity(); ii++) {
		        	// Cells are stored column by column, so column c of row r sits at c*rows + r;
		        	// with 3 rows the class of row 1 is cellData[4]. Reading six columns needs the
		        	// query to return at least six.
		        	String itemName = cellData[0*dataObjects.capacity()+ii];
		        	String itemClass = cellData[1*dataObjects.capacity()+ii];
		        	String itemMode = cellData[2*dataObjects.capacity()+ii];
		        	String itemFlag = cellData[3*dataObjects.capacity()+ii];
		        	String itemSize = cellData[4*dataObjects.capacity()+ii];
		        	String itemDate = cellData[5*dataObjects.capacity()+ii];

		        	// An empty name makes charAt throw, which sends the whole table down the
		        	// failure path.
		        	if (!g_hideDotObjects || itemName.charAt(0) != '.') {
	                    dataObjects.add(new DrillableNode(itemName,
	                                                      itemClass,
	                                                      itemMode,
	                                                      itemFlag,
	                                                      itemSize,
	                                                      itemDate));  
	                    numRows++;
	                }            		
		        }
	        }
	    } catch (Exception e) {
	    	setupFailed = true;
	    }
	    
	    if (setupFailed == true) {
	    	// Zeroing the fields keeps the table and tree methods consistent with an empty row
	    	// list.
	    	dataObjects = new Vector(0);
	        numCols = 0;
	        numRows = 0;
	        
	        Shell shell = Display.getDefault().getActiveShell();
    		MessageBox messageBox = new MessageBox(shell);
    		messageBox.setMessage("Query for table values failed.  Creating and empty table.");
    		messageBox.setText("Table Creation Error");
    		messageBox.open();
		}
			    
		nodeStructureChanged();
    }

    /**
     * Searches only the kept top-level rows by exact name and returns null when none matches;
     * child nodes are never searched.
     */
    public DrillableNode getDrillableNode(String name) {
        for (int i=0; i<dataObjects.size(); i++) {
            DrillableNode dn = (DrillableNode)dataObjects.get(i);
            if (dn.m_name.equals(name)) return dn;
        }
        return null;
    }

    /**
     * One object or part of an object. Top-level nodes come from a table row and carry all six
     * attributes. Child nodes carry a parent, a one-based position and the two flags from the
     * child query, with mode, extent, size and date left null.
     */
    public class DrillableNode {

        private String m_name = null;
        private String m_class = null;
        private String m_mode = null;
        private String m_extent = null;
        private String m_size = null;
        private String m_date = null;
        /**
         * One-based index within the parent, held as a string; null for top-level nodes.
         */
        private String m_position = null;
        private DrillableNode m_parent = null;
        /**
         * When true, getChildren never queries and returns null; isVector reports this flag.
         */
        private boolean m_noChildren = false;
        private boolean m_ignoreNames = false;

        public DrillableNode(String name,
                             String classType,
                             String mode,
                             String extent,
                             String size,
                             String date) {
            m_name = name;
            m_class = classType;
            m_mode = mode;
            m_extent = extent;
            m_size = size;
            m_date = date;
        }

        public DrillableNode(DrillableNode parent,
                             String name,
                             String classType,
                             String position,
                             boolean noChildren,
                             boolean ignoreNames) {
            m_position = position;
            m_parent = parent;
            m_class = classType;
            m_name = name;
            m_noChildren = noChildren;
            m_ignoreNames = ignoreNames;
        }

        public String getClassType() {return m_class;}
        public String getMode() {return m_mode;}
        public String getExtent() {return m_extent;}
        public String getSize() {return m_size;}
        public String getDate() {return m_date;}
        public boolean isVector() {return m_noChildren;}

        public String toString() {
            StringBuffer sb = new StringBuffer(m_name);
            return sb.toString();
        }

        /**
         * True only when both are non-null and sub occurs anywhere in full, so a longer class name
         * containing the word also matches.
         */
        private boolean contains(String sub, String full) {
            if (sub != null && full != null) {
                if (full.indexOf(sub) != -1) return true;
            }
            return false;
        }

        /**
         * Substring test against mode and class; child nodes have no mode, so only their class
         * counts.
         */
        public boolean isType(String type) {
            return contains(type, m_mode) || contains(type, m_class);
        }

        public boolean hasColumns() {
            return isType("data.frame") || isType("matrix");
        }

        /**
         * Builds an S expression by walking up the parents. A top-level node named x gives
         * get("x"). A child at position 2 gives get("x")[,2] under a data.frame or matrix parent,
         * get("x")[2] under a parent whose mode or class contains vector, and get("x")[[2]] under
         * any other parent.
         */
        public String getValueString() {
            if (m_parent == null) {
                return "get(\"" + m_name + "\")";
            } else {
                boolean pIsMatrix = contains("matrix", m_parent.m_class);
                boolean usePosition = m_parent.hasColumns() || pIsMatrix;
                boolean useVector = m_parent.isType("vector") || usePosition;
                StringBuffer sb = new StringBuffer(m_parent.getValueString());
                sb.append(useVector?"[":"[[");
                //for a table/matrix child, prepend ',' to index by column
                if (usePosition) sb.append(",");
                sb.append(m_position);
                sb.append(useVector?"]":"]]");
                return sb.toString();
            }
        }

        public DrillableNode getParent() {return m_parent;}

        /**
         * Loads children once and caches them; a node flagged noChildren returns null without
         * querying. On SplusBadDataException the stack trace is printed, nothing is cached and
         * null is returned, so the next call queries again. Other parsing exceptions propagate to
         * the caller.
         */
        public DrillableNode[] getChildren() {
            if (m_children == null && !m_noChildren) {
                String value = getValueString();
                
                try {
                    String strIgnoreNames = m_ignoreNames ? "T" : "F";

                    String cmd = "eclipse.internal.objects(" + value + ", " + 
                                    "ignoreNames=" + strIgnoreNames + ", " + 
                                    "max=" + getMaxChildren() +
                                 ")";
                    
                    SplusDataResult dr = SplusSystem.getEngineQueryHandler().
                                    processDataQuery(cmd);
                    
                    String[] str = dr.getStringData();
                    
                    // Reply layout: item count, four TRUE/FALSE flags, then one class per item,
                    // then the names. With 3 items the classes are str[5..7] and the names
                    // str[8..10].
                    int items = Integer.parseInt(str[0]);
                    
                    int classStartPos = 5;
                    int nameStartPos = classStartPos + items;
                    
                    //extract other information
                    boolean endsWithBody = (str[1].equals("TRUE"));
                    boolean noChildren = (str[2].equals("TRUE"));
                    boolean ignoreNames = (str[3].equals("TRUE"));
                    boolean isNamed = (str[4].equals("TRUE"));
                    
                    //create sub nodes
                    Vector v = new Vector();
                    int count = 0;

                    for (int i=0; i<items; i++) {
                        String name = "";
                        // When the reply flags a trailing body, the last child is named BODY and
                        // its name slot is not read.
                        if (endsWithBody && i == items-1) {
                            name = "BODY";    
                        } else {
                            name = str[nameStartPos + i];
                        }   
                        String type = str[classStartPos + i];

                        // A child gets noChildren from the reply or from this node's own
                        // ignoreNames. It gets ignoreNames only when the reply set it and the
                        // object is not named.
                        DrillableNode n = new DrillableNode(
                                                this, 
                                                name,
                                                type,
                                                Integer.toString(++count),
                                                noChildren || this.m_ignoreNames,
                                                ignoreNames && !isNamed);
                        v.add(n);
                    }
                    
                    m_children = new DrillableNode[v.size()];
                    v.toArray(m_children);
                }
                catch (SplusBadDataException ex) {
                    ex.printStackTrace();
                }
            }
            return m_children;
        }

        /**
         * Column numbers follow the query's first six columns; any other number returns the name.
         */
        public String getValueAt(int col) {
            String retVal = m_name;
            switch (col) {
                case 0: retVal = m_name; break;
                case 1: retVal = m_class; break;
                case 2: retVal = m_mode; break;
                case 3: retVal = m_extent; break;
                case 4: retVal = m_size; break;
                case 5: retVal = m_date; break;
            }
            return retVal;
        }

        /**
         * Stays null until a getChildren call succeeds.
         */
        private DrillableNode[] m_children = null;

    }


    /**
     * The query's column count, which may differ from the six values a node exposes.
     */
    public int getColumnCount() {
        return numCols;
    }
    public int getRowCount() {
        return numRows;
    }
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public Class getColumnClass(int col) {
        return null;
    }

    /**
     * Row numbers index the kept rows, so they line up with getRowCount rather than with
     * getRowNames.
     */
    public Object getValueAt(int row, int col) {
        DrillableNode dn = (DrillableNode)dataObjects.get(row);
        return dn.getValueAt(col);
    }
    public void setValueAt(Object obj, int row, int col) {
    }
    public String getColumnName(int col) {
        return colNames[col];
    }
    public String[] getRowNames() {
        return rowNames;
    }

    /**
     * Holds table and tree listeners together; nodeStructureChanged sorts them by type.
     */
    private Vector m_listeners = new Vector();
    public void addTableModelListener(TableModelListener l) {m_listeners.add(l);}
    public void removeTableModelListener(TableModelListener l) {m_listeners.remove(l);}

    /**
     * Created lazily by getRoot; its identity marks the top level in the tree methods.
     */
    private DefaultMutableTreeNode m_root = null;

    public Object getRoot() {
        if (m_root == null) {
            m_root = new DefaultMutableTreeNode();
        }
        return m_root;
    }

    /**
     * The root or this model reports the kept rows. A drillable node, bare or held as a user
     * object, reports what getChildren holds. Every other parent reports 0.
     */
    public int getChildCount(Object parent) {
        // Passing the model itself counts the same as passing the root.
        if (parent == m_root || parent == this) {
            return numRows;
        }
        else {
            Object node = parent;
            if (parent instanceof DefaultMutableTreeNode) {
                node = ((DefaultMutableTreeNode)parent).getUserObject();
            }
            if (node instanceof DrillableNode) {
                DrillableNode[] dn = ((DrillableNode)node).getChildren();
                return (dn == null) ? 0 : dn.length;
            }
            return 0;
        }
    }

    /**
     * Only a bare DrillableNode can be a leaf, and only when getChildren returns null or an empty
     * array, which may run a child query. The root, a wrapped node and anything else count as
     * non-leaf.
     */
    public boolean isLeaf(Object node) {
        boolean retVal = false;
        if (node instanceof DrillableNode) {
            retVal = true;
            DrillableNode[] dn = ((DrillableNode)node).getChildren();
            if (dn != null && dn.length > 0) {
                retVal = false;
            }
        }
        return retVal;
    }

    public void addTreeModelListener(TreeModelListener l) {m_listeners.add(l);}
    public void removeTreeModelListener(TreeModelListener l) {m_listeners.remove(l);}

    public Object getChild(Object parent, int index) {
        Object retVal = null;
        // Top-level children are returned bare, not wrapped in tree nodes; parents of other types
        // give null.
        if (parent == this || parent == m_root) {
            retVal = dataObjects.get(index);
        }
        else if (parent instanceof DrillableNode) {
            retVal = ((DrillableNode)parent).getChildren()[index];
        }
        else if (parent instanceof DefaultMutableTreeNode) {
            Object userObj = ((DefaultMutableTreeNode)parent).getUserObject();
            if (userObj instanceof DrillableNode) {
                retVal = ((DrillableNode)userObj).getChildren()[index];
            }
        }
        return retVal;
    }

    /**
     * The parent is not checked. A child node's one-based position gives the index, so "3" gives
     * 2. A top-level node uses its place among kept rows, or -1 if absent, and anything that is
     * not a drillable node also gives -1.
     */
    public int getIndexOfChild(Object parent, Object child) {
        Object node = (child instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode)child).getUserObject() : child;
        if (node instanceof DrillableNode) {
            DrillableNode dn = (DrillableNode)node;
            if (dn.m_position != null)
                return Integer.parseInt(dn.m_position) - 1;
            return dataObjects.indexOf(dn);
        }
        return -1;
    }

    /**
     * Edits coming from a tree are ignored.
     */
    public void valueForPathChanged(TreePath path, Object obj) {}

    //for now, this object is both a TableModel and TreeModel
    public void nodeStructureChanged() {
        for (int i=0; i<m_listeners.size(); i++) {
            Object obj = m_listeners.get(i);
            // A listener implementing both interfaces gets only the tree event, since that type is
            // checked first.
            if (obj instanceof TreeModelListener) {
                TreeModelListener tml = (TreeModelListener)obj;
                // The cast picks the TreePath overload of the TreeModelEvent constructor.
                tml.treeStructureChanged(new TreeModelEvent(this, (TreePath)(null)));
            }
            else if (obj instanceof TableModelListener) {
                TableModelListener tml = (TableModelListener)obj;
                // An event built from the source alone reports that all table data has changed.
                tml.tableChanged(new TableModelEvent(this));
            }
        }
    }

}
