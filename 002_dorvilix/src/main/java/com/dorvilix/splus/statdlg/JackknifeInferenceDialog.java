/*
 * Builds a four-tab dialog (Model, Options, Results, Plot) that collects the inputs for a
 * jackknife estimate of a statistic the user types as an expression. Each input control is
 * created, placed in a group panel inside horizontal or vertical boxes, and registered with one
 * SplusFunctionInfo under an argument name such as "data", "statistic" or "probs". The Save As
 * field is not registered that way but named as the result control. isComplete lets the dialog
 * finish only when a data set and an expression are both filled in.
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
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JackknifeInferenceDialog extends SplusDialog {

   /**
    * Kept as a field, unlike most controls here, because isComplete reads it after the constructor
    * has returned.
    */
   SplusDataSetComboBox dataSet;

   SplusDataColumnComboBox groupColumn;  /* not used */

   /**
    * A field for the same reason as dataSet: isComplete checks it.
    */
   SplusWideTextField expression;

   public JackknifeInferenceDialog() {

      super("Jackknife Inference");

      /* dialog tabs */
      JTabbedPane dialog = new JTabbedPane();

      /* function info */
      SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuJackknife");

      // The dialog is given the function info before any control exists; every later
      // functionInfo.add and setResultControl call goes to this same object.
      setFunctionInfo(functionInfo);

      /* create panels */

      /****************************************************************/
      /* modelPanel */
      /****************************************************************/

        /* dialog tab panel */
      JPanel modelPanel = new JPanel();
      // Tabs appear in the order addTab is called, so the sequence of the four addTab calls below
      // fixes the order Model, Options, Results, Plot.
      dialog.addTab("Model",modelPanel);

         /* dataGroup and rightGroupPanel in top Box, statsGroup in bottom Box */

      Box topBox = new Box(BoxLayout.X_AXIS);
      // topBox is horizontal and modelPanel is set vertical below, so the data and save groups
      // share the top row while the statistic group gets a full row underneath.
      Box bottomBox = new Box(BoxLayout.X_AXIS);

      /* dataGroup/rightGroupPanel in box */

         Box dataGroupBox = new Box(BoxLayout.Y_AXIS);
         Box rightGroupPanelBox = new Box(BoxLayout.Y_AXIS);
         topBox.add(dataGroupBox);
         topBox.add(rightGroupPanelBox);

         /* add sub-elements */

      modelPanel.setLayout(new BoxLayout(modelPanel,BoxLayout.Y_AXIS));
      // Swing's BoxLayout only lays out the container it was built for, so the layout set just
      // above must name modelPanel itself.
      modelPanel.add(topBox);
      modelPanel.add(bottomBox);

         /* dataGroup */

      SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
      // The data group fills the left column of the top row.
      dataGroupBox.add(dataGroup);
         dataSet = new SplusDataSetComboBox();
         dataGroup.add(dataSet);
         // Registered as "data"; isComplete checks this control first.
         functionInfo.add(dataSet,"data");

      /* statistic to be estimated */

   SplusGroupPanel statsGroup = new SplusGroupPanel("Statistic to Estimate");
      // bottomBox holds only this group, so the expression field spans the dialog's width.
      bottomBox.add( statsGroup);


         /* statsGroup sub-elements */
         expression = new SplusWideTextField("Expression", 'E');
         statsGroup.add(expression);
         functionInfo.add(expression, "statistic");

      // Added after both rows, so this filler sits below the statistic group.
      modelPanel.add(new SplusWideBoxFiller());

         /* rightGroupPanel */

      SplusGroupPanel rightGroupPanel = new SplusGroupPanel("Save Model Object");
         // Although built after the statistic group, this panel lands in the top row's right
         // column, because placement follows the box it is added to, not the order of creation.
         rightGroupPanelBox.add(rightGroupPanel);

         /* rightGroupPanel sub-elements */
         SplusTextField nameField = new SplusTextField("Save As", 'S');

      // The name field gets no argument name through functionInfo.add; setResultControl below
      // designates it instead.
      rightGroupPanel.add(nameField);

         /* set result control */
      functionInfo.setResultControl(nameField);


      /****************************************************************/
      /* optionsPanel */
      /****************************************************************/

         /* dialog tab panel */
      JPanel optionsPanel = new JPanel();
      dialog.addTab("Options",optionsPanel);

         /* leftOptionsBox/rightOptionsBox in Box */

         Box leftOptionsBox = new Box(BoxLayout.Y_AXIS);
         Box rightOptionsBox = new Box(BoxLayout.Y_AXIS);

         /* add sub-elements */

      optionsPanel.setLayout(new BoxLayout(optionsPanel,BoxLayout.X_AXIS));
      // optionsPanel runs along X_AXIS, so the two boxes sit side by side; the right box only ever
      // receives a filler.
      optionsPanel.add(leftOptionsBox);
      optionsPanel.add(rightOptionsBox);

         /* resampling options group */

      SplusGroupPanel bootstrapOptionsGroup = new
                        SplusGroupPanel("Resampling Options");
      leftOptionsBox.add(bootstrapOptionsGroup);

         /* sub-element */
         SplusCheckBox assignFramesCheckBox = new SplusCheckBox(
                        "Assign Resampled Data to Frame 1", '1');
      bootstrapOptionsGroup.add(assignFramesCheckBox);

      // No setValue call precedes this registration, unlike the summary statistics and replicates
      // boxes, which are preset to "T".
      functionInfo.add(assignFramesCheckBox,"assign.frame1");

      leftOptionsBox.add(new SplusBoxFiller());
      rightOptionsBox.add(new SplusBoxFiller());

      /****************************************************************/
      /* resultsPanel */
      /****************************************************************/

         /* dialog tab panel */
      JPanel resultsPanel = new JPanel();
      dialog.addTab("Results",resultsPanel);

         /* leftResultsBox/rightResultsBox in Box */

         Box leftResultsBox = new Box(BoxLayout.Y_AXIS);
         Box rightResultsBox = new Box(BoxLayout.Y_AXIS);

         /* add sub-elements */

      resultsPanel.setLayout(new BoxLayout(resultsPanel,BoxLayout.X_AXIS));
      resultsPanel.add(leftResultsBox);
      resultsPanel.add(rightResultsBox);

         /* printedResults group panel */

      SplusGroupPanel printedResults = new SplusGroupPanel("Printed Results");
      leftResultsBox.add(printedResults);

         /* printed results group panel sub-elements */

         SplusCheckBox summaryStatisticsCheckBox = new SplusCheckBox(
                        "Summary Statistics", 'S');
      // Preset to "T" (S's TRUE), so this box starts checked; the percentiles and correlation
      // boxes below get no preset.
      summaryStatisticsCheckBox.setValue("T");
         printedResults.add(summaryStatisticsCheckBox);
      // The three print boxes map to "print.short.p", "print.emp.p" and "print.cor.p" in the order
      // they are added.
      functionInfo.add(summaryStatisticsCheckBox,"print.short.p");

         SplusCheckBox empiricalPercentilesCheckBox = new SplusCheckBox(
                        "Empirical Percentiles", 'E');
         printedResults.add(empiricalPercentilesCheckBox);
      functionInfo.add(empiricalPercentilesCheckBox,"print.emp.p");

         SplusCheckBox correlationMatrixOfEstimatesCheckBox = new SplusCheckBox(
                        "Correlation Matrix of Estimates", 'C');
         printedResults.add(correlationMatrixOfEstimatesCheckBox);
      functionInfo.add(correlationMatrixOfEstimatesCheckBox,"print.cor.p");

      leftResultsBox.add(new SplusBoxFiller());

         /* percentile panel */

      SplusGroupPanel percentilePanel = new SplusGroupPanel("Percentile Options");
      rightResultsBox.add(percentilePanel);

         /* sub-elements */
         SplusTextField percentileLevelsField = new SplusTextField(
                        "Percentile Levels", 'L');
         // The default is an S vector expression sent as "probs"; its four values 0.025, 0.05,
         // 0.95 and 0.975 mark the 2.5% and 5% points at each tail.
         percentileLevelsField.setValue("c(0.025,0.05,0.95,0.975)");
         percentilePanel.add(percentileLevelsField);
      functionInfo.add(percentileLevelsField,"probs");

      rightResultsBox.add(new SplusBoxFiller());

      /****************************************************************/
      /* plotPanel */
      /****************************************************************/

         /* dialog tab panel */
      JPanel plotPanel = new JPanel();
      dialog.addTab("Plot",plotPanel);

         /* leftPlotBox/rightPlotBox in Box */

         Box leftPlotBox = new Box(BoxLayout.Y_AXIS);
         Box rightPlotBox = new Box(BoxLayout.Y_AXIS);

         /* add sub-elements */

      plotPanel.setLayout(new BoxLayout(plotPanel,BoxLayout.X_AXIS));
      plotPanel.add(leftPlotBox);
      plotPanel.add(rightPlotBox);

         /* plotsGroup group panel */

      SplusGroupPanel plotsGroup = new SplusGroupPanel("Plots");
      leftPlotBox.add(plotsGroup);
         /* plots group panel sub-elements */

         SplusCheckBox replicatesCheckBox = new SplusCheckBox(
                        "Distribution of Replicates", 'D');
      // Preset to "T", so the replicates plot starts selected while the quantile-quantile box
      // below has no preset.
      replicatesCheckBox.setValue("T");
         plotsGroup.add(replicatesCheckBox);
      functionInfo.add(replicatesCheckBox,"plot.p");

         SplusCheckBox quantileQuantileCheckBox = new SplusCheckBox(
                        "Normal Quantile-Quantile", 'Q');
         plotsGroup.add(quantileQuantileCheckBox);
      functionInfo.add(quantileQuantileCheckBox,"plotQQ.p");


      leftPlotBox.add(new SplusBoxFiller());
      rightPlotBox.add(new SplusBoxFiller());

      /****************************************************************/
      /* arrangement of panels */

      setCenterPanel(dialog);
   }


   /**
    * The && short-circuits: if the data set check returns false, the expression is never checked,
    * and the dialog is complete only when both return true.
    */
   @Override
   public boolean isComplete() {
      return (warnIfEmpty(dataSet) && warnIfEmpty(expression));
   }
}
