/*
 * Builds a five-tab dialog (Model, Options, Results, Plot, Predict) for "menuFactanal" and
 * registers each input control with one shared SplusFunctionInfo under an argument name. Listeners
 * set up in the constructor keep related controls enabled or disabled together. The
 * covariance-list check box switches between data-frame input and covariance-list input. The
 * column list writes a formula into the formula field, and the Loadings and Biplot check boxes
 * gate their option fields. Some listener bodies use fields that are assigned later in the
 * constructor, so they depend on construction finishing before any event fires. isComplete picks
 * its required fields from the same covariance-list switch.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Defines a dialog for factor analysis.
 */
public class FactorAnalysisDialog extends SplusDialog
{
   /**
    * The controls kept as fields are the ones that the listeners or isComplete read or toggle
    * after construction. Every other control stays a local variable of the constructor.
    */
   SplusDataSetComboBox       dataSet;
   SplusDataColumnListBox     columnList;
   SplusSubsetField           subsetRows;
   SplusCheckBox              omitMissing;

   SplusCheckBox              useCovList;
   SplusTextField             covList;

   /**
    * The formula field is filled by the column-list listener and disabled by the covariance-list
    * listener. isComplete requires it only when covariance-list input is off.
    */
   SplusWideFormulaField	  formulaField;

   SplusCheckBox              loadings;
   SplusCheckBox              plotBiplot;
   SplusTextField             loadingsCutoff;
   SplusTextField             biplotScores;

   SplusTextField             numFactors;

   /**
    * Created when the field is initialized, so it exists before the constructor adds tabs. The
    * order of the addTab calls fixes the tab indexes that the change listener tests.
    */
   JTabbedPane tabbedPane = new JTabbedPane();

