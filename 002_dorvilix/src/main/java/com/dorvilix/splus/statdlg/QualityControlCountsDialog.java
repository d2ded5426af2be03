/*
 * Builds a three-tab dialog (Model, Results, Plot) for a counts-and-proportions quality control
 * chart. Most controls are registered with a SplusFunctionInfo for "menuQccCounts" under an
 * argument name, so the dialog's settings map to that function's arguments. Action listeners keep
 * dependent controls enabled only when the choice that governs them makes them relevant: batch
 * size type, calibration type, capability printing, Shewhart and Cusum plotting, and Cusum reset.
 * Choosing a size column asks the engine for that column's groups and fills the calibration group
 * list with them. isComplete checks the required fields, and which fields are required depends on
 * the batch size and calibration types.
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

/**Class for launching the Quality Control (Counts and Proportions) dialog*/
public class QualityControlCountsDialog extends SplusDialog {

    /**
     * Controls are held as fields because the listeners, adjustLimitsType, adjustGeneralOptions or
     * isComplete read them after the constructor has returned.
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

    /**Create a new QualityControlCountsDialog*/
    public QualityControlCountsDialog() {
    	super("Quality Control Charts (Counts and Proportions)");
    	JTabbedPane tabbedPane = new JTabbedPane();
    	
        // The function info is created and attached before any control exists, so each control can
        // be registered with its argument name as soon as it is built.
        SplusFunctionInfo funInfo = new SplusFunctionInfo("menuQccCounts");
        setFunctionInfo(funInfo);

        //------------------------- Model --------------------------

    	JPanel modelPanel = new JPanel();
        tabbedPane.addTab("Model", modelPanel);
        
    	Box dataBox = new Box(BoxLayout.Y_AXIS);
        Box calibrationBox = new Box(BoxLayout.Y_AXIS);
        
        // The X axis layout places the data column and the calibration column side by side within
        // the Model tab.
        modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.X_AXIS));
        modelPanel.add(dataBox);
        modelPanel.add(calibrationBox);
        
	    SplusGroupPanel variableOptions = new SplusGroupPanel("Data");
	    dataBox.add(variableOptions);
	    
	    dataSet = new SplusDataSetComboBox();
	    variableOptions.add(dataSet);
        funInfo.add(dataSet, "df");

	    dataColumn = new SplusDataColumnComboBox("Variable",'V',dataSet);
	    variableOptions.add(dataColumn);
        funInfo.add(dataColumn, "sample.column", true);

	    String[] typeList = new String[] {"Equal", "Unequal"};
	    groupingType = new SplusComboBox("Batch Size Type", 'B', typeList);
	    // The default "Unequal" fits the initial states set below: the size column stays enabled
	    // and groupSize starts disabled. The listener only reacts to later changes, so these
	    // starting states must be set to agree by hand.
	    groupingType.setValue("Unequal");
	    groupingType.setEditable(false);
	    variableOptions.add(groupingType);
        funInfo.add(groupingType, "group.type", true);
        // The listener reads groupColumn and groupSize, which are assigned further down. It is
        // attached after the default value is set, and it can only be used once construction has
        // finished.
        groupingType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean unequal = groupingType.getValue().equals("Unequal");
                groupColumn.setEnabled(unequal);
                groupSize.setEnabled(!unequal);
            }
        });

	    groupColumn = new SplusDataColumnComboBox("Size Column",'C',dataSet);
	    groupColumn.setValue("");
	    variableOptions.add(groupColumn);
        funInfo.add(groupColumn, "group.column", true);
        groupColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A query is sent only when both the data set and the column are non-blank after
                // trimming; otherwise the group list is reset to empty. For example, data set
                // "fuel" with column "size" sends javaGuiQccGroups("fuel", "size").
                String dataFrame = dataSet.getValue().trim();
                String column = groupColumn.getValue().trim();
                
                String[] options = new String[0];
				if (!dataFrame.equals("") && !column.equals("")) {
					String query = "javaGuiQccGroups(\"" + dataFrame + "\", \"" + column + "\")";
					try {
						options = SplusSystem.getEngineQueryHandler().processDataQuery(query).getStringData();
					} catch (Exception ex) {
						options = new String[0];
					}
				}
		    	// groupValues is created later in the constructor; by the time a user picks a
		    	// column it has been assigned.
		    	groupValues.setOptionList(options);
            }
        });

	    groupSize = new SplusTextField ("Batch Size", 'Z');
	    // Starts disabled because the batch size type defaults to "Unequal", which uses a size
	    // column instead of a fixed size.
	    groupSize.setEnabled(false);
	    variableOptions.add(groupSize);
        funInfo.add(groupSize, "group.size");

	    variableOptions = new SplusGroupPanel("Chart Type");
	    dataBox.add(variableOptions);
	    
	    String choices[] = new String[4];
	    choices[0] = "Proportion (p)";
	    choices[1] = "Number (np)";
	    choices[2] = "Count (C)";
	    choices[3] = "Count with Variable Size (u)";
	    chartType = new SplusComboBox("Type", 'T', choices);
	    // The chart type is fixed to the four listed labels, and "Proportion (p)" is preselected.
	    chartType.setValue("Proportion (p)");
	    chartType.setEditable(false);
	    variableOptions.add(chartType);
        funInfo.add(chartType, "type", true);

        dataBox.add(new SplusBoxFiller());

	    variableOptions = new SplusGroupPanel("Calibration");
	    calibrationBox.add(variableOptions);
	    
	    typeList = new String[] {"Self", "Groups", "Saved"};
	    calibrationType = new SplusComboBox("Type", 'Y', typeList);
	    calibrationType.setValue("Self");
	    calibrationType.setEditable(false);
	    variableOptions.add(calibrationType);
        funInfo.add(calibrationType, "calib.type", true);
        // Only the "Groups" type needs the group list and only "Saved" needs a saved object;
        // "Self" leaves both disabled.
        calibrationType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String type = calibrationType.getValue();
                groupValues.setEnabled(type.equals("Groups"));
                savedObject.setEnabled(type.equals("Saved"));
            }
        });

	    // Starts empty and disabled, matching the "Self" default. It is filled only by the size
	    // column listener.
	    groupValues = new SplusListBox("Groups", 'G', new String[0]);
	    groupValues.setEnabled(false);
	    variableOptions.add(groupValues);
        funInfo.add(groupValues, "calib.gps", true, true);
        
	    savedObject = new SplusComboBox("Saved Object", 'O', new String[0]);
	    savedObject.setEnabled(false);
	    // Offers the existing objects of class "qcc". The blank value means none is preselected.
	    savedObject.setOptionList(SplusObjectComboBox.getObjectsOfClass("qcc", true));
	    savedObject.setValue("");
	    variableOptions.add(savedObject);
        funInfo.add(savedObject, "calib.saved", true);
        
	    variableOptions = new SplusGroupPanel("Save Calibration Object");
	    calibrationBox.add(variableOptions);
	    
	    SplusTextField textField = new SplusTextField("Save As",'S');
	    variableOptions.add(textField);
        // The Save As field is registered as the result control instead of as a named argument, so
        // its text is not passed like the other settings.
        funInfo.setResultControl(textField);
        
        calibrationBox.add(new SplusBoxFiller());

        //----------------------- Results ------------------------

    	JPanel resultsPanel = new JPanel();
        tabbedPane.addTab("Results", resultsPanel);
        
    	Box printBox = new Box(BoxLayout.Y_AXIS);
    	Box capabilityBox = new Box(BoxLayout.Y_AXIS);
        
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
        resultsPanel.add(printBox);
        resultsPanel.add(capabilityBox);
	    
	    SplusGroupPanel printOptions = new SplusGroupPanel("Printed Results");
	    printBox.add(printOptions);
	    
	    // These two checkboxes stay local because nothing else reads them after registration,
	    // unlike capabilitySummary, which drives the capability fields.
	    SplusCheckBox checkBox = new SplusCheckBox("Calibration Summary",'C');
	    printOptions.add(checkBox);
        funInfo.add(checkBox, "print.calibration.p");

	    checkBox = new SplusCheckBox("Chart Summary",'H');
	    printOptions.add(checkBox);
        funInfo.add(checkBox, "print.chart.p");

	    capabilitySummary = new SplusCheckBox("Capability",'P');
	    printOptions.add(capabilitySummary);
        funInfo.add(capabilitySummary, "print.capability.p");
        
        printBox.add(new SplusBoxFiller());

	    SplusGroupPanel capabilityOptions = new SplusGroupPanel("Capability Options");
	    capabilityBox.add(capabilityOptions);

	    capabilityRange = new SplusTextField("Allowable Range",'R');
	    // The three capability fields start disabled because the Capability checkbox starts
	    // unchecked.
	    capabilityRange.setEnabled(false);
	    capabilityOptions.add(capabilityRange);
        funInfo.add(capabilityRange, "cap.range");

	    capabilityMin = new SplusTextField("Lower Limit",'L');
	    capabilityMin.setEnabled(false);
	    capabilityOptions.add(capabilityMin);
        funInfo.add(capabilityMin, "cap.min");
        
	    capabilityMax = new SplusTextField("Upper Limit",'L');
	    capabilityMax.setEnabled(false);
	    capabilityOptions.add(capabilityMax);
        funInfo.add(capabilityMax, "cap.max");
        capabilitySummary.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checkbox values are the strings "T" and otherwise, so "T" means checked.
                boolean enabled = capabilitySummary.getValue().equals("T");
            	capabilityRange.setEnabled(enabled);
            	capabilityMin.setEnabled(enabled);
            	capabilityMax.setEnabled(enabled);
            }
        });

        capabilityBox.add(new SplusBoxFiller());
        
        //------------------------ Plot --------------------------

    	JPanel graphPanel = new JPanel();
        tabbedPane.addTab("Plot", graphPanel);
        
    	Box settingsBox = new Box(BoxLayout.Y_AXIS);
    	Box optionsBox = new Box(BoxLayout.Y_AXIS);
        
        graphPanel.setLayout(new BoxLayout(graphPanel, BoxLayout.X_AXIS));
        graphPanel.add(settingsBox);
        graphPanel.add(optionsBox);
	    
	    SplusGroupPanel plotOptions = new SplusGroupPanel("Plots");
	    settingsBox.add(plotOptions);
	    
	    plotShewhart = new SplusCheckBox("Shewhart",'H');
	    // Shewhart starts checked, so the limit controls below start enabled. Of the limit fields,
	    // only confLevel starts enabled, matching the "Confidence Level" default. The General
	    // Options fields likewise start enabled.
	    plotShewhart.setValue("T");
	    plotOptions.add(plotShewhart);
        funInfo.add(plotShewhart, "plot.shewhart.p");

	    plotCusum = new SplusCheckBox("Cusum",'U');
	    plotOptions.add(plotCusum);
        funInfo.add(plotCusum, "plot.cusum.p");
        
	    plotOptions = new SplusGroupPanel("General Options");
	    settingsBox.add(plotOptions);
	    
	    includeStats = new SplusCheckBox("Include Statistics",'S');
	    includeStats.setValue("T");
	    plotOptions.add(includeStats);
        funInfo.add(includeStats, "add.stats");

	    includeCalib = new SplusCheckBox("Include Calibration Data",'C');
	    includeCalib.setValue("T");
	    plotOptions.add(includeCalib);
        funInfo.add(includeCalib, "chart.all");

	    targetOverride = new SplusTextField("Target Override",'T');
	    plotOptions.add(targetOverride);
        funInfo.add(targetOverride, "target");

	    stdDevOverride = new SplusTextField("Std Dev Override",'D');
	    plotOptions.add(stdDevOverride);
        funInfo.add(stdDevOverride, "std.dev");
        
        settingsBox.add(new SplusBoxFiller());

        
        plotOptions = new SplusGroupPanel("Shewhart Options");
	    optionsBox.add(plotOptions);
	    
	    limitsType = new SplusComboBox("Limits Type", 'T', new String[] {"Confidence Level", "Number of Sigmas", "Specified Limits"});
	    limitsType.setValue("Confidence Level");
	    limitsType.setEditable(false);
	    plotOptions.add(limitsType);
        funInfo.add(limitsType, "limits.type", true);

	    confLevel = new SplusTextField("Confidence Level",'L');
	    // The default confidence level of 0.999 is the only limit value preset, because it belongs
	    // to the default limits type.
	    confLevel.setValue("0.999");
	    plotOptions.add(confLevel);
        funInfo.add(confLevel, "confidence.level");

	    numSigmas = new SplusTextField("Number of Sigmas",'G');
	    numSigmas.setEnabled(false);
	    plotOptions.add(numSigmas);
        funInfo.add(numSigmas, "nsigmas");

	    lowerLimit = new SplusTextField("Lower Limit",'L');
	    lowerLimit.setEnabled(false);
	    plotOptions.add(lowerLimit);
        funInfo.add(lowerLimit, "limits.min");
        
	    upperLimit = new SplusTextField("Upper Limit",'U');
	    upperLimit.setEnabled(false);
	    plotOptions.add(upperLimit);
        funInfo.add(upperLimit, "limits.max");
        
    	maxRunLength = new SplusIntegerSpinner("Max Run Length", 'X', 1, 100, 1);
    	// The run length defaults to 5 and is enabled or disabled together with limitsType
    	// whenever Shewhart is toggled.
    	maxRunLength.setValue("5");
        plotOptions.add(maxRunLength);
        funInfo.add(maxRunLength, "run.length");

        limitsType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// A new limits type is applied only while Shewhart is checked. When Shewhart is
            	// unchecked, adjustLimitsType(false) keeps all four limit fields disabled.
            	adjustLimitsType(plotShewhart.getValue().equals("T"));
            }
        });
        
        plotShewhart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	boolean enabled = plotShewhart.getValue().equals("T");
            	limitsType.setEnabled(enabled);
            	maxRunLength.setEnabled(enabled);
            	adjustLimitsType(enabled);
            	// General options depend on both plots. For example, unchecking Shewhart while
            	// Cusum is also unchecked disables statistics, calibration data and both
            	// overrides. If Cusum is still checked, they stay enabled.
            	adjustGeneralOptions(enabled, plotCusum.getValue().equals("T"));
            }
        });
        
	    plotOptions = new SplusGroupPanel("Cusum Options");
	    optionsBox.add(plotOptions);
	    
	    decisionInterval = new SplusTextField("Decision Interval",'I');
	    // The Cusum fields have defaults of 5 and 1 but stay disabled until Cusum is checked.
	    decisionInterval.setValue("5");
	    decisionInterval.setEnabled(false);
	    plotOptions.add(decisionInterval);
        funInfo.add(decisionInterval, "decision.int");

	    seShift = new SplusTextField("SE Shift",'E');
	    seShift.setValue("1");
	    seShift.setEnabled(false);
	    plotOptions.add(seShift);
        funInfo.add(seShift, "se.shift");
        
	    resetControl = new SplusCheckBox("Reset when out of control",'R');
	    resetControl.setEnabled(false);
	    plotOptions.add(resetControl);
        funInfo.add(resetControl, "reset");
        
	    headstart = new SplusTextField("Headstart Value",'H');
	    headstart.setEnabled(false);
	    plotOptions.add(headstart);
        funInfo.add(headstart, "headstart");
        
        // This listener does not check Cusum because resetControl is itself disabled whenever
        // Cusum is off, so it can only fire while Cusum is on.
        resetControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	boolean enabled = resetControl.getValue().equals("T");
            	headstart.setEnabled(enabled);
            }
        });
        
        plotCusum.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	boolean enabled = plotCusum.getValue().equals("T");
            	decisionInterval.setEnabled(enabled);
            	seShift.setEnabled(enabled);
            	resetControl.setEnabled(enabled);
            	// Headstart needs both Cusum and reset checked. Turning Cusum off disables it
            	// whatever reset's state is. Turning Cusum back on restores it from reset's
            	// current value.
            	headstart.setEnabled(enabled && resetControl.getValue().equals("T"));
            	adjustGeneralOptions(plotShewhart.getValue().equals("T"), enabled);
            }
        });
        
        optionsBox.add(new SplusBoxFiller());

        // The tabbed pane becomes the dialog's centre panel only after all three tabs have been
        // filled.
        setCenterPanel(tabbedPane);
    }
    
    /**
     * Enables exactly the limit fields that the selected limits type uses. There is one flag per
     * field: confLevel, numSigmas, lowerLimit and upperLimit. For example, "Specified Limits" sets
     * flags 2 and 3, which enables both limit fields and disables confLevel and numSigmas. When
     * enabled is false, or the type matches no label, all four flags stay false and every field is
     * disabled.
     */
    private void adjustLimitsType(boolean enabled) {
    	boolean[] values = new boolean[] {false, false, false, false};
    	
    	if (enabled) {
			String type = limitsType.getValue();
    		
            if (type.equals("Confidence Level"))
            	values[0] = true;
            else if (type.equals("Number of Sigmas"))
            	values[1] = true;
            else if (type.equals("Specified Limits"))
            	values[2] = values[3] = true;
    	}
        
        confLevel.setEnabled(values[0]);
        numSigmas.setEnabled(values[1]);
        lowerLimit.setEnabled(values[2]);
        upperLimit.setEnabled(values[3]);
    }

    /**
     * The shared plot options remain usable while at least one chart is requested, and all four
     * are disabled only when neither Shewhart nor Cusum is checked.
     */
    private void adjustGeneralOptions(boolean shewhartOn, boolean cusumOn) {
    	boolean enabled = shewhartOn || cusumOn;
    	includeStats.setEnabled(enabled);
    	includeCalib.setEnabled(enabled);
    	targetOverride.setEnabled(enabled);
    	stdDevOverride.setEnabled(enabled);
    }

    /**@see com.dorvilix.controls.SplusDialog#isComplete()*/
    @Override
    public boolean isComplete () {
        // The checks are chained so that validation stops at the first control warnIfEmpty
        // rejects. An empty data set is reported without the variable also being checked, so the
        // user sees one problem at a time.
        boolean allValid = warnIfEmpty(dataSet) &&
           				   warnIfEmpty(dataColumn);
        
        if (allValid) {
        	// Only the batch size input matching the type is required. "Equal" demands groupSize
        	// and ignores the size column, and "Unequal" demands the size column.
        	if (groupingType.getValue().equals("Unequal"))
        		allValid = warnIfEmpty(groupColumn);
        	else
        		allValid = warnIfEmpty(groupSize);
        }
        if (allValid) {
        	// The "Self" calibration needs no extra input. "Groups" requires at least the group
        	// list to be filled, and "Saved" requires a saved object.
        	String type = calibrationType.getValue();
        	
        	if (type.equals("Groups"))
        		allValid = warnIfEmpty(groupValues);
        	else if (type.equals("Saved"))
        		allValid = warnIfEmpty(savedObject);
        }
        
        return allValid;
    }
}
