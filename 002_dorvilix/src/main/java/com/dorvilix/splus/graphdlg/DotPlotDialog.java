/*
 * Builds a tabbed dialog for a dot plot and registers each input control with a shared
 * SplusFunctionInfo under a string key. The Data tab picks the data set, a value column, a
 * tabulate switch and optional conditioning columns, and the Plot tab holds a label column and the
 * symbol settings. A listener on the tabulate box, which sits on the Data tab, enables the label
 * column on the Plot tab only while tabulation is off. isComplete reports whether a data set and
 * the value column have been given.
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
import com.dorvilix.splus.SplusSubsetField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DotPlotDialog extends SplusDialog
{
	/**
	 * Passed into the value, label and conditioning controls, so they are all tied to this one
	 * data set box.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox xColumn;
	SplusDataColumnComboBox labelColumn;
	SplusDataColumnListBox conditionColumnList;
	SplusCheckBox tabulate;
	SplusSymbolStyleControl symbolStyle;
	SplusColorControl plotColor;
	SplusTextField symbolSize;

	TitlesPage titlesPage;
	AxesPage axesPage;
	MultipanelPage multipanelPage;



	public DotPlotDialog()
	{
		super("Dot Plot");
		JTabbedPane tabbedPane = new JTabbedPane();
        SplusFunctionInfo info = new SplusFunctionInfo("menuDotplot");
		setFunctionInfo(info);

		JPanel panel = new JPanel();
		tabbedPane.addTab("Data",panel);
		Box dataPanel = new Box(BoxLayout.X_AXIS);
		Box varPanel = new Box(BoxLayout.X_AXIS);
		Box varLeftPanel = new Box(BoxLayout.Y_AXIS);
		Box varRightPanel = new Box(BoxLayout.Y_AXIS);

		dataPanel.add(varLeftPanel);
		dataPanel.add(varRightPanel);

		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));

		panel.add(dataPanel);
		panel.add(varPanel);

		SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
        varLeftPanel.add(dataGroup);
		dataSet = new SplusDataSetComboBox();
		dataGroup.add(dataSet);
		info.add(dataSet,"data");
		SplusSubsetField subset = new SplusSubsetField();
		dataGroup.add(subset);
		info.add(subset,"subset");

		varRightPanel.add(new SplusBoxFiller(2));

		SplusGroupPanel graphAtomGroup = new SplusGroupPanel("Save Graph Object");
		varRightPanel.add(graphAtomGroup);
		SplusTextField atomName = new SplusTextField("Save As" , 'S');
		graphAtomGroup.add(atomName);
		info.setResultControl(atomName);


		SplusGroupPanel variableGroup = new SplusGroupPanel("Variables");
        varPanel.add(variableGroup);
		Box variableLeftPanel = new Box(BoxLayout.X_AXIS);
		Box variableLeferLeftPanel = new Box(BoxLayout.Y_AXIS);
		Box variableLeftRightPanel = new Box(BoxLayout.Y_AXIS);
		variableGroup.add(variableLeftPanel);
		variableLeftPanel.add(variableLeferLeftPanel);
		variableLeftPanel.add(variableLeftRightPanel);

		// Labelled "Value" but registered as "xColumn"; it starts empty and is one of the two
		// fields isComplete checks.
		xColumn = new SplusDataColumnComboBox("Value" ,'V', dataSet);
		xColumn.setValue("");
		variableLeferLeftPanel.add(xColumn);
		info.add(xColumn,"xColumn" , true);
		// Tabulation starts on, which is why the label column below is created disabled.
		tabulate = new SplusCheckBox("Tabulate Values" , 'T');
		tabulate.setValue("T");
		variableLeferLeftPanel.add(tabulate);
		info.add(tabulate,"tabulate");

		variableLeferLeftPanel.add(new SplusBoxFiller(2));


		conditionColumnList = new SplusDataColumnListBox("Conditioning" , 'C', dataSet);
        // "<NONE>" is prepended and selected, so the conditioning list starts on that entry rather
        // than a data column.
        String[] prepend = { "<NONE>" };
        conditionColumnList.setPrepend(prepend);
        conditionColumnList.setValue("<NONE>");
		variableLeftRightPanel.add(conditionColumnList);
		info.add(conditionColumnList,"condColumnList" , true, true);

		panel.add(new SplusWideBoxFiller());



		JPanel plotPanel = new JPanel();
		tabbedPane.addTab("Plot",plotPanel);
		Box plotLeftPanel = new Box(BoxLayout.Y_AXIS);
		Box plotRightPanel = new Box(BoxLayout.Y_AXIS);

		plotPanel.setLayout(new BoxLayout(plotPanel,BoxLayout.X_AXIS));

		plotPanel.add(plotLeftPanel);
		plotPanel.add(plotRightPanel);

		SplusGroupPanel labelGroup = new SplusGroupPanel("Labels");
		plotLeftPanel.add(labelGroup);
		labelColumn = new SplusDataColumnComboBox("Label Column" ,'C',dataSet);
		labelColumn.setValue("");
		// Disabled from the start so it agrees with tabulate being "T" before any click.
		labelColumn.setEnabled(false);
		labelGroup.add(labelColumn);
		info.add(labelColumn,"labelColumn" , true);

		// The label column is enabled as the inverse of tabulate. Unchecking tabulate gives "F",
		// so the label column turns on, and checking it again disables it without clearing the
		// chosen column.
		tabulate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				labelColumn.setEnabled(tabulate.getValue().equals("F"));
			}
		});

		plotLeftPanel.add(new SplusBoxFiller());

		SplusGroupPanel symbolGroup = new SplusGroupPanel("Symbol");
		plotRightPanel.add(symbolGroup);

		// Symbol color, style and size are all given string values, the style as "16" and the size
		// as "0.85".
		plotColor = new SplusColorControl();
		plotColor.setText("Symbol Color");
		plotColor.setValue("2");
		symbolGroup.add(plotColor);
		info.add(plotColor,"symbolColor");
		symbolStyle = new SplusSymbolStyleControl();
		symbolStyle.setValue("16");
		symbolGroup.add(symbolStyle);
		info.add(symbolStyle,"symbolStyle");
        symbolSize = new SplusTextField("Symbol Size" , 'Z');
		symbolSize.setValue("0.85");
		symbolGroup.add(symbolSize);
		info.add(symbolSize , "symbolSize");

		plotRightPanel.add(new SplusBoxFiller());


		// The shared pages are added after Data and Plot and receive the same info object as every
		// control above.
		titlesPage = new TitlesPage(info);
		tabbedPane.addTab("Titles", titlesPage);

		axesPage = new AxesPage(info);
		tabbedPane.addTab("Axes", axesPage);

		multipanelPage = new MultipanelPage(info);
		tabbedPane.addTab("Multipanel", multipanelPage);
		setCenterPanel(tabbedPane);

	}



	@Override
	public boolean isComplete()
	{
		// Short-circuit order: the value column is checked only when the data set check returns
		// true.
		return warnIfEmpty(dataSet)
			&& warnIfEmpty(xColumn);
	}

}
