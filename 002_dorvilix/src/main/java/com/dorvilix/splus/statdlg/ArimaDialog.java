/*
 * Builds a four-tab dialog (Model, Options, Diagnostics, Forecast) that gathers settings for an
 * ARIMA model. Each input control is passed to a SplusFunctionInfo named "menuArima" along with an
 * argument name such as "model.ar". Three listeners keep dependent inputs disabled until their
 * switch is set: the period spinner follows the seasonality choice, the coefficient fields follow
 * the initial-values checkbox, and the covariate list follows the covariates checkbox. isComplete
 * reads those same switches, so a dependent input is only required while its switch is on.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusIntegerSpinner;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ArimaDialog extends SplusDialog
{
    /**
     * These controls are fields because the listeners or isComplete read them after construction;
     * every other control stays local to the constructor.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox dataColumn;
    SplusRadioButtonGroup seasonality;
    SplusIntegerSpinner periodSpinner;
    SplusCheckBox enterInitial;
    SplusTextField arCoef;
    SplusTextField maCoef;
    SplusCheckBox addCovariates;
    SplusDataColumnListBox covariateList;

    public ArimaDialog()
    {
        super("ARIMA Modeling");
        JTabbedPane tabbedPane = new JTabbedPane();
        SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuArima");
        setFunctionInfo(functionInfo);

        JPanel modelTab = new JPanel();
        tabbedPane.addTab("Model", modelTab);
        // Each tab uses two vertical columns laid side by side. On this tab the left column holds
        // data, model order and periodicity, and the right column holds initial parameters,
        // covariates and results.
        Box tabBox1 = new Box(BoxLayout.Y_AXIS);
        Box tabBox2 = new Box(BoxLayout.Y_AXIS);
        modelTab.setLayout(new BoxLayout(modelTab, BoxLayout.X_AXIS));
        modelTab.add(tabBox1);
        modelTab.add(tabBox2);

        SplusGroupPanel dataPan = new SplusGroupPanel("Data");
        tabBox1.add(dataPan);
        dataSet = new SplusDataSetComboBox();
        dataPan.add(dataSet);
        functionInfo.add(dataSet, "data.x");
        // The column combo is built from the dataSet combo, which links the two controls.
        dataColumn = new SplusDataColumnComboBox(dataSet);
        dataPan.add(dataColumn);
        functionInfo.add(dataColumn, "x", true);

        SplusGroupPanel arimaModelOrder = new SplusGroupPanel("ARIMA Model Order");
        tabBox1.add(arimaModelOrder);
        // The p, d and q spinners are never read again after this point, so they stay local and
        // reach the function info only as "model.ar", "model.d" and "model.ma".
        SplusIntegerSpinner arSpinner = new SplusIntegerSpinner("Autoregressive (p):",
                'R', 0, 100, 1);
        arimaModelOrder.add(arSpinner);
        functionInfo.add(arSpinner, "model.ar");
        SplusIntegerSpinner dSpinner = new SplusIntegerSpinner("Difference (d):",
                'D', 0, 100, 1);
        arimaModelOrder.add(dSpinner);
        functionInfo.add(dSpinner, "model.d");
        SplusIntegerSpinner maSpinner = new SplusIntegerSpinner("Moving Avg. (q):",
                'M', 0, 100, 1);
        arimaModelOrder.add(maSpinner);
        functionInfo.add(maSpinner, "model.ma");

        SplusGroupPanel periodicity = new SplusGroupPanel("ARIMA Model Periodicity");
        tabBox1.add(periodicity);
        // The selected label string is the value the listener and isComplete compare with "Other".
        // Renaming "Other" therefore means changing this array, the listener and isComplete
        // together, and the default passed to setValue must match an entry exactly.
        String[] periodStrings = {"None (1)", "Quarterly (4)", "Monthly (12)", "Other"};
        seasonality = new SplusRadioButtonGroup("Seasonality", 'E', periodStrings);
        seasonality.setValue("None (1)");
        periodicity.add(seasonality);
        functionInfo.add(seasonality, "model.period", true);
        periodSpinner = new SplusIntegerSpinner("Period", 'P', 0, 100, 1);
        // The spinner starts disabled to match the "None (1)" default, because the listener only
        // runs when the selection changes.
        periodSpinner.setEnabled(false);
        periodicity.add(periodSpinner);
        functionInfo.add(periodSpinner, "model.period.other");
        seasonality.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                // For example, picking "Monthly (12)" gives false and disables the spinner, while
                // picking "Other" enables it.
                boolean b = seasonality.getValue().equals("Other");
                periodSpinner.setEnabled(b);
            }
        });
        
        tabBox1.add(new SplusBoxFiller());

        SplusGroupPanel initParms = new SplusGroupPanel("Initial Parameters");
        tabBox2.add(initParms);
        enterInitial = new SplusCheckBox("Enter Initial Parameter Values", 'N');
        initParms.add(enterInitial);
        functionInfo.add(enterInitial, "model.init.p");
        arCoef = new SplusTextField("AR coefficients", 'C');
        // Both coefficient fields default to "0" and start disabled, because enterInitial is not
        // set to "T" here.
        arCoef.setValue("0");
        arCoef.setEnabled(false);
        initParms.add(arCoef);
        functionInfo.add(arCoef, "model.init.ar");
        maCoef = new SplusTextField("MA Coefficients", 'O');
        maCoef.setValue("0");
        maCoef.setEnabled(false);
        initParms.add(maCoef);
        functionInfo.add(maCoef, "model.init.ma");
        enterInitial.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The checkbox reports its state as a string, and only "T" enables the two
                // coefficient fields.
                boolean b = enterInitial.getValue().equals("T");
                arCoef.setEnabled(b);
                maCoef.setEnabled(b);
            }
        });

        SplusGroupPanel covariates = new SplusGroupPanel("Other Predictors");
        tabBox2.add(covariates);
        addCovariates = new SplusCheckBox("Add Covariates", 'A');
        covariates.add(addCovariates);
        functionInfo.add(addCovariates, "xreg.p");
        // The covariate list is tied to the same dataSet combo as dataColumn. It starts empty and
        // disabled until addCovariates reads "T".
        covariateList = new SplusDataColumnListBox("Variables", 'B', dataSet);
        covariateList.setValue("");
        covariateList.setEnabled(false);
        covariates.add(covariateList);
        functionInfo.add(covariateList, "xreg", true, true);
        addCovariates.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                boolean b = addCovariates.getValue().equals("T");
                covariateList.setEnabled(b);
            }
        });

        SplusGroupPanel results = new SplusGroupPanel("Results");
        tabBox2.add(results);
        // The save field is registered as the result control rather than under an argument name.
        SplusTextField saveResults = new SplusTextField("Save As", 'S');
        results.add(saveResults);
        functionInfo.setResultControl(saveResults);
        SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
        // Printing is on by default, unlike the other checkboxes in this dialog.
        printResults.setValue("T");
        results.add(printResults);
        functionInfo.add(printResults, "print.p");
        tabBox2.add(new SplusBoxFiller());

        // options tab
        JPanel optionsTab = new JPanel();
        tabbedPane.addTab("Options", optionsTab);
        Box optionsBox1 = new Box(BoxLayout.Y_AXIS);
        Box optionsBox2 = new Box(BoxLayout.Y_AXIS);
        optionsTab.setLayout(new BoxLayout(optionsTab, BoxLayout.X_AXIS));
        optionsTab.add(optionsBox1);
        optionsTab.add(optionsBox2);

        SplusGroupPanel maxNums = new SplusGroupPanel("Maximum Numbers");
        optionsBox1.add(maxNums);
        // The iteration and likelihood-evaluation limits are free text fields with defaults "15"
        // and "30", sent as "nlmin.max.iter" and "nlmin.max.fcal".
        SplusTextField iterations = new SplusTextField("Iterations", 'I');
        iterations.setValue("15");
        maxNums.add(iterations);
        functionInfo.add(iterations, "nlmin.max.iter");
        SplusTextField numLikelihood = new SplusTextField("Likelihood Evals", 'L');
        numLikelihood.setValue("30");
        maxNums.add(numLikelihood);
        functionInfo.add(numLikelihood, "nlmin.max.fcal");
        optionsBox1.add(new SplusBoxFiller());
        // The right column of this tab holds only a filler.
        optionsBox2.add(new SplusBoxFiller());


        // diagnostics tab
        JPanel diagnosticsTab = new JPanel();
        tabbedPane.addTab("Diagnostics", diagnosticsTab);
        Box diagBox1 = new Box(BoxLayout.Y_AXIS);
        Box diagBox2 = new Box(BoxLayout.Y_AXIS);
        diagnosticsTab.setLayout(new BoxLayout(diagnosticsTab, BoxLayout.X_AXIS));
        diagnosticsTab.add(diagBox1);
        diagnosticsTab.add(diagBox2);
        
        SplusGroupPanel save = new SplusGroupPanel("Save");
        diagBox1.add(save);
        // The target data set starts empty and is registered as "diag.save.name".
        SplusDataSetComboBox saveIn = new SplusDataSetComboBox("Save In", 'I');
        saveIn.setValue("");
        save.add(saveIn);
        functionInfo.add(saveIn, "diag.save.name", true);
        SplusCheckBox acf = new SplusCheckBox("Autocorrelation of Residuals", 'C');
        save.add(acf);
        functionInfo.add(acf, "diag.acf.resid");
        SplusCheckBox portmanteau = new SplusCheckBox("Portmanteau Statistic", 'P');
        save.add(portmanteau);
        functionInfo.add(portmanteau, "diag.gof.lag");
        SplusCheckBox residuals = new SplusCheckBox("Residuals", 'R');
        save.add(residuals);
        functionInfo.add(residuals, "diag.resid");
        SplusCheckBox stdResiduals = new SplusCheckBox("Standardized Residuals", 'T');
        save.add(stdResiduals);
        functionInfo.add(stdResiduals, "diag.std.resid");
        diagBox1.add(new SplusBoxFiller());

        SplusGroupPanel plots = new SplusGroupPanel("Plots");
        diagBox2.add(plots);
        SplusCheckBox plotDiagnostics = new SplusCheckBox("Plot Diagnostics", 'D');
        plots.add(plotDiagnostics);
        functionInfo.add(plotDiagnostics, "diag.plot");
        diagBox2.add(new SplusBoxFiller());


        // forecast tab
        JPanel forecastTab = new JPanel();
        tabbedPane.addTab("Forecast", forecastTab);
        Box foreBox1 = new Box(BoxLayout.Y_AXIS);
        Box foreBox2 = new Box(BoxLayout.Y_AXIS);
        forecastTab.setLayout(new BoxLayout(forecastTab, BoxLayout.X_AXIS));
        forecastTab.add(foreBox1);
        forecastTab.add(foreBox2);

        SplusGroupPanel parms = new SplusGroupPanel("Parameters");
        foreBox1.add(parms);
        // The forecast horizon defaults to "5", while the innovations variance is left blank.
        SplusTextField nAhead = new SplusTextField("Time Periods to Forecast", 'T');
        nAhead.setValue("5");
        parms.add(nAhead);
        functionInfo.add(nAhead, "forecast.n");
        SplusTextField innovation = new SplusTextField("Innovations Variance", 'I');
        parms.add(innovation);
        functionInfo.add(innovation, "forecast.sigma2");
        foreBox1.add(new SplusBoxFiller());

        SplusGroupPanel forPlots = new SplusGroupPanel("Plots");
        foreBox2.add(forPlots);
        SplusCheckBox plotForecast = new SplusCheckBox("Plot Forecast", 'P');
        forPlots.add(plotForecast);
        functionInfo.add(plotForecast, "forecast.plot.p");
        // This group panel has an empty title and holds only the forecast save target.
        SplusGroupPanel noLabel = new SplusGroupPanel("");
        foreBox2.add(noLabel);
        SplusDataSetComboBox saveForecast = new SplusDataSetComboBox("Save Forecast As", 'S');
        saveForecast.setValue("");
        noLabel.add(saveForecast);
        functionInfo.add(saveForecast, "fore.save.name", true);
        foreBox2.add(new SplusBoxFiller());


        // The tabbed pane holding all four tabs becomes the dialog's center panel.
        setCenterPanel(tabbedPane);
    }

    /**
     * Checks required inputs in order: the data set and column first, then the period spinner only
     * when seasonality is "Other", both coefficient fields only when enterInitial is "T", and the
     * covariate list only when addCovariates is "T". Each later check runs only while isReady is
     * still true, so the first false result ends the checking. For example, with a data set chosen
     * but no column, the method returns false without looking at seasonality.
     */
    public boolean isComplete()
    {
        boolean isReady = warnIfEmpty(dataSet) && warnIfEmpty(dataColumn);
        // If the seasonality is a fixed choice such as "Quarterly (4)", the disabled spinner is
        // not checked.
        if (isReady && seasonality.getValue().equals("Other"))
            isReady = warnIfEmpty(periodSpinner);
        if (isReady && enterInitial.getValue().equals("T"))
            isReady = warnIfEmpty(arCoef) && warnIfEmpty(maCoef);
        if (isReady && addCovariates.getValue().equals("T"))
            isReady = warnIfEmpty(covariateList);
        return isReady;
    }


}
