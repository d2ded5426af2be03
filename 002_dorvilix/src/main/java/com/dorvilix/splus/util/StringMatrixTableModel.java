/*
 * Supplies table data from the result of an engine data query. refresh evaluates the stored
 * expression and unpacks a flat string array into dimensions, row names, column names and cell
 * values. The constructor calls it once, and later calls reload the data. Each refresh fires a
 * structure change so listening tables rebuild their columns. On any failure it shows a warning
 * and falls back to a 1×1 table holding empty strings.
 */
package com.dorvilix.splus.util;

import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusSystem;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class StringMatrixTableModel
    extends AbstractTableModel {
  String dataExpression;
  private int numRows;
  private int numCols;
  private String[] rowNames;
  private String[] colNames;
  private String[] dataValues;

  public StringMatrixTableModel(String dataExpression) {
    super();
    this.dataExpression = dataExpression;
    refresh();
  }

  public int getRowCount() {
    return numRows;
  }

  public int getColumnCount() {
    return numCols;
  }

  public Object getValueAt(int row, int col) {
    // Values are stored column by column. With 3 rows, cell (1, 2) is at index 3*2 + 1 = 7.
    return dataValues[numRows * col + row];
  }

  public String getRowName(int rowIndex) {
    return rowNames[rowIndex];
  }

  public String getColumnName(int colIndex) {
    return colNames[colIndex];
  }

  public String[] getRowNames() {
    return rowNames;
  }

  public String[] getColumnNames() {
    return colNames;
  }

  public void refresh() {
    SplusDataResult dataResult;
    boolean errorOnAccess = false;
    try {
      dataResult = SplusSystem.getEngineQueryHandler().
          processDataQuery(dataExpression);
      if (dataResult == null) {
        errorOnAccess = true;
      } else {
        // Expected layout: the row count, the column count, the row names, the column names, then
        // the values column by column. A 2×2 result has 2 + 2 + 2 + 4 = 10 entries.
        String[] dataArray = dataResult.getStringData();
        // extract row count
        numRows = new Integer(dataArray[0]).intValue();
        // extract column count
        numCols = new Integer(dataArray[1]).intValue();
        // The names and values start right after the two count entries.
        int counter = 2;

        // extract row names
        rowNames = new String[numRows];
        for (int i = 0; i < numRows; i++, counter++) {
          rowNames[i] = dataArray[counter];
        }
        // extract column names
        colNames = new String[numCols];
        for (int i = 0; i < numCols; i++, counter++) {
          colNames[i] = dataArray[counter];
        }
        // extract data values
        int numCells = numRows * numCols;
        dataValues = new String[numCells];
        for (int i = 0; i < numCells; i++, counter++) {
          dataValues[i] = dataArray[counter];
        }
      }
    } catch (Exception ex) {
      // error accessing results
      errorOnAccess = true;
    }
    // This branch also covers a parse that failed partway through, resetting every field that may
    // already have changed.
    if (errorOnAccess) {
      // create at least one empty field so that the table is not empty
      numRows = 1;
      numCols = 1;
      rowNames = new String[] {"" };
      colNames = new String[] {"" };
      dataValues = new String[] {"" };
      JOptionPane.
          showMessageDialog(SplusSystem.getDefaultFrame(),
                            "Query for table values failed.  Creating and empty table.",
                            "Table Creation Error",
                            JOptionPane.WARNING_MESSAGE);
    }
    // Fired on both success and fallback, so views always rebuild their columns and widths.
    fireTableStructureChanged();
  }
}
