/*
 * Builds a two-tab dialog (Model, Results) for k-means clustering on chosen columns of a data set.
 * Controls are registered with one SplusFunctionInfo under argument names such as "data",
 * "variables", "centers" and "iter", and the Save As field is named as the result control. The
 * column list is constructed with the data-set combo box, so that box has to exist first.
 * isComplete requires a data set and a cluster count.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class KmeansClusteringDialog extends SplusDialog {

   SplusDataSetComboBox dataSet;

   SplusDataSetComboBox saveIn;

   SplusDataColumnListBox dataColumnList;

   /**
    * A field because isComplete reads it; the iterations field, which is not checked, stays local.
    */
   SplusTextField numClusters;

   public KmeansClusteringDialog() {

      super("K-Means Clustering");

      /* dialog tabs */
      JTabbedPane dialog = new JTabbedPane();

      /* function info */
      SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuKmeans");

      setFunctionInfo(functionInfo);

      /* create panels */

      /****************************************************************/
      /* modelPanel */
      /****************************************************************/

        /* dialog tab panel */
      JPanel modelPanel = new JPanel();
      dialog.addTab("Model",modelPanel);

         /* leftModelBox/rightModelBox in Box */

         Box leftModelBox = new Box(BoxLayout.Y_AXIS);
         // modelPanel is set to X_AXIS below, giving a left column for data and a right column for
         // options and saving.
         Box rightModelBox = new Box(BoxLayout.Y_AXIS);

         /* add sub-elements */

      modelPanel.setLayout(new BoxLayout(modelPanel,BoxLayout.X_AXIS));
      modelPanel.add(leftModelBox);
      modelPanel.add(rightModelBox);

         /* leftGroup in left Box */

      SplusGroupPanel leftGroup = new SplusGroupPanel("Data");
      leftModelBox.add(leftGroup);
         dataSet = new SplusDataSetComboBox();
         leftGroup.add(dataSet);
         functionInfo.add(dataSet,"data");

         // Takes dataSet in its constructor, which is why dataSet is assigned on the line above;
         // with the order reversed the list would receive null.
         dataColumnList = new SplusDataColumnListBox(dataSet);
         // "<ALL>" is put before the column names and then selected, so the variables argument
         // starts at that entry rather than at a specific column.
         dataColumnList.setPrepend(new String[]{"<ALL>"});
         dataColumnList.setValue("<ALL>");
      leftGroup.add(dataColumnList);
      // Registered with two extra true flags, unlike the plain two-argument adds used for most
      // controls.
      functionInfo.add(dataColumnList,"variables",true,true);

         SplusSubsetField subsetField = new SplusSubsetField();
      leftGroup.add(subsetField);
      functionInfo.add(subsetField,"subset");

         SplusCheckBox omitCheckBox = new SplusCheckBox(
                        "Omit Rows with Missing Values", 'M');
         // Preset to "T", so rows with missing values are dropped unless the user clears it; sent
         // as "na.rm".
         omitCheckBox.setValue("T");
      leftGroup.add(omitCheckBox);
      functionInfo.add(omitCheckBox,"na.rm");

      leftModelBox.add(new SplusBoxFiller());

         /* rightGroup in right Box */

      SplusGroupPanel rightGroup = new SplusGroupPanel("Options");
      rightModelBox.add(rightGroup);

         numClusters = new SplusTextField("Num of Clusters", 'N');
         // Starts at "5", so the isComplete check on this field fails only if the user clears it.
         numClusters.setValue("5");
      rightGroup.add(numClusters);
      functionInfo.add(numClusters,"centers");

         SplusTextField iterationsField = new SplusTextField(
                        "Max Iterations", 'I');
         // Starts at "10" and is not part of isComplete, so an emptied value does not block the
         // dialog.
         iterationsField.setValue("10");
      rightGroup.add(iterationsField);
      functionInfo.add(iterationsField,"iter");

         /* rightGroup2 */

      SplusGroupPanel rightGroup2 = new SplusGroupPanel("Save Model Object");
      // rightModelBox is vertical, so the Save Model Object group stacks beneath the Options
      // group.
      rightModelBox.add(rightGroup2);

         /* rightGroup2 sub-elements */

         SplusTextField nameField = new SplusTextField("Save As", 'S');

      rightGroup2.add(nameField);

         /* set result control */
      functionInfo.setResultControl(nameField);

      rightModelBox.add(new SplusBoxFiller());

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

         /* printedResultsGroup in left Box */

      SplusGroupPanel printedResultsGroup = new SplusGroupPanel("Printed Results");
      leftResultsBox.add(printedResultsGroup);

         SplusRadioButtonGroup radioGroup = new SplusRadioButtonGroup(
                        "Output Type", 'O',
                              new String[]{
                                    "None",
                                    "Short",
                                    "Long"
                              }
                        );
         // "Short" is preset among the three choices None, Short and Long; the group is registered
         // as "print.type" with one extra true flag.
         radioGroup.setValue("Short");
      printedResultsGroup.add(radioGroup);
      functionInfo.add(radioGroup,"print.type",true);

      leftResultsBox.add(new SplusBoxFiller());

         /* saveResultsGroup in right box */

      SplusGroupPanel saveResultsGroup = new SplusGroupPanel("Saved Results");
      rightResultsBox.add(saveResultsGroup);

         // A data-set combo reused as the target for saved results under "save.name", registered
         // with an extra true flag.
         saveIn = new SplusDataSetComboBox("Save In", 'I');
         saveIn.setValue("");
      saveResultsGroup.add(saveIn);
      functionInfo.add(saveIn,"save.name",true);

         SplusCheckBox clusterMembershipCheckBox = new SplusCheckBox(
                        "Cluster Membership", 'M');
      saveResultsGroup.add(clusterMembershipCheckBox);
      // No preset, so cluster membership is saved only when the user checks it.
      functionInfo.add(clusterMembershipCheckBox,"save.cluster.p");

      rightResultsBox.add(new SplusBoxFiller());

      /****************************************************************/
      /* arrangement of panels */

      setCenterPanel(dialog);
   }

   @Override
   public boolean isComplete() {
      // Checked left to right with short-circuit &&: when the data set check returns false,
      // numClusters is not checked.
      return (warnIfEmpty(dataSet) &&
              warnIfEmpty(numClusters));
   }
}
