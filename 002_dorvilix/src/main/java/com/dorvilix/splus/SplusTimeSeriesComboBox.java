package com.dorvilix.splus;

import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMethods;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
   SplusTimeSeriesComboBox is a Swing-compatible control object specialized
   for selecting objects of class timeSeries in the S-PLUS engine workspace.
   When a time series is selected, its column names are queried from the
   engine through the SplusEngineQueryHandler, and the registered column
   controls are given the new column list.

 */
public class SplusTimeSeriesComboBox
    extends SplusComboBox
    implements SplusDataColumnListProvider
{
  /**
   * Shared by all instances. Refreshing it changes what the next constructor uses, but boxes
   * already built keep their own option list.
   */
  static String[] dataSetList = null;
  Vector registeredColumnControls = new Vector();
  /**
   * One empty name, so getColumnList() has a value before the first selection.
   */
  String[] columnList = {""};

  /**
     SplusTimeSeriesComboBox constructor
   */
  public SplusTimeSeriesComboBox()
  {
    this("Time Series Data:");
    setMnemonic('D');
  }

  /**
     SplusTimeSeriesComboBox constructor
     @param label  the name to be displayed for the control
     @param mnemonic  the mnemonic character
   */
  public SplusTimeSeriesComboBox(String label, char mnemonic)
  {
    this(label);
    setMnemonic(mnemonic);
  }

  /**
     SplusTimeSeriesComboBox constructor
     @param label  the name to be displayed for the control
     @param mn  an identification number for the mnemonic
   */
  public SplusTimeSeriesComboBox(String label, int mn)
  {
    this(label);
    setMnemonic(mn);
  }

  /**
     SplusTimeSeriesComboBox constructor
     @param label the name to be displayed for the control
   */
  public SplusTimeSeriesComboBox(String label)
  {
    super(label);

    // Queries the engine on every construction, so each new box lists the current timeSeries
    // objects.
    updateDataSetList();
    this.setOptionList(dataSetList);

    ActionListener actionListener = new ActionListener()
    {
      public void actionPerformed( ActionEvent e)
      {
        // The column list must be refreshed before it is pushed to the registered controls.
        updateColumnList();
        updateRegisteredColumnControls();
      }
    };

    this.addActionListener(actionListener);
  }

  /**
     Update the list of time Series datasets
   */
  public static final void updateDataSetList()
  {
    dataSetList = SplusObjectComboBox.getObjectsOfClass("timeSeries", true);
  }

  /**
     Gets an array of the column names
     @return column names as a String[]
   */
  public String[] getColumnList()
  {
    return columnList;
  }

  private void updateColumnList()
  {
    String dataSetName = this.getValue();


    // A null or empty selection resets the columns to one empty entry without querying the engine.
    if(dataSetName != null && !dataSetName.equals("")) {
        
        // Returns the series column names, or "" when the object is missing or not a timeSeries.
        // Example: for x it evaluates names(seriesData(x)).
        String query =
                "if (exists(\"" + dataSetName +
                "\") && inherits(" + dataSetName + ",\"timeSeries\")){" +
                " names(seriesData(" + dataSetName + "))" +
                "} else { \"\"}";
        // Any failure, including a non-string result, resets the columns to one empty entry.
        try {
          columnList =
          SplusSystem.getEngineQueryHandler()
                                 .processDataQuery(query).getStringData();
        }
        catch (Exception e) {
          columnList = new String[] {""};
        }

    } else {

        columnList = new String[] {""};
    }

  }

  /**
     Register any combo boxes that need their lists kept in sync with time series
    dataset selection
     @param cb  specialized combo box methods of a control, for instance, a
    variable selector
   */
  public void registerColumnControl(SplusControlMethods cb)
  {
    registeredColumnControls.add(cb);
  }

  private void updateRegisteredColumnControls()
  {
    for(int i=0; i<registeredColumnControls.size(); i++)
    {
      SplusControlMethods cb =
          (SplusControlMethods)registeredColumnControls.elementAt(i);

      cb.setOptionList(columnList);
      // Values are cleared because the old column may not exist in the new list.
      cb.setValue("");
    }
  }

}
