/*
 * Builds a five-tab Swing dialog (Model, Options, Results, Plot, Predict) that gathers settings
 * for a generalized least squares fit and pairs each control with an argument name on one shared
 * SplusFunctionInfo. Choosing a data set sends a query to the engine and fills the formula field
 * with the first string it returns. Choosing dependent or independent columns feeds the formula
 * field directly. Several checkboxes enable or disable their option controls through listeners.
 * isComplete accepts the dialog based only on the data set selection.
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
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.SplusWideFormulaField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Most fields are controls that the anonymous listeners in the constructor read or toggle after
 * construction; controls that nothing touches later stay local variables.
 */
public class LinearGlsDialog extends SplusDialog {
   /**
    * Data set selection; every column combo box and list box below, and both mixed-effects groups,
    * are constructed with this object.
    */
   SplusDataSetComboBox dataSet;
   SplusDataSetComboBox predictSaveIn;
   SplusDataSetComboBox predictAugSaveIn;
   SplusDataSetComboBox predictNewData;
   SplusDataSetComboBox predictAugNewData;
   SplusDataColumnComboBox dependentColumn;
   SplusDataColumnComboBox plotGroupColumn;
   SplusDataColumnComboBox plotAugPredColumn;
   SplusDataColumnComboBox predictAugColumn;
   SplusDataColumnListBox independentColumnList;
   SplusWideFormulaField formulaField;
   SplusWideTextField plotFormulaField;
   SplusButton formulaButton;
   SplusButton advancedButton;
   SplusCheckBox plotAugPred;
   SplusCheckBox plotVariogram;
   SplusCheckBox plotSpecifiedFormula;
   SplusCheckBox predictSavePredictions;
   SplusCheckBox predictAugSavePredictions;
   SplusTextField plotAugPredMin; 
   SplusTextField plotAugPredMax; 
   SplusTextField plotAugPredLength; 
   SplusTextField plotVariogramFormula;
   SplusTextField predictAugMin;
   SplusTextField predictAugMax;
   SplusTextField predictAugLength;

   /**
    * Option groups built with dataSet that add their own controls to the dialog's info through
    * registerControls, rather than having each control added here.
    */
   MixedEffectsVarianceGroup varGroup;
   MixedEffectsCorrelationGroup corGroup;

