/*
 * Builds a two-column dialog for "menuFacDesign" and registers text fields, a spinner and a check
 * box with one SplusFunctionInfo under argument names such as levels, fraction, restrict and
 * save.name. No listeners are attached, so every control stays enabled as constructed. Only the
 * Levels field is kept as a member, because isComplete is the only code that reads a control after
 * construction.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusIntegerSpinner;
import com.dorvilix.controls.SplusTextField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Defines a dialog for creating factorial designs.
 */
public class FactorialDesignDialog extends SplusDialog
{
   /**
    * The only control held as a field, because isComplete checks it.
    */
   SplusTextField levelsField;
   
   public FactorialDesignDialog()
   {
      super("Factorial Design");

      // View Panel this dialog
      JPanel panel = new JPanel();
      Box column1 = new Box(BoxLayout.Y_AXIS);
      Box column2 = new Box(BoxLayout.Y_AXIS);
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(column1);
      panel.add(column2);
      // End View Panel this dialog

      // Model for this dialog
      SplusFunctionInfo functionInfo;
      functionInfo = new SplusFunctionInfo("menuFacDesign");
      setFunctionInfo(functionInfo);
      // End Model
      
      // Design Structure Group
      SplusGroupPanel groupPanel = new SplusGroupPanel("Design Structure");
      column1.add(groupPanel);
      
      // Levels
      levelsField = new SplusTextField("Levels", 'L');
      groupPanel.add(levelsField);
      // Levels is registered with two extra flags (false, true), the same form the factor analysis
      // dialog uses for its starting values.
      functionInfo.add(levelsField, "levels", false, true);
      
      // Number of replications
      SplusIntegerSpinner integerSpinner = new SplusIntegerSpinner("Number of Replications", 'N', 1, 10, 1);
      groupPanel.add(integerSpinner);
      functionInfo.add(integerSpinner, "replications");
      
      // Fraction
      SplusTextField fractionTextField = new SplusTextField("Fraction", 'F');
      groupPanel.add(fractionTextField);
      functionInfo.add(fractionTextField, "fraction");      
      // End Design Structure

      column1.add(new SplusBoxFiller());
      
      // Names Group
      groupPanel = new SplusGroupPanel("Names");
      column2.add(groupPanel);
      
      // Factor Names
      SplusTextField factorNamesTextField = new SplusTextField("Factor Names", 'C');
      groupPanel.add(factorNamesTextField);
      functionInfo.add(factorNamesTextField, "factor.names.arg");

      // Row Names
      SplusTextField rowNamesTextField = new SplusTextField("Row Names", 'W');
      groupPanel.add(rowNamesTextField);
      functionInfo.add(rowNamesTextField, "row.names");  
      // End Names Group
      
      // Randomization Group
      groupPanel = new SplusGroupPanel("Randomization");
      column2.add(groupPanel);
      
      // Randomize Rows
      SplusCheckBox randomizeRows = new SplusCheckBox("Randomize Row Order", 'R');
      groupPanel.add(randomizeRows);
      functionInfo.add(randomizeRows, "randomize.rows");

      // Restricted Factors
      SplusTextField restrictedTextField = new SplusTextField("Restricted Factors", 'E');
      groupPanel.add(restrictedTextField);
      functionInfo.add(restrictedTextField, "restrict");  
      // End Randomization Group
      
      // Results Group
      groupPanel = new SplusGroupPanel("Results");
      column2.add(groupPanel);
      
      // Save In 
      SplusTextField saveInTextField = new SplusTextField("Save In", 'I');
      groupPanel.add(saveInTextField);
      // The Save In text field is registered as "save.name" with the extra true flag. This differs
      // from the Save As fields elsewhere, which are set as result controls.
      functionInfo.add(saveInTextField, "save.name", true);  
      // End Results Group

      column2.add(new SplusBoxFiller());

      setCenterPanel(panel);
   }

   @Override
   public boolean isComplete()
   {
      // Levels is the one required input. Every other field may be left empty when the dialog is
      // confirmed.
      return
         warnIfEmpty(levelsField);
   }   
}
