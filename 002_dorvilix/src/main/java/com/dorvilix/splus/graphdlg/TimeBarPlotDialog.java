/*
 * Builds a four-tab dialog (Data, Plot, Titles, Axes) for the function info created as
 * "menuTimeBarPlot". Each control is registered on it under an argument name such as "variables",
 * "cum" or "barColor". The Data tab takes a time-series data set, its height variables and a
 * cumulative-heights flag. The Plot, Titles and Axes tabs set bar color, legend, titles, y scale,
 * grid and tick marks directly, with no listeners linking one control to another. isComplete gates
 * the dialog on the data set and the variable list.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusColorControl;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusTimeSeriesComboBox;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TimeBarPlotDialog extends SplusDialog
{
	SplusTimeSeriesComboBox		dataSet;
	SplusDataColumnListBox		varList;
	SplusSubsetField				subsetRows;
	SplusCheckBox					dataType;
	SplusColorControl				plotColor;
	SplusCheckBox					varyColor;
	SplusCheckBox					includeLegend;
	SplusWideTextField			mainTitle;
	SplusWideTextField			yLabel;
	SplusComboBox					yScale;
	SplusCheckBox					includeGrid;
	SplusCheckBox					topTicks;
	SplusCheckBox					rightTicks;


	public TimeBarPlotDialog()
	{
		super("Time Series Stacked Bar Plot");

		JTabbedPane		tp = new JTabbedPane();
		SplusFunctionInfo	fi = new SplusFunctionInfo("menuTimeBarPlot");
		setFunctionInfo(fi);

		// Data Tab
		{
			JPanel dataTab = new JPanel();
			tp.addTab("Data", dataTab);

			// Unlike the stacked rows of the surface dialog, this Data tab is a single row: the
			// data and variable panels are on the left and the save panel is on the right.
			Box dataLeftBox = new Box(BoxLayout.Y_AXIS);
			Box dataRightBox = new Box(BoxLayout.Y_AXIS);

			dataTab.setLayout(new BoxLayout(dataTab, BoxLayout.X_AXIS));
			dataTab.add(dataLeftBox);
			dataTab.add(dataRightBox);

			SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
			dataLeftBox.add(dataPanel);

			dataSet = new SplusTimeSeriesComboBox();
			dataPanel.add(dataSet);
			fi.add(dataSet, "data");

			SplusSubsetField subsetRows = new SplusSubsetField();
			dataPanel.add(subsetRows);
			fi.add(subsetRows, "subset");

			SplusGroupPanel variablesPanel = new SplusGroupPanel("Variables");
			dataLeftBox.add(variablesPanel);

			// The list offers <ALL> ahead of its other entries but starts with an empty value
			// rather than selecting it, and isComplete passes varList to warnIfEmpty, so a choice
			// is expected before the dialog is accepted.
			varList = new SplusDataColumnListBox(
				"Height Variables", 'V', dataSet);
			varList.setPrepend(new String[] { "<ALL>" });
			varList.setValue("");
			variablesPanel.add(varList);
			fi.add(varList, "variables", true, true);

			// Starts at "F", so the values are read as plain heights unless the user ticks the
			// box.
			dataType = new SplusCheckBox("Values are Cumulative Heights");
			dataType.setValue("F");
			variablesPanel.add(dataType);
			fi.add(dataType, "cum");


			dataLeftBox.add(new SplusBoxFiller());

			SplusGroupPanel saveInfoPanel = new SplusGroupPanel("Save Graph Information");
			dataRightBox.add(saveInfoPanel);

			// The Save As field becomes the result control instead of a named argument.
			SplusTextField saveInfo = new SplusTextField("Save As", 'S');
			saveInfoPanel.add(saveInfo);
			fi.setResultControl(saveInfo);

			dataRightBox.add(new SplusBoxFiller());
		}

		// Plot Tab
		{
			JPanel plotTab = new JPanel();
			tp.addTab("Plot", plotTab);

			Box plotLeft = new Box(BoxLayout.Y_AXIS);
			Box plotRight = new Box(BoxLayout.Y_AXIS);

			plotTab.setLayout(new BoxLayout(plotTab, BoxLayout.X_AXIS));
			plotTab.add(plotLeft);
			plotTab.add(plotRight);

			SplusGroupPanel stylePanel = new SplusGroupPanel("Vary Style by Series");
			plotLeft.add(stylePanel);

			// Vary Color starts at "T". Include Legend and both tick-mark boxes get no setValue
			// call, so they keep whatever default SplusCheckBox gives.
			varyColor = new SplusCheckBox("Vary Color", 'V');
			varyColor.setValue("T");
			stylePanel.add(varyColor);
			fi.add(varyColor, "varyColor");

			includeLegend = new SplusCheckBox("Include Legend", 'I');
			stylePanel.add(includeLegend);
			fi.add(includeLegend, "legend");

			plotLeft.add(new SplusBoxFiller());


			SplusGroupPanel barPanel = new SplusGroupPanel("Bar");
			plotRight.add(barPanel);

			// The color control takes its label through setText rather than through a constructor
			// argument, and it starts at the value "2".
			plotColor = new SplusColorControl();
			plotColor.setText("Bar Color");
			plotColor.setValue("2");
			barPanel.add(plotColor);
			fi.add(plotColor, "barColor");

			plotRight.add(new SplusBoxFiller());
		}

		// Titles tab
		{
			JPanel titlesTab = new JPanel();
			tp.addTab("Titles", titlesTab);
			titlesTab.setLayout(new BoxLayout(titlesTab, BoxLayout.Y_AXIS));

			SplusGroupPanel titlesPanel = new SplusGroupPanel("Titles");
			titlesTab.add(titlesPanel);

			// Main title and y label are added with the extra true flag, like the column and scale
			// controls, while the checkboxes are added without it.
			mainTitle = new SplusWideTextField("Main Title", 'M');
			titlesPanel.add(mainTitle);
			fi.add(mainTitle, "main", true);

			SplusGroupPanel labelsPanel = new SplusGroupPanel("Labels");
			titlesTab.add(labelsPanel);

			yLabel = new SplusWideTextField("Y Axis Label", 'Y');
			labelsPanel.add(yLabel);
			fi.add(yLabel, "ylab", true);

			titlesTab.add(new SplusWideBoxFiller());
		}

		// Axes tab
		{
			JPanel axesTab = new JPanel();
			tp.addTab("Axes", axesTab);

			Box axesLeftBox = new Box(BoxLayout.Y_AXIS);
			Box axesRightBox = new Box(BoxLayout.Y_AXIS);

			axesTab.setLayout(new BoxLayout(axesTab, BoxLayout.X_AXIS));
			axesTab.add(axesLeftBox);
			axesTab.add(axesRightBox);

			SplusGroupPanel scalePanel = new SplusGroupPanel("Scale");
			axesLeftBox.add(scalePanel);

			// The Y scale is limited to its two fixed entries and starts on Linear;
			// setEditable(false) is called before setValue so the user can only pick one of the
			// two.
			yScale = new SplusComboBox("Y Scale", 'Y', new String[] { "Linear", "Log 10" });
			yScale.setEditable(false);
			yScale.setValue("Linear");
			scalePanel.add(yScale);
			fi.add(yScale, "yScale", true);

			SplusGroupPanel gridPanel = new SplusGroupPanel("Grid");
			axesLeftBox.add(gridPanel);

			// The reference grid starts on with "T"; it is passed as "reference.grid", the same
			// name the high-low dialog uses.
			includeGrid = new SplusCheckBox("Include Reference Grid", 'G');
			includeGrid.setValue("T");
			gridPanel.add(includeGrid);
			fi.add(includeGrid, "reference.grid");

			axesLeftBox.add(new SplusBoxFiller());

			SplusGroupPanel tickMarksPanel = new SplusGroupPanel("Tick Marks");
			axesRightBox.add(tickMarksPanel);

			topTicks = new SplusCheckBox("Include Tick Marks on Top Axis", 'T');
			tickMarksPanel.add(topTicks);
			fi.add(topTicks, "top.ticks");

			rightTicks = new SplusCheckBox("Include Tick Marks on Right Axis", 'R');
			tickMarksPanel.add(rightTicks);
			fi.add(rightTicks, "right.ticks");

			axesRightBox.add(new SplusBoxFiller());
		}


		setCenterPanel(tp);
	}


	/**
	 * Requires warnIfEmpty to accept the data set first; varList is checked only if that succeeds,
	 * because && stops at the first false.
	 */
	public boolean isComplete()
	{
		return
			warnIfEmpty(dataSet) &&
			warnIfEmpty(varList);
	}
}
