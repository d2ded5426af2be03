/*
 * Builds the parametric survival regression dialog as three tabs: Model, Options and Results.
 * Controls on every tab register on the same SplusFunctionInfo, so their arguments are collected
 * together. On the Model tab, a two-column area for data, distribution and the saved model name
 * sits above a full-width formula row. That row's button opens a SurvivalFormulaDialog bound to
 * the formula field and the data set. Options holds the optimization settings, and Results holds
 * the printed-output switches plus a data set in which to save fitted values and residuals.
 * isComplete requires a data set and a formula.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusWideFormulaField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ParametricSurvivalDialog extends SplusDialog {
  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox weightsColumn;
  /**
   * formulaField and dataSet are fields, so the button's listener can reach them when it fires;
   * isComplete also reads them.
   */
  SplusWideFormulaField formulaField;
  SplusButton formulaButton;

  public ParametricSurvivalDialog() {
    super("Parametric Survival");

    JTabbedPane tabs  = new JTabbedPane();

    SplusGroupPanel group;
    SplusComboBox comboBox;
    SplusCheckBox checkBox;
    // This box selects where results are saved; it is distinct from the input dataSet field.
    SplusDataSetComboBox dataSetComboBox;

    /*
    ** Create the function info
    */
    SplusFunctionInfo info = new SplusFunctionInfo("menuSurvReg");
    setFunctionInfo(info);

    ////////////////////////////////////////////////////////////////////////////////
    ////                     Model Tab
    ////////////////////////////////////////////////////////////////////////////////
    
    JPanel modelTab = new JPanel();
    tabs.addTab("Model", modelTab);

    // modelBox holds the two columns side by side; variablesBox holds the formula group; modelTab
    // stacks them vertically.
    Box modelBox = new Box(BoxLayout.X_AXIS);
    Box variablesBox = new Box(BoxLayout.X_AXIS);
    Box modelLeftBox = new Box(BoxLayout.Y_AXIS);
    Box modelRightBox = new Box(BoxLayout.Y_AXIS);
    modelBox.add(modelLeftBox);
    modelBox.add(modelRightBox);
    modelTab.setLayout(new BoxLayout(modelTab, BoxLayout.Y_AXIS));
    modelTab.add(modelBox);
    modelTab.add(variablesBox);

    /*
    ** "Data" group
    */
    group = new SplusGroupPanel("Data");
    modelLeftBox.add(group);
    dataSet = new SplusDataSetComboBox();
    group.add(dataSet);
    info.add(dataSet, "data");
    weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
    // Weights start empty, and isComplete does not check them, so they may stay blank.
    weightsColumn.setValue("");
    group.add(weightsColumn);
    info.add(weightsColumn, "weights");
    SplusSubsetField subset = new SplusSubsetField();
    group.add(subset);
    info.add(subset, "subset");
    checkBox = new SplusCheckBox("Omit Rows with Missing Values", 'M');
    checkBox.setValue("T");
    group.add(checkBox);
    info.add(checkBox, "na.omit.p");

    modelLeftBox.add(new SplusBoxFiller(3));

    /*
    ** "Model" group
    */
    group = new SplusGroupPanel("Model");
    modelRightBox.add(group);
    comboBox = new SplusComboBox("Distribution", 'B',
        new String[] { "weibull", "exponential", "extreme", "gaussian", "logistic", "loggaussian", "loglogistic", "rayleigh", "t" });
    // The box is not editable, so the distribution is one of the nine listed names, starting at
    // weibull.
    comboBox.setValue("weibull");
    comboBox.setEditable(false);
    group.add(comboBox);
    info.add(comboBox, "dist", true);
    SplusTextField text = new SplusTextField("Scale", 'A');
    // Scale defaults to "0" and is not required by isComplete.
    text.setValue("0");
    group.add(text);
    info.add(text, "scale");

    text = new SplusTextField("Fixed Parameters", 'P');
    group.add(text);
    // Fixed parameters are registered with the same extra false, true flags used for levels in the
    // orthogonal array dialog.
    info.add(text, "parms", false, true);
    
    group = new SplusGroupPanel("Save Model Object");
    modelRightBox.add(group);
    SplusTextField resultsName = new SplusTextField("Save As", 'S');
    group.add(resultsName);
    info.setResultControl(resultsName);
    
    /*
    ** "Variables" group
    */
    group = new SplusGroupPanel("Variables");
    variablesBox.add(group);
    formulaField = new SplusWideFormulaField();
    group.add(formulaField);
    info.add(formulaField, "formula");
    formulaButton = new SplusButton("Create Formula", 'C');
    // Each click builds a new SurvivalFormulaDialog. It reads formulaField and dataSet at click
    // time and passes the TYPE_SURVREG constant.
    formulaButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new SurvivalFormulaDialog(formulaField, dataSet, SurvivalFormulaDialog.TYPE_SURVREG).show();
      }
    });
    // A 5-pixel strut and trailing glue put the button at the left with a small indent; vertical
    // struts pad it above and below.
    Box buttonBox = new Box(BoxLayout.X_AXIS);
    buttonBox.add(Box.createHorizontalStrut(5));
    buttonBox.add(formulaButton);
    buttonBox.add(Box.createHorizontalGlue());
    group.add(Box.createVerticalStrut(5));
    group.add(buttonBox);
    group.add(Box.createVerticalStrut(5));
        
    // A wide filler under variablesBox at the bottom of the Model tab.
    modelTab.add(new SplusWideBoxFiller());
        
    ////////////////////////////////////////////////////////////////////////////////
    ////                     Options Tab
    ////////////////////////////////////////////////////////////////////////////////
    JPanel optionTab = new JPanel();
    tabs.addTab("Options", optionTab);

    Box optionLeftBox = new Box(BoxLayout.Y_AXIS);
    Box optionRightBox = new Box(BoxLayout.Y_AXIS);

    optionTab.setLayout(new BoxLayout(optionTab, BoxLayout.X_AXIS));
    optionTab.add(optionLeftBox);
    optionTab.add(optionRightBox);

    /*
    ** Optimization parameters
    */
    group = new SplusGroupPanel("Optimization Parameters");
    optionLeftBox.add(group);
    text = new SplusTextField("Convergence Tolerance", 'T');
    // The defaults are a tolerance of 0.00001 and 30 iterations; initial values start empty.
    text.setValue("0.00001");
    group.add(text);
    info.add(text, "eps");
    text = new SplusTextField("Initial Parameter Values", 'P');
    group.add(text);
    info.add(text, "init");
    text = new SplusTextField("Max Iterations", 'I');
    text.setValue("30");
    group.add(text);
    info.add(text, "iter.max");

    optionLeftBox.add(new SplusBoxFiller());

    // The right column of the Options tab holds only a filler.
    optionRightBox.add(new SplusBoxFiller());

    ////////////////////////////////////////////////////////////////////////////////
    ////                     Results Tab
    ////////////////////////////////////////////////////////////////////////////////
    JPanel resultsTab = new JPanel();
    tabs.addTab("Results", resultsTab);

    Box resultsLeftBox = new Box(BoxLayout.Y_AXIS);
    Box resultsRightBox = new Box(BoxLayout.Y_AXIS);

    resultsTab.setLayout(new BoxLayout(resultsTab, BoxLayout.X_AXIS));
    resultsTab.add(resultsLeftBox);
    resultsTab.add(resultsRightBox);

    group = new SplusGroupPanel("Printed Results");
    resultsLeftBox.add(group);
    checkBox = new SplusCheckBox("Short Output", 'S');
    group.add(checkBox);
    info.add(checkBox, "print.short");
    checkBox = new SplusCheckBox("Long Output", 'L');
    // Long output starts checked and short output unchecked; the two are separate arguments and
    // are not linked.
    checkBox.setValue("T");
    group.add(checkBox);
    info.add(checkBox, "print.long");

    resultsLeftBox.add(new SplusBoxFiller());

    group = new SplusGroupPanel("Saved Results");
    resultsRightBox.add(group);
    dataSetComboBox = new SplusDataSetComboBox("Save In", 'I');
    // The save target starts empty and is registered under save.name with the true flag; the
    // checkboxes below choose what goes into it.
    dataSetComboBox.setValue("");
    group.add(dataSetComboBox);
    info.add(dataSetComboBox, "save.name", true);
    checkBox = new SplusCheckBox("Fitted Values", 'F');
    group.add(checkBox);
    info.add(checkBox, "save.fit.p");
    checkBox = new SplusCheckBox("Response Residuals", 'R');
    group.add(checkBox);
    info.add(checkBox, "save.resid.response.p");
    checkBox = new SplusCheckBox("Deviance Residuals", 'D');
    group.add(checkBox);
    info.add(checkBox, "save.resid.deviance.p");
    checkBox = new SplusCheckBox("Working Residuals", 'W');
    group.add(checkBox);
    info.add(checkBox, "save.resid.working.p");
    checkBox = new SplusCheckBox("Matrix Residuals", 'D');
    group.add(checkBox);
    info.add(checkBox, "save.resid.matrix.p");

    resultsRightBox.add(new SplusBoxFiller());    

    ////////////////////////////////////////////////////////////////////////////////
    ////          Finish building the dialog.
    ////////////////////////////////////////////////////////////////////////////////
    setCenterPanel(tabs);
  }

  public boolean isComplete() {
    // Only the input data set and the formula are required; the save target and all options may be
    // left empty.
    return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
  }
}
