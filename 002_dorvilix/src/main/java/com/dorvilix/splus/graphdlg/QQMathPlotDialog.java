/*
 * Builds a five-tab Swing form (Data, Plot, Titles, Axes, Multipanel) for a QQ plot of one value
 * column against a distribution chosen in a SplusDistributionComboBox. Each control is registered
 * with one SplusFunctionInfo named "menuQqmath". No listeners are attached here. The only link
 * between controls is that the distribution parameter group is built from the distribution combo
 * box and registers its own controls. isComplete requires the data set and the value column.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusColorControl;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusSymbolStyleControl;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusDistributionComboBox;
import com.dorvilix.splus.SplusDistributionParameterGroup;
import com.dorvilix.splus.SplusSubsetField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class QQMathPlotDialog extends SplusDialog {

  // Data and Variables
  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox xColumn;
  SplusDataColumnListBox conditionColumnList;

  // Plot
  SplusDistributionComboBox distType;
  /**
   * Holds a reference to distType, so it is constructed after distType on the Plot page.
   */
  SplusDistributionParameterGroup distParamGroup;
  SplusSymbolStyleControl symbolStyle;
  SplusColorControl plotColor;
  SplusTextField symbolSize;
  SplusCheckBox includeLine;

  // Reused Tabs
  TitlesPage titlesPage;
  AxesPage axesPage;
  MultipanelPage multipanelPage;

  public QQMathPlotDialog() {
      super("QQ Math Plot");

      JTabbedPane tabbedPane = new JTabbedPane();
      // Shared by all controls and by the Titles, Axes and Multipanel pages, which take it as a
      // constructor argument.
      SplusFunctionInfo dialogInfo = new SplusFunctionInfo("menuQqmath");
      setFunctionInfo(dialogInfo);

      // Data Page
      JPanel dataPage = new JPanel();
      tabbedPane.addTab("Data",dataPage);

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
      xColumn = new SplusDataColumnComboBox("Value",'V',dataSet);
      xColumn.setValue("");
      leftVariableBox.add(xColumn);
      dialogInfo.add(xColumn,"xColumn",true);

      // lay out space between first and second variable groups
      leftVariableBox.add(new SplusBoxFiller(2));

      // Second Variable Group
      conditionColumnList = new SplusDataColumnListBox("Conditioning",'C',dataSet);
      // The "<NONE>" entry is prepended before it is selected, so by default no conditioning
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

      // Statistic Group
      SplusGroupPanel statisticGroup = new SplusGroupPanel("Statistic");
      leftPlotBox.add(statisticGroup);

      distType = new SplusDistributionComboBox();
      statisticGroup.add(distType);
      // Registered under "distribution"; the same control object is later passed to
      // distParamGroup.
      dialogInfo.add(distType,"distribution",true);

      // Reference Line Group
      SplusGroupPanel referenceLineGroup = new SplusGroupPanel("Reference Line");
      leftPlotBox.add(referenceLineGroup);

      includeLine = new SplusCheckBox("Include Reference Line", 'I');
      includeLine.setValue("T");
      referenceLineGroup.add(includeLine);
      dialogInfo.add(includeLine,"includeLine");

      // Symbol Group
      SplusGroupPanel symbolGroup = new SplusGroupPanel("Symbol");
      leftPlotBox.add(symbolGroup);

      plotColor = new SplusColorControl();
      plotColor.setText("Symbol Color");
      // Defaults are set as strings, as are all values in this dialog: color "2", style "1" and
      // size "0.8".
      plotColor.setValue("2");
      symbolGroup.add(plotColor);
      dialogInfo.add(plotColor,"symbolColor");

      symbolStyle = new SplusSymbolStyleControl();
      symbolStyle.setValue("1");
      symbolGroup.add(symbolStyle);
      dialogInfo.add(symbolStyle,"symbolStyle");

      symbolSize = new SplusTextField("Symbol Size", 'Z');
      symbolSize.setValue("0.8");
      symbolGroup.add(symbolSize);
      dialogInfo.add(symbolSize,"symbolSize");

      // lay out space between each plot group
      leftPlotBox.add(new SplusBoxFiller());

      // Fit Distribution Parameter Group
      distParamGroup = new SplusDistributionParameterGroup(distType);
      // Fifteen defaults: three "0","1" pairs followed by nine empty strings. They are set before
      // registerControls passes the group's controls to dialogInfo.
      distParamGroup.setValues( new String[] { "0","1","0","1","0","1",
                                               "","","","","","","","","" } );
      rightPlotBox.add(distParamGroup);
      // Registration is left to the group rather than calling dialogInfo.add for each of its
      // controls here.
      distParamGroup.registerControls(dialogInfo);

      // Titles Page
      titlesPage = new TitlesPage(dialogInfo);
      tabbedPane.addTab("Titles",titlesPage);

      // Axes Page
      axesPage = new AxesPage(dialogInfo);
      tabbedPane.addTab("Axes", axesPage);

      // Multipanel Page
      multipanelPage = new MultipanelPage(dialogInfo);
      tabbedPane.addTab("Multipanel",multipanelPage);

      // Set only after all five tabs exist.
      this.setCenterPanel(tabbedPane);
    }

    public boolean isComplete() {
        // If dataSet fails warnIfEmpty, && skips the xColumn check.
        boolean complete = warnIfEmpty(dataSet)&&
                            warnIfEmpty(xColumn);
        return complete;
    }
}
