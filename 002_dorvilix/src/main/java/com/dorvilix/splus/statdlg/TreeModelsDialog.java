/*
 * Builds a tabbed dialog that gathers settings for a tree-model call. Nearly every control is
 * registered with the SplusFunctionInfo fi under an argument name, and objectField is set as its
 * result control. The dependent and independent column controls are registered with an empty name;
 * listeners copy their selections into formulaField instead. Other listeners keep pruning and
 * shrinking mutually exclusive, enable each side's parameter fields, and tie labelType to addText.
 * isComplete requires both the data set and the formula to be filled in.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButton;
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
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TreeModelsDialog extends SplusDialog
{

   // Model Tab
   SplusDataSetComboBox dataSet;
   SplusDataColumnComboBox dependentColumn;
   SplusDataColumnComboBox weightsColumn;
   SplusDataColumnListBox independentColumnList;
   SplusWideFormulaField formulaField;
   SplusButton formulaButton;


   // Plot and Prune/Shrink tabs
   SplusRadioButton plotIt;
   SplusRadioButton plotUniform;
   SplusCheckBox addText;
   SplusCheckBox pruneIt;
   SplusCheckBox shrinkIt;
   SplusComboBox labelType;
   SplusComboBox pruneMethod;
   SplusTextField pruneCost;
   SplusTextField pruneSize;
   SplusTextField shrinkParam;


   public TreeModelsDialog()
   {
      super("Tree Models");

      JTabbedPane tabbedPane = new JTabbedPane();

      // fi is attached to the dialog right away. Each later fi.add pairs a control with the
      // argument name it supplies.
      SplusFunctionInfo fi = new SplusFunctionInfo("menuTree");
      setFunctionInfo(fi);

      // //////////////////////////////////////////////////////////////////////
      // The Model Tab
      // //////////////////////////////////////////////////////////////////////

      JPanel modelParentPanel = new JPanel();
      tabbedPane.addTab("Model", modelParentPanel);

      // The Model tab has two columns side by side: data and fitting/save options. The wide
      // Variables group sits in genOptionsBox underneath them.
      Box modelWrapperBox = new Box(BoxLayout.X_AXIS);
      Box genOptionsBox = new Box(BoxLayout.X_AXIS);
      Box subOptionsBox1 = new Box(BoxLayout.Y_AXIS);
      Box subOptionsBox2 = new Box(BoxLayout.Y_AXIS);

      modelWrapperBox.add(subOptionsBox1);
      modelWrapperBox.add(subOptionsBox2);

      modelParentPanel.setLayout(new BoxLayout(modelParentPanel, BoxLayout.Y_AXIS));
      modelParentPanel.add(modelWrapperBox);
      modelParentPanel.add(genOptionsBox);

      SplusGroupPanel dataGroupPanel = new SplusGroupPanel("Data");
      subOptionsBox1.add(dataGroupPanel);

      // Add the "data" field
      dataSet = new SplusDataSetComboBox();
      dataGroupPanel.add(dataSet);

      // dataSet is also passed to the column combo and list boxes below, which take it as a
      // constructor argument.
      fi.add(dataSet, "data");

      // Add weights
      weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
      weightsColumn.setValue("");
      dataGroupPanel.add(weightsColumn);
      fi.add(weightsColumn, "weights");

      // Add the "subset" field
      SplusSubsetField subsetField = new SplusSubsetField();
      dataGroupPanel.add(subsetField);
      fi.add(subsetField, "subset");

      // Add Omit Missing Rows
      SplusCheckBox modelOmitMissing = new SplusCheckBox("Omit Rows with Missing Values", 'M');
      // Check boxes use the strings "T" and "F" as values; the listeners below compare getValue()
      // with "T".
      modelOmitMissing.setValue("T");
      dataGroupPanel.add(modelOmitMissing);
      fi.add(modelOmitMissing, "na.omit.p");


      subOptionsBox1.add(new SplusBoxFiller(3));

      SplusGroupPanel fittingOptionsGroupPanel = new SplusGroupPanel("Fitting Options");
      subOptionsBox2.add(fittingOptionsGroupPanel);

      // Add Min Cut
      SplusTextField mincutField = new SplusTextField("Min. No. of Obs. Before Split", 'N');
      // Default fitting values: split needs 5 observations, node size 10, node deviance 0.01.
      mincutField.setValue("5");
      fittingOptionsGroupPanel.add(mincutField);
      fi.add(mincutField, "mincut");

      // Add Min Size
      SplusTextField minSizeField = new SplusTextField("Min. Node Size", 'Z');
      minSizeField.setValue("10");
      fittingOptionsGroupPanel.add(minSizeField);
      fi.add(minSizeField, "minsize");

      // Add Min Dev
      SplusTextField minDevField = new SplusTextField("Min. Node Deviance", 'V');
      minDevField.setValue("0.01");
      fittingOptionsGroupPanel.add(minDevField);
      fi.add(minDevField, "mindev");


      SplusGroupPanel saveObjectGroupPanel = new SplusGroupPanel("Save Model Object");
      subOptionsBox2.add(saveObjectGroupPanel);

      // Add object name
      SplusTextField objectField = new SplusTextField("Save As", 'S');
      saveObjectGroupPanel.add(objectField);
      // The save name is not an argument. It is registered as the result control instead.
      fi.setResultControl(objectField);

      SplusGroupPanel variablesGroupPanel = new SplusGroupPanel("Variables");
      genOptionsBox.add(variablesGroupPanel);


      dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
      dependentColumn.setValue("");
      variablesGroupPanel.add(dependentColumn);
      // The empty argument name means the column choice does not go to fi directly. It reaches the
      // call through formulaField, via the listener below.
      fi.add(dependentColumn, "");

      independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
      // "<ALL>" is placed as the first entry, ahead of the data set's columns.
      independentColumnList.setPrepend(new String[] { "<ALL>" });
      variablesGroupPanel.add(independentColumnList);
      fi.add(independentColumnList, "");

      // Add Formula
      formulaField = new SplusWideFormulaField();
      variablesGroupPanel.add(formulaField);
      fi.add(formulaField, "formula");

      dependentColumn.addActionListener(new ActionListener()
      {
         public void actionPerformed(final ActionEvent e)
         {
            // Each change in the dependent column rewrites the dependent part of the formula. The
            // independent list does the same for its part on every selection event.
            formulaField.setDependentValue(dependentColumn.getValue());
         }
      });

      independentColumnList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(final ListSelectionEvent e)
         {
            formulaField.setIndependentValue(independentColumnList.getValue());
         }
      });


      // Add a Create button
      formulaButton = new SplusButton("Create Formula", 'C');
      formulaButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Opens the formula builder on the same formulaField and dataSet, limited to
            // TYPE_MAIN_ONLY, so its result lands directly in this dialog's formula.
            RegressionFormulaDialog rfd = new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_MAIN_ONLY);
            rfd.show();
         }
      });

      // Indents the Create Formula button 5 pixels and left-aligns it, with vertical struts
      // spacing it from the formula field.
      Box tmpBoxY = new Box(BoxLayout.X_AXIS);
      tmpBoxY.add(Box.createHorizontalStrut(5));
      tmpBoxY.add(formulaButton);
      tmpBoxY.add(Box.createHorizontalGlue());

      variablesGroupPanel.add(Box.createVerticalStrut(5));
      variablesGroupPanel.add(tmpBoxY);
      variablesGroupPanel.add(Box.createVerticalStrut(5));


      modelParentPanel.add(new SplusWideBoxFiller());



      // //////////////////////////////////////////////////////////////////////
      // The Result Tab
      // //////////////////////////////////////////////////////////////////////
      JPanel resultPanel = new JPanel();
      // The Results tab has printed options on the left and saved outputs on the right. Only the
      // summary starts checked.
      tabbedPane.addTab("Results", resultPanel);

      Box displayedOptionsBox = new Box(BoxLayout.Y_AXIS);
      Box savedOptionsBox = new Box(BoxLayout.Y_AXIS);

      resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.X_AXIS));
      resultPanel.add(displayedOptionsBox);
      resultPanel.add(savedOptionsBox);

      // Add the Printed Results Group
      SplusGroupPanel resultPrintedPanel = new SplusGroupPanel("Printed Results");
      displayedOptionsBox.add(resultPrintedPanel);

      // Add the Summary Description Checkbox
      SplusCheckBox summary = new SplusCheckBox("Summary Description", 'S');
      summary.setValue("T");
      resultPrintedPanel.add(summary);
      fi.add(summary, "print.summary.p");

      // Add the Full Tree Checkbox
      SplusCheckBox fullTree = new SplusCheckBox("Full Tree", 'F');
      resultPrintedPanel.add(fullTree);
      fi.add(fullTree, "print.tree.p");

      displayedOptionsBox.add(new SplusBoxFiller());


      // Add the Saved Results Group
      SplusGroupPanel saveResultPanel = new SplusGroupPanel("Saved Results");
      savedOptionsBox.add(saveResultPanel);

      // Add the "Save In" data set combo box
      SplusDataSetComboBox saveIn = new SplusDataSetComboBox("Save In", 'I');
      saveIn.setValue("");
      saveResultPanel.add(saveIn);
      // Starts blank, so no data set is preselected for the saved results.
      fi.add(saveIn, "save.name", true);


      // Add the Misclassification Checkbox
      SplusCheckBox misclass = new SplusCheckBox("Misclassification Errors", 'M');
      saveResultPanel.add(misclass);
      fi.add(misclass, "saveRsdMisclass");

      // Add the Pearson Checkbox
      SplusCheckBox pearson = new SplusCheckBox("Pearson Residuals", 'P');
      saveResultPanel.add(pearson);
      fi.add(pearson, "saveRsdPearson");

      // Add the Deviance Checkbox
      SplusCheckBox deviance = new SplusCheckBox("Deviance Residuals", 'D');
      saveResultPanel.add(deviance);
      fi.add(deviance, "saveRsdDeviance");

      savedOptionsBox.add(new SplusBoxFiller());



      // //////////////////////////////////////////////////////////////////////
      // The Plot Tab
      // //////////////////////////////////////////////////////////////////////
      JPanel plotPanel = new JPanel();
      tabbedPane.addTab("Plot", plotPanel);

      Box branchBox = new Box(BoxLayout.Y_AXIS);
      Box textBox = new Box(BoxLayout.Y_AXIS);

      plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));
      plotPanel.add(branchBox);
      plotPanel.add(textBox);

      SplusGroupPanel branchSizingPanel = new SplusGroupPanel("Branch Size");
      branchBox.add(branchSizingPanel);

      // Add Plot radio buttons
      ButtonGroup bg = new ButtonGroup();
      plotIt = new SplusRadioButton("Proportional to Node Deviance", 'P');
      plotIt.setValue("T");
      branchSizingPanel.add(plotIt);
      fi.add(plotIt, "plot.it");
      bg.add(plotIt.getAbstractButton());

      plotUniform = new SplusRadioButton("Uniformly Sized", 'U');
      branchSizingPanel.add(plotUniform);
      fi.add(plotUniform, "plotUniform");
      bg.add(plotUniform.getAbstractButton());

      branchBox.add(new SplusBoxFiller());

      SplusGroupPanel branchTextPanel = new SplusGroupPanel("Branch Text");
      textBox.add(branchTextPanel);

      // Add Plot text + label
      addText = new SplusCheckBox("Add Text Labels", 'T');
      addText.setValue("T");
      branchTextPanel.add(addText);
      fi.add(addText, "plot.addText");

      // Not editable, so only the three listed label kinds can be chosen.
      labelType = new SplusComboBox("Labels", 'L', new String[] { "Response-Value", "Node-Size", "Node-Deviance" });
      labelType.setValue("Response-Value");
      labelType.setEditable(false);
      branchTextPanel.add(labelType);
      fi.add(labelType, "plot.addText.what", true);

      addText.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // labelType is enabled only while addText is "T". Since addText starts at "T" and
            // labelType is not disabled here, the two begin consistent.
            labelType.setEnabled(addText.getValue().equals("T"));
         }
      });


      textBox.add(new SplusBoxFiller());

      // //////////////////////////////////////////////////////////////////////
      // The Prune/Shrink Tab
      // //////////////////////////////////////////////////////////////////////
      JPanel psPanel = new JPanel();
      tabbedPane.addTab("Prune/Shrink", psPanel);

      Box pruningBox = new Box(BoxLayout.Y_AXIS);
      Box shrinkBox = new Box(BoxLayout.Y_AXIS);

      psPanel.setLayout(new BoxLayout(psPanel, BoxLayout.X_AXIS));
      psPanel.add(pruningBox);
      psPanel.add(shrinkBox);

      SplusGroupPanel pruningPanel = new SplusGroupPanel("Prune");
      pruningBox.add(pruningPanel);

      // Add prune.p
      pruneIt = new SplusCheckBox("Cost Complexity Pruning", 'C');
      pruningPanel.add(pruneIt);
      fi.add(pruneIt, "prune.p");

      // Add prune.k
      pruneCost = new SplusTextField("Cost Complexity Parameter", 'T');
      // The cost, size and method fields start disabled; only the pruneIt listener turns them on.
      pruneCost.setEnabled(false);
      pruningPanel.add(pruneCost);
      fi.add(pruneCost, "prune.k");

      // Add prune.best
      pruneSize = new SplusTextField("Size of Returned Tree", 'Z');
      pruneSize.setEnabled(false);
      pruningPanel.add(pruneSize);
      fi.add(pruneSize, "prune.best");

      // Add prune.method
      pruneMethod = new SplusComboBox("Pruning Method", 'R', new String[] { "deviance", "misclass" });
      pruneMethod.setValue("deviance");
      pruneMethod.setEditable(false);
      pruneMethod.setEnabled(false);
      pruningPanel.add(pruneMethod);
      fi.add(pruneMethod, "prune.method", true);

      pruningBox.add(new SplusBoxFiller());

      SplusGroupPanel shrinkPanel = new SplusGroupPanel("Shrink");
      shrinkBox.add(shrinkPanel);

      // Add shrink.p
      shrinkIt = new SplusCheckBox("Optimal Recursive Shrinking", 'O');
      shrinkPanel.add(shrinkIt);
      fi.add(shrinkIt, "shrink.p");

      // Add shrink.k
      shrinkParam = new SplusTextField("Shrinkage Parameter", 'H');
      // The default shrinkage expression stays disabled until shrinkIt is checked.
      shrinkParam.setValue("(1:10)/(20:11)");
      shrinkParam.setEnabled(false);
      shrinkPanel.add(shrinkParam);
      fi.add(shrinkParam, "shrink.k");

      pruneIt.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Checking pruning forces shrinkIt to "F" and disables shrinkParam itself, then
            // enables the three prune fields. Unchecking only disables the prune fields and leaves
            // the shrink controls as they are.
            boolean doEnable = pruneIt.getValue().equals("T");
            if (doEnable) // Turn off Shrink
            {
               shrinkIt.setValue("F");
               shrinkParam.setEnabled(false);

            }
            pruneCost.setEnabled(doEnable);
            pruneSize.setEnabled(doEnable);
            pruneMethod.setEnabled(doEnable);

         }
      });

      shrinkIt.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Mirrors the pruneIt listener. Checking shrinking clears pruneIt and disables all
            // three prune fields, then enables shrinkParam.
            boolean doEnable = shrinkIt.getValue().equals("T");
            if (doEnable) // Turn off pruning
            {
               pruneIt.setValue("F");
               pruneCost.setEnabled(false);
               pruneSize.setEnabled(false);
               pruneMethod.setEnabled(false);
            }
            shrinkParam.setEnabled(doEnable);
         }
      });

      // An untitled group under Shrink holds the plot, new-data and save-as options for the
      // reduced tree.
      SplusGroupPanel plotGroup = new SplusGroupPanel("");
      shrinkBox.add(plotGroup);

      SplusCheckBox plotsq = new SplusCheckBox("Plot Result", 'P');
      plotGroup.add(plotsq);
      fi.add(plotsq, "plot.seq");

      // Add reduced tree New Data and Save As
      SplusTextField reducedNewdata = new SplusTextField("New Data", 'N');
      plotGroup.add(reducedNewdata);
      fi.add(reducedNewdata, "reduced.newdata");

      SplusTextField reducedSaveAs = new SplusTextField("Save As", 'S');
      plotGroup.add(reducedSaveAs);
      fi.add(reducedSaveAs, "reduced.save.tree", true);

      shrinkBox.add(new SplusBoxFiller());


      // //////////////////////////////////////////////////////////////////////
      // The Predict Tab
      // //////////////////////////////////////////////////////////////////////
      JPanel predictPanel = new JPanel();
      // The Predict tab has new data and prediction type on the left and the save target on the
      // right. Both data set boxes start blank.
      tabbedPane.addTab("Predict", predictPanel);

      Box predictSubPanel = new Box(BoxLayout.Y_AXIS);
      Box preditctSaveSubPanel = new Box(BoxLayout.Y_AXIS);

      predictPanel.setLayout(new BoxLayout(predictPanel, BoxLayout.X_AXIS));
      predictPanel.add(predictSubPanel);
      predictPanel.add(preditctSaveSubPanel);

      // Add Predict group
      SplusGroupPanel predictGroup = new SplusGroupPanel("");
      predictSubPanel.add(predictGroup);

      // Add New Data
      SplusDataSetComboBox predictNewData = new SplusDataSetComboBox("New Data", 'N');
      predictNewData.setValue("");
      predictGroup.add(predictNewData);
      fi.add(predictNewData, "predict.newdata");

      // Add Type
      SplusComboBox predictType = new SplusComboBox("Prediction Type", 'T', new String[] { "response",
            "classification", "tree" });
      // Not editable, so the type is always one of response, classification or tree, starting at
      // response.
      predictType.setValue("response");
      predictType.setEditable(false);
      predictGroup.add(predictType);
      fi.add(predictType, "predict.type", true);

      predictSubPanel.add(new SplusBoxFiller());

      // Add Save group
      SplusGroupPanel saveGroup = new SplusGroupPanel("Save");
      preditctSaveSubPanel.add(saveGroup);

      // Add Save As
      SplusDataSetComboBox predictSaveAs = new SplusDataSetComboBox("Save As", 'S');
      predictSaveAs.setValue("");
      saveGroup.add(predictSaveAs);
      fi.add(predictSaveAs, "predict.save.name", true);

      preditctSaveSubPanel.add(new SplusBoxFiller());



      // Add the panel
      setCenterPanel(tabbedPane);

   }

   /**
    * The && stops at the first failing check. If dataSet is empty, formulaField is not checked, so
    * the user is warned about one field at a time.
    */
   @Override
   public boolean isComplete()
   {
      // Make sure data set and formula are filled in.
      return (warnIfEmpty(dataSet) && warnIfEmpty(formulaField));
   }
}
