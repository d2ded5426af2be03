/*
 * Builds a three-tab dialog (Model, Results, Plot) that collects the arguments for a grouped
 * continuous quality-control chart call. Each control is registered with one SplusFunctionInfo
 * under an argument name, and the Save As field is its result control. Action listeners keep
 * dependent controls enabled or disabled as the user changes grouping, chart type, calibration,
 * limit type and the plot checkboxes. Picking a group column sends a query to the engine and loads
 * the returned group values into the calibration Groups list. isComplete checks the required
 * fields before the call, and which fields are required depends on the current selections.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusIntegerSpinner;
import com.dorvilix.controls.SplusListBox;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusObjectComboBox;
import com.dorvilix.splus.SplusSystem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class QualityControlGroupedDialog extends SplusDialog
{
    /**
     * These controls are fields, not locals, because the listeners and isComplete read them after
     * the constructor has finished.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dataColumn;
    SplusDataColumnComboBox groupColumn;
    SplusComboBox groupingType;
    SplusComboBox calibrationType;
    SplusComboBox chartType;
    SplusComboBox savedObject;
    SplusComboBox limitsType;
    SplusListBox groupValues;

    // Results tab
    SplusCheckBox capabilitySummary;
    
    SplusCheckBox plotShewhart;
    SplusCheckBox plotCusum;
    SplusCheckBox includeStats;
    SplusCheckBox includeCalib;
    SplusCheckBox resetControl;
    SplusTextField groupSize;
    SplusTextField capabilityRange;
    SplusTextField capabilityMin;
    SplusTextField capabilityMax;
    SplusTextField targetOverride;
    SplusTextField stdDevOverride;
    SplusTextField confLevel;
    SplusTextField numSigmas;
    SplusTextField lowerLimit;
    SplusTextField upperLimit;
    SplusTextField decisionInterval;
    SplusTextField seShift;
    SplusTextField headstart;
    SplusIntegerSpinner maxRunLength;

    public QualityControlGroupedDialog ()
    {
        super("Quality Control Charts (Continuous Grouped)");
		JPanel p;
		
        JTabbedPane modeTab = new JTabbedPane();
        // Every function.add below links a control to the argument name it fills in this function
        // call.
        SplusFunctionInfo function = new SplusFunctionInfo("menuQccGrouped");
        setFunctionInfo(function);
        
        // Model tab
        p = new JPanel();
        modeTab.addTab("Model", p);
        {
			Box left = new Box(BoxLayout.Y_AXIS);
			Box right = new Box(BoxLayout.Y_AXIS);
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(left);
			p.add(right);
			
            // Dataset
            SplusGroupPanel data = new SplusGroupPanel("Data");
            left.add(data);
            dataSet = new SplusDataSetComboBox();
            data.add(dataSet);
            function.add(dataSet, "df");
            
            // Sample column
            dataColumn = new SplusDataColumnComboBox("Variable", 'V', dataSet);
            data.add(dataColumn);
			function.add(dataColumn, "sample.column", true);
			
            // Grouping type
            groupingType = new SplusComboBox("Group By", 'B', new String[] {"Column", "Size"});
            groupingType.setValue("Column");
            groupingType.setEditable(false);
            data.add(groupingType);
			function.add(groupingType, "group.type", true);
			// The listener is added after the default is set, and it reads groupColumn and
			// groupSize only when an event fires. Both are created further down the constructor,
			// so they exist by the time a user can change the selection.
			groupingType.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						// "Column" enables the group column and disables the size field, and
						// "Size" does the reverse. groupSize starts disabled to match the default
						// "Column".
						boolean byColumn = groupingType.getValue().equals("Column");
						groupColumn.setEnabled(byColumn);
						groupSize.setEnabled(!byColumn);
					}
				});
            
            // Column
            groupColumn = new SplusDataColumnComboBox("Group Column", 'C', dataSet);
            groupColumn.setValue("");
            data.add(groupColumn);
			function.add(groupColumn, "group.column", true);
			// Whenever the group column changes, this refills the calibration Groups list with the
			// values the engine returns for that dataset and column.
			groupColumn.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
					    String result[];
						String datasetName = dataSet.getValue().trim();
						String columnName = groupColumn.getValue().trim();
						
						// If the dataset or column is blank, no query is sent and the Groups list
						// is cleared to an empty option list.
						if (datasetName.equals("") || columnName.equals(""))
							result = new String[0];
						else
						{
						    // Both names go into the command in double quotes. For example,
						    // dataset fuel and column lot give javaGuiQccGroups("fuel", "lot").
						    String cmd = "javaGuiQccGroups(\"" + datasetName + "\", \"" + columnName + "\")";
						    try
						    {
						        result = SplusSystem.getEngineQueryHandler().processDataQuery(cmd).getStringData();
						    }
						    catch (Exception ex)
						    {
						        result = new String[0];
						    }
						}
						// groupValues is created later in the constructor, but it is assigned
						// before any user event can reach this line.
						groupValues.setOptionList(result);
					}
				});
            
            // Grouping size
            groupSize = new SplusTextField("Group Size", 'Z');
            // The field starts disabled because the default grouping is "Column".
            groupSize.setEnabled(false);
            data.add(groupSize);
            function.add(groupSize, "group.size");
            
            // Chart type
            SplusGroupPanel chart = new SplusGroupPanel("Chart Type");
            left.add(chart);

            chartType = new SplusComboBox("Type", 'T', new String[] {"Mean (xbar)", "Std Dev (x)", "Range (R)"});
			chartType.setValue("Mean (xbar)");
			chartType.setEditable(false);
			chart.add(chartType);
			function.add(chartType, "type", true);
			// A Range chart forces the Cusum plot off and locks its checkbox. Choosing any other
			// chart type enables the checkbox again but does not restore its previous value.
			chartType.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
					    if (chartType.getValue().equals("Range (R)"))
					    {
					        plotCusum.setValue("F");
					        plotCusum.setEnabled(false);
					    }
					    else
					        plotCusum.setEnabled(true);
					}
				});
					            
            left.add(new SplusBoxFiller());
            
            // calibration data
            SplusGroupPanel calibrationPanel = new SplusGroupPanel("Calibration");
            right.add(calibrationPanel);
            
            // The calibration type decides which of the next two controls is used. "Self" uses
            // neither, "Groups" uses the group list and "Saved" uses the saved object.
            calibrationType = new SplusComboBox("Type", 'Y',  new String[] {"Self", "Groups", "Saved"});
            calibrationType.setValue("Self");
            calibrationType.setEditable(false);
    		calibrationPanel.add(calibrationType);
			function.add(calibrationType, "calib.type", true);
			
            // The list starts empty and disabled. It is filled only by the group-column listener
            // above and enabled only when the calibration type is "Groups".
            groupValues = new SplusListBox("Groups", 'G', new String[0]);
            groupValues.setEnabled(false);
            calibrationPanel.add(groupValues);
			function.add(groupValues, "calib.gps", true, true);

            savedObject = new SplusComboBox("Saved Object", 'O', new String[0]);
            savedObject.setEnabled(false);
            // The options are objects of class "qcc" and are read only once, here, when the dialog
            // is built.
            savedObject.setOptionList(SplusObjectComboBox.getObjectsOfClass("qcc", true));
            savedObject.setValue("");
            calibrationPanel.add(savedObject);
			function.add(savedObject,"calib.saved", true);

            calibrationType.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						String val = calibrationType.getValue();
						groupValues.setEnabled(val.equals("Groups"));
						savedObject.setEnabled(val.equals("Saved"));
					}
				});
            
            SplusGroupPanel saveCalibration = new SplusGroupPanel("Save Calibration Object");
            right.add(saveCalibration);
    		SplusTextField saveAs = new SplusTextField("Save As", 'S');
    		saveCalibration.add(saveAs);
    		// Save As is set as the result control instead of being added as an argument, so it
    		// names where the call's result is stored.
    		function.setResultControl(saveAs);
    		
    		right.add(new SplusBoxFiller());
        }

        // Results tab
		p = new JPanel();
		modeTab.addTab("Results", p);
        {
			Box left = new Box(BoxLayout.Y_AXIS);
			Box right = new Box(BoxLayout.Y_AXIS);
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(left);
			p.add(right);
			
            SplusGroupPanel results = new SplusGroupPanel("Printed Results");
            left.add(results);
            
    		// These two checkboxes are locals because no listener or check reads them after they
    		// are registered.
    		SplusCheckBox calibration = new SplusCheckBox("Calibration Summary", 'C');
    		results.add(calibration);
    		function.add(calibration, "print.calibration.p");
    		
    		SplusCheckBox chart = new SplusCheckBox("Chart Summary", 'H');
    		results.add(chart);
    		function.add(chart, "print.chart.p");
    		
    		// Capability is a field because its listener turns the three capability options on and
    		// off.
    		capabilitySummary = new SplusCheckBox("Capability", 'P');
    		results.add(capabilitySummary);
    		function.add(capabilitySummary, "print.capability.p");

    		left.add(new SplusBoxFiller());
    		
    		SplusGroupPanel options = new SplusGroupPanel("Capability Options");
    		right.add(options);
    		
            // The three capability fields start disabled to match the unchecked Capability box.
            capabilityRange = new SplusTextField("Allowable Range", 'R');
            capabilityRange.setEnabled(false);
            options.add(capabilityRange);
            function.add(capabilityRange, "cap.range");
            
            capabilityMin = new SplusTextField("Lower Limit", 'L');
            capabilityMin.setEnabled(false);
            options.add(capabilityMin);
            function.add(capabilityMin, "cap.min");
            
            capabilityMax = new SplusTextField("Upper Limit", 'L');
            capabilityMax.setEnabled(false);
            options.add(capabilityMax);
            function.add(capabilityMax, "cap.max");
            
            capabilitySummary.addActionListener(new ActionListener()
                {
                    public void actionPerformed (ActionEvent evt)
                    {
                        // Checkbox values are compared as the strings "T" and "F". Only "T"
                        // enables the range and limits.
                        boolean enable = capabilitySummary.getValue().equals("T");
                        capabilityRange.setEnabled(enable);
                        capabilityMin.setEnabled(enable);
                        capabilityMax.setEnabled(enable);
                    }
                });

    		right.add(new SplusBoxFiller());
		}
		
		// Plot tab
		p = new JPanel();
		modeTab.addTab("Plot", p);
        {
			Box left = new Box(BoxLayout.Y_AXIS);
			Box right = new Box(BoxLayout.Y_AXIS);
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(left);
			p.add(right);
			
            // Plots
            SplusGroupPanel plots = new SplusGroupPanel("Plots");
            left.add(plots);
    		plotShewhart = new SplusCheckBox("Shewhart", 'H');
    		// Shewhart starts checked, so the limit type and confidence level start enabled. The
    		// Cusum fields below start disabled to match the unchecked Cusum box.
    		plotShewhart.setValue("T");
    		plots.add(plotShewhart);
    		function.add(plotShewhart, "plot.shewhart.p");
    		plotCusum = new SplusCheckBox("Cusum", 'U');
    		plots.add(plotCusum);
    		function.add(plotCusum, "plot.cusum.p");

    		// General options
            SplusGroupPanel general = new SplusGroupPanel("General Options");
            left.add(general);
    		includeStats = new SplusCheckBox("Include Statistics", 'S');
    		includeStats.setValue("T");
    		general.add(includeStats);
    		function.add(includeStats, "add.stats");
    		includeCalib = new SplusCheckBox("Include Calibration Data", 'C');
    		includeCalib.setValue("T");
    		general.add(includeCalib);
    		// The "Include Calibration Data" box fills the chart.all argument.
    		function.add(includeCalib, "chart.all");
    		targetOverride = new SplusTextField("Target Override", 'T');
    		general.add(targetOverride);
    		function.add(targetOverride, "target");
    		stdDevOverride = new SplusTextField("Std Dev Override", 'D');
    		general.add(stdDevOverride);
    		function.add(stdDevOverride, "std.dev");
    		
    		left.add(new SplusBoxFiller());
 
            SplusGroupPanel shewhart = new SplusGroupPanel("Shewhart Options");
            right.add(shewhart);
            
    		// Options for Shewhart Control Limits
    		limitsType = new SplusComboBox("Limits Type", 'T', new String[] {"Confidence Level", "Number of Sigmas", "Specified Limits"});
    		// The default "Confidence Level" matches the enabled state of confLevel and the
    		// disabled other limit fields.
    		limitsType.setValue("Confidence Level");
    		limitsType.setEditable(false);
    		shewhart.add(limitsType);
    		function.add(limitsType, "limits.type", true);
    		
    		confLevel = new SplusTextField("Confidence Level", 'L');
    		confLevel.setValue("0.999");
    		shewhart.add(confLevel);
    		function.add(confLevel, "confidence.level");
    		
    		numSigmas = new SplusTextField("Number of Sigmas", 'G');
    		numSigmas.setEnabled(false);
    		shewhart.add(numSigmas);
    		function.add(numSigmas, "nsigmas");
    		
    		lowerLimit = new SplusTextField("Lower Limit", 'L');
    		lowerLimit.setEnabled(false);
    		shewhart.add(lowerLimit);
    		function.add(lowerLimit, "limits.min");
    		
    		upperLimit = new SplusTextField("Upper Limit", 'U');
    		upperLimit.setEnabled(false);
    		shewhart.add(upperLimit);
    		function.add(upperLimit, "limits.max");
    		
    		// Shewhart options
    		maxRunLength = new SplusIntegerSpinner("Max Run Length", 'X', 1, 100, 1);
    		// The run length starts at 5.
    		maxRunLength.setValue("5");
    		shewhart.add(maxRunLength);
    		function.add(maxRunLength, "run.length");
            
    		// The Shewhart state is passed in so that changing the limit type cannot enable a
    		// limit field while the Shewhart plot is off.
    		limitsType.addActionListener(new ActionListener()
    		    {
    		        public void actionPerformed (ActionEvent evt)
    		        {
    		            adjustLimitsType(plotShewhart.getValue().equals("T"));
    		        }
    		    });
    		plotShewhart.addActionListener(new ActionListener()
    			{
    				public void actionPerformed(ActionEvent evt)
    				{
    					// Turning Shewhart off disables the limit type, run length and every limit
    					// field. The general options stay enabled while Cusum is still on.
    					boolean state = plotShewhart.getValue().equals("T");
    					limitsType.setEnabled(state);
    					maxRunLength.setEnabled(state);
    					adjustLimitsType(state);
    					adjustGeneralOptions(state, plotCusum.getValue().equals("T"));
    				}
    			});
    		
            SplusGroupPanel cusum = new SplusGroupPanel("Cusum Options");
            right.add(cusum);
            
    		decisionInterval = new SplusTextField("Decision Interval", 'I');
    		decisionInterval.setValue("5");
    		// The Cusum fields have defaults (decision interval 5, SE shift 1) but start disabled
    		// because the Cusum box starts unchecked.
    		decisionInterval.setEnabled(false);
    		cusum.add(decisionInterval);
    		function.add(decisionInterval, "decision.int");
    		
    		seShift = new SplusTextField("SE Shift", 'E');
    		seShift.setValue("1");
    		seShift.setEnabled(false);
    		cusum.add(seShift);
    		function.add(seShift, "se.shift");
    		
    		resetControl = new SplusCheckBox("Reset when out of control", 'R');
    		resetControl.setEnabled(false);
    		cusum.add(resetControl);
    		function.add(resetControl, "reset");
    		
    		// Headstart
    		headstart = new SplusTextField("Headstart Value", 'H');
    		headstart.setEnabled(false);
    		cusum.add(headstart);
    		function.add(headstart, "headstart");
    		
			// The headstart value is enabled only while reset is checked. This listener does not
			// check the Cusum state itself, but reset can only be changed while Cusum has it
			// enabled.
			resetControl.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						boolean enable = resetControl.getValue().equals("T");
						headstart.setEnabled(enable);
					}
				});
    		plotCusum.addActionListener(new ActionListener()
    			{
    				public void actionPerformed(ActionEvent evt)
    				{
    					boolean state = plotCusum.getValue().equals("T");
    					decisionInterval.setEnabled(state);
    					seShift.setEnabled(state);
    					resetControl.setEnabled(state);
    					// Headstart needs both boxes checked. If Cusum is turned on while reset is
    					// still unchecked, headstart stays disabled.
    					headstart.setEnabled(state && resetControl.getValue().equals("T"));
    					adjustGeneralOptions(plotShewhart.getValue().equals("T"), state);
    				}
    			});
    		
    		right.add(new SplusBoxFiller());
		}
		
        setCenterPanel(modeTab);
        
    }
    
    /**
     * Enables only the limit fields that match the selected limit type, using slots 0–3 for
     * confidence level, number of sigmas, lower limit and upper limit. For example, "Specified
     * Limits" with Shewhart on gives {false, false, true, true}. With Shewhart off, or with an
     * unrecognised value, all four fields are disabled.
     */
    private void adjustLimitsType(boolean plotShewhart)
    {
        boolean[] state = {false, false, false, false};
        if (plotShewhart)
        {
            String value = limitsType.getValue();
            if (value.equals("Confidence Level"))
                state[0] = true;
            else if (value.equals("Number of Sigmas"))
                state[1] = true;
            else if (value.equals("Specified Limits"))
                state[2] = state[3] = true;
        }
        confLevel.setEnabled(state[0]);
        numSigmas.setEnabled(state[1]);
        lowerLimit.setEnabled(state[2]);
        upperLimit.setEnabled(state[3]);
    }
    
	/**
	 * s is the Shewhart plot state and c is the Cusum plot state. The four general options stay
	 * enabled while at least one plot is on, so s=false and c=true still enables them, and they
	 * are disabled only when both are off.
	 */
	private void adjustGeneralOptions(boolean s, boolean c)
	{
		boolean state = s || c;
		includeStats.setEnabled(state);
		includeCalib.setEnabled(state);
		targetOverride.setEnabled(state);
		stdDevOverride.setEnabled(state);
	}

    /**
     * Checks run in order: dataset, then variable, then the group column or group size depending
     * on the grouping type, then the calibration source. Each check runs only if the earlier ones
     * passed.
     */
    public boolean isComplete()
    {
        boolean isOk = warnIfEmpty(dataSet) && warnIfEmpty(dataColumn);
        if (isOk)
        {
            String by = groupingType.getValue();
            if (by.equals("Column"))
                isOk = warnIfEmpty(groupColumn);
            else
                isOk = warnIfEmpty(groupSize);
        }
        if (isOk)
        {
            String calib = calibrationType.getValue();
            // "Self" calibration needs no extra input. "Groups" requires a selection in the group
            // list and "Saved" requires a saved object.
            if (calib.equals("Groups"))
                isOk = warnIfEmpty(groupValues);
            else if (calib.equals("Saved"))
                isOk = warnIfEmpty(savedObject);
        }
        return isOk;
    }
}
