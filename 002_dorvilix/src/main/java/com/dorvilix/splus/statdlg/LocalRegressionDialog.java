/*
 * Builds a five-tab Swing dialog (Model, Options, Results, Plot, Predict) that gathers the
 * settings for a loess regression. Each control is created, placed in a group panel and then
 * registered with one SplusFunctionInfo made for "menuLoess", mostly under an argument name, while
 * the "Save As" field becomes its result control. Anonymous listeners tie controls together:
 * column choices are copied into the formula field, and option switches enable or disable the
 * fields that only matter for one choice. isComplete lets the dialog finish only when both the
 * data set and the formula pass warnIfEmpty.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusWideFormulaField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LocalRegressionDialog extends SplusDialog
{
  /**
   * Several of these controls are fields because the anonymous listeners or isComplete read them
   * after the constructor returns. Controls that nothing else reads stay local, reachable only
   * through the function info.
   */
  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox dependentColumn;
  SplusDataColumnComboBox weightsColumn;
  SplusDataColumnListBox independentColumnList;
  SplusDataColumnListBox dropQuadList;
  SplusDataColumnListBox condParamList;
  SplusWideFormulaField formulaField;
  SplusButton formulaButton;
  SplusRadioButtonGroup familyType;
  SplusRadioButtonGroup surfaceType;
  SplusTextField numIter,cellSize;
  SplusCheckBox addQuadratic;
  
  /**
   * Each control is built, added to its panel and then registered with functionInfo. Listeners are
   * attached after the controls they read and write exist, and the tabbed pane is installed as the
   * center panel only at the end.
   */
  public LocalRegressionDialog()
  {
    super("Local (Loess) Regression");
    
    JTabbedPane tabs = new JTabbedPane();

    // Every add call below goes to this single object, so it ends up holding all of the dialog's
    // inputs. setFunctionInfo hands it to the dialog before any control is registered.
    SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuLoess");
    setFunctionInfo(functionInfo);

    // MODELTAB
    JPanel modelTab = new JPanel();
    tabs.addTab("Model",modelTab);

    Box modelRow = new Box(BoxLayout.X_AXIS);
    Box variablesRow = new Box(BoxLayout.X_AXIS);

    Box dataColumn = new Box(BoxLayout.Y_AXIS);
    Box saveColumn = new Box(BoxLayout.Y_AXIS);

    modelRow.add(dataColumn);
    modelRow.add(saveColumn);

    modelTab.setLayout(new BoxLayout(modelTab,BoxLayout.Y_AXIS));
    modelTab.add(modelRow);
    modelTab.add(variablesRow);

    SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
    dataColumn.add(dataGroup);

    dataSet = new SplusDataSetComboBox();
    dataGroup.add(dataSet);

    // The column boxes and lists created later take dataSet in their constructors, so their column
    // choices are tied to whichever data set is selected here.
    functionInfo.add(dataSet,"data");

    weightsColumn = new SplusDataColumnComboBox("Weights",'W',dataSet);
    weightsColumn.setValue("");
    dataGroup.add(weightsColumn);

    functionInfo.add(weightsColumn,"weights");

    SplusSubsetField subsetField = new SplusSubsetField();
    dataGroup.add(subsetField);

    functionInfo.add(subsetField,"subset");

    SplusCheckBox naOmitCheckBox = new SplusCheckBox("Omit Rows with Missing Values",'M');
    // Checkboxes carry their state as strings, and "T" is the checked value. The quadratic
    // listener further down compares getValue() with "T" in the same way.
    naOmitCheckBox.setValue("T");
    dataGroup.add(naOmitCheckBox);

    functionInfo.add(naOmitCheckBox,"na.omit.p");

    saveColumn.add(new SplusBoxFiller(5));

    SplusGroupPanel saveGroup = new SplusGroupPanel("Save Model Object");
    saveColumn.add(saveGroup);

    SplusTextField saveAsField = new SplusTextField("Save As",'S');
    saveGroup.add(saveAsField);

    // The save name is not added under an argument name; it is set as the result control instead.
    functionInfo.setResultControl(saveAsField);

    SplusGroupPanel variablesGroup = new SplusGroupPanel("Variables");
    variablesRow.add(variablesGroup);

    dependentColumn = new SplusDataColumnComboBox("Dependent",'E',dataSet);
    dependentColumn.setValue("");
    variablesGroup.add(dependentColumn);

    // Registered under an empty name, unlike the data controls that have argument names. The
    // selection also reaches formulaField through the listener below.
    functionInfo.add(dependentColumn,"");

    independentColumnList = new SplusDataColumnListBox("Independent",'I',dataSet);
    independentColumnList.setPrepend(new String[] { "<ALL>" });
    variablesGroup.add(independentColumnList);

    functionInfo.add(independentColumnList,"");

    formulaField = new SplusWideFormulaField();
    variablesGroup.add(formulaField);

    functionInfo.add(formulaField,"formula");

    // Keeps the formula's dependent side in step with the combo box. Each new choice overwrites
    // the value the formula field held for that side.
    dependentColumn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        formulaField.setDependentValue(dependentColumn.getValue());
      }
    });
    
    // Fires on every selection change in the independent list, including the "<ALL>" entry
    // prepended above. The list's current value is pushed into the formula's independent side.
    independentColumnList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent lse)
      {
        formulaField.setIndependentValue(independentColumnList.getValue());
      }
    });

    formulaButton = new SplusButton("Create Formula",'C');
    // Opens a separate formula builder that shares this dialog's formula field and data set, so a
    // formula built there lands in the same field the two listeners write to. TYPE_MAIN_ONLY is
    // passed as the builder's type.
    formulaButton.addActionListener(new ActionListener()
    {
      public void actionPerformed (ActionEvent e)
      {
        (new RegressionFormulaDialog(formulaField,dataSet,RegressionFormulaDialog.TYPE_MAIN_ONLY)).show();
      }
    });

    Box formulaButtonRow = new Box(BoxLayout.X_AXIS);
    formulaButtonRow.add(Box.createHorizontalStrut(5));
    formulaButtonRow.add(formulaButton);
    formulaButtonRow.add(Box.createHorizontalGlue());

    variablesGroup.add(Box.createVerticalStrut(5));
    variablesGroup.add(formulaButtonRow);
    variablesGroup.add(Box.createVerticalStrut(5));

    // Filler placed under the two model-tab rows.
    modelTab.add(new SplusWideBoxFiller());

    // OPTIONSTAB
    JPanel optionsTab = new JPanel();
    tabs.addTab("Options",optionsTab);

    Box optionsColumn1 = new Box(BoxLayout.Y_AXIS);
    Box optionsColumn2 = new Box(BoxLayout.Y_AXIS);

    optionsTab.setLayout(new BoxLayout(optionsTab,BoxLayout.X_AXIS));
    optionsTab.add(optionsColumn1);
    optionsTab.add(optionsColumn2);

    SplusGroupPanel modelGroup = new SplusGroupPanel("Model");
    optionsColumn1.add(modelGroup);

    // The family starts at "gaussian", and the iterations field further down starts disabled to
    // match.
    familyType = new SplusRadioButtonGroup("Family",'Y',new String[] { "gaussian","symmetric" });
    familyType.setValue("gaussian");
    modelGroup.add(familyType);

    functionInfo.add(familyType,"family",true);

    SplusCheckBox normalizeCheckBox = new SplusCheckBox("Normalize Numeric Predictors",'N');
    normalizeCheckBox.setValue("T");
    modelGroup.add(normalizeCheckBox);

    functionInfo.add(normalizeCheckBox,"normalize");

    addQuadratic = new SplusCheckBox("Add Quadratic Term in Local Fitting",'L');
    addQuadratic.setValue("T");
    modelGroup.add(addQuadratic);

    // Registered without an argument name, unlike the other checkboxes on this tab.
    functionInfo.add(addQuadratic);

    dropQuadList = new SplusDataColumnListBox("Drop Quadratic Terms in:",'T',dataSet);
    // "<NONE>" is prepended and preselected, so a fresh dialog names no column here. The same
    // pattern is used for the conditionally parametric list.
    dropQuadList.setPrepend(new String[] { "<NONE>" });
    dropQuadList.setValue("<NONE>");
    modelGroup.add(dropQuadList);

    functionInfo.add(dropQuadList,"drop.quad",true,true);

    // The drop-quadratic list is enabled only while the checkbox reads "T". Unchecking it greys
    // the list out; checking it again enables the list without clearing its selection. The
    // listener runs only on user action, so it sets no initial state.
    addQuadratic.addActionListener(new ActionListener()
    {
      public void actionPerformed (ActionEvent e)
      {
        dropQuadList.setEnabled(addQuadratic.getValue().equals("T"));
      }
    });

    condParamList = new SplusDataColumnListBox("Conditionally Parametric in:",'O',dataSet);
    condParamList.setPrepend(new String[] { "<NONE>" });
    condParamList.setValue("<NONE>");
    modelGroup.add(condParamList);

    functionInfo.add(condParamList,"cond.parametric",true,true);

    optionsColumn1.add(new SplusBoxFiller());

    SplusGroupPanel smoothnessGroup = new SplusGroupPanel("Local Smoothness");
    optionsColumn2.add(smoothnessGroup);

    // Span values are offered as strings, from "0" to "1.0". The default of "0.75" is one of the
    // listed entries.
    SplusComboBox spanBox = new SplusComboBox("Span",'P',
      new String[] { "0","0.1","0.2","0.3","0.4","0.5","0.6","0.7","0.75","0.8","0.9","1.0" });
    spanBox.setValue("0.75");
    smoothnessGroup.add(spanBox);

    functionInfo.add(spanBox,"span");

    SplusTextField enpTargetField = new SplusTextField("Equivalent Number of Parameters",'Q');
    smoothnessGroup.add(enpTargetField);

    functionInfo.add(enpTargetField,"enp.target");

    SplusGroupPanel controlGroup = new SplusGroupPanel("Control Parameters");
    optionsColumn2.add(controlGroup);

    // The surface starts at "interpolate", so cellSize is left enabled at construction, which
    // matches what the listener below would set for that choice.
    surfaceType = new SplusRadioButtonGroup("Surface Fitting",'S',
      new String[] { "direct","interpolate" });
    surfaceType.setValue("interpolate");
    controlGroup.add(surfaceType);

    functionInfo.add(surfaceType,"surface",true);

    cellSize = new SplusTextField("Cell Size",'C');
    cellSize.setValue("0.2");
    controlGroup.add(cellSize);

    functionInfo.add(cellSize,"cell");

    // The cell size is enabled only for "interpolate". Choosing "direct" disables it, and choosing
    // "interpolate" again re-enables it.
    surfaceType.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cellSize.setEnabled(surfaceType.getValue().equals("interpolate"));
      }
    });

    // The iteration count defaults to "4" but starts disabled, because the family starts at
    // "gaussian" and only "symmetric" enables it.
    numIter = new SplusTextField("Number of Iterations",'I');
    numIter.setValue("4");
    numIter.setEnabled(false);
    controlGroup.add(numIter);

    functionInfo.add(numIter,"iterations");

    // Choosing "symmetric" enables numIter and choosing "gaussian" disables it again. The value
    // "4" is kept either way; only the field's enabled state changes.
    familyType.addActionListener(new ActionListener()
    {
      public void actionPerformed (ActionEvent e)
      {
        numIter.setEnabled(familyType.getValue().equals("symmetric"));
      }
    });

    optionsColumn2.add(new SplusBoxFiller());

    // RESULTSTAB
    JPanel resultsTab = new JPanel();
    tabs.addTab("Results",resultsTab);

    Box resultsColumn1 = new Box(BoxLayout.Y_AXIS);
    Box resultsColumn2 = new Box(BoxLayout.Y_AXIS);

    resultsTab.setLayout(new BoxLayout(resultsTab,BoxLayout.X_AXIS));
    resultsTab.add(resultsColumn1);
    resultsTab.add(resultsColumn2);

    SplusGroupPanel printedGroup = new SplusGroupPanel("Printed Results");
    resultsColumn1.add(printedGroup);

    // Short output starts checked.
    SplusCheckBox shortOutputCheckBox = new SplusCheckBox("Short Output",'S');
    shortOutputCheckBox.setValue("T");
    printedGroup.add(shortOutputCheckBox);

    functionInfo.add(shortOutputCheckBox,"print.object.p");

    resultsColumn1.add(new SplusBoxFiller());

    SplusGroupPanel savedGroup = new SplusGroupPanel("Saved Results");
    resultsColumn2.add(savedGroup);

    // Saved fitted values and residuals go to the data set named here. It starts as an empty
    // selection, and the two checkboxes below start unchecked.
    SplusDataSetComboBox saveInDataSet = new SplusDataSetComboBox("Save In",'I');
    saveInDataSet.setValue("");
    savedGroup.add(saveInDataSet);

    functionInfo.add(saveInDataSet,"save.results",true);

    SplusCheckBox fittedCheckBox = new SplusCheckBox("Fitted Values",'F');
    savedGroup.add(fittedCheckBox);

    functionInfo.add(fittedCheckBox,"save.fitted.p");

    SplusCheckBox residualsCheckBox = new SplusCheckBox("Residuals",'R');
    savedGroup.add(residualsCheckBox);

    functionInfo.add(residualsCheckBox,"save.resid.p");

    resultsColumn2.add(new SplusBoxFiller());

    // PLOTTAB
    JPanel plotTab = new JPanel();
    tabs.addTab("Plot",plotTab);

    Box plotColumn1 = new Box(BoxLayout.Y_AXIS);
    Box plotColumn2 = new Box(BoxLayout.Y_AXIS);

    plotTab.setLayout(new BoxLayout(plotTab,BoxLayout.X_AXIS));
    plotTab.add(plotColumn1);
    plotTab.add(plotColumn2);

    SplusGroupPanel plotsGroup = new SplusGroupPanel("Plots");
    plotColumn1.add(plotsGroup);

    // Every diagnostic plot checkbox starts unchecked and is registered under its own argument
    // name.
    SplusCheckBox residVsFitCheckBox = new SplusCheckBox("Residuals vs Fit",'R');
    plotsGroup.add(residVsFitCheckBox);

    functionInfo.add(residVsFitCheckBox,"plotResidVsFit.p");

    SplusCheckBox sqrtAbsResidCheckBox = new SplusCheckBox("Sqrt Abs Residuals vs Fit",'Q');
    plotsGroup.add(sqrtAbsResidCheckBox);

    functionInfo.add(sqrtAbsResidCheckBox,"plotSqrtAbsResid.p");

    SplusCheckBox responseVsFitCheckBox = new SplusCheckBox("Response vs Fit",'P');
    plotsGroup.add(responseVsFitCheckBox);

    functionInfo.add(responseVsFitCheckBox,"plotResponseVsFit.p");

    SplusCheckBox qqCheckBox = new SplusCheckBox("Residuals Normal QQ",'Q');
    plotsGroup.add(qqCheckBox);

    functionInfo.add(qqCheckBox,"plotQQ.p");

    SplusCheckBox rfSpreadCheckBox = new SplusCheckBox("Residual-Fit Spread",'S');
    plotsGroup.add(rfSpreadCheckBox);

    functionInfo.add(rfSpreadCheckBox,"plotRFSpread.p");

    SplusCheckBox coplotCheckBox = new SplusCheckBox("Cond. Plots of Fitted vs Predictors",'C');
    plotsGroup.add(coplotCheckBox);

    functionInfo.add(coplotCheckBox,"plotCoplot.p");

    plotColumn1.add(new SplusBoxFiller());

    SplusGroupPanel plotOptionsGroup = new SplusGroupPanel("Options");
    plotColumn2.add(plotOptionsGroup);

    // Include Smooth is the only plot option checked by default, and the number of extreme points
    // starts at "3".
    SplusCheckBox smoothCheckBox = new SplusCheckBox("Include Smooth",'M');
    smoothCheckBox.setValue("T");
    plotOptionsGroup.add(smoothCheckBox);

    functionInfo.add(smoothCheckBox,"smooth");

    SplusCheckBox rugplotCheckBox = new SplusCheckBox("Include Rugplot",'G');
    plotOptionsGroup.add(rugplotCheckBox);

    functionInfo.add(rugplotCheckBox,"rugplot");

    SplusTextField idNField = new SplusTextField("Number of Extreme Points to Identify:",'X');
    idNField.setValue("3");
    plotOptionsGroup.add(idNField);

    functionInfo.add(idNField,"id.n");

    plotColumn2.add(new SplusBoxFiller());

    // PREDICT TAB
    JPanel predictTab = new JPanel();
    tabs.addTab("Predict",predictTab);

    Box predictColumn1 = new Box(BoxLayout.Y_AXIS);
    Box predictColumn2 = new Box(BoxLayout.Y_AXIS);

    predictTab.setLayout(new BoxLayout(predictTab,BoxLayout.X_AXIS));
    predictTab.add(predictColumn1);
    predictTab.add(predictColumn2);

    // This group panel has an empty title and holds only the new-data selector.
    SplusGroupPanel predictGroup = new SplusGroupPanel("");
    predictColumn1.add(predictGroup);

    SplusDataSetComboBox newDataSet = new SplusDataSetComboBox("New Data",'N');
    newDataSet.setValue("");
    predictGroup.add(newDataSet);

    functionInfo.add(newDataSet,"newdata");

    SplusGroupPanel savePredPanel = new SplusGroupPanel("Save");
    predictColumn1.add(savePredPanel);

    // This is a separate Save In selector from the one on the Results tab, registered under a
    // different argument name.
    SplusDataSetComboBox predSaveInDataSet = new SplusDataSetComboBox("Save In",'I');
    predSaveInDataSet.setValue("");
    savePredPanel.add(predSaveInDataSet);

    functionInfo.add(predSaveInDataSet,"predobj.name",true);

    SplusCheckBox predictionsCheckBox = new SplusCheckBox("Predictions",'P');
    savePredPanel.add(predictionsCheckBox);

    functionInfo.add(predictionsCheckBox,"predict.p");

    SplusCheckBox standardErrorsCheckBox = new SplusCheckBox("Standard Errors",'S');
    savePredPanel.add(standardErrorsCheckBox);

    functionInfo.add(standardErrorsCheckBox,"se.p");

    predictColumn1.add(new SplusBoxFiller());

    // The second predict column holds only a filler.
    predictColumn2.add(new SplusBoxFiller());

    // Installed only after all five tabs have been filled, so the dialog's center shows the
    // complete tab set.
    setCenterPanel(tabs);
  }

  /**
   * The && short-circuits, so formulaField is checked only when the dataSet check returns true. An
   * empty data set therefore ends the check there, and the formula field is never examined.
   */
  @Override
  public boolean isComplete()
  {
    return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
  }
}
