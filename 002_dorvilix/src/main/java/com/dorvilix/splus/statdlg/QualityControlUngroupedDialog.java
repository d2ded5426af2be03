/*
 * Builds a three-tab Swing dialog (Model, Results, Plot) that gathers the arguments for a
 * continuous ungrouped quality control chart. Each input control is registered with one
 * SplusFunctionInfo under an argument name such as "df", "type" or "run.length". Action listeners
 * on the chart type, averaging method, calibration type, capability and Shewhart controls enable
 * or disable the fields that depend on them. adjustLimitsType is the one place that decides which
 * Shewhart limit fields are editable. isComplete then checks the required inputs before the dialog
 * can finish.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusIntegerSpinner;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusObjectComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
	This class defines a dialog for the Quality Control Chart (Continuous Ungrouped)
	menu item.
*/
public class QualityControlUngroupedDialog extends SplusDialog {
// Model 
  SplusDataSetComboBox dataSet;
  /**
   * Built with dataSet passed to its constructor, so the variable list is tied to the chosen data
   * set.
   */
  SplusDataColumnComboBox dataColumn;
  // Calibration
  SplusComboBox calibrationType;
  /**
   * Its listener rebuilds averagingMethod's option list, so the averaging choices depend on this
   * value.
   */
  SplusComboBox chartType;
  SplusComboBox savedObject;
  SplusComboBox limitsType;
  SplusComboBox averagingMethod;
  SplusComboBox sigmaMethod;
  /**
   * Reads "T" when checked; only then are the three capability fields editable.
   */
  SplusCheckBox capabilitySummary;
  /**
   * Master switch for the Shewhart plot: its listener enables or disables the limits, run length
   * and general plot options together.
   */
  SplusCheckBox plotShewhart;
  SplusCheckBox includeStats;
  SplusCheckBox includeCalib;
  SplusTextField capabilityRange;
  SplusTextField capabilityMin;
  SplusTextField capabilityMax;
  SplusTextField targetOverride;
  SplusTextField stdDevOverride;
  SplusTextField confLevel;
  SplusTextField numSigmas;
  SplusTextField lowerLimit;
  SplusTextField upperLimit;
  SplusTextField sigmaSpan;
  SplusTextField statSpan;
  SplusTextField expWeight;
  SplusIntegerSpinner maxRunLength;

/**
	The constructor creates and arranges an instance of this dialog.
*/
  public QualityControlUngroupedDialog() {
    super("Quality Control Charts (Continuous Ungrouped)");
    JTabbedPane tabbedPane = new JTabbedPane();
    // Shared by every control below; the argument names given to info.add are the keys for the
    // collected values.
    SplusFunctionInfo info = new SplusFunctionInfo("menuQccUngrouped");
    setFunctionInfo(info);

// Model Panel
    JPanel modelPanel = new JPanel();
    tabbedPane.addTab("Model", modelPanel);
    Box modelLeftBox = new Box(BoxLayout.Y_AXIS);
    Box modelRightBox = new Box(BoxLayout.Y_AXIS);
    modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.X_AXIS));
    modelPanel.add(modelLeftBox);
    modelPanel.add(modelRightBox);

    SplusGroupPanel rowGroup = new SplusGroupPanel("Data");
    modelLeftBox.add(rowGroup);
    dataSet = new SplusDataSetComboBox();
    rowGroup.add(dataSet);
    info.add(dataSet, "df");
    dataColumn = new SplusDataColumnComboBox("Variable", 'V', dataSet);
    rowGroup.add(dataColumn);
    info.add(dataColumn, "sample.column", true);

    SplusGroupPanel typeGroup = new SplusGroupPanel("Chart Type");
    modelLeftBox.add(typeGroup);
    chartType = new SplusComboBox("Type", 'T', new String[] { "Mean (xbar)", "Std Dev (x)", "Range (R)" });
    // The default is set before the listener is attached, and the listener uses averagingMethod
    // and expWeight, which are assigned further down. This is fine because the listener only runs
    // on later user actions, once those fields exist.
    chartType.setValue("Mean (xbar)");
    chartType.setEditable(false);
    typeGroup.add(chartType);
    info.add(chartType, "type", true);
    chartType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only the mean chart offers exponentially weighted averaging. Choosing "Range (R)", for
        // example, sets averagingMethod to "Simple Moving" and disables both it and expWeight.
        if(chartType.getValue().equals("Mean (xbar)")) {
          averagingMethod.setOptionList(new String[] { "Exp Wt Moving", "Simple Moving" });
          averagingMethod.setValue("Exp Wt Moving");
          averagingMethod.setEnabled(true);
          expWeight.setEnabled(true);
        }
        else {
          // The option list is replaced before the value is set, so the new value is always one of
          // the listed options.
          averagingMethod.setOptionList(new String[] { "Simple Moving" });
          averagingMethod.setValue("Simple Moving");
          averagingMethod.setEnabled(false);
          expWeight.setEnabled(false);
        }
      }
    });

    SplusGroupPanel orderGroup = new SplusGroupPanel("Averaging Options");
    modelLeftBox.add(orderGroup);
    averagingMethod = new SplusComboBox("Averaging Method", 'A', new String[] { "Exp Wt Moving", "Simple Moving" });
    averagingMethod.setValue("Exp Wt Moving");
    averagingMethod.setEditable(false);
    orderGroup.add(averagingMethod);
    info.add(averagingMethod, "avg.method", true);
    sigmaMethod = new SplusComboBox("Sigma Method", 'M', new String[] { "Std Dev", "Range" });
    sigmaMethod.setValue("Std Dev");
    sigmaMethod.setEditable(false);
    orderGroup.add(sigmaMethod);
    info.add(sigmaMethod, "avg.sigma.method", true);
    sigmaSpan = new SplusTextField("Span for Sigma", 'G');
    // Both spans are free-text fields with a default of "2"; nothing here checks that they are
    // numeric.
    sigmaSpan.setValue("2");
    orderGroup.add(sigmaSpan);
    info.add(sigmaSpan, "avg.sigma.span");
    statSpan = new SplusTextField("Span for Stat", 'P');
    statSpan.setValue("2");
    orderGroup.add(statSpan);
    info.add(statSpan, "avg.stat.span");
    expWeight = new SplusTextField("Exp Weight", 'W');
    expWeight.setValue("0.25");
    orderGroup.add(expWeight);
    info.add(expWeight, "ewma.wt");
    averagingMethod.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // expWeight is used only by the exponentially weighted method, so any other method greys
        // it out.
        boolean enable = averagingMethod.getValue().equals("Exp Wt Moving");
        expWeight.setEnabled(enable);
      }
    });

    // Filler
    modelLeftBox.add(new SplusBoxFiller());

    SplusGroupPanel calculatedGroup = new SplusGroupPanel("Calibration");
    modelRightBox.add(calculatedGroup);
    calibrationType = new SplusComboBox("Type", 'Y', new String[] { "Self", "Saved" });
    calibrationType.setValue("Self");
    calibrationType.setEditable(false);
    calculatedGroup.add(calibrationType);
    info.add(calibrationType, "calib.type", true);

    // Starts disabled because the default calibration type is "Self". Its options are loaded once,
    // at build time, from the objects of class "qcc"; the empty value means nothing is selected
    // yet.
    savedObject = new SplusComboBox("Saved Object", 'O', new String[] { });
    savedObject.setEnabled(false);
    savedObject.setOptionList(SplusObjectComboBox.getObjectsOfClass("qcc", true));
    savedObject.setValue("");
    calculatedGroup.add(savedObject);
    info.add(savedObject, "calib.saved", true);

    calibrationType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only "Saved" enables the object list, and isComplete requires a value only in that same
        // case.
        boolean enable = calibrationType.getValue().equals("Saved");
        savedObject.setEnabled(enable);
      }
    });

    SplusGroupPanel storeGroup = new SplusGroupPanel("Save Calibration Object");
    modelRightBox.add(storeGroup);
    // Kept as a local rather than a field because only info needs it, as the dialog's result
    // control.
    SplusTextField resultControl = new SplusTextField("Save As", 'S');
    storeGroup.add(resultControl);
    info.setResultControl(resultControl);

    // Filler
    modelRightBox.add(new SplusBoxFiller());

