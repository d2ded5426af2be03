/*
 * Builds a four-tab dialog (Model, Options, Results, Predict) whose controls supply the arguments
 * of a nonlinear regression call. The constructor lays out each tab with Box containers. Each
 * input control is registered on one SplusFunctionInfo under an argument name such as "formula" or
 * "maxit". That info object is set on the dialog before any control is added, and it is the shared
 * state tying the controls to the call. The Save As field is registered as the result control
 * instead. isComplete checks the three controls kept as instance fields.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusWideFormulaField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog used for choosing model arguments of the <code>nls</code> function
 */
public class NonlinearRegressionDialog extends SplusDialog
{
  /**
   * Kept as fields rather than constructor locals because isComplete reads them after
   * construction; every other control is reachable only through its registration on the info
   * object.
   */
  SplusDataSetComboBox dataSet;
  SplusWideFormulaField formulaField;
  SplusWideTextField parameterField;
  
  public NonlinearRegressionDialog()
  {
    super("Nonlinear Regression");
    
    // Tabs are added in display order, and setCenterPanel at the end installs the whole tabbed
    // pane as the dialog body.
    JTabbedPane main = new JTabbedPane();
    
    SplusFunctionInfo info = new SplusFunctionInfo("menuNls");
    // The same info instance receives every add and setResultControl call below, so this is the
    // one place where the dialog's arguments are collected.
    setFunctionInfo(info);

    JPanel modelPanel = new JPanel();
    main.addTab("Model", modelPanel);
    
    Box modelLeftCol, modelRightCol, modelBottom;
    modelLeftCol = new Box(BoxLayout.Y_AXIS);
    modelRightCol = new Box(BoxLayout.Y_AXIS);
    modelBottom = new Box(BoxLayout.X_AXIS);
    
    // The model tab stacks a two-column top row (data on the left, save name on the right) over a
    // bottom row that holds the full-width model group, so the wide formula and parameter fields
    // get the whole width.
    Box modelTop = new Box(BoxLayout.X_AXIS);
    modelTop.add(modelLeftCol);
    modelTop.add(modelRightCol);
    modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.Y_AXIS));
    modelPanel.add(modelTop);
    modelPanel.add(modelBottom);
    
    // data
    SplusGroupPanel data = new SplusGroupPanel("Data");
    modelLeftCol.add(data);
    
    dataSet = new SplusDataSetComboBox();
    data.add(dataSet);
    info.add(dataSet, "data");
    
    // model object
    SplusGroupPanel modelObject = new SplusGroupPanel("Save Model Object");
    modelRightCol.add(modelObject);
    
    SplusTextField modelName = new SplusTextField("Save As", 'S');
    modelObject.add(modelName);
    // Registered as the result control instead of through add with an argument name, so this field
    // is not one of the named arguments.
    info.setResultControl(modelName);
    
    // model
    SplusGroupPanel model = new SplusGroupPanel("Model");
    modelBottom.add(model);
    
    formulaField = new SplusWideFormulaField();
    model.add(formulaField);
    info.add(formulaField, "formula");
    
    parameterField = 
    new SplusWideTextField("Parameters (name=value)", 'P');
    model.add(parameterField);
    // Unlike the other fields, this one is registered with two extra flags, false and true; its
    // label asks for name=value pairs, for example a=1, b=0.5.
    info.add(parameterField, "start", false, true);
    
    modelPanel.add(new SplusWideBoxFiller());
    
    // options tab
    
    JPanel optionsPanel = new JPanel();
    main.addTab("Options", optionsPanel);
    
    Box left, right;
    left = new Box(BoxLayout.Y_AXIS);
    right = new Box(BoxLayout.Y_AXIS);
    
    optionsPanel.setLayout(new BoxLayout(optionsPanel,BoxLayout.X_AXIS));
    optionsPanel.add(left);
    optionsPanel.add(right);
    
    SplusGroupPanel optimization = new SplusGroupPanel("Optimization Parameters");
    left.add(optimization);
    
    SplusTextField maxiter = new SplusTextField("Max Iterations",'I');
    // Optimization fields come prefilled: 50 iterations, a tolerance of 0.001 and a minimum scale
    // of 0.001, which stay unless the user edits them.
    maxiter.setValue("50");
    optimization.add(maxiter);
    info.add(maxiter, "maxit");
    
    SplusTextField tolerance = new SplusTextField("Convergence Tolerance",'T');
    tolerance.setValue("0.001");
    optimization.add(tolerance);
    info.add(tolerance, "tolerance");
    
    SplusTextField minscale = new SplusTextField("Min. Scale for Step Shrinkage",'S');
    minscale.setValue("0.001");
    optimization.add(minscale);
    info.add(minscale, "minscale");
    
    SplusCheckBox trace = new SplusCheckBox("Print Iteration Trace", 'P');
    optimization.add(trace);
    info.add(trace, "trace");
    
    left.add(new SplusBoxFiller());

    // An empty-titled group sits at the top of the right column, and the partial linear check box
    // is added straight to the column rather than inside a group.
    right.add(new SplusGroupPanel(""));
    
    SplusCheckBox partialAlg = new SplusCheckBox("Use Partial Linear Algorithm", 'U');
    right.add(partialAlg);
    info.add(partialAlg, "plinear.p");
    
    right.add(new SplusBoxFiller());
    
    // results tab
    JPanel resultsPanel = new JPanel();
    main.addTab("Results", resultsPanel);
    
    Box resultsLeft = new Box(BoxLayout.Y_AXIS);
    Box resultsRight = new Box(BoxLayout.Y_AXIS);
    
    resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
    resultsPanel.add(resultsLeft);
    resultsPanel.add(resultsRight);
    
    SplusGroupPanel printed = new SplusGroupPanel("Printed Results");
    resultsLeft.add(printed);
    
    SplusCheckBox shortCheck = new SplusCheckBox("Short Output", 'S');
    printed.add(shortCheck);
    info.add(shortCheck, "print.short.p");
    
    SplusCheckBox longCheck = new SplusCheckBox("Long Output", 'L');
    // Long output starts set to "T" while short output keeps its default, so long output is the
    // preselected print choice.
    longCheck.setValue("T");
    printed.add(longCheck);
    info.add(longCheck, "print.long.p");
    
    resultsLeft.add(new SplusBoxFiller());
    
    SplusGroupPanel saved = new SplusGroupPanel("Saved Results");
    resultsRight.add(saved);
    
    SplusDataSetComboBox save = new SplusDataSetComboBox("Save In", 'I');
    // Save In starts blank and is registered with an extra true flag, as the prediction Save In
    // combo is.
    save.setValue("");
    saved.add(save);
    info.add(save, "save.name", true);
    
    SplusCheckBox savefit = new SplusCheckBox("Fitted Values", 'F');
    saved.add(savefit);
    info.add(savefit, "save.fit.p");
    
    SplusCheckBox saveresid = new SplusCheckBox("Working Residuals", 'W');
    saved.add(saveresid);
    info.add(saveresid, "save.resid.p");
    
    resultsRight.add(new SplusBoxFiller());
    
    // prediction panel
    JPanel predictPanel = new JPanel();
    main.addTab("Predict", predictPanel);
    
    Box predictLeft = new Box(BoxLayout.Y_AXIS);
    Box predictRight = new Box(BoxLayout.Y_AXIS);
    
    predictPanel.setLayout(new BoxLayout(predictPanel, BoxLayout.X_AXIS));
    predictPanel.add(predictLeft);
    predictPanel.add(predictRight);
    
    SplusGroupPanel newData = new SplusGroupPanel("");
    predictLeft.add(newData);
    
    SplusDataSetComboBox newDataSet = new SplusDataSetComboBox("New Data",'N');
    // New data starts blank, so no prediction data set is named unless the user picks one.
    newDataSet.setValue("");
    newData.add(newDataSet);
    info.add(newDataSet, "newdata");
    
    SplusGroupPanel saved2 = new SplusGroupPanel("Save");
    predictLeft.add(saved2);
    
    SplusDataSetComboBox saveNew = new SplusDataSetComboBox("Save In",'I');
    saveNew.setValue("");
    saved2.add(saveNew);
    info.add(saveNew, "predobj.name", true);
    
    SplusCheckBox pcheck = new SplusCheckBox("Predictions",'P');
    saved2.add(pcheck);
    info.add(pcheck, "predict.p");
    
    SplusCheckBox ciCheck = new SplusCheckBox("Confidence Intervals", 'C');
    saved2.add(ciCheck);
    info.add(ciCheck, "ci.p");
    
    SplusCheckBox seCheck = new SplusCheckBox("Standard Errors",'S');
    saved2.add(seCheck);
    info.add(seCheck, "se.p");
    
    predictLeft.add(new SplusBoxFiller());
    
    SplusGroupPanel predictOptions = new SplusGroupPanel("Options");
    predictRight.add(predictOptions);
    
    SplusTextField confLevel = new SplusTextField("Confidence Level", 'L');
    // The confidence level starts at 0.95 and is passed as conf.level.
    confLevel.setValue("0.95");
    predictOptions.add(confLevel);
    info.add(confLevel, "conf.level");
    
    predictRight.add(new SplusBoxFiller());

    setCenterPanel(main);
  }
  
  /**
   * Returns true only when all three controls pass. Because && short-circuits, warnIfEmpty runs on
   * the next control only after the previous one returned true, so one check raises at most one
   * warning. The parameters field is required here, unlike any field on the other tabs.
   */
  public boolean isComplete()
  {
    return warnIfEmpty(dataSet) && warnIfEmpty(formulaField) 
      && warnIfEmpty(parameterField);
  }

}
