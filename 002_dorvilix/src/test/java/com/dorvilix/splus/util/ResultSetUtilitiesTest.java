/*
 * Builds an in-memory CachedRowSet with a string, an integer and a double column, holding one full
 * row and one all-NULL row, registers it under a name and reads it back one column at a time.
 */
package com.dorvilix.splus.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.Test;

/** A registered result set read column by column, SQL NULLs included. */
public class ResultSetUtilitiesTest {

    @Test
    public void columnsWithNullsAreRead() throws Exception {
        RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
        meta.setColumnCount(3);
        meta.setColumnType(1, Types.VARCHAR);
        meta.setColumnType(2, Types.INTEGER);
        meta.setColumnType(3, Types.DOUBLE);
        CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
        rs.setMetaData(meta);
        Object[][] rows = { { "a", 1, 2.5 }, { null, null, null } };
        for (Object[] row : rows) {
            rs.moveToInsertRow();
            for (int c = 0; c < row.length; c++)
                rs.updateObject(c + 1, row[c]);
            rs.insertRow();
        }
        rs.moveToCurrentRow();
        // Inserting leaves the cursor on the insert row; it is moved back before the first row so
        // that reading starts at the top.
        rs.beforeFirst();
        ResultSetUtilities.register("q", rs);
        assertTrue(ResultSetUtilities.getData("q"));
        assertArrayEquals(new String[] { "a", null }, (String[]) ResultSetUtilities.getNextColumn());
        // A NULL integer comes back as Integer.MIN_VALUE, a NULL double as NaN and a NULL string
        // as null.
        assertArrayEquals(new int[] { 1, Integer.MIN_VALUE }, (int[]) ResultSetUtilities.getNextColumn());
        double[] d = (double[]) ResultSetUtilities.getNextColumn();
        assertEquals(2.5, d[0], 0);
        assertTrue(Double.isNaN(d[1]));
    }
}
