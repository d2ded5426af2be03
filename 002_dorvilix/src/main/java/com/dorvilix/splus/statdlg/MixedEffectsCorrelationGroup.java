/*
 * Builds a group panel for choosing a correlation structure and folds its settings into one string
 * that is registered as the correlation argument. The Type combo selects a row of three parallel
 * tables. Its listener enables the time, spatial, group and parameter controls according to that
 * row's flags. An invisible control assembles the call text from the current selections whenever
 * its value is read, and registerControls adds it and the visible controls to a SplusFunctionInfo.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMethods;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusInvisibleControl;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

public class MixedEffectsCorrelationGroup
extends SplusGroupPanel {
  LocalInvisibleControl corField;
  SplusComboBox corType;
  SplusDataColumnComboBox corTime;
  SplusDataColumnComboBox corGroupColumn;
  SplusDataColumnListBox corSpatial;
  SplusTextField corParameters;
  /**
   * Holds corField first, then the visible controls in creation order. registerControls relies on
   * corField being at index 0.
   */
  ArrayList controlList = new ArrayList();

  private class LocalInvisibleControl extends SplusInvisibleControl {
    LocalInvisibleControl()	{super("");}

    /**
     * Returns an empty string for None (index 0). Otherwise it builds the form from a left side x
     * and a grouping y: x with y gives ~x|y, x alone gives ~x, and y alone gives ~1|y. Non-blank
     * parameters are appended after a comma, or stand alone if there is no form.
     */
    public String getValue() {
      String s = "";
      int itype = corType.getSelectedIndex();	//corType
      if (itype > 0) {
        String x = enableValueList[itype][0] ? corTime.getValue() : "";		//corTime
        // Spatial columns are used only for the spatial types; the comma list becomes a
        // sum, so "u,v" gives "u+v".
        if (enableValueList[itype][1]) {
          x = corSpatial.getValue();	//corSpatial
          // <NONE> is the prepended placeholder that means no spatial column is chosen.
          if (x.equals("<NONE>"))
            x = "";
          x = x.replace(',','+');
        }
        String y = corGroupColumn.getValue();	//corGroupColumn
        String p = corParameters.getValue();	//corParameters
        String form = "";
        if (x.length() > 0) {
          if (y.length() > 0)
            form = "form = ~" + x + "|" + y;
          else
            form = "form = ~" + x;
        }
        else if (y.length() > 0)
          form = "form = ~1|" + y;
        if (p.trim().length() > 0)	{
          if (form.length()>0)
            form += ", " + p;
          else
            form = p;
        }
        // Example: Exponential (index 7) with spatial columns u,v, group g and parameters "range =
        // 2" gives corExp(form = ~u+v|g, range = 2).
        s = funcNameList[itype] + "(" + form + ")";
      }
      return s;
    }
  }

  /**
   * The three tables are parallel by index: entry i of corTypeList names the choice whose function
   * is funcNameList[i] and whose flags are enableValueList[i].
   */
  private static final String[] corTypeList = {"None", "AR(1)",
  "ARMA(p,q)", "Banded", "Continuous AR(1)", "Compound Symmetric",
  "General Symmetric", "Exponential", "Gaussian", "Linear",
  "Rational Quadratic", "Spherical"};

  private static final String[] funcNameList = {"", "corAR1", "corARMA", "corBand",
  "corCAR1", "corCompSymm", "corSymm", "corExp", "corGaus", "corLin", "corRatio", "corSpher"};

  /**
   * Flags per row are time variable, spatial variables and group variable, and the listener also
   * uses the third flag for parameters. Rows 1 to 6 take a time variable, while rows 7 to 11 take
   * spatial columns.
   */
  private static final boolean[][] enableValueList = {
    {false, false, false, false},		//None
    {true, false, true, true},			//"AR(1)"
    {true, false, true, true},			//"ARMA(p,q)"
    {true, false, true, true},			//"Banded"
    {true, false, true, true},			//"Continuous AR(1)"
    {true, false, true, true},			//"Compound Symmetric"
    {true, false, true, true},			//"General Symmetric"
    {false, true, true, true},			//"Exponential"
    {false, true, true, true},			//"Gaussian"
    {false, true, true, true},			//"Linear"
    {false, true, true, true},			//"Rational Quadratic"
    {false, true, true, true}};		//"Spherical"
  /**
   * This map from type label to flag row is static, so it is built once by the first instance and
   * shared by all later ones.
   */
  private static HashMap enableValueMap = null;

  private void createEnableValueMap () {
    /* put all values into hash table */
    this.enableValueMap = new HashMap(corTypeList.length);
    for (int i = 0; i < corTypeList.length; i++)
      enableValueMap.put( corTypeList[i], enableValueList[i]);
  }

  /**
  * Constructor takes the group label and the data set combo box that
  * supplies the columns, and sets up the form display.
  */
  public MixedEffectsCorrelationGroup(String label, SplusDataSetComboBox dsets)	{
    super(label);

    // invisible dummy field for correlation argument
    corField = new LocalInvisibleControl();
    controlList.add(corField);

    // correlation structure type
    corType = new SplusComboBox("Type", 'Y', corTypeList);
    corType.setValue("None");
    corType.setEditable(false);
    this.add(corType);
    controlList.add(corType);

    // time variable
    corTime = new SplusDataColumnComboBox("Time Variable", 'I', dsets);
    corTime.setEnabled(false);
    corTime.setValue("");
    this.add(corTime);
    controlList.add(corTime);

    // zone coordinates variable(s)
    corSpatial = new SplusDataColumnListBox("Spatial Variables", 'S', dsets);
    corSpatial.setPrepend(new String[]{"<NONE>"});
    corSpatial.setValue("<NONE>");
    corSpatial.setEnabled(false);
    this.add(corSpatial);
    controlList.add(corSpatial);

    // grouping factor
    corGroupColumn = new SplusDataColumnComboBox("Group Variable", 'R', dsets);
    corGroupColumn.setEnabled(false);
    corGroupColumn.setValue("");
    this.add(corGroupColumn);
    controlList.add(corGroupColumn);

    // parameters
    corParameters = new SplusTextField("Parameters", 'A');
    corParameters.setEnabled(false);
    this.add(corParameters);
    controlList.add(corParameters);

    if (enableValueMap == null)
      createEnableValueMap();

    corType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Each change of type enables only the controls that its flag row allows. For example,
        // Gaussian enables spatial, group and parameters but disables time.
        enableKey = corType.getValue();
        enableValue = (boolean[]) enableValueMap.get(enableKey);
        corTime.setEnabled(enableValue[0]);
        corSpatial.setEnabled(enableValue[1]);
        corGroupColumn.setEnabled(enableValue[2]);
        corParameters.setEnabled(enableValue[2]);
      }
    });

  }

  public void registerControls(SplusFunctionInfo info)	{
    // corField supplies the correlation argument. The loop starts at 1 to skip it and registers
    // the visible controls with an empty name.
    info.add(corField, "correlation");
    for (int i = 1; i < controlList.size(); i++)
      info.add((SplusControlMethods)controlList.get(i),"");
  }

  /**
   * These are scratch values written by the type listener on each change.
   */
  private String enableKey;
  private boolean[] enableValue;
}
