package com.dorvilix.splus;

import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMethods;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * SplusDataSetComboBox
 *
 *  Combo box listing the available data.frame objects. When a data set is
 *  chosen, its column names are queried and every registered
 *  SplusControlMethods gets the new column list as its options.
 */


public class SplusDataSetComboBox
        extends SplusComboBox
        implements SplusDataColumnListProvider{
   // static DataSetList shared by all instances;
   // it is initialized when the first DataSet is instantiated.
   static String[] dataSetList = null;

   /***********************************************************************************
    * Constructors
    ***********************************************************************************/
   public SplusDataSetComboBox( ) {
      // Label is known, simply + the base constructor...
      this("Data Set:");
      // The mnemonic is set after the delegated constructor has built the list and the listener.
      this.setMnemonic('D');
   }

   // Allow for public usage to set describe ones own label
   public SplusDataSetComboBox(String input_label, char mnemonic) {
      // Delegating first means the label, option list and selection listener exist before the
      // mnemonic is set.
      this(input_label);
      this.setMnemonic(mnemonic);
   }
   public SplusDataSetComboBox(String input_label, int mnemonic) {
      this(input_label);
      this.setMnemonic(mnemonic);
   }

   public SplusDataSetComboBox(String _label) {
      // base class constructor
      super(_label);

      // initialize the dataSetList if not yet done
      if (null == dataSetList) {
         // dataSetList is static, so only the first instance queries it. Later instances reuse the
         // same list until updateDataSetList() is called.
         updateDataSetList();
      }

      // Initialize the option list
      this.setOptionList(dataSetList);
      // getCurrentDataSet() returns an empty string, which updateColumnList() treats as no
      // selection.
      this.setValue(getCurrentDataSet());

      // initialize the column list
      updateColumnList();

      // on selection, refresh the column list and the registered column controls
      this.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The column list must be refreshed before the controls are updated, or they would
            // receive the previous data set's columns.
            updateColumnList();
            updateRegisteredColumnControls();
         }
      });
   }

   public static final String getCurrentDataSet() {
      // Placeholder: no current data set
      return "";
   }

   public static final String[] getDataSetList() {
      // Make sure the list is initialized, then return it
      if (null == dataSetList) {
         updateDataSetList();
      }
      return dataSetList;
   }
   
   public static final void updateDataSetList() {
      // Query the names of all objects of class data.frame
      dataSetList = com.dorvilix.splus.SplusObjectComboBox.getObjectsOfClass("data.frame", true);
   }


   /***********************************************************************************
    * Column List Variables
    ***********************************************************************************/
   public String[] getColumnList(){
     return columnList;
   }
   /**
    * The list starts as one empty entry rather than null, so registered controls always receive an
    * array.
    */
   String[] columnList={""};


   /***********************************************************************************
    * Controls that receive the column list of the selected data set
    ***********************************************************************************/
   Vector registeredColumnControls = new Vector();

   private void updateColumnList(){
      String data_set = getValue();
      // With no selection, the list holds one empty entry and no query is sent.
      if((data_set==null) || "".equals(data_set)){
        columnList= new String[]{""};
      }
      else{

          // The engine returns the column names only for an existing data.frame. Otherwise it
          // returns "", giving a single empty entry.
          String query = "if (exists(\"" + data_set
                           + "\") && inherits(" + data_set + ",\"data.frame\")){ "
                           + "names(" + data_set + ")"
                           + "} else "
                           + "{ \"\"}";

          // On any exception, including a result with no string data, columnList is reset to
          // a single empty entry.
          try{
              SplusDataResult datares = SplusSystem.getEngineQueryHandler().processDataQuery(query);
              columnList = datares.getStringData();
          } catch(Exception e){
              columnList = new String[]{""};
          }
      }
   }


   public void registerColumnControl(SplusControlMethods target_control) {
      // add the control to the list of column controls
      registeredColumnControls.add(target_control);
   }

   private void updateRegisteredColumnControls() {
      // For each of the targets, set the updated column list and clear its value
      for (int control = 0; control < registeredColumnControls.size(); control++) {
         // Only registerColumnControl() adds to this vector, so every element is a
         // SplusControlMethods.
         SplusControlMethods column_control = (SplusControlMethods)registeredColumnControls.elementAt(control);
         column_control.setOptionList(columnList);
         // The value is cleared because the old column may not exist in the newly chosen data set.
         column_control.setValue("");
      }
   }
}
