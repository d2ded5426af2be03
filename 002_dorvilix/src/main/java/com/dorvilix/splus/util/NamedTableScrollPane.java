/*
 * Shows a table model inside a scroll pane, with each column's width fixed to its widest text and
 * an optional list of row names as the row header. The constructor that takes a
 * StringMatrixTableModel reads the row names from it and registers a listener that reloads the
 * row-name list whenever the model fires a change. The inner table also listens to the model and
 * recomputes every column width on each change. The row-name list and the table share one row
 * height, so each name lines up with its row.
 */
package com.dorvilix.splus.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class NamedTableScrollPane extends JScrollPane {
  AbstractTableModel tableModel;
  LocalTable table;
  JList rowNameList;
  /**
   * Row height shared by the table and the row-name list; it stays 0 when no row names are given.
   */
  int rowHeight;
  /**
   * Padding added to the computed row height; it is read only when a pane with row names is built.
   */
  static int EXTRA_HEIGHT = 5;

  public NamedTableScrollPane(StringMatrixTableModel tableModel) {
    this(tableModel, tableModel.getRowNames());
    // Only this constructor registers the listener, so a pane built from the other constructor
    // keeps its first row names.
    tableModel.addTableModelListener(new RowNameListener());
  }

  public NamedTableScrollPane(AbstractTableModel tableModel, String[] rowNames) {
    super();

    this.tableModel = tableModel;
    table = new LocalTable(this.tableModel);
    table.setRowSelectionAllowed(false);
    table.setColumnSelectionAllowed(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.getTableHeader().setReorderingAllowed(false);
    // The font is set before resizeColumns because column widths are measured with this font's
    // metrics.
    table.setFont(new Font("Monospaced", Font.PLAIN, 12));
    table.resizeColumns(null);
    setViewportView(table);

    if (rowNames != null) {
      rowNameList = new JList(rowNames);
      rowNameList.setCellRenderer(new RowNameRenderer(table));
      //  Set the row height on the table to the greater of the table row
      //       height or the table header height, plus a small amount of
      //       padding.  Also use the same cell height on the rowNameList.
      rowHeight = Math.max(
          table.getRowHeight(),
          table.getTableHeader().getHeight()) +
          EXTRA_HEIGHT;
      table.setRowHeight(rowHeight);
      rowNameList.setFixedCellHeight(rowHeight);

      // As the row header view, the list scrolls vertically together with the table.
      setRowHeaderView(rowNameList);
    }
  }


  /**
   * Draws each row name to look like a table header cell, copying the header's colors and font and
   * the look-and-feel's header cell border. A single label is reused for every cell.
   */
  private class RowNameRenderer
      extends JLabel
      implements ListCellRenderer {

    RowNameRenderer(JTable table) {
      JTableHeader header = table.getTableHeader();
      setOpaque(true);
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      setHorizontalAlignment(CENTER);
      setForeground(header.getForeground());
      setBackground(header.getBackground());
      setFont(header.getFont());
    }

    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {
      setText((value == null) ? "" : value.toString());
      return this;
    }
  }

  private class RowNameListener
      implements TableModelListener {

    /**
     * Replaces the list contents with the model's current row names. The cast holds because only
     * the constructor taking a StringMatrixTableModel registers this listener.
     */
    public void tableChanged(TableModelEvent te) {
      if (rowNameList != null) {
        rowNameList.setListData(((StringMatrixTableModel) tableModel).getRowNames());
      }
    }
  }

  private class LocalTable
      extends JTable {

    LocalTable(TableModel tableModel) {
      super(tableModel);
    }

    /**
     * For each column, takes the widest of the column name and all cell texts in the table font,
     * and the header renderer's preferred width. It then adds the cell renderer's left and right
     * insets plus 10 pixels. For example, with widest text 42, header 50 and insets 1 and 1, the
     * width is 50 + 2 + 10 = 62.
     */
    public void resizeColumns( Dimension psize ) {

      int totalsize=0;
      int ncols = this.getColumnCount();


      FontMetrics tempfm = getFontMetrics(this.getFont());

      for( int i=0; i < this.getColumnCount(); ++i ) {

        int hwidth=0;
        int maxwidth=0;
        Vector colstrs = new Vector();

        // get column name
        colstrs.addElement( getColumnName( i ) );

        // get column values
        for( int j=0; j < this.getRowCount(); ++j ) {
          Object jobj = this.getValueAt(j,i);
          if( jobj == null ) {
            colstrs.addElement( "" );
          } else {
            colstrs.addElement( jobj.toString() );
          }
        }

        for( Enumeration elem = colstrs.elements();
            elem.hasMoreElements(); ) {
          int wid;
          if( ( wid = tempfm.stringWidth( 
              (String) elem.nextElement() ) ) > maxwidth ) {
            maxwidth = wid;
          }
        }

        // now consider the header renderer (if exists)

        TableColumn column = this.getColumnModel().getColumn( i );
        TableCellRenderer headerRenderer = column.getHeaderRenderer();

        // When the column has no renderer of its own, the header's default renderer is fetched by
        // reflection. Any failure is ignored, so the width then comes from the text alone.
        if( headerRenderer == null ) {
           try {
              JTableHeader th = this.getTableHeader();
              Class c = th.getClass();
              java.lang.reflect.Method m = 
                 c.getMethod( "getDefaultRenderer", null );
              headerRenderer =
                  (TableCellRenderer) m.invoke( th, null );
           } catch( Exception ex ) {
           }
        }

        if( headerRenderer != null ) {
          Component c = headerRenderer.getTableCellRendererComponent(
              this, column.getHeaderValue(), false, false, 0, 0);
          int wid = c.getPreferredSize().width;
          if( wid > maxwidth ) {
            maxwidth = wid;
          }
        }

        // now calc cell insets (if any)
        JComponent jc = (JComponent) this.getCellRenderer( 0, i ); 

          // Insets are taken from the renderer for row 0 and applied to the whole column.
          Insets insets = jc.getInsets();
          maxwidth += insets.left + insets.right + 10;   // extra padding
          getColumnModel().getColumn(i).setPreferredWidth( maxwidth );
          // Setting minimum and maximum equal to the preferred width pins the column so it cannot
          // be resized.
          getColumnModel().getColumn(i).setMinWidth( maxwidth );
          getColumnModel().getColumn(i).setMaxWidth( maxwidth );
          sizeColumnsToFit(i);
          totalsize += maxwidth;
      }
    }

    public void tableChanged(TableModelEvent te) {

       // The superclass runs first so that columns rebuilt by a structure change exist before
       // their widths are set.
       super.tableChanged( te );

       // Resizing is skipped while no font is set, since the widths depend on the font's metrics.
       if( this.getFont() != null ) {
         this.resizeColumns( null );
         this.revalidate();
         this.repaint();
       }

    }
    /**
     * Fills the clipped area with the parent's background before normal painting, so unpainted
     * parts of the table show the parent's color.
     */
    protected void paintComponent(Graphics g) {
      if( this.getParent() != null ) {
        Rectangle r = g.getClipBounds();
        g.setColor(this.getParent().getBackground());
        g.fillRect(r.x, r.y, r.width, r.height);
        
      }
      super.paintComponent( g );

    }
  }

  public JTable getTable() {
    return table;
  }
}
