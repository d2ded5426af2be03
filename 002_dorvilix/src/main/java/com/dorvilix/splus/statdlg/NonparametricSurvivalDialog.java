/*
 * Builds a four-tab dialog (Model, Options, Results, Plot) whose controls map to the arguments of
 * a survfit-based call, each registered on one SplusFunctionInfo under an argument name. The Model
 * tab's Create Formula button opens a helper dialog. That helper is handed the same formula field
 * and data set combo this dialog registers. The Long Output check box enables or disables the
 * three summary options on the Results tab. The weights column combo is built from the data set
 * combo. isComplete requires a data set and a formula before the dialog counts as filled in.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusWideFormulaField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog used for choosing model arguments of the <code>survfit</code> function
 */
public class NonparametricSurvivalDialog extends SplusDialog
{
  /**
   * These are fields rather than locals because the anonymous listeners read them when they fire,
   * and isComplete reads dataSet and formulaField after construction.
   */
  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox weightsColumn;
  SplusWideFormulaField formulaField;
  SplusButton formulaButton;
  SplusCheckBox longOutput;
  SplusCheckBox includeTimes;
  SplusTextField newTimes;
  SplusTextField scalingFactor;
  
  public NonparametricSurvivalDialog()
  {
    super("Nonparametric Survival");
    
    JTabbedPane main = new JTabbedPane();
    
    SplusFunctionInfo info = new SplusFunctionInfo("menuSurvfit");
    setFunctionInfo(info);

    JPanel modelPanel = new JPanel();
    main.addTab("Model", modelPanel);
    
    Box modelLeftCol, modelRightCol, modelTop, modelBottom;
    modelLeftCol = new Box(BoxLayout.Y_AXIS);
    modelRightCol = new Box(BoxLayout.Y_AXIS);
    modelTop = new Box(BoxLayout.X_AXIS);
    modelBottom = new Box(BoxLayout.X_AXIS);
    
    modelTop.add(modelLeftCol);
    modelTop.add(modelRightCol);
    modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.Y_AXIS));
    modelPanel.add(modelTop);
    modelPanel.add(modelBottom);
    
    // data
    SplusGroupPanel data = new SplusGroupPanel("Data");
    modelLeftCol.add(data);
    
    dataSet = new SplusDataSetComboBox();
    data.add(dataSet);
    info.add(dataSet, "data");
    
    // Built with the data set combo above, linking the two controls. It starts blank, so no
    // weights column is chosen by default.
    weightsColumn = new SplusDataColumnComboBox("Weights",'W',dataSet);
    weightsColumn.setValue("");
    data.add(weightsColumn);
    info.add(weightsColumn, "weights");
    
    SplusSubsetField subset = new SplusSubsetField();
    data.add(subset);
    info.add(subset, "subset");
    
    // Preset to "T", the value the long-output listener below treats as checked, so this option
    // starts selected.
    SplusCheckBox omitCheck = new SplusCheckBox("Omit Rows with Missing Values", 'M');
    omitCheck.setValue("T");
    data.add(omitCheck);
    info.add(omitCheck, "na.omit.p");
    
    // type
    SplusGroupPanel type = new SplusGroupPanel("Model");
    modelRightCol.add(type);
    
    // The combo is not editable, so the curve type is picked from the three listed strings;
    // kaplan-meier is the preset.
    SplusComboBox curve = new SplusComboBox("Curve Type",'U',
        new String[]{"kaplan-meier", "fleming-harrington", "fh2"});
    curve.setValue("kaplan-meier");
    curve.setEditable(false);
    type.add(curve);
    info.add(curve, "type", true);
    
    modelRightCol.add(new SplusBoxFiller(2));
    
    // model object
    SplusGroupPanel modelObject = new SplusGroupPanel("Save Model Object");
    modelRightCol.add(modelObject);
    
    SplusTextField modelName = new SplusTextField("Save As", 'S');
    modelObject.add(modelName);
    // Registered as the result control rather than under an argument name.
    info.setResultControl(modelName);
    
    // model
    SplusGroupPanel model = new SplusGroupPanel("Formula");;
    modelBottom.add(model);
    
    formulaField = new SplusWideFormulaField();
    model.add(formulaField);
    info.add(formulaField, "formula");
    
    formulaButton = new SplusButton("Create Formula", 'C');
    // The listener runs on a click, after the constructor has assigned formulaField and dataSet.
    // It passes both controls, together with the survfit type constant, to a new
    // SurvivalFormulaDialog and shows it.
    formulaButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          new SurvivalFormulaDialog(formulaField, dataSet, SurvivalFormulaDialog.TYPE_SURVFIT).show();
        }
      });
    // Struts put 5 pixels of space left of the button and above and below it; the trailing glue
    // keeps the button at the left edge of the group.
    Box addIt = new Box(BoxLayout.X_AXIS);
    addIt.add(Box.createHorizontalStrut(5));
    addIt.add(formulaButton);
    addIt.add(Box.createHorizontalGlue());
    model.add(Box.createVerticalStrut(5));
    model.add(addIt);
    model.add(Box.createVerticalStrut(5));
    
    modelPanel.add(new SplusWideBoxFiller());
    
    // options tab
    
    JPanel optionsPanel = new JPanel();
    main.addTab("Options", optionsPanel);
    
    Box confLeft, confRight;
    confLeft = new Box(BoxLayout.Y_AXIS);
    confRight = new Box(BoxLayout.Y_AXIS);
    
    optionsPanel.setLayout(new BoxLayout(optionsPanel,BoxLayout.X_AXIS));
    optionsPanel.add(confLeft);
    optionsPanel.add(confRight);
    
    SplusGroupPanel errorInterval = new SplusGroupPanel("Confidence Limits");
    confLeft.add(errorInterval);
    
    SplusCheckBox computeStdErr = new SplusCheckBox("Compute Standard Errors", 'E');
    // Standard errors start on and the level starts at 0.95, passed as conf.int.
    computeStdErr.setValue("T");
    errorInterval.add(computeStdErr);
    info.add(computeStdErr, "se.fit");
    
    SplusTextField confLevel = new SplusTextField("Confidence Interval Level", 'L');
    confLevel.setValue("0.95");
    errorInterval.add(confLevel);
    info.add(confLevel, "conf.int");
    
    SplusComboBox stdErrFormula = new SplusComboBox("Standard Error Formula",'F',
        new String[]{"greenwood","tsiatis"});
    stdErrFormula.setValue("greenwood");
    stdErrFormula.setEditable(false);
    errorInterval.add(stdErrFormula);
    // Every fixed-choice combo in this dialog, like this one, is registered with an extra true
    // flag, as are the two axis label fields.
    info.add(stdErrFormula, "error", true);
    
    SplusComboBox confType = new SplusComboBox("Confidence Interval Type", 'I',
        new String[]{"none","plain","log","log-log"});
    // The interval type is preset to log, out of none, plain, log and log-log; the lower-limit
    // choice is preset to usual.
    confType.setValue("log");
    confType.setEditable(false);
    errorInterval.add(confType);
    info.add(confType, "conf.type", true);
    
    SplusComboBox confLower = new SplusComboBox("Lower Limits", 'L',
        new String[]{"usual","peto","modified"});
    confLower.setValue("usual");
    confLower.setEditable(false);
    errorInterval.add(confLower);
    info.add(confLower, "conf.lower", true);
    
    confLeft.add(new SplusBoxFiller());

    confRight.add(new SplusBoxFiller());
    
    // results tab
    JPanel resultsPanel = new JPanel();
    main.addTab("Results", resultsPanel);
    
    Box resultsLeft = new Box(BoxLayout.Y_AXIS);
    Box resultsRight = new Box(BoxLayout.Y_AXIS);
    
    resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
    resultsPanel.add(resultsLeft);
    resultsPanel.add(resultsRight);
    
    SplusGroupPanel printed = new SplusGroupPanel("Printed Results");
    resultsLeft.add(printed);
    
    SplusCheckBox shortCheck = new SplusCheckBox("Short Output", 'S');
    // Short output starts set to "T", while long output is created without a preset value.
    shortCheck.setValue("T");
    printed.add(shortCheck);
    info.add(shortCheck, "print.basic");
    
    longOutput = new SplusCheckBox("Long Output", 'L');
    printed.add(longOutput);
    info.add(longOutput, "print.summary");
    
    // Enables the three summary controls when Long Output reads "T" and disables them otherwise.
    // The listener reads includeTimes, newTimes and scalingFactor only when an action fires. Those
    // controls are assigned further down, which compiles only because they are fields: an
    // anonymous class cannot refer to a local variable declared later.
    ActionListener longAction = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        boolean selected = longOutput.getValue().equals("T");
        includeTimes.setEnabled(selected);
        newTimes.setEnabled(selected);
        scalingFactor.setEnabled(selected);
      }
    };
    longOutput.addActionListener(longAction);
    
    resultsLeft.add(new SplusBoxFiller());
    
    SplusGroupPanel summaryOptions = new SplusGroupPanel("Summary Options");
    resultsRight.add(summaryOptions);
    
    includeTimes = new SplusCheckBox("Include Censoring Times", 'I');
    // All three summary controls start disabled to match Long Output, which has no preset value;
    // after that, the listener keeps their enabled state in step with it.
    includeTimes.setEnabled(false);
    summaryOptions.add(includeTimes);
    info.add(includeTimes, "summary.censored");
    
    newTimes = new SplusTextField("New Times",'N');
    newTimes.setEnabled(false);
    summaryOptions.add(newTimes);
    info.add(newTimes, "summary.times");
    
    scalingFactor = new SplusTextField("Scaling Factor", 'F');
    // The scaling factor starts at 1, and New Times starts blank.
    scalingFactor.setValue("1");
    scalingFactor.setEnabled(false);
    summaryOptions.add(scalingFactor);
    info.add(scalingFactor, "summary.scale");
    
    resultsRight.add(new SplusBoxFiller());
    
    // plotting tab
    JPanel plottingPanel = new JPanel();
    main.addTab("Plot", plottingPanel);
    
    Box plottingLeft = new Box(BoxLayout.Y_AXIS);
    Box plottingRight = new Box(BoxLayout.Y_AXIS);
    
    plottingPanel.setLayout(new BoxLayout(plottingPanel, BoxLayout.X_AXIS));
    plottingPanel.add(plottingLeft);
    plottingPanel.add(plottingRight);
    
    SplusGroupPanel plots = new SplusGroupPanel("Plots");
    plottingLeft.add(plots);
    
    SplusCheckBox survPlot = new SplusCheckBox("Survival Curves", 'S');
    survPlot.setValue("T");
    plots.add(survPlot);
    info.add(survPlot, "plot.fit");
    
    SplusGroupPanel confInterval = new SplusGroupPanel("Confidence Intervals");
    plottingLeft.add(confInterval);
    
    SplusCheckBox showConf = new SplusCheckBox("Show Confidence Intervals", 'I');
    showConf.setValue("T");
    confInterval.add(showConf);
    info.add(showConf, "plot.conf.int");
    
    SplusGroupPanel curveOptions = new SplusGroupPanel("Curve Options");
    plottingLeft.add(curveOptions);
    
    SplusTextField colors = new SplusTextField("Line Colors", 'O');
    colors.setValue("1");
    curveOptions.add(colors);
    // Line colours, types and widths each start at 1. They are registered with the false, true
    // flag pair, as the censoring mark symbol is.
    info.add(colors, "col", false, true);
    
    SplusTextField ltys = new SplusTextField("Line Types", 'P');
    ltys.setValue("1");
    curveOptions.add(ltys);
    info.add(ltys, "lty", false, true);
    
    SplusTextField lwds = new SplusTextField("Line Widths", 'W');
    lwds.setValue("1");
    curveOptions.add(lwds);
    info.add(lwds, "lwd", false, true);
    
    SplusGroupPanel markCensored = new SplusGroupPanel("Censoring Marks");
    plottingLeft.add(markCensored);
    
    SplusCheckBox markTimes = new SplusCheckBox("Mark Censoring Times", 'T');
    markTimes.setValue("T");
    markCensored.add(markTimes);
    info.add(markTimes, "mark.time");
    
    SplusTextField markSymbol = new SplusTextField("Censoring Mark Symbol", 'K');
    // The censoring mark symbol is preset to 3, and the mark size is preset to 1.
    markSymbol.setValue("3");
    markCensored.add(markSymbol);
    info.add(markSymbol, "mark", false, true);
    
    SplusTextField markSize = new SplusTextField("Size of Marks", 'Z');
    markSize.setValue("1");
    markCensored.add(markSize);
    info.add(markSize, "cex");
    
    plottingLeft.add(new SplusBoxFiller());
    
    SplusGroupPanel axis = new SplusGroupPanel("Axis Options");
    plottingRight.add(axis);
    
    SplusCheckBox logY = new SplusCheckBox("Log Axis for Y", 'G');
    axis.add(logY);
    info.add(logY, "log");
    
    // The axis style combo is not editable and starts at standard; both tick-label scale factors
    // start at 1.
    SplusComboBox xaxs = new SplusComboBox("X-Axis Style", 'S',
        new String[]{"standard","tight","extended"});
    xaxs.setValue("standard");
    xaxs.setEditable(false);
    axis.add(xaxs);
    info.add(xaxs, "xaxs", true);
    
    SplusTextField xscale = new SplusTextField("Scale Factor for X-Axis Tick Labels", 'A');
    xscale.setValue("1");
    axis.add(xscale);
    info.add(xscale, "xscale");
    
    SplusTextField yscale = new SplusTextField("Scale Factor for Y-Axis Tick Labels", 'F');
    yscale.setValue("1");
    axis.add(yscale);
    info.add(yscale, "yscale");
    
    SplusTextField xAxisLabel = new SplusTextField("X-Axis Label", 'X');
    axis.add(xAxisLabel);
    // Axis labels start empty and carry the extra true flag.
    info.add(xAxisLabel, "xlab", true);
    
    SplusTextField yAxisLabel = new SplusTextField("Y-Axis Label", 'Y');
    axis.add(yAxisLabel);
    info.add(yAxisLabel, "ylab", true);
    
    plottingRight.add(new SplusBoxFiller());

    setCenterPanel(main);
  }
  
  public boolean isComplete()
  {
    // Because && short-circuits, the formula field is checked only after the data set passes, so
    // at most one warning appears per call.
    return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
  }

}