// Results Panel     
    JPanel resultsPanel = new JPanel();
    tabbedPane.addTab("Results", resultsPanel);
    Box resultsLeftBox = new Box(BoxLayout.Y_AXIS);
    Box resultsRightBox = new Box(BoxLayout.Y_AXIS);
    resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
    resultsPanel.add(resultsLeftBox);
    resultsPanel.add(resultsRightBox);

    SplusGroupPanel printedGroup = new SplusGroupPanel("Printed Results");
    resultsLeftBox.add(printedGroup);
    // Kept as locals because no listener or check refers to them after registration.
    SplusCheckBox summaryCheck = new SplusCheckBox("Calibration Summary", 'C');
    printedGroup.add(summaryCheck);
    info.add(summaryCheck, "print.calibration.p");
    SplusCheckBox momentsCheck = new SplusCheckBox("Chart Summary", 'H');
    printedGroup.add(momentsCheck);
    info.add(momentsCheck, "print.chart.p");
    capabilitySummary = new SplusCheckBox("Capability", 'P');
    printedGroup.add(capabilitySummary);
    info.add(capabilitySummary, "print.capability.p");

    // Filler
    resultsLeftBox.add(new SplusBoxFiller());

    SplusGroupPanel capabilityGroup = new SplusGroupPanel("Capability Options");
    resultsRightBox.add(capabilityGroup);
    // The three capability fields start disabled to match capabilitySummary, which starts
    // unchecked; the listener below keeps them in step with it.
    capabilityRange = new SplusTextField("Allowable Range", 'R');
    capabilityRange.setEnabled(false);
    capabilityGroup.add(capabilityRange);
    info.add(capabilityRange, "cap.range");
    capabilityMin = new SplusTextField("Lower Limit", 'L');
    capabilityMin.setEnabled(false);
    capabilityGroup.add(capabilityMin);
    info.add(capabilityMin, "cap.min");
    capabilityMax = new SplusTextField("Upper Limit", 'L');
    capabilityMax.setEnabled(false);
    capabilityGroup.add(capabilityMax);
    info.add(capabilityMax, "cap.max");

    capabilitySummary.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Unchecking sends any value other than "T", which disables all three fields together.
        boolean enable = capabilitySummary.getValue().equals("T");
        capabilityRange.setEnabled(enable);
	capabilityMin.setEnabled(enable);
	capabilityMax.setEnabled(enable);
      }
    });

    // Filler
    resultsRightBox.add(new SplusBoxFiller());

