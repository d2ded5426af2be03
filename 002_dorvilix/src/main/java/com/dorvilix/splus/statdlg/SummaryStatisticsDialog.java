/*
 * Builds a two-tab dialog of data and statistics options, pairing each control with a string name
 * in one SplusFunctionInfo. The "Data" tab holds the data set, the analysis and grouping columns,
 * the numeric grouping limits and the result options, and the "Statistics" tab holds one check box
 * per statistic. Two inner listeners keep dependent fields in step: GroupingListener enables the
 * numeric grouping limits only while a real grouping column is chosen, and MeanListener enables
 * the confidence level only while confidence limits are ticked. isComplete gates on the data set
 * alone.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SummaryStatisticsDialog extends SplusDialog {
	SplusDataSetComboBox dataSet;
	SplusDataColumnListBox dataColumnList;
	SplusDataColumnListBox groupingColumnList;
	SplusTextField maxNumVals;
	SplusTextField numBins;
	SplusCheckBox confLimitsMean;
	SplusTextField confLevel;
	
	public SummaryStatisticsDialog() {
		super("Summary Statistics");
		JTabbedPane lTabbedPane = new JTabbedPane();
		
		// Every control below is passed to lFI.add with a string name; the "Save As" field is
		// instead handed to setResultControl and gets no name.
		SplusFunctionInfo lFI = new SplusFunctionInfo("menuDescribe");
		setFunctionInfo(lFI);
		
		JPanel CP1 = new JPanel();
		lTabbedPane.addTab("Data", CP1);
		
		Box leftColumn = new Box(BoxLayout.Y_AXIS);
		Box rightColumn = new Box(BoxLayout.Y_AXIS);
		CP1.setLayout(new BoxLayout(CP1, BoxLayout.X_AXIS));
		CP1.add(leftColumn);
		CP1.add(rightColumn);
		
		SplusGroupPanel dataGroupPanel = new SplusGroupPanel("Data");
		leftColumn.add(dataGroupPanel);

		dataSet = new SplusDataSetComboBox();
		dataGroupPanel.add(dataSet);
		lFI.add(dataSet, "data");

		dataColumnList = new SplusDataColumnListBox(dataSet);
		// "<ALL>" is prepended as an extra entry and selected, so the list starts on it rather
		// than on an empty selection.
		dataColumnList.setPrepend(new String[] {"<ALL>"});
		dataColumnList.setValue("<ALL>");
		dataGroupPanel.add(dataColumnList);
		lFI.add(dataColumnList, "variables", true, true);

		SplusGroupPanel groupingGroupPanel = new SplusGroupPanel("Summaries by Group");
		leftColumn.add(groupingGroupPanel);

		// Built on the same dataSet combo box as the data column list above.
		groupingColumnList = new SplusDataColumnListBox("Group Variables", 'G', dataSet);
		groupingColumnList.setPrepend(new String[] {"<NONE>"});
		groupingColumnList.setValue("<NONE>");
		groupingGroupPanel.add(groupingColumnList);
		lFI.add(groupingColumnList, "grouping.variables", true, true);

		maxNumVals = new SplusTextField("Maximum Unique Numeric Values", 'U');
		// Starts disabled to match the "<NONE>" grouping set just above, since GroupingListener is
		// only registered after that setValue call and so never sets this state itself at startup.
		maxNumVals.setEnabled(false);
		groupingGroupPanel.add(maxNumVals);
		lFI.add(maxNumVals, "max.numeric.levels");

		numBins = new SplusTextField("Number of Bins for Numeric Values", 'B');
		numBins.setEnabled(false);
		groupingGroupPanel.add(numBins);
		lFI.add(numBins, "nbins");

		// Both numeric grouping fields must exist before this listener is attached, because it
		// enables or disables them on every selection change.
		groupingColumnList.addListSelectionListener(new GroupingListener());

		leftColumn.add(new SplusBoxFiller());

		SplusGroupPanel resultsGroupPanel = new SplusGroupPanel("Results");
		rightColumn.add(resultsGroupPanel);
		
		SplusTextField resultLFI = new SplusTextField("Save As", 'S');
		resultsGroupPanel.add(resultLFI);
		lFI.setResultControl(resultLFI);

		SplusCheckBox catCheckBox = new SplusCheckBox("Summarize Categorical Variables", 'C');
		// Check boxes carry "T" as their ticked value; MeanListener tests for the same string.
		catCheckBox.setValue("T");
		resultsGroupPanel.add(catCheckBox);
		lFI.add(catCheckBox, "factors.too.p");

		SplusCheckBox printCheckBox = new SplusCheckBox("Print Results", 'P');
		printCheckBox.setValue("T");
		resultsGroupPanel.add(printCheckBox);
		lFI.add(printCheckBox, "print.p");

		rightColumn.add(new SplusBoxFiller());
		
		JPanel CP2 = new JPanel();
		lTabbedPane.addTab("Statistics", CP2);
		
		Box leftColumn1 = new Box(BoxLayout.Y_AXIS);
		Box rightColumn1 = new Box(BoxLayout.Y_AXIS);
		CP2.setLayout(new BoxLayout(CP2, BoxLayout.X_AXIS));
		CP2.add(leftColumn1);
		CP2.add(rightColumn1);
		
		SplusGroupPanel meanGroupPanel = new SplusGroupPanel("Mean");
		leftColumn1.add(meanGroupPanel);

		SplusCheckBox meanCheckBox = new SplusCheckBox("Mean", 'M');
		meanCheckBox.setValue("T");
		meanGroupPanel.add(meanCheckBox);
		lFI.add(meanCheckBox, "mean.p");

		SplusCheckBox seMeanCheckBox = new SplusCheckBox("Std. Error of Mean", 'E');
		meanGroupPanel.add(seMeanCheckBox);
		lFI.add(seMeanCheckBox, "se.mean.p");

		confLimitsMean = new SplusCheckBox("Conf. Limits for Mean", 'L');
		meanGroupPanel.add(confLimitsMean);
		lFI.add(confLimitsMean, "conf.lim.mean.p");

		confLevel = new SplusTextField("Conf. Level", 'V');
		confLevel.setValue("0.95");
		// Disabled because the conf. limits box above starts unticked; the 0.95 default stays in
		// the field and is re-enabled by MeanListener.
		confLevel.setEnabled(false);
		meanGroupPanel.add(confLevel);
		lFI.add(confLevel, "conf.level.mean");

		confLimitsMean.addItemListener(new MeanListener());

		SplusGroupPanel quantilesGroupPanel = new SplusGroupPanel("Quantiles");
		leftColumn1.add(quantilesGroupPanel);

		SplusCheckBox minCheckBox = new SplusCheckBox("Minimum", 'N');
		minCheckBox.setValue("T");
		quantilesGroupPanel.add(minCheckBox);
		lFI.add(minCheckBox, "min.p");

		SplusCheckBox firstQuartileCheckBox = new SplusCheckBox("First Quartile", 'F');
		quantilesGroupPanel.add(firstQuartileCheckBox);
		firstQuartileCheckBox.setValue("T");
		lFI.add(firstQuartileCheckBox, "first.quant.p");

		SplusCheckBox medianCheckBox = new SplusCheckBox("Median", 'D');
		quantilesGroupPanel.add(medianCheckBox);
		medianCheckBox.setValue("T");
		lFI.add(medianCheckBox, "median.p");

		SplusCheckBox thirdQuartileCheckBox = new SplusCheckBox("Third Quartile", 'Q');
		thirdQuartileCheckBox.setValue("T");
		quantilesGroupPanel.add(thirdQuartileCheckBox);
		lFI.add(thirdQuartileCheckBox, "third.quant.p");

		SplusCheckBox maxCheckBox = new SplusCheckBox("Maximum", 'X');
		maxCheckBox.setValue("T");
		quantilesGroupPanel.add(maxCheckBox);
		lFI.add(maxCheckBox, "max.p");

		leftColumn1.add(new SplusBoxFiller());

		SplusGroupPanel scaleGroupPanel = new SplusGroupPanel("Scale");
		rightColumn1.add(scaleGroupPanel);

		SplusCheckBox varianceCheckBox = new SplusCheckBox("Variance", 'R');
		scaleGroupPanel.add(varianceCheckBox);
		lFI.add(varianceCheckBox, "var.p");

		SplusCheckBox stdevCheckBox = new SplusCheckBox("Std. Deviation", 'O');
		stdevCheckBox.setValue("T");
		scaleGroupPanel.add(stdevCheckBox);
		lFI.add(stdevCheckBox, "stdev.p");

		SplusGroupPanel shapeGroupPanel = new SplusGroupPanel("Shape");
		rightColumn1.add(shapeGroupPanel);

		SplusCheckBox skewnessCheckBox = new SplusCheckBox("Skewness", 'K');
		shapeGroupPanel.add(skewnessCheckBox);
		lFI.add(skewnessCheckBox, "skewness.p");

		SplusCheckBox kurtosisCheckBox = new SplusCheckBox("Kurtosis", 'U');
		shapeGroupPanel.add(kurtosisCheckBox);
		lFI.add(kurtosisCheckBox, "kurtosis.p");

		SplusGroupPanel otherStatsGroupPanel = new SplusGroupPanel("Other Statistics");
		rightColumn1.add(otherStatsGroupPanel);

		SplusCheckBox nobsCheckBox = new SplusCheckBox("Number of Rows", 'R');
		nobsCheckBox.setValue("T");
		otherStatsGroupPanel.add(nobsCheckBox);
		lFI.add(nobsCheckBox, "nobs.p");

		SplusCheckBox validNCheckBox = new SplusCheckBox("Number of Missing Rows", 'W');
		validNCheckBox.setValue("T");
		otherStatsGroupPanel.add(validNCheckBox);
		lFI.add(validNCheckBox, "valid.n.p");

		SplusCheckBox sumCheckBox = new SplusCheckBox("Total Sum", 'T');
		otherStatsGroupPanel.add(sumCheckBox);
		lFI.add(sumCheckBox, "sum.p");

		rightColumn1.add(new SplusBoxFiller());

		// The tabbed pane with both tabs becomes the dialog body.
		setCenterPanel(lTabbedPane);
}

	/**
	 * Only the data set combo box is checked; every other control keeps its default, so the dialog
	 * is complete as soon as warnIfEmpty accepts the data set.
	 */
	public boolean isComplete() {
		return warnIfEmpty(dataSet);
	}

class GroupingListener implements ListSelectionListener {
	public void valueChanged(ListSelectionEvent e) {
		String selectedValue = groupingColumnList.getValue();
		// Set to 1 when the grouping choice is "<NONE>" or empty, else 0; choosing a column named
		// "sex" gives 0 and enables both fields, and going back to "<NONE>" gives 1 and disables
		// them.
		int nullSelected = ((!selectedValue.equals("<NONE>")) && (!selectedValue.equals(""))) ? 0 : 1;
		maxNumVals.setEnabled(nullSelected == 0);
		numBins.setEnabled(nullSelected == 0);
	}
}

class MeanListener implements ItemListener {
	public void itemStateChanged(ItemEvent e) {
		// Ticking the box makes its value "T" and enables the confidence level; unticking disables
		// it without clearing the 0.95 value.
		confLevel.setEnabled(confLimitsMean.getValue().equals("T"));

	}

}
}
