/*
 * Builds a four-tab Swing form (Data, Plot, Titles, Multipanel) for a pie chart and registers each
 * input control with one SplusFunctionInfo named "menuPiechart", under an argument name such as
 * "data" or "xColumn". The constructor does all the work. It nests Box containers for layout, sets
 * each control's default value as a string, and attaches ActionListeners that enable or disable
 * the rotate-labels checkbox, the label column and the slice-number field as related controls
 * change. isComplete reports whether the data set and value column pass the inherited warnIfEmpty
 * check.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Relies on setFunctionInfo, setCenterPanel and warnIfEmpty from SplusDialog; every field is
 * assigned once, in the constructor.
 */
public class PieChartDialog extends SplusDialog {

  // Data and variables
  SplusDataSetComboBox dataSet;
  /**
   * Bound to the dataSet combo box when built; isComplete requires it along with dataSet.
   */
  SplusDataColumnComboBox xColumn;
  /**
   * Starts disabled, and only labelColumnActionListener turns it on.
   */
  SplusDataColumnComboBox labelColumn;
  /**
   * Its default selection is the prepended "<NONE>" entry rather than a data column.
   */
  SplusDataColumnListBox conditionColumnList;

  // Plot
  SplusCheckBox tabulate;
  SplusCheckBox includeLegend;
  SplusCheckBox includeLabels;
  SplusCheckBox rotateLabels;
  /**
   * Only the exact value "Specified" enables explodeSliceNumbers; "None" and "All" leave it
   * disabled.
   */
  SplusComboBox explodeMethod;
  SplusTextField explodeSliceNumbers;

  // Listeners;
  ActionListener labelColumnActionListener;

  // Reused tabs
  TitlesPage titlesPage;
  MultipanelPage multipanelPage;

