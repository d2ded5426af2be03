/*
 * Builds a tabbed dialog for a density plot and registers each input control with a shared
 * SplusFunctionInfo under a string key. The Data tab takes one value column plus optional
 * conditioning columns, and the Plot tab holds the density estimate settings and the line
 * appearance. One listener enables the width value field only while the width method is "Specified
 * Value". The Titles, Axes and Multipanel pages get the same info object, and isComplete reports
 * whether a data set and the value column are filled.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusColorControl;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusLineStyleControl;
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

public class DensityPlotDialog extends SplusDialog
{
	/**
	 * Passed into the value combo box and the conditioning list, which ties both to the chosen
	 * data set.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox xColumn;
	SplusDataColumnListBox conditionColumnList;
	SplusComboBox windowType;
	SplusComboBox widthMethod;
	SplusTextField windowNum;
	SplusTextField widthValue;
	SplusTextField windowFrom;
	SplusTextField windowTo;
	SplusTextField windowCut;
    SplusLineStyleControl lineStyle;
    SplusColorControl plotColor;
    SplusTextField lineWidth;

	TitlesPage titlesPage;
	AxesPage axesPage;
	MultipanelPage multipanelPage;



	public DensityPlotDialog()
	{
		super("Density Plot");
		JTabbedPane tabbedPane = new JTabbedPane();
        SplusFunctionInfo info = new SplusFunctionInfo("menuDensityplot");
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

		// Labelled "Value" on screen but registered under the key "xColumn"; it starts empty, so
		// isComplete catches an unpicked column.
		xColumn = new SplusDataColumnComboBox("Value" ,'V', dataSet);
		xColumn.setValue("");
		variableLeferLeftPanel.add(xColumn);
		info.add(xColumn,"xColumn" , true);

		variableLeferLeftPanel.add(new SplusBoxFiller(2));


        conditionColumnList = new SplusDataColumnListBox("Conditioning" , 'C', dataSet);
		// Prepending "<NONE>" and selecting it makes the conditioning list start on that entry
		// instead of a real column.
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

		SplusGroupPanel densityGroup = new SplusGroupPanel("Density Estimate");
		plotLeftPanel.add(densityGroup);

		// The window type is limited to four fixed choices and cannot be typed over; it starts on
		// "Gaussian".
		windowType = new SplusComboBox("Window Type" , 'W', new String[] {"Cosine","Gaussian","Rectangular","Triangular"});
        windowType.setValue("Gaussian");
		windowType.setEditable(false);
		densityGroup.add(windowType);
		info.add(windowType,"type" , true);
		windowNum = new SplusTextField("Number of Points" , 'N');
		windowNum.setValue("50");
		densityGroup.add(windowNum);
		info.add(windowNum,"n");

		// The width method is also non-editable, so its value always equals one of the six listed
		// strings, which the listener below compares against.
		widthMethod = new SplusComboBox("Width Method" , 'I', new String[] {"Hist Bin","Normal Ref","Biased CV","Unbiased CV","Est Deriv","Specified Value"});
        widthMethod.setValue("Hist Bin");
		widthMethod.setEditable(false);
		densityGroup.add(widthMethod);
		info.add(widthMethod,"widthMethod" , true);
		widthValue = new SplusTextField("Width Value" , 'D');
		// Starts disabled because the method starts as "Hist Bin", not "Specified Value".
		widthValue.setEnabled(false);
		densityGroup.add(widthValue);
		info.add(widthValue,"widthValue");

		// Compares the method with the exact string "Specified Value". Choosing "Normal Ref" gives
		// false and disables the field, while anything typed there stays.
		widthMethod.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent e)
			{
				boolean enabled = widthMethod.getValue().equals("Specified Value");
				widthValue.setEnabled(enabled);
			}
		});

		// From, To and Cut get no default here, so they start with whatever the text field holds
		// when created.
		windowFrom = new SplusTextField("From" , 'F');
		densityGroup.add(windowFrom);
		info.add(windowFrom,"from");
		windowTo = new SplusTextField("To" ,'T');
		densityGroup.add(windowTo);
		info.add(windowTo,"to");

		windowCut = new SplusTextField("Cut Value" , 'C');
		densityGroup.add(windowCut);
		info.add(windowCut,"cut");

		plotLeftPanel.add(new SplusBoxFiller());

		SplusGroupPanel lineGroup = new SplusGroupPanel("Line");
        plotRightPanel.add(lineGroup);
		// Color, style and width are all set through string values, the same way as the text
		// fields.
		plotColor = new SplusColorControl();
		plotColor.setText("Line Color");
		plotColor.setValue("2");
		lineGroup.add(plotColor);
		info.add(plotColor,"lineColor");
		lineStyle = new SplusLineStyleControl();
		lineStyle.setValue("1");
		lineGroup.add(lineStyle);
		info.add(lineStyle,"lineStyle");
		lineWidth = new SplusTextField("Line Width", 'W');
		lineWidth.setValue("1");
		lineGroup.add(lineWidth);
		info.add(lineWidth , "lineWidth");

		plotRightPanel.add(new SplusBoxFiller());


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
		// Short-circuit order: the value column is checked only if the data set check returns
		// true.
		return warnIfEmpty(dataSet)
			&& warnIfEmpty(xColumn);
	}

}
