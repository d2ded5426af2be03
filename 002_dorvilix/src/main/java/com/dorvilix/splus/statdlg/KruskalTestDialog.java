/*
 * Builds a single-panel dialog, without tabs, for a Kruskal-Wallis rank sum test. The left column
 * picks a data set, a response column sent as "y" and a grouping column sent as "groups"; the
 * right column holds a Save As field and a print option. All controls report to one
 * SplusFunctionInfo, and isComplete requires all three data selections.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class KruskalTestDialog extends SplusDialog  {

   SplusDataSetComboBox dataSet;

   SplusDataColumnComboBox dataColumn1;

   SplusDataColumnComboBox dataColumn2;

   public KruskalTestDialog() {

      super("Kruskal-Wallis Rank Sum Test");

      /* dialog panel */
      JPanel dialog = new JPanel();

         /* leftPanelBox/rightPanelBox in Box */

         Box leftPanelBox = new Box(BoxLayout.Y_AXIS);
         Box rightPanelBox = new Box(BoxLayout.Y_AXIS);

         /* add sub-elements */

      dialog.setLayout(new BoxLayout(dialog,BoxLayout.X_AXIS));
      // The panel runs along X_AXIS, so leftPanelBox and rightPanelBox become two side-by-side
      // columns.
      dialog.add(leftPanelBox);
      dialog.add(rightPanelBox);

      /* function info */
      SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuKruskal");

      setFunctionInfo(functionInfo);
         /* leftAux1Group in left Box */

      SplusGroupPanel leftAux1Group = new SplusGroupPanel("Data");
      leftPanelBox.add(leftAux1Group);

         dataSet = new SplusDataSetComboBox();
         leftAux1Group.add(dataSet);
         functionInfo.add(dataSet,"data");

         // Both column combos take dataSet in their constructors, so dataSet is created first and
         // both columns come from the same chosen data set.
         dataColumn1 = new SplusDataColumnComboBox(
                        "Variable", 'V', dataSet);
         leftAux1Group.add(dataColumn1);
      functionInfo.add(dataColumn1,"y");

         dataColumn2 = new SplusDataColumnComboBox(
                        "Grouping Variable", 'G', dataSet);
         leftAux1Group.add(dataColumn2);
      functionInfo.add(dataColumn2,"groups");

      leftPanelBox.add(new SplusBoxFiller());

         /* rightAux1Group in right Box */

      SplusGroupPanel rightAux1Group = new SplusGroupPanel("Results");
      rightPanelBox.add(rightAux1Group);

         SplusTextField saveAsResultsField = new SplusTextField(
                        "Save As", 'S');
      // The Save As field is registered only through setResultControl below, not with an argument
      // name.
      rightAux1Group.add(saveAsResultsField);

         /* set result control */
      functionInfo.setResultControl(saveAsResultsField);

         SplusCheckBox printResultsCheckBox = new SplusCheckBox(
                        "Print Results", 'P');
         // Preset to "T", so results print unless the user clears the box.
         printResultsCheckBox.setValue("T");
      rightAux1Group.add(printResultsCheckBox);
      functionInfo.add(printResultsCheckBox,"print.p");

      rightPanelBox.add(new SplusBoxFiller());

      /****************************************************************/
      /* arrangement of panels */

      setCenterPanel(dialog);

   }

   @Override
   public boolean isComplete() {
      // Short-circuit order matters: once one check returns false the checks after it are skipped,
      // so the result is true only if all three pass.
      return (warnIfEmpty(dataSet) &&
              warnIfEmpty(dataColumn1) &&
              warnIfEmpty(dataColumn2));
   }
}