  public PieChartDialog() {
      super("Pie Chart");

      JTabbedPane tabbedPane = new JTabbedPane();
      // Every control in this dialog is registered on this single object; the Titles and
      // Multipanel pages receive it too.
      SplusFunctionInfo dialogInfo = new SplusFunctionInfo("menuPiechart");
      setFunctionInfo(dialogInfo);

      // Data Page
      JPanel dataPage = new JPanel();
      tabbedPane.addTab("Data",dataPage);

      // The data page stacks two rows: the data group beside the save-results group on top, and
      // the variables group underneath.
      Box dataAndResultsBox = new Box(BoxLayout.X_AXIS);
      Box variablesBox = new Box(BoxLayout.X_AXIS);
      Box dataBox = new Box(BoxLayout.Y_AXIS);
      Box resultsBox = new Box(BoxLayout.Y_AXIS);
      dataAndResultsBox.add(dataBox);
      dataAndResultsBox.add(resultsBox);

      dataPage.setLayout(new BoxLayout(dataPage,BoxLayout.Y_AXIS));
      dataPage.add(dataAndResultsBox);
      dataPage.add(variablesBox);

      // Data Group
      SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
      dataBox.add(dataGroup);

      dataSet = new SplusDataSetComboBox();
      dataGroup.add(dataSet);
      dialogInfo.add(dataSet,"data");

      SplusSubsetField subsetField = new SplusSubsetField();
      dataGroup.add(subsetField);
      dialogInfo.add(subsetField,"subset");

      // lay out space between data group and result group
      resultsBox.add(new SplusBoxFiller(2));

      // Save Results Group
      SplusGroupPanel saveGroup = new SplusGroupPanel("Save Graph Object");
      resultsBox.add(saveGroup);
      SplusTextField textField = new SplusTextField("Save As",'S');
      saveGroup.add(textField);
      // The Save As field becomes the result control instead of being added under an argument name
      // like the other controls.
      dialogInfo.setResultControl(textField);

      // Variables Group
      SplusGroupPanel variablesPanel = new SplusGroupPanel("Variables");
      variablesBox.add(variablesPanel);

      Box variableBox = new Box(BoxLayout.X_AXIS);
      Box leftVariableBox = new Box(BoxLayout.Y_AXIS);
      Box rightVariableBox = new Box(BoxLayout.Y_AXIS);
      variablesPanel.add(variableBox);
      variableBox.add(leftVariableBox);
      variableBox.add(rightVariableBox);

      // First Variable Group
      xColumn = new SplusDataColumnComboBox("Value",'V',dataSet );
      xColumn.setValue("");
      leftVariableBox.add(xColumn);
      dialogInfo.add(xColumn,"xColumn",true);

      tabulate = new SplusCheckBox("Tabulate Values",'T');
      // Because tabulate starts at "T", the label-column rule below evaluates to false at start,
      // matching labelColumn's initial disabled state.
      tabulate.setValue("T");
      leftVariableBox.add(tabulate);
      dialogInfo.add(tabulate,"tabulate");

      leftVariableBox.add(new SplusBoxFiller(2));


      // Second Variable Group
      conditionColumnList = new SplusDataColumnListBox("Conditioning",'C',dataSet);
      // The "<NONE>" entry is prepended before setValue selects it, so by default no conditioning
      // column is chosen.
      conditionColumnList.setPrepend( new String[] {"<NONE>"} );
      conditionColumnList.setValue("<NONE>");
      rightVariableBox.add(conditionColumnList);
      dialogInfo.add(conditionColumnList,"condColumnList",true,true);

      // Add glue to the bottom
      dataPage.add(new SplusWideBoxFiller());

      // Plot Page
      JPanel plotPage = new JPanel();
      tabbedPane.addTab("Plot",plotPage);

      Box leftPlotBox = new Box(BoxLayout.Y_AXIS);
      Box rightPlotBox = new Box(BoxLayout.Y_AXIS);
      plotPage.setLayout(new BoxLayout(plotPage,BoxLayout.X_AXIS));
      plotPage.add(leftPlotBox);
      plotPage.add(rightPlotBox);

      // Labels Group
      SplusGroupPanel labelGroup = new SplusGroupPanel("Labels");
      leftPlotBox.add(labelGroup);

      includeLegend = new SplusCheckBox("Include Legend", 'I');
      includeLegend.setValue("T");
      labelGroup.add(includeLegend);
      dialogInfo.add(includeLegend,"includeLegend");

      includeLabels = new SplusCheckBox("Include Slice Labels",'L');
      includeLabels.setValue("F");
      labelGroup.add(includeLabels);
      dialogInfo.add(includeLabels,"includeLabels");

      rotateLabels = new SplusCheckBox("Rotate Labels",'R');
      rotateLabels.setValue("F");
      // Disabled to match includeLabels' starting value "F"; the listener below only reacts to
      // later action events.
      rotateLabels.setEnabled(false);
      labelGroup.add(rotateLabels);
      dialogInfo.add(rotateLabels,"rotateLabels");

      labelColumn = new SplusDataColumnComboBox("Label Column", 'C', dataSet);
      labelColumn.setValue("");
      // Starts disabled because, with tabulate at "T", the enabling rule is false.
      labelColumn.setEnabled(false);
      labelGroup.add(labelColumn);
      dialogInfo.add(labelColumn,"labelColumn",true);

      // Enable the rotate labels checkbox
      // only when "Include Slice Labels" is checked
      includeLabels.addActionListener(
          new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  // Only the exact string "T" counts as checked; any other value disables
                  // rotateLabels.
                  boolean sliceLabelChecked = includeLabels.getValue().equals("T");
                  rotateLabels.setEnabled(sliceLabelChecked);
                }
            }
        );

      // Enable the label column when tabulate == F and either
      // include labels == T or include legend == T
      labelColumnActionListener =
          new ActionListener() {
              // Example: tabulate "F", legend "T", labels "F" gives true && (false || true), so
              // the column is enabled. With tabulate "T", it is disabled whatever the other two
              // hold.
              public void actionPerformed(ActionEvent e) {
                  boolean tabulateUnchecked = tabulate.getValue().equals("F");
                  boolean sliceLabelChecked = includeLabels.getValue().equals("T");
                  boolean legendChecked = includeLegend.getValue().equals("T");
                  labelColumn.setEnabled(tabulateUnchecked &&
                        (sliceLabelChecked || legendChecked));

                }
          };

      // One listener instance is shared by all three checkboxes, since a change in any of them can
      // flip the result. includeLabels therefore fires two listeners.
      tabulate.addActionListener(labelColumnActionListener);
      includeLabels.addActionListener(labelColumnActionListener);
      includeLegend.addActionListener(labelColumnActionListener);

      // lay out space between labels

      leftPlotBox.add(new SplusBoxFiller());

      // Explode Slices Group
      SplusGroupPanel explodeGroup = new SplusGroupPanel("Explode Slices");
      rightPlotBox.add(explodeGroup);

      explodeMethod = new SplusComboBox("Slices to Explode", 'S',
                                          new String[] {"None", "All", "Specified"} );
      explodeMethod.setValue("None");
      explodeMethod.setEditable(false);
      explodeGroup.add(explodeMethod);
      dialogInfo.add(explodeMethod,"explodeMethod",true);

      explodeSliceNumbers = new SplusTextField("Slice Numbers",'N');
      // Disabled to match explodeMethod's default "None".
      explodeSliceNumbers.setEnabled(false);
      explodeGroup.add(explodeSliceNumbers);
      dialogInfo.add(explodeSliceNumbers,"explodeSliceNumbers",false,true);

      // enable Slice Numbers only when (Explode Slices == Specified)
      explodeMethod.addActionListener(
          new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  boolean specifiedSelected = explodeMethod.getValue().equals("Specified");
                  explodeSliceNumbers.setEnabled(specifiedSelected);
                }
          }
        );

      // lay out space between each plot group
      rightPlotBox.add(new SplusBoxFiller());

      // Titles Page
      titlesPage = new TitlesPage(dialogInfo);
      tabbedPane.addTab("Titles",titlesPage);

      // Multipanel Page
      multipanelPage = new MultipanelPage(dialogInfo);
      tabbedPane.addTab("Multipanel",multipanelPage);

      // Set only after all four tabs have been added to tabbedPane.
      this.setCenterPanel(tabbedPane);
    }

    public boolean isComplete() {
        // && short-circuits, so if dataSet fails warnIfEmpty, xColumn is not checked at all.
        boolean complete = warnIfEmpty(dataSet)&&
                            warnIfEmpty(xColumn);
        return complete;
    }
}
