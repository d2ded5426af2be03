/*
 * Builds a group panel for choosing a variance function and turns the choices into one string that
 * is registered as the weights argument. The Type combo's listener enables the covariate,
 * group-column and parameter controls from the flag row for the chosen label. An invisible control
 * assembles the call text from whichever of those controls the row allows.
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

public class MixedEffectsVarianceGroup
extends SplusGroupPanel {
  LocalInvisibleControl varField;
  SplusComboBox varType;
  SplusDataColumnComboBox varCovariate;
  SplusDataColumnListBox varGroupColumns;
  SplusTextField varParameters;
  /**
   * Holds varField at index 0, followed by the visible controls; registerControls skips index 0.
   */
  ArrayList controlList = new ArrayList();

  private class LocalInvisibleControl extends SplusInvisibleControl {
    LocalInvisibleControl()	{super("");}

    /**
     * Each part is taken only when its flag is set for the selected type, so a disabled control
     * adds nothing even if it still holds text. The form is built as ~x|y, ~x or ~1|y, and any
     * non-blank parameters follow after a comma.
     */
    public String getValue() {
      String s = "";
      int itype = varType.getSelectedIndex();	//varType
      if (itype > 0) {
        String x = enableValueList[itype][0] ? varCovariate.getValue() : "";		//varCovariate
        // Several group columns are joined with a slash, so a,b gives a/b. The <NONE> placeholder
        // contains no comma, so it passes through unchanged and is then cleared.
        String y = enableValueList[itype][1] ? varGroupColumns.getValue().replace(',','/') : "";	//varGroupColumns
        if (y.equals("<NONE>"))
          y = "";
        String p = enableValueList[itype][2] ? varParameters.getValue() : "";	//varParameters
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
        // Example: Power (index 2) with covariate age, groups a,b and no parameters gives
        // varPower(form = ~age|a/b). Combination with parameters p gives varComb(p).
        s = funcNameList[itype] + "(" + form + ")";
      }
      return s;
    }
  }

  /**
   * These three tables are parallel: index i gives the label, its function name and its flags for
   * covariate, group columns and parameters.
   */
  private static final String[] varTypeList = {"None", "Exponential",
  "Power", "Constant Plus Power", "Identity", "Fixed", "Combination"};

  private static final String[] funcNameList = {"", "varExp", "varPower", "varConstPower",
  "varIdent", "varFixed", "varComb"};

  /**
   * Identity takes no covariate, Fixed takes only a covariate, and Combination takes only
   * parameters.
   */
  private static final boolean[][] enableValueList = {
    {false, false, false},		//NONE
    {true, true, true},			//Exponential
    {true, true, true},			//Power
    {true, true, true},			//Constant plus Power
    {false, true, true},			//Identity
    {true, false, false},			//Fixed
    {false, false, true}};			//Combination
  /**
   * The map is static, so it is built once by the first instance and shared.
   */
  private static HashMap enableValueMap = null;

  private void createEnableValueMap () {
    /* put all values into hash table */
    this.enableValueMap = new HashMap(varTypeList.length);
    for (int i = 0; i < varTypeList.length; i++)
      enableValueMap.put( varTypeList[i], enableValueList[i]);
  }

  /**
  * Constructor takes the group label and the data set combo box that
  * supplies the columns, and sets up the form display.
  */
  public MixedEffectsVarianceGroup(String label, SplusDataSetComboBox dsets)	{
    super(label);

    // invisible dummy field for weights argument
    varField = new LocalInvisibleControl();
    controlList.add(varField);

    // variance function type
    varType = new SplusComboBox("Type", 'T', varTypeList);
    varType.setValue("None");
    varType.setEditable(false);
    this.add(varType);
    controlList.add(varType);

    // covariate
    varCovariate = new SplusDataColumnComboBox("Covariate", 'C', dsets);
    varCovariate.setEnabled(false);
    varCovariate.setValue("");
    this.add(varCovariate);
    controlList.add(varCovariate);

    // grouping factor
    varGroupColumns = new SplusDataColumnListBox("Group Variables", 'G', dsets);
    varGroupColumns.setPrepend(new String[]{"<NONE>"});
    varGroupColumns.setValue("<NONE>");
    varGroupColumns.setEnabled(false);
    this.add(varGroupColumns);
    controlList.add(varGroupColumns);

    // parameters
    varParameters = new SplusTextField("Parameters", 'P');
    varParameters.setEnabled(false);
    this.add(varParameters);
    controlList.add(varParameters);

    if (enableValueMap == null)
      createEnableValueMap();

    varType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Flags are looked up by the label shown in the combo box. Each change enables exactly the
        // controls that row allows and disables the rest.
        enableKey = varType.getValue();
        enableValue = (boolean[]) enableValueMap.get(enableKey);
        varCovariate.setEnabled(enableValue[0]);
        varGroupColumns.setEnabled(enableValue[1]);
        varParameters.setEnabled(enableValue[2]);
      }
    });

  }

  public void registerControls(SplusFunctionInfo info)	{
    // Registers the invisible field as weights; the remaining controls are added with an empty
    // name.
    info.add(varField, "weights");
    for (int i = 1; i < controlList.size(); i++)
      info.add((SplusControlMethods)controlList.get(i),"");
  }

  private String enableKey;
  private boolean[] enableValue;
}