// Plot Panel
    JPanel plotPanel = new JPanel();
    tabbedPane.addTab("Plot", plotPanel);
    Box plotLeftBox = new Box(BoxLayout.Y_AXIS);
    Box plotRightBox = new Box(BoxLayout.Y_AXIS);
    plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));
    plotPanel.add(plotLeftBox);
    plotPanel.add(plotRightBox);

    SplusGroupPanel plotsGroup = new SplusGroupPanel("Plots");
    plotLeftBox.add(plotsGroup);
    plotShewhart = new SplusCheckBox("Shewhart", 'H');
    // Checked by default, so the Shewhart and general options start enabled.
    plotShewhart.setValue("T");
    plotsGroup.add(plotShewhart);
    info.add(plotShewhart, "plot.shewhart.p");

    SplusGroupPanel optionsGroup = new SplusGroupPanel("General Options");
    plotLeftBox.add(optionsGroup);
    includeStats = new SplusCheckBox("Include Statistics", 'S');
    includeStats.setValue("T");
    optionsGroup.add(includeStats);
    info.add(includeStats, "add.stats");
    includeCalib = new SplusCheckBox("Include Calibration Data", 'C');
    includeCalib.setValue("T");
    optionsGroup.add(includeCalib);
    info.add(includeCalib, "chart.all");
    targetOverride = new SplusTextField("Target Override", 'T');
    optionsGroup.add(targetOverride);
    info.add(targetOverride, "target");
    stdDevOverride = new SplusTextField("Std Dev Override", 'D');
    optionsGroup.add(stdDevOverride);
    info.add(stdDevOverride, "std.dev");

    // Filler
    plotLeftBox.add(new SplusBoxFiller());

    SplusGroupPanel shewartGroup = new SplusGroupPanel("Shewhart Options");
    plotRightBox.add(shewartGroup);
    // Its default of "Confidence Level" is why confLevel starts enabled while numSigmas and both
    // limits start disabled. This is the same state adjustLimitsType(true) produces for that
    // value.
    limitsType = new SplusComboBox("Limits Type", 'T',
      new String[] { "Confidence Level", "Number of Sigmas", "Specified Limits" });
    limitsType.setValue("Confidence Level");
    limitsType.setEditable(false);
    shewartGroup.add(limitsType);
    info.add(limitsType, "limits.type", true);
    confLevel = new SplusTextField("Confidence Level", 'L');
    confLevel.setValue("0.999");
    shewartGroup.add(confLevel);
    info.add(confLevel, "confidence.level");
    numSigmas = new SplusTextField("Number of Sigmas", 'G');
    numSigmas.setEnabled(false);
    shewartGroup.add(numSigmas);
    info.add(numSigmas, "nsigmas");
    lowerLimit = new SplusTextField("Lower Limit", 'L');
    lowerLimit.setEnabled(false);
    shewartGroup.add(lowerLimit);
    info.add(lowerLimit, "limits.min");
    upperLimit = new SplusTextField("Upper Limit", 'U');
    upperLimit.setEnabled(false);
    shewartGroup.add(upperLimit);
    info.add(upperLimit, "limits.max");
    // Starts at 5 and is enabled or disabled together with limitsType by the plotShewhart
    // listener.
    maxRunLength = new SplusIntegerSpinner("Max Run Length", 'X',  1, 100, 1);
    maxRunLength.setValue("5");
    shewartGroup.add(maxRunLength);
    info.add(maxRunLength, "run.length");

    limitsType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	// Passes the current Shewhart state, so changing the limits type while plotting is off leaves
	// all limit fields disabled.
	adjustLimitsType(plotShewhart.getValue().equals("T"));
      }
    });
    
    plotShewhart.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Switching the plot off disables every Shewhart-dependent control. Routing the limit
        // fields through adjustLimitsType keeps the limits-type rule in one place.
        boolean enable = plotShewhart.getValue().equals("T");
        limitsType.setEnabled(enable);
	maxRunLength.setEnabled(enable);
	adjustLimitsType(enable);
	includeStats.setEnabled(enable);
	includeCalib.setEnabled(enable);
	targetOverride.setEnabled(enable);
	stdDevOverride.setEnabled(enable);
     }
    });

    // Filler
    plotRightBox.add(new SplusBoxFiller());
    
    
    // Installed as the center panel only after all three tabs and their listeners are in place.
    setCenterPanel(tabbedPane);
  }

