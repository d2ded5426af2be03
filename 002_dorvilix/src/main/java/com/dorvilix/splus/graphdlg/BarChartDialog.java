/*
 * Builds the dialog for the "menuBarchart" function as a five-tab JTabbedPane, registering each
 * control with one SplusFunctionInfo under an argument name and making the Save As field its
 * result control. The Data tab holds the data set, subset, save field, value column, tabulate box
 * and conditioning list. The Plot tab holds the label column, bar color and border box, and
 * Titles, Axes and Multipanel are shared page classes given the same info. The column controls are
 * built with the dataSet combo, so it is created first, and a listener links the label column to
 * the tabulate box.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusColorControl;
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

public class BarChartDialog extends SplusDialog {
  
  /**
   * Every column control below is constructed with this reference, so it must be assigned before
   * any of them.
   */
  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox xColumn;
  SplusDataColumnComboBox labelColumn;
  SplusDataColumnListBox conditionColumnList;
  SplusColorControl plotColor;
  /**
   * tabulate is a field because the listener reads it and labelColumn when it fires, not when it
   * is created.
   */
  SplusCheckBox tabulate, includeBorder;
  TitlesPage titlesPage;
  AxesPage axesPage;
  MultipanelPage multipanelPage;
  
  public BarChartDialog() {
    super("Bar Chart");
    JTabbedPane tabbedPane = new JTabbedPane();
    SplusFunctionInfo info = new SplusFunctionInfo("menuBarchart");
    setFunctionInfo(info);
    JPanel dataPage = new JPanel();
    tabbedPane.addTab("Data", dataPage);
    // The Data tab is a vertical page: its first row puts the data panel beside the save panel,
    // its second row holds the variables panel, and a wide filler is appended after that.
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
    // The Save As field goes through setResultControl instead of info.add, so it is not registered
    // under an argument name.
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
    tabulate = new SplusCheckBox("Tabulate Values", 'T');
    // Starts checked, which is why the label column below starts disabled.
    tabulate.setValue("T");
    varBox.add(tabulate);
    info.add(tabulate, "tabulate");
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
    SplusGroupPanel labelPanel = new SplusGroupPanel("Labels");
    p0.add(labelPanel);
    labelColumn = new SplusDataColumnComboBox("Label Column", 'C', dataSet);
    labelColumn.setValue("");
    // This is set by hand to match tabulate's starting "T", because the listener is added
    // afterwards and so never saw the setValue call above.
    labelColumn.setEnabled(false);
    labelPanel.add(labelColumn);
    info.add(labelColumn, "labelColumn", true);
    // The label column only applies when values are not tabulated
    tabulate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Any value other than "F" disables the column; for example "T" makes equals return false,
        // so setEnabled(false).
        labelColumn.setEnabled(tabulate.getValue().equals("F"));
      }
    });
    p0.add(new SplusBoxFiller());
    SplusGroupPanel barPanel = new SplusGroupPanel("Bar");
    p1.add(barPanel);
    plotColor = new SplusColorControl();
    plotColor.setText("Bar Color");
    plotColor.setValue("2");
    barPanel.add(plotColor);
    info.add(plotColor, "barColor");
    includeBorder = new SplusCheckBox("Include Border", 'I');
    includeBorder.setValue("T");
    barPanel.add(includeBorder);
    info.add(includeBorder, "border");
    p1.add(new SplusBoxFiller());
    titlesPage = new TitlesPage(info);
    tabbedPane.addTab("Titles", titlesPage);
    axesPage = new AxesPage(info);
    tabbedPane.addTab("Axes", axesPage);
    multipanelPage = new MultipanelPage(info);
    tabbedPane.addTab("Multipanel", multipanelPage);
    // Installed only after all five tabs have been added.
    setCenterPanel(tabbedPane);
  }
  
  @Override
  public boolean isComplete() {
    // The && stops at the first check that returns false, so with no data set the value column is
    // never checked; the subset, label and plot settings are not required.
    return warnIfEmpty(dataSet) && warnIfEmpty(xColumn);
  }
}