   /**
    * All tabs and listeners are built here, and control ends by installing the tabbed pane as the
    * center panel.
    */
   public LinearGlsDialog() {
      super("Generalized Least Squares");

      JTabbedPane tabs = new JTabbedPane();
      // Created before any control so that each control can be added to it as it is built;
      // setFunctionInfo attaches it to the dialog.
      SplusFunctionInfo info = new SplusFunctionInfo("menuGls");
      setFunctionInfo(info);

      //
      // model tab
      //
      JPanel modelTab = new JPanel();
      tabs.addTab("Model", modelTab);

      // modelBox places the data and save columns side by side, and variablesColumn sits below
      // that row because modelTab stacks vertically.
      Box modelBox = new Box(BoxLayout.X_AXIS);
      Box variablesColumn = new Box(BoxLayout.Y_AXIS);
      Box dataColumn = new Box(BoxLayout.Y_AXIS);
      Box saveColumn = new Box(BoxLayout.Y_AXIS);
      modelBox.add(dataColumn);
      modelBox.add(saveColumn);

      modelTab.setLayout(new BoxLayout(modelTab, BoxLayout.Y_AXIS));
      modelTab.add(modelBox);
      modelTab.add(variablesColumn);

      SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
      dataColumn.add(dataGroup);
      dataSet = new SplusDataSetComboBox();
      dataGroup.add(dataSet);
      info.add(dataSet, "data");

      // generate default formulas
      dataSet.addActionListener(
         new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
               // Builds an engine call from the trimmed data set name; for the value " myData "
               // the string becomes javaGuiLmeFormula("myData").
               String data = dataSet.getValue().trim();
               String formula = "javaGuiLmeFormula(\"" +
                  data + "\")";

               // Starts as two empty strings so that a failing query leaves vars[0] empty and the
               // formula field is cleared rather than left stale.
               String[] vars = new String[] { "", "" };
               try {
                  // Replaces the default with the engine's string result; any exception from the
                  // handler or the query falls through to the catch and keeps the default.
                  vars = SplusSystem.getEngineQueryHandler().processDataQuery(formula).getStringData();
               } catch (Exception e) {
                  // keep the empty default formula
               }

               // Only the first returned string is used, and it overwrites any formula the user
               // already typed or built.
               formulaField.setValue(vars[0]);
            }
         }
      );

      SplusSubsetField subsetField = new SplusSubsetField();
      dataGroup.add(subsetField);
      info.add(subsetField, "subset");

      // The checkbox holds its state as a string, and "T" means checked, the same value that the
      // listeners below compare against; this box starts checked.
      SplusCheckBox naOmit = new SplusCheckBox("Omit Rows with Missing Values", 'M');
      naOmit.setValue("T");
      dataGroup.add(naOmit);
      info.add(naOmit, "na.omit.p");

      // The filler of 8 sits above the save group and moves it down within its column.
      saveColumn.add(new SplusBoxFiller(8));

      SplusGroupPanel saveGroup = new SplusGroupPanel("Save Model Object");
      saveColumn.add(saveGroup);
      SplusTextField save = new SplusTextField("Save As", 'S');
      saveGroup.add(save);
      // The save field is marked as the result control instead of being added under an argument
      // name like the other controls.
      info.setResultControl(save);

      SplusGroupPanel variablesGroup = new SplusGroupPanel("Variables");
      variablesColumn.add(variablesGroup);

      // An empty value starts the combo with no column chosen; it is added with an empty argument
      // name, and its choice reaches the model through the listener that writes into formulaField.
      dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
      dependentColumn.setValue("");
      variablesGroup.add(dependentColumn);
      info.add(dependentColumn, "");

      independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
      // "<ALL>" is prepended as an extra first entry ahead of the data set's column names.
      independentColumnList.setPrepend(new String[] { "<ALL>" });
      variablesGroup.add(independentColumnList);
      info.add(independentColumnList, "");

      formulaField = new SplusWideFormulaField();
      variablesGroup.add(formulaField);
      // The formula field is the control added under "model", so the dependent and independent
      // choices only affect the model through what they write into it.
      info.add(formulaField, "model");

      dependentColumn.addActionListener(
         new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
               // The value is trimmed and a blank choice is ignored, so clearing the combo leaves
               // the formula's dependent side as it was.
               String value = dependentColumn.getValue().trim();

               if (value.length() > 0) {
                  formulaField.setDependentValue(value);
               }
            }
         }
      );

      independentColumnList.addListSelectionListener(
         new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent lse) {
               // Fires on every selection change in the list; an empty or whitespace-only
               // selection string is skipped, so deselecting everything does not erase the
               // independent side.
               String value = independentColumnList.getValue().trim();

               if (value.length() > 0) {
                  formulaField.setIndependentValue(value);
               }
            }
         }
      );

      formulaButton = new SplusButton("Create Formula", 'C');
      formulaButton.addActionListener(
         new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
               // A new formula builder is created on each click and given the same formulaField
               // and dataSet, so its result lands in this dialog's formula field; it is opened
               // with the TYPE_LM constant.
               RegressionFormulaDialog formulaDialog = new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_LM);
               formulaDialog.show();
            }
         }
      );

      // The strut and glue keep the button at the left edge with 5 pixels of padding, and the
      // vertical struts put 5 pixels above and below it.
      Box formulaButtonBox = new Box(BoxLayout.X_AXIS);
      formulaButtonBox.add(Box.createHorizontalStrut(5));
      formulaButtonBox.add(formulaButton);
      formulaButtonBox.add(Box.createHorizontalGlue());
      variablesGroup.add(Box.createVerticalStrut(5));
      variablesGroup.add(formulaButtonBox);
      variablesGroup.add(Box.createVerticalStrut(5));

      modelTab.add(new SplusWideBoxFiller(10));

      //
      // options tab
      //
      JPanel optionsTab = new JPanel();
      tabs.addTab("Options", optionsTab);

      Box optionsColumn1 = new Box(BoxLayout.Y_AXIS);
      Box optionsColumn2 = new Box(BoxLayout.Y_AXIS);
      optionsTab.setLayout(new BoxLayout(optionsTab, BoxLayout.X_AXIS));
      optionsTab.add(optionsColumn1);
      optionsTab.add(optionsColumn2);

      // The variance group is registered right after it is built so that its controls join the
      // same info as the rest of the dialog.
      varGroup = new MixedEffectsVarianceGroup("Variance Structure",
            dataSet);
      optionsColumn1.add(varGroup);
      varGroup.registerControls(info);

      SplusGroupPanel optimizationGroup = new SplusGroupPanel("Optimization Options");
      optionsColumn1.add(optimizationGroup);
      // setEditable(false) limits the choice to the two listed entries, with REML selected at the
      // start.
      SplusComboBox method = new SplusComboBox("Method", 'M', new String[] { "REML", "ML" });
      method.setValue("REML");
      method.setEditable(false);
      optimizationGroup.add(method);
      info.add(method, "method", true);
      SplusTextField control = new SplusTextField("Control", 'N');
      optimizationGroup.add(control);
      info.add(control, "control", false, true);

      optionsColumn1.add(new SplusBoxFiller());

      // The correlation group gets its own column next to the variance and optimization groups and
      // registers its controls in the same way.
      corGroup = new MixedEffectsCorrelationGroup(
            "Correlation Structure", dataSet);
      optionsColumn2.add(corGroup);
      corGroup.registerControls(info);

      optionsColumn2.add(new SplusBoxFiller());

      //
      // results tab
      //
      JPanel resultsTab = new JPanel();
      tabs.addTab("Results", resultsTab);

      Box column1 = new Box(BoxLayout.Y_AXIS);
      Box column2 = new Box(BoxLayout.Y_AXIS);
      resultsTab.setLayout(new BoxLayout(resultsTab, BoxLayout.X_AXIS));
      resultsTab.add(column1);
      resultsTab.add(column2);

      SplusGroupPanel printedResults = new SplusGroupPanel("Printed Results");
      column1.add(printedResults);
      // Of the four printed-result boxes only Long Output starts checked ("T"); the others start
      // with the checkbox's default state.
      SplusCheckBox shortOutput = new SplusCheckBox("Short Output", 'S');
      printedResults.add(shortOutput);
      info.add(shortOutput, "print.short.p");
      SplusCheckBox longOutput = new SplusCheckBox("Long Output", 'L');
      longOutput.setValue("T");
      printedResults.add(longOutput);
      info.add(longOutput, "print.long.p");
      SplusCheckBox anovaTable = new SplusCheckBox("ANOVA Table", 'A');
      printedResults.add(anovaTable);
      info.add(anovaTable, "print.anova.p");
      SplusCheckBox confidenceIntervals = new SplusCheckBox("Confidence Intervals", 'C');
      printedResults.add(confidenceIntervals);
      info.add(confidenceIntervals, "print.intervals.p");

      column1.add(new SplusBoxFiller());

      SplusGroupPanel savedResults = new SplusGroupPanel("Saved Results");
      column2.add(savedResults);
      // Starts empty, so no data set name is given for saved results until the user picks or types
      // one.
      SplusDataSetComboBox saveIn = new SplusDataSetComboBox("Save In", 'I');
      saveIn.setValue("");
      savedResults.add(saveIn);
      info.add(saveIn, "save.name", true);
      SplusCheckBox fittedValues = new SplusCheckBox("Fitted Values", 'F');
      savedResults.add(fittedValues);
      info.add(fittedValues, "save.fit.p");
      SplusCheckBox pearsonResiduals = new SplusCheckBox("Pearson Residuals", 'P');
      savedResults.add(pearsonResiduals);
      info.add(pearsonResiduals, "save.pearson.p");
      SplusCheckBox normalizedResiduals = new SplusCheckBox("Normalized Residuals", 'N');
      savedResults.add(normalizedResiduals);
      info.add(normalizedResiduals, "save.normalized.p");
      SplusCheckBox responseResiduals = new SplusCheckBox("Response Residuals", 'R');
      savedResults.add(responseResiduals);
      info.add(responseResiduals, "save.response.p");

      column2.add(new SplusBoxFiller());

      //
      // plot tab
      //
      JPanel plotTab = new JPanel();
      tabs.addTab("Plot", plotTab);

      Box plotsBox = new Box(BoxLayout.X_AXIS);
      Box plotFormulaColumn = new Box(BoxLayout.Y_AXIS);
      Box plotColumn1 = new Box(BoxLayout.Y_AXIS);
      Box plotColumn2 = new Box(BoxLayout.Y_AXIS);
      plotsBox.add(plotColumn1);
      plotsBox.add(plotColumn2);

      plotTab.setLayout(new BoxLayout(plotTab, BoxLayout.Y_AXIS));
      plotTab.add(plotsBox);
      plotTab.add(plotFormulaColumn);

      SplusGroupPanel plotsGroup = new SplusGroupPanel("Plots");
      plotColumn1.add(plotsGroup);
      SplusCheckBox residualsVsFitted = new SplusCheckBox("Residuals vs Fit", 'R');
      plotsGroup.add(residualsVsFitted);
      info.add(residualsVsFitted, "plotResidVsFit.p");
      SplusCheckBox sqrtAbsValues = new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');
      plotsGroup.add(sqrtAbsValues);
      info.add(sqrtAbsValues, "plotSqrtAbsResid.p");
      SplusCheckBox responseVsFit = new SplusCheckBox("Response vs Fit", 'P');
      plotsGroup.add(responseVsFit);
      info.add(responseVsFit, "plotResponseVsFit.p");
      SplusCheckBox residualsNormalQQ = new SplusCheckBox("Residuals Normal QQ", 'Q');
      plotsGroup.add(residualsNormalQQ);
      info.add(residualsNormalQQ, "plotQQ.p");
      // Kept as a field because its listener below turns the Augmented Predictions Options
      // controls on and off.
      plotAugPred = new SplusCheckBox("Augmented Predictions", 'Q');
      plotsGroup.add(plotAugPred);
      info.add(plotAugPred, "plotAugPred.p");
      SplusCheckBox autocorrelationOfResiduals = new SplusCheckBox("Autocorrelation of Residuals", 'U');
      plotsGroup.add(autocorrelationOfResiduals);
      info.add(autocorrelationOfResiduals, "plotAcf.p");
      plotVariogram = new SplusCheckBox("Variogram of Residuals", 'O');
      plotsGroup.add(plotVariogram);
      info.add(plotVariogram, "plotVariogram.p");
      plotSpecifiedFormula = new SplusCheckBox("Specified Formula", 'E');
      plotsGroup.add(plotSpecifiedFormula);
      info.add(plotSpecifiedFormula, "plotFormula.p");

      SplusGroupPanel plotFormulaGroup = new SplusGroupPanel("Specified Formula Options");
      plotFormulaColumn.add(plotFormulaGroup);
      // Starts disabled and is enabled only while Specified Formula is checked, through the
      // listener added next.
      plotFormulaField = new SplusWideTextField("Plot Formula", 'F');
      plotFormulaField.setEnabled(false);
      plotFormulaGroup.add(plotFormulaField);
      info.add(plotFormulaField, "plotFormulaString", true);

      plotSpecifiedFormula.addActionListener(
         new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
               // Any value other than exactly "T" counts as unchecked and disables the field.
               boolean enabled = plotSpecifiedFormula.getValue().equals("T");
               plotFormulaField.setEnabled(enabled);
            }
         }
      );

      plotFormulaColumn.add(new SplusBoxFiller());

      SplusGroupPanel plotOptionsGroup = new SplusGroupPanel("General Options");
      plotColumn2.add(plotOptionsGroup);
      // Starts with no column chosen; it is added with two extra boolean flags, unlike most
      // controls here.
      plotGroupColumn = new SplusDataColumnComboBox("Group Variable", 'G', dataSet);
      plotGroupColumn.setValue("");
      plotOptionsGroup.add(plotGroupColumn);
      info.add(plotGroupColumn, "plotGroupVars", true, true);
      SplusCheckBox includeGrid = new SplusCheckBox("Include Grid", 'I');
      plotOptionsGroup.add(includeGrid);
      info.add(includeGrid, "plotGrid.p");

      SplusGroupPanel augPredOptionsGroup = new SplusGroupPanel("Augmented Predictions Options");
      plotColumn2.add(augPredOptionsGroup);
      // The covariate, minimum, maximum and number-of-values controls all start disabled and are
      // switched together by the plotAugPred listener.
      plotAugPredColumn = new SplusDataColumnComboBox("Primary Covariate", 'C', dataSet);
      plotAugPredColumn.setValue("");
      plotAugPredColumn.setEnabled(false);
      augPredOptionsGroup.add(plotAugPredColumn);
      info.add(plotAugPredColumn, "plotAugPrimary", true);
      plotAugPredMin = new SplusTextField("Minimum", 'M');
      plotAugPredMin.setEnabled(false);
      augPredOptionsGroup.add(plotAugPredMin);
      info.add(plotAugPredMin, "plotAugMin");
      plotAugPredMax = new SplusTextField("Maximum", 'X');
      plotAugPredMax.setEnabled(false);
      augPredOptionsGroup.add(plotAugPredMax);
      info.add(plotAugPredMax, "plotAugMax");
      plotAugPredLength = new SplusTextField("Number of Values", 'N');
      plotAugPredLength.setEnabled(false);
      augPredOptionsGroup.add(plotAugPredLength);
      info.add(plotAugPredLength, "plotAugLength");

      plotAugPred.addActionListener(
         new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
               // All four augmented-prediction plot options follow the checkbox state, so they
               // stay enabled or disabled as one set.
               boolean enabled = plotAugPred.getValue().equals("T");
               plotAugPredColumn.setEnabled(enabled);
               plotAugPredMin.setEnabled(enabled);
               plotAugPredMax.setEnabled(enabled);
               plotAugPredLength.setEnabled(enabled);
            }
         }
      );

      SplusGroupPanel variogramOptionsGroup = new SplusGroupPanel("Variogram Options");
      plotColumn2.add(variogramOptionsGroup);
      // Starts disabled; the plotVariogram listener enables it only while that box holds "T".
      plotVariogramFormula = new SplusTextField("Formula", 'O');
      plotVariogramFormula.setEnabled(false);
      variogramOptionsGroup.add(plotVariogramFormula);
      info.add(plotVariogramFormula, "plotVariogramFormula");

      plotVariogram.addActionListener(
         new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
               boolean enabled = plotVariogram.getValue().equals("T");
               plotVariogramFormula.setEnabled(enabled);
            }
         }
      );

      plotColumn2.add(new SplusBoxFiller());

      //
      // predict tab
      //
      JPanel predictTab = new JPanel();
      tabs.addTab("Predict", predictTab);

      Box leftPredictColumn = new Box(BoxLayout.Y_AXIS);
      Box rightPredictColumn = new Box(BoxLayout.Y_AXIS);
      predictTab.setLayout(new BoxLayout(predictTab, BoxLayout.X_AXIS));
      predictTab.add(leftPredictColumn);
      predictTab.add(rightPredictColumn);

      SplusGroupPanel standardPredictionsGroup = new SplusGroupPanel("Standard Predictions");
      leftPredictColumn.add(standardPredictionsGroup);

      // Save In and New Data start empty and disabled; the listener below enables both only while
      // Save Predictions is checked.
      predictSavePredictions = new SplusCheckBox("Save Predictions", 'P');
      standardPredictionsGroup.add(predictSavePredictions);
      info.add(predictSavePredictions, "predict.p");
      predictSaveIn = new SplusDataSetComboBox("Save In", 'I');
      predictSaveIn.setValue("");
      predictSaveIn.setEnabled(false);
      standardPredictionsGroup.add(predictSaveIn);
      info.add(predictSaveIn, "predName", true);
      predictNewData = new SplusDataSetComboBox("New Data", 'N');
      predictNewData.setValue("");
      predictNewData.setEnabled(false);
      standardPredictionsGroup.add(predictNewData);
      info.add(predictNewData, "predNewdata");

      predictSavePredictions.addActionListener(
         new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
               // Both prediction targets switch together, so New Data cannot be changed while
               // saving predictions is off.
               boolean enabled = predictSavePredictions.getValue().equals("T");
               predictSaveIn.setEnabled(enabled);
               predictNewData.setEnabled(enabled);
            }
         }
      );

      leftPredictColumn.add(new SplusBoxFiller());

      SplusGroupPanel augPredictionsGroup = new SplusGroupPanel("Augmented Predictions");
      rightPredictColumn.add(augPredictionsGroup);

      // The five controls added after this checkbox start empty or disabled and depend on its
      // state through the listener at the end of this tab.
      predictAugSavePredictions = new SplusCheckBox("Save Augmented Predictions", 'A');
      augPredictionsGroup.add(predictAugSavePredictions);
      info.add(predictAugSavePredictions, "augPred.p");
      predictAugSaveIn = new SplusDataSetComboBox("Save In", 'E');
      predictAugSaveIn.setValue("");
      predictAugSaveIn.setEnabled(false);
      augPredictionsGroup.add(predictAugSaveIn);
      info.add(predictAugSaveIn, "augPredName", true);
      predictAugColumn = new SplusDataColumnComboBox("Primary Covariate", 'C', dataSet);
      predictAugColumn.setValue("");
      predictAugColumn.setEnabled(false);
      augPredictionsGroup.add(predictAugColumn);
      info.add(predictAugColumn, "augPredPrimary", true);
      predictAugMin = new SplusTextField("Minimum", 'M');
      predictAugMin.setEnabled(false);
      augPredictionsGroup.add(predictAugMin);
      info.add(predictAugMin, "augPredMin");
      predictAugMax = new SplusTextField("Maximum", 'X');
      predictAugMax.setEnabled(false);
      augPredictionsGroup.add(predictAugMax);
      info.add(predictAugMax, "augPredMax");
      predictAugLength = new SplusTextField("Number of Values", 'U');
      predictAugLength.setEnabled(false);
      augPredictionsGroup.add(predictAugLength);
      info.add(predictAugLength, "augPredLength");

      predictAugSavePredictions.addActionListener(
         new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
               // Save In, covariate, minimum, maximum and number of values all take the same
               // enabled state, which comes from the checkbox string equal to "T".
               boolean enabled = predictAugSavePredictions.getValue().equals("T");
               predictAugSaveIn.setEnabled(enabled);
               predictAugColumn.setEnabled(enabled);
               predictAugMin.setEnabled(enabled);
               predictAugMax.setEnabled(enabled);
               predictAugLength.setEnabled(enabled);
            }
         }
      );

      rightPredictColumn.add(new SplusBoxFiller());

      // The fully built tabbed pane is installed as the dialog's center panel, and it shows the
      // tabs in the order they were added.
      setCenterPanel(tabs);
   }

   /**
    * Only the data set is checked: the result is whatever warnIfEmpty reports for dataSet, and an
    * empty formula or other blank field does not block the dialog here.
    */
   @Override
   public boolean isComplete() {

      boolean valid;
      valid = warnIfEmpty(dataSet);

      return valid;
   }
}
