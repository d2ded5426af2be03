/*
 * Builds the dialog for the "menuCloud" function as a five-tab JTabbedPane, registering each
 * control with one SplusFunctionInfo under an argument name and making the Save As field its
 * result control. The Data tab holds the data set, subset, save field, x, y and z value columns,
 * and a conditioning list that starts at <NONE>. The Plot tab holds symbol color, style and size.
 * Titles uses the two-argument TitlesPage constructor and Axes uses Axes3dPage, both given the
 * same info, and Multipanel comes last. isComplete requires the data set and all three value
 * columns.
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

public class CloudPlotDialog extends SplusDialog {
  
  SplusDataSetComboBox dataSet;
  /**
   * All three combos are constructed with dataSet, so it must be assigned first.
   */
  SplusDataColumnComboBox xColumn, yColumn, zColumn;
  SplusDataColumnListBox conditionColumnList;
  SplusSymbolStyleControl symbolStyle;
  SplusColorControl plotColor;
  SplusTextField symbolSize;
  TitlesPage titlesPage;
  /**
   * Typed as Axes3dPage rather than AxesPage, to match the page the constructor builds.
   */
  Axes3dPage axesPage;
  MultipanelPage multipanelPage;
  
  public CloudPlotDialog() {
    super("Cloud Plot");
    JTabbedPane tabbedPane = new JTabbedPane();
    SplusFunctionInfo info = new SplusFunctionInfo("menuCloud");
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
    xColumn = new SplusDataColumnComboBox("x Axis Value", 'x', dataSet);
    xColumn.setValue("");
    varBox.add(xColumn);
    info.add(xColumn, "xColumn", true);
    yColumn = new SplusDataColumnComboBox("y Axis Value", 'y', dataSet);
    yColumn.setValue("");
    varBox.add(yColumn);
    info.add(yColumn, "yColumn", true);
    // The third axis column; unlike the category column in a two-column dialog, isComplete
    // requires it.
    zColumn = new SplusDataColumnComboBox("z Axis Value", 'z', dataSet);
    zColumn.setValue("");
    varBox.add(zColumn);
    info.add(zColumn, "zColumn", true);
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
    plotPage.setLayout(new BoxLayout(plotPage, BoxLayout.X_AXIS));
    plotPage.add(p0);
    plotPage.add(p1);
    // Only p0 receives a group panel; the symbol settings are its sole content.
    SplusGroupPanel symbolPanel = new SplusGroupPanel("Symbol");
    p0.add(symbolPanel);
    plotColor = new SplusColorControl();
    plotColor.setText("Symbol Color");
    plotColor.setValue("2");
    symbolPanel.add(plotColor);
    info.add(plotColor, "symbolColor");
    symbolStyle = new SplusSymbolStyleControl();
    symbolStyle.setValue("3");
    symbolPanel.add(symbolStyle);
    info.add(symbolStyle, "symbolStyle");
    symbolSize = new SplusTextField("Symbol Size", 'Z');
    symbolSize.setValue("1");
    symbolPanel.add(symbolSize);
    info.add(symbolSize, "symbolSize");
    p0.add(new SplusBoxFiller());
    // p1 gets only a filler, so the right column of the Plot tab stays empty.
    p1.add(new SplusBoxFiller());
    // Passes an extra true argument that the other two dialogs do not pass to TitlesPage.
    titlesPage = new TitlesPage(info, true);
    tabbedPane.addTab("Titles", titlesPage);
    axesPage = new Axes3dPage(info);
    tabbedPane.addTab("Axes", axesPage);
    multipanelPage = new MultipanelPage(info);
    tabbedPane.addTab("Multipanel", multipanelPage);
    setCenterPanel(tabbedPane);
  }
  
  @Override
  public boolean isComplete() {
    // Checks run in order: data set, then x, y and z. The && stops at the first false, so if x is
    // empty, y and z are never checked.
    return warnIfEmpty(dataSet) && warnIfEmpty(xColumn) && warnIfEmpty(yColumn) && warnIfEmpty(zColumn);
  }
}
