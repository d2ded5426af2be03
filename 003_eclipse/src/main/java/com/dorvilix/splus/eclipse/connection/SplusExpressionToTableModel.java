package com.dorvilix.splus.eclipse.connection;

import com.dorvilix.splus.SplusEngineBusyException;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.util.StringMatrixTableModel;

public class SplusExpressionToTableModel extends StringMatrixTableModel {

    public SplusExpressionToTableModel(String expression) {
        super(expression);
    }

    public void refresh() {
        try {
            // A plain NoConnection makes this cast throw, and the error warning below is shown.
            DefaultConnection dc = 
                (DefaultConnection)SplusEditorPlugin.getDefault().getConnection();
            
            //empty query through the connection before loading the table
            dc.doDataQuery("");
            
            super.refresh();
        }
        catch (SplusEngineBusyException ex) {
            // The busy exception from either the empty query or the load shows this warning
            // instead of loading.
            SplusEditorPlugin.displayWarning("Engine Busy",
                "Cannot load this table.  S-PLUS Engine is busy.  Try "+
                "refreshing when S-PLUS is not busy.");
        } 
        catch (Exception ex) {
            SplusEditorPlugin.displayWarning("Error", ex.getMessage());
            ex.printStackTrace();
        }
    }
    
}
