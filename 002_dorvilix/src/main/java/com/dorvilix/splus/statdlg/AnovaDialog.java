/*
 * Builds a five-tab dialog (Model, Options, Results, Plot, Compare) for the engine function
 * "menuAov", registering each control with a single SplusFunctionInfo, most of them under an
 * argument name. Listeners keep dependent controls in step: the dependent and independent column
 * pickers write into the formula field, the contrast type and column pickers rewrite a
 * comma-separated contrasts string, and the Plot and Compare selections enable or disable their
 * option controls. Picking a focus variable on the Compare tab asks the engine for that column's
 * factor levels to fill the compare-to-level list. isComplete requires a data set and a formula
 * before the dialog counts as complete.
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
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.SplusWideFormulaField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AnovaDialog extends SplusDialog
{
    /**
     * Controls kept as fields rather than locals because the anonymous listeners in the
     * constructor read and update them after construction.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dependentColumn;
    SplusDataColumnComboBox weightsColumn;
    SplusDataColumnComboBox contrastColumn;
    SplusDataColumnListBox  independentColumnList;
    SplusWideFormulaField formulaField;
    SplusButton formulaButton;
    SplusCheckBox plotPartialResid;
    SplusCheckBox includeFitPartialResid;
    SplusCheckBox rugplotPartialResid;
    SplusCheckBox scalePartialResid;
    SplusCheckBox mcPrintResults;
    SplusCheckBox mcPlotResults;
    SplusCheckBox validityCheck;
    SplusCheckBox estimCheck;

    SplusComboBox contrastType;
    SplusComboBox modelObject;
    SplusComboBox focusVariable;
    SplusComboBox comparisonType;
    SplusComboBox compareLevel;
    SplusComboBox methodType;
    SplusComboBox boundsType;
    SplusComboBox errorType;

    /**
     * Holds the comma-separated list of "column=function" pairs that the contrast listener builds,
     * for example "a=contr.sum,b=contr.poly".
     */
    SplusTextField contrastsField;
    SplusTextField nameStringMatch;
    SplusTextField mcSaveAs;
    SplusTextField confLevel;
    SplusTextField adjustFor;
    SplusTextField contrastMatrix;
    SplusTextField criticalPoint;
    SplusTextField simSize;
    SplusTextField scheffeRank;

    //  display names and function names must correspond
    //  element by element, since they are matched by index
    String[] contrastDisplayName =
    {
        "Helmert",
        "Orthogonal Polynomial",
        "Sum",
        "Treatment",
        ""
    };

    /**
     * Entry i is the engine contrast function for contrastDisplayName[i]. The empty last entry
     * maps the blank display choice to an empty function name, so picking it only removes a
     * column's existing contrast.
     */
    String[] contrastFunctionName =
    {
        "contr.helmert",
        "contr.poly",
        "contr.sum",
        "contr.treatment",
        ""
    };



    /**
     * Builds every tab in order and wires the listeners. A listener reads fields such as
     * contrastsField or mcSaveAs when it fires, not when it is registered, so it can refer to
     * controls that are created further down.
     */
    public AnovaDialog()
    {
        super("ANOVA");

        JTabbedPane tabbedPane = new JTabbedPane();
        // Every control added below is registered with this object, which is then installed on the
        // dialog.
        SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuAov");

        setFunctionInfo(functionInfo);

        //  Model Tab
        //--------------------------------------
        JPanel model = new JPanel();
        tabbedPane.addTab("Model", model);

        // The Model tab has two stacked rows: columns, holding the Data group and the Save Model
        // Object group side by side, and vars, holding the Variables group.
        Box columns = new Box(BoxLayout.X_AXIS);
        Box vars    = new Box(BoxLayout.X_AXIS);

        Box left    = new Box(BoxLayout.Y_AXIS);
        Box right   = new Box(BoxLayout.Y_AXIS);

        columns.add(left);
        columns.add(right);

        model.setLayout(new BoxLayout(model, BoxLayout.Y_AXIS));
        model.add(columns);
        model.add(vars);

        SplusGroupPanel data = new SplusGroupPanel("Data");
        left.add(data);

        dataSet = new SplusDataSetComboBox();
        data.add(dataSet);
        functionInfo.add(dataSet, "data");

        weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
        weightsColumn.setValue("");
        data.add(weightsColumn);
        functionInfo.add(weightsColumn, "weights");

        SplusSubsetField subset = new SplusSubsetField();
        data.add(subset);
        functionInfo.add(subset, "subset");

        SplusCheckBox omitRows = 
            new SplusCheckBox("Omit Rows with Missing Values", 'M');
        omitRows.setValue("T");
        data.add(omitRows);
        functionInfo.add(omitRows, "na.omit.p");

        right.add(new SplusBoxFiller(8));

        // This local panel shadows the modelObject combo-box field inside the constructor, so the
        // field is not assigned here.
        SplusGroupPanel modelObject = new SplusGroupPanel("Save Model Object");
        right.add(modelObject);

        SplusTextField modelObjectResult = new SplusTextField("Save As", 'S');
        modelObject.add(modelObjectResult);
        // The Save As text is registered as the result control rather than as a named argument.
        functionInfo.setResultControl(modelObjectResult);

        SplusGroupPanel variables = new SplusGroupPanel("Variables");
        vars.add(variables);

        dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
        dependentColumn.setValue("");
        variables.add(dependentColumn);
        // Dependent and independent columns are registered with an empty argument name. Their
        // values also reach the formula field through the listeners below.
        functionInfo.add(dependentColumn, "");

        independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
        // Puts an "<ALL>" entry ahead of the data set's column names in the list.
        independentColumnList.setPrepend(new String[] {"<ALL>"});
        variables.add(independentColumnList);
        functionInfo.add(independentColumnList, "");

        formulaField = new SplusWideFormulaField();
               
        variables.add(formulaField);
        functionInfo.add(formulaField, "formula");

        dependentColumn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Each action on the dependent combo copies its current value into the
                    // dependent side of the formula field.
                    formulaField.setDependentValue(dependentColumn.getValue());
                }
            });

        independentColumnList.addListSelectionListener(
            new ListSelectionListener() 
            {
                public void valueChanged(ListSelectionEvent lse)
                {
                    // Each change in the independent selection copies the list's value into the
                    // independent side of the formula field.
                    formulaField.setIndependentValue(
                        independentColumnList.getValue());
                }
            });
        
        formulaButton = new SplusButton("Create Formula", 'C');
        formulaButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Opens the formula builder in ANOVA mode on the same formula field and data
                    // set, so whatever it builds lands in formulaField.
                    RegressionFormulaDialog formulaDialog = new 
                        RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_ANOVA);
                    formulaDialog.show();
                }
            });

        Box buttonPanel = new Box(BoxLayout.X_AXIS);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(formulaButton);
        buttonPanel.add(Box.createHorizontalGlue());
        variables.add(Box.createVerticalStrut(5));
        variables.add(buttonPanel);
        variables.add(Box.createVerticalStrut(5));

        model.add(new SplusWideBoxFiller());


        //  Options Tab
        //--------------------------------------
        JPanel options = new JPanel();
        tabbedPane.addTab("Options", options);

        // The Options tab uses a left and a right column, lf and rf. These two variables are
        // reassigned to fresh boxes for each later tab.
        Box lf = new Box(BoxLayout.Y_AXIS);
        Box rf = new Box(BoxLayout.Y_AXIS);

        options.setLayout(new BoxLayout(options, BoxLayout.X_AXIS));
        options.add(lf);
        options.add(rf);

        SplusGroupPanel contrasts = new SplusGroupPanel("Contrasts");
        lf.add(contrasts);

        //  the trailing empty entry in the arrays stands for
        //  no explicitly assigned contrast

        contrastType = new SplusComboBox("Assign Contrast", 'A', contrastDisplayName);
        // Starts with no contrast selected. Because the combo is not editable, only the listed
        // display names can be chosen, and each of them has a matching function name.
        contrastType.setValue("");
        contrastType.setEditable(false);
        contrasts.add(contrastType);
        functionInfo.add(contrastType, "");

        contrastType.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // A new contrast type resets the target column, so the user has to pick the
                    // column again. That column pick is the action that writes the pair into the
                    // contrasts field.
                    contrastColumn.setValue("");
                }
            });

        contrastColumn = new SplusDataColumnComboBox("  to Variable", 'V', dataSet);
        contrasts.add(contrastColumn);
        functionInfo.add(contrastColumn, "");

        contrastColumn.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Trimmed so that stray spaces do not stop the type matching a display name or
                    // the column matching an existing "column=" entry.
                    String currentContrastType = 
                        contrastType.getValue().trim();

                    String currentColumn       = 
                        contrastColumn.getValue().trim();

                    String currentContrasts    = 
                        contrastsField.getValue();

                    // An empty column, for example right after a type change has cleared it,
                    // leaves the contrasts field untouched.
                    if(currentColumn.length() > 0)
                    {

                        String newType ="";

                        // The type is translated to its function name by position. If nothing
                        // matches, newType stays empty and the step behaves as a removal only.
                        for(int i=0; i<contrastDisplayName.length; i++) 
                            if(currentContrastType.equals(contrastDisplayName[i]))
                            {
                                newType = contrastFunctionName[i];
                                break;
                            }

                        //  remove any already set contrast for
                        //  this variable

                        if(currentContrasts.length() > 0 && ("," + currentContrasts).indexOf("," + currentColumn + "=") > -1)
                        {
                            // Cuts "column=..." up to and including the next comma. With
                            // "a=contr.sum,b=contr.poly,c=contr.sum", removing b gives
                            // "a=contr.sum," + "c=contr.sum" = "a=contr.sum,c=contr.sum". With no
                            // comma after it, everything from the preceding comma onward is dropped.
                            int start = ("," + currentContrasts).indexOf("," + currentColumn + "=");
                            // start is the index where the column name begins in the unprefixed
                            // string, because the leading "," shifts every position by one. The
                            // search for the next comma therefore begins inside this entry. Only
                            // the first matching entry is cut.
                            int comma = currentContrasts.indexOf(",", start);
                            // Last-entry case: removing b from "a=contr.sum,b=contr.poly" finds b
                            // at index 12 and no later comma. The result is substring(0, 11) =
                            // "a=contr.sum". If the entry was the only one (start 0), the result
                            // is "".
                            if(comma < 0) 
                                currentContrasts = currentContrasts.substring(0, start > 0 ? start - 1 : 0);
                            else
                                currentContrasts = currentContrasts.substring(0, start) + 
                                    currentContrasts.substring(comma + 1, currentContrasts.length());
                            // Drops a comma left at the very front of the remaining list.
                            if(currentContrasts.startsWith(","))
                                currentContrasts = currentContrasts.substring(1, currentContrasts.length());
                        }

                        String newContrast = currentContrasts.trim();

                        // The pair is only appended when a real function was chosen. Choosing the
                        // blank type and then a column therefore clears that column's contrast.
                        if(newType.length() > 0)
                        {
                            // Adds a separator unless the list is empty or already ends with a
                            // comma. For example, "a=contr.sum" plus b with Treatment becomes
                            // "a=contr.sum,b=contr.treatment".
                            if(newContrast.length() > 0 && !newContrast.endsWith(","))
                                newContrast+=",";

                            newContrast += (currentColumn + "=" + newType);
                        }

                        contrastsField.setValue(newContrast);

                    }
                }
            });

        contrastsField = new SplusTextField(
            "Contrasts", 'C');
        contrasts.add(contrastsField);
        //  Note we tell SplusFunctionInfo that
        //  an empty "" should be handled explicitly 
        //  here, and not as a missing value

        functionInfo.add(contrastsField, "contrasts", false, true);

        lf.add(new SplusBoxFiller());
        rf.add(new SplusBoxFiller());

        //  Results tab
        //--------------------------------------
        JPanel results = new JPanel();
        tabbedPane.addTab("Results", results);

        // New boxes for the Results tab. The boxes built for the Options tab stay in that tab's
        // panel.
        lf = new Box(BoxLayout.Y_AXIS);
        rf = new Box(BoxLayout.Y_AXIS);

        results.setLayout(new BoxLayout(results, BoxLayout.X_AXIS));
        results.add(lf);
        results.add(rf);

        SplusGroupPanel printedResults = new SplusGroupPanel("Printed Results");
        lf.add(printedResults);

        SplusCheckBox shortOutput = new SplusCheckBox("Short Output", 'S');
        shortOutput.setValue("T");
        printedResults.add(shortOutput);
        functionInfo.add(shortOutput, "print.object.p");

        SplusCheckBox seqSum = new SplusCheckBox("Type I Sums of Squares", 'I');
        seqSum.setValue("T");
        printedResults.add(seqSum);
        functionInfo.add(seqSum, "sequentialSS.p");

        SplusCheckBox partialSum = new SplusCheckBox("Type III Sums of Squares", 'T');
        printedResults.add(partialSum);
        functionInfo.add(partialSum, "partialSS.p");

        SplusCheckBox coefficients = new SplusCheckBox("Estimated Coefficients", 'C');
        printedResults.add(coefficients);
        functionInfo.add(coefficients, "coef.p");

        SplusCheckBox dummies = new SplusCheckBox("Estimated K-Coef. for K Level Factor", 'K');
        printedResults.add(dummies);
        functionInfo.add(dummies, "dummy.coef.p");


        SplusCheckBox means = new SplusCheckBox("Means", 'M');
        printedResults.add(means);
        functionInfo.add(means, "means.p");

        lf.add(new SplusBoxFiller());

        SplusGroupPanel storedResults = new SplusGroupPanel("Saved Results");
        rf.add(storedResults);

        // Starts empty, so no data set is chosen for saving fitted values or residuals until the
        // user picks one.
        SplusDataSetComboBox storeDataSet = new SplusDataSetComboBox("Save In", 'I');
        storeDataSet.setValue("");
        storedResults.add(storeDataSet);
        functionInfo.add(storeDataSet, "save.results", true);


        SplusCheckBox storedFitted = new SplusCheckBox("Fitted Values", 'F');
        storedResults.add(storedFitted);
        functionInfo.add(storedFitted, "save.fitted.p");

        SplusCheckBox storedResiduals = new SplusCheckBox("Residuals", 'R');
        storedResults.add(storedResiduals);
        functionInfo.add(storedResiduals, "save.resid.p");

        rf.add(new SplusBoxFiller());

        //  Plot tab
        //--------------------------------------
        JPanel plot = new JPanel();
        tabbedPane.addTab("Plot", plot);

        lf = new Box(BoxLayout.Y_AXIS);
        rf = new Box(BoxLayout.Y_AXIS);

        plot.setLayout(new BoxLayout(plot, BoxLayout.X_AXIS));
        plot.add(lf);
        plot.add(rf);

        SplusGroupPanel plots = new SplusGroupPanel("Plots");
        lf.add(plots);

        SplusCheckBox residuals = new SplusCheckBox("Residuals vs Fit", 'R');
        plots.add(residuals);
        functionInfo.add(residuals, "plotResidVsFit.p");

        SplusCheckBox qResiduals = new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');
        plots.add(qResiduals);
        functionInfo.add(qResiduals, "plotSqrtAbsResid.p");

        SplusCheckBox response = new SplusCheckBox("Response vs Fit", 'P');
        plots.add(response);
        functionInfo.add(response, "plotResponseVsFit.p");

        SplusCheckBox qq = new SplusCheckBox("Residuals Normal QQ", 'Q');
        plots.add(qq);
        functionInfo.add(qq, "plotQQ.p");

        SplusCheckBox spread = new SplusCheckBox("Residual-Fit Spread", 'S');
        plots.add(spread);
        functionInfo.add(spread, "plotRFSpread.p");

        SplusCheckBox cooks = new SplusCheckBox("Cook's Distance", 'C');
        plots.add(cooks);
        functionInfo.add(cooks, "plotCooks.p");

        plotPartialResid = new SplusCheckBox("Partial Residuals", 'P');
        plots.add(plotPartialResid);
        functionInfo.add(plotPartialResid, "plotPartialResid.p");

        lf.add(new SplusBoxFiller());

        SplusGroupPanel options_plot = new SplusGroupPanel("Options");
        rf.add(options_plot);

        SplusCheckBox smooths = new SplusCheckBox("Include Smooth", 'M');
        smooths.setValue("T");
        options_plot.add(smooths);
        functionInfo.add(smooths, "smooths.p");

        SplusCheckBox rugplot = new SplusCheckBox("Include Rugplot", 'G');
        options_plot.add(rugplot);
        functionInfo.add(rugplot, "rugplot.p");

        SplusTextField numberOutliers = new SplusTextField("Number of Extreme Points to Identify:", 'X');
        // Defaults to identifying 3 extreme points in the plots.
        numberOutliers.setValue("3");
        options_plot.add(numberOutliers);
        functionInfo.add(numberOutliers, "id.n");

        SplusGroupPanel options_partres = new SplusGroupPanel("Partial Residual Plot Options");
        rf.add(options_partres);

        includeFitPartialResid = new SplusCheckBox("Include Partial Fit", 'F');
        // The three partial-residual options start disabled and are only enabled by the Partial
        // Residuals checkbox listener below.
        includeFitPartialResid.setEnabled(false);
        options_partres.add(includeFitPartialResid);
        functionInfo.add(includeFitPartialResid, "plotPartialFit.p");

        rugplotPartialResid = new SplusCheckBox("Include Rugplot", 'T');
        rugplotPartialResid.setEnabled(false);
        options_partres.add(rugplotPartialResid);
        functionInfo.add(rugplotPartialResid, "rugplotPartialResid.p");

        scalePartialResid = new SplusCheckBox("Common Y-axis Scale");
        scalePartialResid.setValue("T");
        scalePartialResid.setEnabled(false);
        options_partres.add(scalePartialResid);
        functionInfo.add(scalePartialResid, "scalePartialResid.p");

        plotPartialResid.addActionListener(
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Checkbox values are the strings "T" and "F", so the options are enabled
                    // exactly when Partial Residuals reads "T".
                    boolean enable = ((plotPartialResid.getValue()).equals("T"));
                    includeFitPartialResid.setEnabled(enable);
                    rugplotPartialResid.setEnabled(enable);
                    scalePartialResid.setEnabled(enable);
                }
            });

        rf.add(new SplusBoxFiller());

        //  Compare tab
        //--------------------------------------

        JPanel compare = new JPanel();
        tabbedPane.addTab("Compare", compare);

        lf = new Box(BoxLayout.Y_AXIS);
        rf = new Box(BoxLayout.Y_AXIS);

        compare.setLayout(new BoxLayout(compare, BoxLayout.X_AXIS));
        compare.add(lf);
        compare.add(rf);

        SplusGroupPanel variable = new SplusGroupPanel("Variable");
        lf.add(variable);

        // Sets the column whose levels are compared. Its listener below enables or disables the
        // whole Compare tab.
        focusVariable = new SplusDataColumnComboBox("Levels Of", 'V', dataSet);
        variable.add(focusVariable);
        functionInfo.add(focusVariable, "mcFocus", true);

        comparisonType = new SplusComboBox("Comparison Type", 'C', new String[] {"mca","mcc","none"});
        comparisonType.setValue("mca");
        comparisonType.setEditable(false);
        variable.add(comparisonType);
        functionInfo.add(comparisonType, "mcComparisons", true);

        // Holds a single empty placeholder option. The real level names arrive through
        // setOptionList once a focus variable is chosen.
        compareLevel = new SplusComboBox("Compare To Level", 'T', new String[] {""});
        compareLevel.setValue("");
        compareLevel.setEnabled(false);
        variable.add(compareLevel);
        functionInfo.add(compareLevel, "mcControl", true);

        comparisonType.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Compare To Level is only meaningful for "mcc" comparisons with a focus
                    // variable. In every other case it is disabled and reset to "", so no level
                    // stays selected while it cannot be edited.
                    boolean enable = 
                        ( (comparisonType.getValue()).equals("mcc") &&
                          !focusVariable.getValue().trim().equals("") );
                    compareLevel.setEnabled(enable);
                    if(!enable)
                        compareLevel.setValue("");
                }
            });

        focusVariable.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // noFocusVar is true when a focus column has been chosen, and false when the
                    // combo is blank.
                    boolean noFocusVar = (focusVariable.getValue().trim()).length() > 0;
                    if(noFocusVar)
                    {
                        // Builds an engine expression with the data set name used as written and
                        // the column name inside a quoted string. A column named my"col becomes
                        // "my\"col". Backslashes are doubled first, so the backslashes added
                        // before quotes are not doubled again.
                        String dataName = dataSet.getValue().trim();

                        //  escape the column name so it stays inside the quoted string
                        String query = "javaGuiGetFactorLevels(" + dataName +
                            ", \"" + focusVariable.getValue().trim().replace("\\", "\\\\").replace("\"", "\\\"") +"\")";
                        String[] levels;

                        // Any failure of the query leaves an empty level list, so the
                        // compare-to-level combo ends up with no options rather than stale ones.
                        try
                        {
                            levels = 
                                SplusSystem.getEngineQueryHandler().processDataQuery(query).getStringData();
                        }
                        catch(Exception e)
                        {
                            levels = new String[0];
                        }
                        compareLevel.setOptionList(levels);
                    }

                    // Turns the whole set of Compare controls on or off together, depending on
                    // whether a focus column is chosen. Compare To Level additionally needs the
                    // "mcc" comparison type.
                    comparisonType.setEnabled(noFocusVar);
                    compareLevel.setEnabled(noFocusVar && (comparisonType.getValue()).equals("mcc"));
                    mcSaveAs.setEnabled(noFocusVar);
                    mcPrintResults.setEnabled(noFocusVar);
                    mcPlotResults.setEnabled(noFocusVar);
                    methodType.setEnabled(noFocusVar);
                    confLevel.setEnabled(noFocusVar);
                    boundsType.setEnabled(noFocusVar);
                    errorType.setEnabled(noFocusVar);
                    adjustFor.setEnabled(noFocusVar);
                    contrastMatrix.setEnabled(noFocusVar);
                    criticalPoint.setEnabled(noFocusVar);
                    simSize.setEnabled(noFocusVar);
                    scheffeRank.setEnabled(noFocusVar);
                    validityCheck.setEnabled(noFocusVar);
                    estimCheck.setEnabled(noFocusVar);
                    // Printing the comparison defaults to on when a focus variable is chosen and
                    // is forced to "F" when it is cleared.
                    if(noFocusVar)
                        mcPrintResults.setValue("T");
                    else
                        mcPrintResults.setValue("F");
                }
            });

        SplusGroupPanel compareResults = new SplusGroupPanel("Results");
        lf.add(compareResults);

        mcSaveAs = new SplusTextField("Save As", 'S');
        compareResults.add(mcSaveAs);
        functionInfo.add(mcSaveAs, "mcSaveObj", true);

        mcPrintResults = new SplusCheckBox("Print Results", 'P');
        // Starts at "F" to match the empty focus variable. The focus listener switches it to "T"
        // once a column is picked.
        mcPrintResults.setValue("F");
        compareResults.add(mcPrintResults);
        functionInfo.add(mcPrintResults, "mcPrint.p");

        mcPlotResults = new SplusCheckBox("Plot Intervals", 'T');
        mcPlotResults.setValue("F");
        compareResults.add(mcPlotResults);
        functionInfo.add(mcPlotResults, "mcPlot.p");

        lf.add(new SplusBoxFiller());

        SplusGroupPanel options_compare = new SplusGroupPanel("Options");
        rf.add(options_compare);

        methodType = new SplusComboBox("Method", 'M',
            new String[] { "Best", "Best.fast", "Bonferroni", "Dunnett", "Fisher.lsd", "Scheffe","Sidak", "Simulation", "Tukey"});
        // Best.fast is the default method, and the list cannot be edited, so only these nine
        // method names are possible.
        methodType.setValue("Best.fast");
        methodType.setEditable(false);
        options_compare.add(methodType);
        functionInfo.add(methodType, "mcMethod", true);

        confLevel = new SplusTextField("Confidence Level", 'L');
        // The confidence level is free text, defaulting to "0.95".
        confLevel.setValue("0.95");
        options_compare.add(confLevel);
        functionInfo.add(confLevel, "mcConf.level");

        boundsType = new SplusComboBox("Bounds", 'B', new String[] {"lower", "upper", "upper.and.lower"});
        // Defaults to two-sided bounds, with family-wise error as the error-type default below.
        boundsType.setValue("upper.and.lower");
        boundsType.setEditable(false);
        options_compare.add(boundsType);
        functionInfo.add(boundsType, "mcBounds", true);

        errorType = new SplusComboBox("Error Type", 'E', new String[] {"comparison-wise", "family-wise"});
        errorType.setValue("family-wise");
        errorType.setEditable(false);
        options_compare.add(errorType);
        functionInfo.add(errorType, "mcError.type", true);

        adjustFor = new SplusTextField("Adjust For", 'A');
        options_compare.add(adjustFor);
        functionInfo.add(adjustFor, "mcAdjust", true, true);

        contrastMatrix = new SplusTextField("Contrast Matrix", 'X');
        options_compare.add(contrastMatrix);
        functionInfo.add(contrastMatrix, "mcLmat");

        criticalPoint = new SplusTextField("Critical Point", 'I');
        options_compare.add(criticalPoint);
        functionInfo.add(criticalPoint, "mcCrit.point");

        simSize = new SplusTextField("Simulation Size", 'Z');
        options_compare.add(simSize);
        functionInfo.add(simSize, "mcSimsize");

        scheffeRank = new SplusTextField("Scheffe Rank", 'R');
        options_compare.add(scheffeRank);
        functionInfo.add(scheffeRank, "mcSrank");

        validityCheck = new SplusCheckBox("Validity Check", 'D');
        // Both checks start on.
        validityCheck.setValue("T");
        options_compare.add(validityCheck);
        functionInfo.add(validityCheck, "mcValid.check");

        estimCheck = new SplusCheckBox("Estimability Check", 'E');
        estimCheck.setValue("T");
        options_compare.add(estimCheck);
        functionInfo.add(estimCheck, "mcEst.check");

        rf.add(new SplusBoxFiller());
        //--------------------------------------

        setCenterPanel(tabbedPane);
    }


    /**
     * The dialog counts as complete only when the data set and the formula are non-empty. Because
     * && short-circuits, an empty data set is reported and the formula field is then not checked,
     * so at most one warning appears per call.
     */
    @Override
    public boolean isComplete()
    {
        return warnIfEmpty(dataSet) &&
               warnIfEmpty(formulaField);
    }

}
