/*
 * Builds the dialog for the "menuBwplot" function as a five-tab JTabbedPane, registering each
 * control with one SplusFunctionInfo under an argument name and making the Save As field its
 * result control. The Data tab holds the data set, subset, save field, value and category columns,
 * and a conditioning list that starts at <NONE>. The Plot tab holds a box ratio and symbol color,
 * style and size, and Titles, Axes and Multipanel are shared page classes given the same info. The
 * column controls take the dataSet combo, so it is created first, and isComplete requires only a
 * data set and a value column.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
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
import com.dorvilix.splus.SplusSubsetField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BoxPlotDialog extends SplusDialog {
  
  SplusDataSetComboBox dataSet;
  /**
   * Both combos are constructed with dataSet, which must be assigned before them.
   */
  SplusDataColumnComboBox xColumn, yColumn;
  SplusDataColumnListBox conditionColumnList;
  SplusTextField ratioField;
  SplusSymbolStyleControl symbolStyle;
  SplusColorControl plotColor;
  SplusTextField symbolSize;
  TitlesPage titlesPage;
  AxesPage axesPage;
  MultipanelPage multipanelPage;
  
  public BoxPlotDialog() {
    super("Box Plot");
    JTabbedPane tabbedPane = new JTabbedPane();
    SplusFunctionInfo info = new SplusFunctionInfo("menuBwplot");
    setFunctionInfo(info);
    JPanel dataPage = new JPanel();
    tabbedPane.addTab("Data", dataPage);
    // The Data tab is a vertical page: its first row puts the data panel beside the save panel,
    // its second row holds the variables panel, and a wide filler closes it.
    Box dataBox2 = new Box(BoxLayout.X_AXIS);
    Box varSaveBox = new Box(BoxLayout.X_AXIS);
    Box dataBox = new Box(BoxLayout.Y_AXIS);
    Box saveBox = new Box(BoxLayout.Y_AXIS);
    dataBox2.add(dataBox);
    dataBox2.add(saveBox);
    dataPage.setLayout(new BoxLayout(dataPage, BoxLayout.Y_AXIS));
    dataPage.add(dataBox2);
    dataPage.add(varSaveBox);
    SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
    dataBox.add(dataPanel);
    dataSet = new SplusDataSetComboBox();
    dataPanel.add(dataSet);
    info.add(dataSet, "data");
    SplusSubsetField subset = new SplusSubsetField();
    dataPanel.add(subset);
    info.add(subset, "subset");
    saveBox.add(new SplusBoxFiller(2));
    SplusGroupPanel savePanel = new SplusGroupPanel("Save Graph Object");
    saveBox.add(savePanel);
    SplusTextField saveAs = new SplusTextField("Save As", 'S');
    savePanel.add(saveAs);
    // The Save As field goes through setResultControl instead of info.add, so it has no argument
    // name of its own.
    info.setResultControl(saveAs);
    SplusGroupPanel varPanel = new SplusGroupPanel("Variables");
    varSaveBox.add(varPanel);
    Box varBox2 = new Box(BoxLayout.X_AXIS);
    Box varBox = new Box(BoxLayout.Y_AXIS);
    Box condBox = new Box(BoxLayout.Y_AXIS);
    varPanel.add(varBox2);
    varBox2.add(varBox);
    varBox2.add(condBox);
    xColumn = new SplusDataColumnComboBox("Value", 'V', dataSet);
    xColumn.setValue("");
    varBox.add(xColumn);
    info.add(xColumn, "xColumn", true);
    // Registered as "yColumn" but not checked in isComplete, so this dialog does not block when
    // the category is empty.
    yColumn = new SplusDataColumnComboBox("Category", 'Y', dataSet);
    yColumn.setValue("");
    varBox.add(yColumn);
    info.add(yColumn, "yColumn", true);
    varBox.add(new SplusBoxFiller(2));
    conditionColumnList = new SplusDataColumnListBox("Conditioning", 'C', dataSet);
    // Prepends <NONE> to the list and selects it as the starting value.
    conditionColumnList.setPrepend(new String[] { "<NONE>" });
    conditionColumnList.setValue("<NONE>");
    condBox.add(conditionColumnList);
    info.add(conditionColumnList, "condColumnList", true, true);
    dataPage.add(new SplusWideBoxFiller());
    JPanel plotPage = new JPanel();
    tabbedPane.addTab("Plot", plotPage);
    Box p0 = new Box(BoxLayout.Y_AXIS);
    Box p1 = new Box(BoxLayout.Y_AXIS);
    // The Plot tab lays out two vertical columns side by side, box width on the left and symbol
    // settings on the right, and each column ends with a filler.
    plotPage.setLayout(new BoxLayout(plotPage, BoxLayout.X_AXIS));
    plotPage.add(p0);
    plotPage.add(p1);
    SplusGroupPanel boxWidthPanel = new SplusGroupPanel("Box Width");
    p0.add(boxWidthPanel);
    ratioField = new SplusTextField("Box Ratio", 'R');
    ratioField.setValue("1");
    boxWidthPanel.add(ratioField);
    info.add(ratioField, "box.ratio");
    p0.add(new SplusBoxFiller());
    SplusGroupPanel symbolPanel = new SplusGroupPanel("Symbol");
    p1.add(symbolPanel);
    plotColor = new SplusColorControl();
    plotColor.setText("Symbol Color");
    plotColor.setValue("1");
    symbolPanel.add(plotColor);
    info.add(plotColor, "symbolColor");
    symbolStyle = new SplusSymbolStyleControl();
    symbolStyle.setValue("16");
    symbolPanel.add(symbolStyle);
    info.add(symbolStyle, "symbolStyle");
    symbolSize = new SplusTextField("Symbol Size", 'Z');
    symbolSize.setValue("1");
    symbolPanel.add(symbolSize);
    info.add(symbolSize, "symbolSize");
    p1.add(new SplusBoxFiller());
    // The three shared pages are handed this dialog's info object, in the same order as the tabs
    // they fill.
    titlesPage = new TitlesPage(info);
    tabbedPane.addTab("Titles", titlesPage);
    axesPage = new AxesPage(info);
    tabbedPane.addTab("Axes", axesPage);
    multipanelPage = new MultipanelPage(info);
    tabbedPane.addTab("Multipanel", multipanelPage);
    setCenterPanel(tabbedPane);
  }
  
  @Override
  public boolean isComplete() {
    // The && stops at the first check that returns false, so the value column is checked only when
    // a data set is present; the category, ratio and symbol fields are not required.
    return warnIfEmpty(dataSet) && warnIfEmpty(xColumn);
  }
}
