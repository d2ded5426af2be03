package com.dorvilix.splus.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Static helpers that read a registered ResultSet into per-column
 * value arrays.
 */
public class ResultSetUtilities {
	// Prohibit instantiation.
	private ResultSetUtilities() {}
	
	// Table storing ResultSets.
	private static final ResultSetUtilities anInstance =
		new ResultSetUtilities();
	private static final Hashtable        rsTable = new Hashtable();

	// Object saving data for later use.
	private static int colCount = 0;
	private static int nextCol  = 0;
	private static String[]        colNames;
	private static int[]           colTypeCodes;
	private static String[]        colTypeNames;
	private static ArrayList[] colValues;
    
	
	/**
	 * Register the specified result set with the table.
	 * 
	 * @param key result set identifier.
	 * @param rs  result set to register.
	 */
	public static void register(String key, ResultSet rs) {
		rsTable.put(key, rs);
	}
	
    
	/**
	 * Remove the result set specified by the key from the table.
	 * 
	 * @param key result set identifier.
	 */
	public static void unregister(String key) {
		rsTable.remove(key);
	}
	
    
	/**
	 * Processes the result set (identified by the key) into the data
	 * saving objects.
	 * 
	 * @param key result set identifier.
	 * @return true if a result set was registered under the key.
	 * @exception java.sql.SQLException
	 */
	public static boolean getData(String key) throws java.sql.SQLException {
		boolean retVal = true;
		ResultSet rs = (ResultSet)rsTable.get(key);
		clearData();
		if (rs != null) {
			try {
				// Get column meta data.
				ResultSetMetaData rsmd = rs.getMetaData();
				colCount    = rsmd.getColumnCount();
				colValues   = new ArrayList[colCount];
				colNames    = new String[colCount];
				colTypeCodes= new int[colCount];
				colTypeNames= new String[colCount];
				for (int i=0; i<colCount; i++) {
					colNames[i]    = rsmd.getColumnName(i+1);
					colTypeCodes[i]= rsmd.getColumnType(i+1);
					colTypeNames[i]= rsmd.getColumnTypeName(i+1);
				}
				
				// Get row count.
				int rowCount = 20;
				if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
					rs.last();
					rowCount = rs.getRow();
					rs.beforeFirst();
				}
				
				// Initialize column values.
				for (int i=0; i<colCount; i++)
					colValues[i] = new ArrayList(rowCount);

				// Get column values.
				while (rs.next()) {
					for (int i=0; i<colCount; i++)
						colValues[i].add(rs.getObject(i+1));
				}
			}
			catch (SQLException se) {
				clearData();
				throw se;
			}
		}
		else
			retVal = false;
			
		return retVal;
	}
		
        
	/**
	 * Clears saved data values.
	 */
	public static void clearData() {
		colCount     = 0;
		nextCol      = 0;
		colNames     = null;
		colTypeCodes = null;
		colTypeNames = null;
		colValues    = null;
	}	
		

	/**
	 * Return the number of columns in the result set.
	 * 
	 * @return int number of columns.
	 */
	public static int getColumnCount() {
		return colCount;
	}

	/**
	 * Return the names of all the columns in the result set.
	 * 
	 * @return String[] column names.
	 */
	public static String[] getColumnNames() {
		return colNames;
	}
   
	/**
	 * Return the types of all the columns in the result set.
	 * @return int[] column types based on java.sql.Types values (e.g., Types.VARCHAR).
	 */
	public static int[] getColumnTypes() {
		return colTypeCodes;
	}

	/**
	 * Return the types of all the columns in the result set as SQL strings.
	 * @return String[] column type names.
	 */
	public static String[] getColumnTypeNames() {
		return colTypeNames;
	}
    
	/**
	 * Get all of the values for the next column in the result set.  The
	 * columns are taken in order, and once every column has been processed
	 * the returned object is null.
	 * @return Object array of values (e.g., int[], double[], or String[]) or null if there is no next column.
	 * A SQL NULL gives a null string, NaN, or Integer.MIN_VALUE, the integer NA of S.
	 */
	public static Object getNextColumn() {
		if(nextCol >= colCount)
			return null;
		int col = nextCol++;
		List valueList = colValues[col];
		int type = colTypeCodes[col];
		int i, size = valueList.size();
		Object output = null;
		switch(type) {
			case Types.DATE:
                                long[] dat = new long[size];
                                for(i = 0; i < size; i++)
                                        dat[i] = ((Date)valueList.get(i)).getTime();
                                output = dat;
                                break;
                        case Types.TIME:
                                long[] time = new long[size];
                                for(i = 0; i < size; i++)
                                        time[i] = ((Time)valueList.get(i)).getTime();
                                output = time;
                                break;
                        case Types.TIMESTAMP:
                                long[] timestamp = new long[size];
                                for(i = 0; i < size; i++) {
                                        Timestamp ts = (Timestamp)valueList.get(i);
                                        timestamp[i] = ts.getTime();
                                }
                                output = timestamp;
                                break;
			default:
				String[] str = new String[size];
				for(i = 0; i < size; i++)
					str[i] = valueList.get(i) == null ? null : valueList.get(i).toString();
				output = str;
				break;
			case Types.BIT:
				boolean[] bool = new boolean[size];
				for(i = 0; i < size; i++)
					bool[i] = ((Boolean)valueList.get(i)).booleanValue();
				output = bool;
				break;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				int[] iArr = new int[size];
				for(i = 0; i < size; i++)
					iArr[i] = valueList.get(i) == null ? Integer.MIN_VALUE : ((Integer)valueList.get(i)).intValue();
				output = iArr;
				break;
			case Types.BIGINT:
				long[] lArr = new long[size];
				for(i = 0; i < size; i++)
					lArr[i] = ((Long)valueList.get(i)).longValue();
				output = lArr;
				break;
			case Types.REAL:
				float[] fArr = new float[size];
				for(i = 0; i < size; i++)
					fArr[i] = valueList.get(i) == null ? Float.NaN : ((Float)valueList.get(i)).floatValue();
				output = fArr;
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				double[] dArr = new double[size];
				for(i = 0; i < size; i++)
					dArr[i] = valueList.get(i) == null ? Double.NaN : ((Double)valueList.get(i)).doubleValue();
				output = dArr;
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				double[] decArr = new double[size];
				for(i = 0; i < size; i++)
					decArr[i] = valueList.get(i) == null ? Double.NaN : ((BigDecimal)valueList.get(i)).doubleValue();
				output = decArr;
				break;
		}
		return output;
	}
	
}
