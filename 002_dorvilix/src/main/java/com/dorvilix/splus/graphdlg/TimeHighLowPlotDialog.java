/*
 * Builds a four-tab dialog (Data, Plot, Titles, Axes) for the function info created as
 * "menuTimeHighLowPlot". Each control is registered under an argument name such as "high", "style"
 * or "maNumList". The Data tab picks a time-series data set and its high, low, open, close and
 * optional volume columns, and the Plot tab picks the candlestick or line style, moving-average
 * days and line styling. Two listeners couple controls: ticking the volume barplot enables the
 * volume column and disables the grid and tick options on the Axes tab, and the moving-average
 * list enables its Specified Number field. isComplete checks only the columns that the chosen
 * style and volume setting need.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusColorControl;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusLineStyleControl;
import com.dorvilix.controls.SplusListBox;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusTimeSeriesComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TimeHighLowPlotDialog extends SplusDialog
{
	SplusTimeSeriesComboBox	dataSet;
	SplusDataColumnComboBox	highVar;
	SplusDataColumnComboBox	lowVar;
	SplusDataColumnComboBox	openVar;
	SplusDataColumnComboBox	closeVar;
	SplusDataColumnComboBox	volumeVar;
	SplusSubsetField			subsetRows;
	SplusCheckBox				plotVolume;
	SplusComboBox				indicatorType;
	SplusTextField				indicatorWidth;
	SplusTextField				maDaysSpecified;
	SplusTextField				saveAsField;
	SplusListBox				maNumDays;
	SplusWideTextField		mainTitle;
	SplusWideTextField		yLabel;
	SplusComboBox				yScale;
	SplusCheckBox				includeGrid;
	SplusCheckBox				topTicks;
	SplusCheckBox				rightTicks;
	SplusColorControl			plotColor;
	SplusLineStyleControl	lineStyle;
	SplusTextField				lineWidth;


	public TimeHighLowPlotDialog()
	{
		super("Time Series High-Low Plot");

		JTabbedPane		tp = new JTabbedPane();
		SplusFunctionInfo	fi = new SplusFunctionInfo("menuTimeHighLowPlot");
		setFunctionInfo(fi);

		// Data Tab
		{
			JPanel dataTab = new JPanel();
			tp.addTab("Data", dataTab);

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

			// High, low, open and close each start empty and are given dataSet; which of them
			// isComplete insists on depends on the plot type.
			highVar = new SplusDataColumnComboBox(
				"High", 'H', dataSet);
			highVar.setValue("");
			variablesPanel.add(highVar);
			fi.add(highVar, "high", true);

			lowVar = new SplusDataColumnComboBox(
				"Low", 'L', dataSet);
			lowVar.setValue("");
			variablesPanel.add(lowVar);
			fi.add(lowVar, "low", true);

			openVar = new SplusDataColumnComboBox(
				"Open", 'O', dataSet);
			openVar.setValue("");
			variablesPanel.add(openVar);
			fi.add(openVar, "open", true);

			closeVar = new SplusDataColumnComboBox(
				"Close", 'C', dataSet);
			closeVar.setValue("");
			variablesPanel.add(closeVar);
			fi.add(closeVar, "close", true);


			dataLeftBox.add(new SplusBoxFiller());

			SplusGroupPanel volumePanel = new SplusGroupPanel("Volume Barplot");
			dataRightBox.add(volumePanel);

			plotVolume = new SplusCheckBox("Include Barplot of Volume", 'I');
			volumePanel.add(plotVolume);
			fi.add(plotVolume, "plotVolume");

			// The volume column starts disabled because Include Barplot of Volume starts unticked.
			// It is still registered as "volume", but isComplete checks it only once the box reads
			// "T".
			volumeVar = new SplusDataColumnComboBox(
				"Volume Variable", 'V', dataSet);
			volumeVar.setValue("");
			volumeVar.setEnabled(false);
			volumePanel.add(volumeVar);
			fi.add(volumeVar, "volume", true);

			// Ticking the volume box enables the volume column and disables the reference-grid and
			// both tick-mark boxes on the Axes tab, and unticking reverses both. Those three
			// fields are assigned later in this constructor, which works because this listener
			// runs only on user action after construction has finished. Only their enabled state
			// changes; their checked values are left as they were.
			plotVolume.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					boolean tf = plotVolume.getValue().equals("T");
					volumeVar.setEnabled(tf);

					includeGrid.setEnabled(!tf);
					topTicks.setEnabled(!tf);
					rightTicks.setEnabled(!tf);
				}
			});


			// The Save As field becomes the result control rather than a named argument, as in the
			// other graph dialogs.
			SplusGroupPanel saveInfoPanel = new SplusGroupPanel("Save Graph Information");
			dataRightBox.add(saveInfoPanel);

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

			SplusGroupPanel plotTypePanel = new SplusGroupPanel("Plot Type");
			plotLeft.add(plotTypePanel);

			// The style starts on Line, so open and close are not required by isComplete until the
			// user switches to Candlestick.
			indicatorType = new SplusComboBox("Type", 'T', new String[] { "Candlestick", "Line" });
			indicatorType.setValue("Line");
			indicatorType.setEditable(false);
			plotTypePanel.add(indicatorType);
			fi.add(indicatorType, "style", true);


			SplusGroupPanel movingAveragesPanel = new SplusGroupPanel("Moving Averages");
			plotLeft.add(movingAveragesPanel);

			// The days list starts on None, and only the "Specified Number" entry unlocks the
			// free-text field below; the numeric entries and None keep it disabled.
			maNumDays = new SplusListBox(
				"Days in Average", 'N', new String[] { "None", "Specified Number", "10", "20", "50", "100", "200" });
			maNumDays.setValue("None");
			movingAveragesPanel.add(maNumDays);
			fi.add(maNumDays, "maNumList", true, true);

			// Starts disabled to match the initial None selection.
			maDaysSpecified = new SplusTextField("Specified Number", 'S');
			maDaysSpecified.setEnabled(false);
			movingAveragesPanel.add(maDaysSpecified);
			fi.add(maDaysSpecified, "maNumOther", true, true);

			// Enables the specified-number field whenever the list's value contains "Specified".
			// For example, selecting "Specified Number" enables it, while selecting "20" or "None"
			// disables it again. Text already typed in the field stays there while it is disabled.
			maNumDays.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					boolean tf = maNumDays.getValue().indexOf("Specified") > -1;
					maDaysSpecified.setEnabled(tf);
				}
			});

			plotLeft.add(new SplusBoxFiller());


			SplusGroupPanel plotPanel = new SplusGroupPanel("Indicator");
			plotRight.add(plotPanel);

			// Line color starts at "2", line style at "1" and line width at "1", each passed under
			// its own argument name.
			plotColor = new SplusColorControl();
			plotColor.setText("Line Color");
			plotColor.setValue("2");
			plotPanel.add(plotColor);
			fi.add(plotColor, "lineColor");

			lineStyle = new SplusLineStyleControl();
			lineStyle.setValue("1");
			plotPanel.add(lineStyle);
			fi.add(lineStyle, "lineStyle");

			lineWidth = new SplusTextField("Line Width", 'W');
			lineWidth.setValue("1");
			plotPanel.add(lineWidth);
			fi.add(lineWidth, "lineWidth");

			// Box and tick width starts at "0.01" and is registered as "indicatorWidth",
			// separately from lineWidth, so the two values are sent independently.
			indicatorWidth = new SplusTextField("Box/Ticks Width", 'W');
			indicatorWidth.setValue("0.01");
			plotPanel.add(indicatorWidth);
			fi.add(indicatorWidth, "indicatorWidth");

			plotRight.add(new SplusBoxFiller());
		}

		// Titles tab
		{
			JPanel titlesTab = new JPanel();
			tp.addTab("Titles", titlesTab);
			titlesTab.setLayout(new BoxLayout(titlesTab, BoxLayout.Y_AXIS));

			SplusGroupPanel titlesPanel = new SplusGroupPanel("Titles");
			titlesTab.add(titlesPanel);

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

			yScale = new SplusComboBox("Y Scale", 'Y', new String[] { "Linear", "Log 10" });
			yScale.setEditable(false);
			yScale.setValue("Linear");
			scalePanel.add(yScale);
			fi.add(yScale, "yScale", true);

			SplusGroupPanel gridPanel = new SplusGroupPanel("Grid");
			axesLeftBox.add(gridPanel);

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
	 * Builds the result in stages. The data set, high and low are always checked in that order,
	 * and && stops at the first failure. Each later stage runs only while result is still true, so
	 * checking halts at the first failing control. For example, with Candlestick and open empty,
	 * close and volume are never checked; with Line and volume unticked, only the first three are
	 * checked.
	 */
	public boolean isComplete()
	{
		boolean result =
			warnIfEmpty(dataSet) &&
			warnIfEmpty(highVar) &&
			warnIfEmpty(lowVar);
		// The style is compared against the exact text "Candlestick", one of the two fixed entries
		// of indicatorType.
		if (result && indicatorType.getValue().equals("Candlestick"))
		{
			result = warnIfEmpty(openVar) && warnIfEmpty(closeVar);
		}
		// Volume is required only while the barplot box reads "T", which is also exactly when the
		// listener has enabled the volume column.
		if (result && plotVolume.getValue().equals("T"))
		{
			result = warnIfEmpty(volumeVar);
		}
		return result;
	}
}