   public FactorAnalysisDialog()
   {
      super("Factor Analysis");

      SplusFunctionInfo functionInfo;

      // The function info is created and attached first so that every later add call registers its
      // control against this one instance.
      functionInfo = new SplusFunctionInfo("menuFactanal");
      setFunctionInfo(functionInfo);

      JPanel modelTab = new JPanel();
      tabbedPane.addTab("Model", modelTab);

      // The Model tab stacks a row of two columns (Data on the left; Model and Save on the right)
      // above a full-width row holding the Formula group.
      Box topBox = new Box(BoxLayout.X_AXIS);
      Box formulaBox = new Box(BoxLayout.X_AXIS);
      Box leftColumn = new Box(BoxLayout.Y_AXIS);
      Box rightColumn = new Box(BoxLayout.Y_AXIS);

      topBox.add(leftColumn);
      topBox.add(rightColumn);

      modelTab.setLayout(new BoxLayout(modelTab, BoxLayout.Y_AXIS));
      modelTab.add(topBox);
      modelTab.add(formulaBox);

      SplusGroupPanel groupPanel;

      groupPanel = new SplusGroupPanel("Data");
      leftColumn.add(groupPanel);

      dataSet = new SplusDataSetComboBox();
      groupPanel.add(dataSet);
      functionInfo.add(dataSet, "data");

      subsetRows = new SplusSubsetField();
      groupPanel.add(subsetRows);
      functionInfo.add(subsetRows, "subset");

      omitMissing = new SplusCheckBox("Omit Rows with Missing Values", 'M');
      // Missing-value omission starts checked. Check boxes in this dialog read and write their
      // state as the strings "T" and "F".
      omitMissing.setValue("T");
      groupPanel.add(omitMissing);
      functionInfo.add(omitMissing, "na.action");

      useCovList = new SplusCheckBox("Use Covariance List as Input", 'U');
      groupPanel.add(useCovList);
      // Registered under an empty argument name. In the code shown, its job is to drive the
      // enabled state of the data controls through its listener and to choose the branch in
      // isComplete.
      functionInfo.add(useCovList, "");

      covList = new SplusTextField("Covariance List", 'C');
      // Starts disabled to match the unchecked state of useCovList. The listener below is the only
      // place shown that enables it.
      covList.setEnabled(false);
      groupPanel.add(covList);
      functionInfo.add(covList, "covlist");
      // Switches between the two input modes. Checking the box makes getValue return "T", so flag
      // is false: the covariance list is enabled while the data set, subset, missing-value option,
      // column list and formula are all disabled. Unchecking reverses all six.
      useCovList.addActionListener(    
            new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               boolean flag = useCovList.getValue().equals("F");
               covList.setEnabled(!flag);
               dataSet.setEnabled(flag);
               subsetRows.setEnabled(flag);
               omitMissing.setEnabled(flag);
               columnList.setEnabled(flag);
               formulaField.setEnabled(flag);                                       
            }
         });   
      
      
      groupPanel = new SplusGroupPanel("Model");
      rightColumn.add(groupPanel);

      numFactors = new SplusTextField("Number of Factors", 'N');
      // Defaults to 1 factor. The Plot-tab listener treats exactly "1" or blank text as too few
      // factors for a biplot.
      numFactors.setValue("1");
      groupPanel.add(numFactors);
      functionInfo.add(numFactors, "factors");

      SplusComboBox combo = new SplusComboBox("Method", 'E',
                                              new String[] {"mle", "principal"});
      // Made non-editable so that only the listed method names can be picked. The rotation,
      // score-type and plot-type combos below do the same.
      combo.setEditable(false);
      combo.setValue("mle");
      groupPanel.add(combo);
      functionInfo.add(combo, "method", true);

      combo = new SplusComboBox("Rotation", 'O', new String[] {
                                               "varimax",
                                               "quartimax",
                                               "equamax",
                                               "parsimax",
                                               "orthomax",
                                               "covarimin",
                                               "biquartimin",
                                               "quartimin",
                                               "oblimin",
                                               "crawford.ferguson",
                                               "promax",
                                               "none"
                                            });
      combo.setValue("varimax");
      combo.setEditable(false);
      groupPanel.add(combo);
      functionInfo.add(combo, "rotation", true);

      groupPanel = new SplusGroupPanel("Save Model Object");
      rightColumn.add(groupPanel);

      SplusTextField textField = new SplusTextField("Save As", 'S');
      groupPanel.add(textField);
      // The Save As field is set as the result control instead of being added under an argument
      // name like the other inputs.
      functionInfo.setResultControl(textField);

      SplusCheckBox checkBox = new SplusCheckBox("Include Scores", 'I');
      checkBox.setValue("T");
      groupPanel.add(checkBox);
      functionInfo.add(checkBox, "scores");

      rightColumn.add(new SplusBoxFiller(5));

      groupPanel = new SplusGroupPanel("Formula");
      formulaBox.add(groupPanel);

      columnList = new SplusDataColumnListBox("Variables", 'V', dataSet);
      // "<ALL>" is placed ahead of the column entries so the user can pick every column. The
      // selection listener turns it into the formula "~ .".
      columnList.setPrepend(new String[] {"<ALL>"});
      groupPanel.add(columnList);
      functionInfo.add(columnList, "");

      formulaField = new SplusWideFormulaField();
      groupPanel.add(formulaField);
      functionInfo.add(formulaField, "x");

      // Rebuilds the formula on every selection change, so any text typed into the formula field
      // is overwritten the next time the selection changes.
      columnList.addListSelectionListener(
         new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent event)
            {
               // The list value is treated as comma-separated names: commas become "+" and the
               // result is trimmed. Selecting "a,b" gives "~ a+b". An empty selection, or any
               // selection containing "<ALL>", gives "~ .".
               String columns = columnList.getValue().replace(',', '+').trim();
               if (columns.indexOf("<ALL>") > -1 || columns.equals(""))
                  formulaField.setValue("~ .");
               else
                  formulaField.setValue("~ " + columns);
            }
         }
      );

      // A wide filler under the Formula row keeps the Model tab's groups packed toward the top.
      modelTab.add(new SplusWideBoxFiller());

      JPanel optionsTab = new JPanel();

      tabbedPane.addTab("Options", optionsTab);

      Box column1 = new Box(BoxLayout.Y_AXIS);
      Box column2 = new Box(BoxLayout.Y_AXIS);

      optionsTab.setLayout(new BoxLayout(optionsTab, BoxLayout.X_AXIS));
      optionsTab.add(column1);
      optionsTab.add(column2);

      groupPanel = new SplusGroupPanel("Model Options");
      column1.add(groupPanel);

      combo = new SplusComboBox("Type of Score", 'S', new String[] {"regression", "weighted.ls"});
      combo.setValue("regression");
      combo.setEditable(false);
      groupPanel.add(combo);
      functionInfo.add(combo, "type", true);

      textField = new SplusTextField("Starting Values", 'V');
      groupPanel.add(textField);
      // Starting values are registered with two extra flags (false, true), the only Options field
      // added in this form.
      functionInfo.add(textField, "start", false, true);

      textField = new SplusTextField("Max Iterations", 'V');
      textField.setValue("20");
      groupPanel.add(textField);
      functionInfo.add(textField, "iter.max");

      textField = new SplusTextField("Uniqueness Tolerance", 'T');
      textField.setValue("0.0001");
      groupPanel.add(textField);
      functionInfo.add(textField, "unique.tol");

      // Fillers at the foot of each column push the groups to the top. Each later tab ends its
      // columns the same way.
      column1.add(new SplusBoxFiller());
      column2.add(new SplusBoxFiller());

      JPanel resultsTab = new JPanel();

      tabbedPane.addTab("Results", resultsTab);

      // column1 and column2 are reassigned for each later tab. The Options tab keeps the boxes it
      // was given earlier, so reusing the variables does not move them.
      column1 = new Box(BoxLayout.Y_AXIS);
      column2 = new Box(BoxLayout.Y_AXIS);

      resultsTab.setLayout(new BoxLayout(resultsTab, BoxLayout.X_AXIS));
      resultsTab.add(column1);
      resultsTab.add(column2);

      groupPanel = new SplusGroupPanel("Printed Results");
      column1.add(groupPanel);

      checkBox = new SplusCheckBox("Short Output", 'S');
      checkBox.setValue("T");
      groupPanel.add(checkBox);
      functionInfo.add(checkBox, "print.short");

      checkBox = new SplusCheckBox("Component Importance", 'C');
      checkBox.setValue("T");
      groupPanel.add(checkBox);
      functionInfo.add(checkBox, "print.importance");

      // Kept as a field because its listener enables or disables the cutoff field.
      loadings = new SplusCheckBox("Loadings", 'L');
      groupPanel.add(loadings);
      functionInfo.add(loadings, "print.loadings");

      column1.add(new SplusBoxFiller());

      groupPanel = new SplusGroupPanel("Loadings Options");
      column2.add(groupPanel);

      loadingsCutoff = new SplusTextField("Cutoff Loading Value", 'V');
      loadingsCutoff.setValue("0.1");
      // The cutoff starts disabled because Loadings starts unchecked. The listener below enables
      // it only while Loadings reads "T".
      loadingsCutoff.setEnabled(false);
      groupPanel.add(loadingsCutoff);
      functionInfo.add(loadingsCutoff, "cutoff.loadings");

      loadings.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               loadingsCutoff.setEnabled(
                  loadings.getValue().equals("T"));
            }
         });

      column2.add(new SplusBoxFiller());

      JPanel plotTab = new JPanel();

      tabbedPane.addTab("Plot", plotTab);

      column1 = new Box(BoxLayout.Y_AXIS);
      column2 = new Box(BoxLayout.Y_AXIS);

      plotTab.setLayout(new BoxLayout(plotTab, BoxLayout.X_AXIS));
      plotTab.add(column1);
      plotTab.add(column2);

      groupPanel = new SplusGroupPanel("Plots");
      column1.add(groupPanel);

      checkBox = new SplusCheckBox("Loadings", 'L');
      groupPanel.add(checkBox);
      functionInfo.add(checkBox, "plot.loadings");

      plotBiplot = new SplusCheckBox("Biplot", 'B');
      // Biplot starts disabled. Only the tab listener enables it, when the Plot tab is selected
      // and the factor count is neither "1" nor blank.
      plotBiplot.setEnabled(false);
      groupPanel.add(plotBiplot);
      functionInfo.add(plotBiplot, "plot.biplot");

      // Runs on every tab switch but acts only for index 3, which is the Plot tab (Model 0,
      // Options 1, Results 2, Plot 3, Predict 4). Reordering or inserting addTab calls would
      // change which tab triggers it.
      tabbedPane.addChangeListener(
         new ChangeListener()
         {
            public void stateChanged(ChangeEvent event)
            {
               if (tabbedPane.getSelectedIndex() == 3)
               {
                  String numFactorsText = numFactors.getValue().trim();
                  // With one factor or a blank count, Biplot is forced to "F" and both it and the
                  // choices field are disabled. With any other text, for example "3", Biplot is
                  // enabled, and the choices field is re-enabled only if Biplot was already
                  // checked.
                  if (numFactorsText.equals("1") || numFactorsText.equals(""))
                  {
                     plotBiplot.setValue("F");
                     plotBiplot.setEnabled(false);
                     biplotScores.setEnabled(false);
                  }
                  else
                  {
                     plotBiplot.setEnabled(true);
                     if (plotBiplot.getValue().equals("T"))
                        biplotScores.setEnabled(true);
                  }
               }
            }
         }
      );

      column1.add(new SplusBoxFiller());

      groupPanel = new SplusGroupPanel("Biplot Options");
      column2.add(groupPanel);

      biplotScores = new SplusTextField("Biplot Which Scores:", 'S');
      biplotScores.setValue("c(1,2)");
      // Starts disabled because Biplot starts unchecked. The Biplot listener and the tab listener
      // are the only code shown that enables it.
      biplotScores.setEnabled(false);
      groupPanel.add(biplotScores);
      functionInfo.add(biplotScores, "plot.biplot.choices");

      // Keeps the choices field in step with the Biplot box on each click. Checking Biplot ("T")
      // enables the field, and unchecking it disables the field.
      plotBiplot.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               biplotScores.setEnabled(
                  plotBiplot.getValue().equals("T"));
            }
         });

      column2.add(new SplusBoxFiller());

      JPanel predictTab = new JPanel();

      tabbedPane.addTab("Predict", predictTab);

      column1 = new Box(BoxLayout.Y_AXIS);
      column2 = new Box(BoxLayout.Y_AXIS);

      predictTab.setLayout(new BoxLayout(predictTab, BoxLayout.X_AXIS));
      predictTab.add(column1);
      predictTab.add(column2);

      groupPanel = new SplusGroupPanel("");
      column1.add(groupPanel);

      SplusDataSetComboBox dataSetComboBox = new SplusDataSetComboBox("New Data", 'N');
      // New Data starts empty, so no prediction data set is preselected.
      dataSetComboBox.setValue("");
      groupPanel.add(dataSetComboBox);
      functionInfo.add(dataSetComboBox, "newdata");

      column1.add(new SplusBoxFiller());

      groupPanel = new SplusGroupPanel("Save");
      column2.add(groupPanel);

      // The same local variable is reused for the Save In combo. New Data was already registered
      // before the reassignment, so it keeps its own binding.
      dataSetComboBox = new SplusDataSetComboBox("Save In", 'I');
      dataSetComboBox.setValue("");
      groupPanel.add(dataSetComboBox);
      functionInfo.add(dataSetComboBox, "save.name", true);

      checkBox = new SplusCheckBox("Predictions", 'P');
      groupPanel.add(checkBox);
      functionInfo.add(checkBox, "predict.p");

      column2.add(new SplusBoxFiller());

      // The tabbed pane becomes the dialog's central content only after all five tabs are filled.
      setCenterPanel(tabbedPane);
   }

   /**
    * Uses the same "T" test as the covariance listener. With covariance input, only the covariance
    * list and factor count go through warnIfEmpty. Otherwise the data set, formula and factor
    * count do. Each && chain stops at the first call that returns false, so later controls in that
    * chain are not checked.
    */
   @Override
   public boolean isComplete()
   {
      if (useCovList.getValue().equals("T"))
         return
            warnIfEmpty(covList) &&
            warnIfEmpty(numFactors);
      else
         return
            warnIfEmpty(dataSet) &&
            warnIfEmpty(formulaField) &&
            warnIfEmpty(numFactors);
   }
}