/**
	Adjust the limits type fields based on whether the shewhart limits plot is
	desired.
	@param set A true or false value for the plot of shewhart limits.
*/
  private void adjustLimitsType(boolean set) {
  	// Indexes 0 to 3 map to confLevel, numSigmas, lowerLimit and upperLimit. All four start false
  	// and at most one limits type turns flags on. For example, set true with "Specified Limits"
  	// enables only the two limits, while set false disables all four whatever the type is.
  	boolean enableField[] = new boolean[4];
  	enableField[0] = false;
  	enableField[1] = false;
  	enableField[2] = false;
  	enableField[3] = false;
  	if(set) {
        // A value that matches none of the three branches leaves every field disabled.
        String value = limitsType.getValue();	
  	  if(value.equals("Confidence Level"))
  	    enableField[0] = true;
  	  else if(value.equals("Number of Sigmas"))
  	    enableField[1] = true;
  	  else if(value.equals("Specified Limits")) {
  	    // Specified limits need both bounds, so two flags are set together.
  	    enableField[2] = true;
  	    enableField[3] = true;
  	  }
  	}
    // Each field is written on every call, so a previously enabled field is switched off when the
    // type changes.
    confLevel.setEnabled(enableField[0]);
    numSigmas.setEnabled(enableField[1]);
    lowerLimit.setEnabled(enableField[2]);
    upperLimit.setEnabled(enableField[3]);

  }
  
/**
	Makes certain that the required fields in the dialog have user input,
	including the saved object when a saved calibration is chosen.
	@return  A boolean flag indicating whether or not the dialog is complete.
*/  
  @Override
  public boolean isComplete() {
    // Because && short-circuits, dataColumn is checked only after dataSet passes, so at most one
    // failing check runs per call.
    boolean complete = warnIfEmpty(dataSet) && warnIfEmpty(dataColumn);
    if(complete) {
      // A self calibration needs no saved object, so savedObject is checked only for "Saved"; an
      // empty selection then makes the dialog incomplete.
      if(calibrationType.getValue().equals("Saved"))
        complete = warnIfEmpty(savedObject);
    }
  // Returns true only when the data set and variable are filled in and, for a saved calibration,
  // an object is also chosen.
  return(complete);
  }  
}
