/*
 * Builds a single-panel dialog for autocorrelation, autocovariance or partial autocorrelation
 * estimates of one data column. Each input is passed to a SplusFunctionInfo named "menuAcf" along
 * with an argument name. The maximum-lag field stays disabled until the change-lag checkbox reads
 * "T", and isComplete only requires it in that case.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class AutocorrelationsDialog extends SplusDialog
{
	/**
	 * These controls are fields because the listener or isComplete read them after construction.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox dataColumn;
	SplusCheckBox changeLagDefault;
	SplusTextField maxLag;
	
    public AutocorrelationsDialog()
    {
        super("Autocorrelations and Autocovariances");

        JPanel mainPanel = new JPanel();
        Box leftBox = new Box(BoxLayout.Y_AXIS);
        Box rightBox = new Box(BoxLayout.Y_AXIS);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.add(leftBox);
        mainPanel.add(rightBox);

        SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuAcf");
        setFunctionInfo(functionInfo);

        SplusGroupPanel dataPan = new SplusGroupPanel("Data");
        leftBox.add(dataPan);
        dataSet = new SplusDataSetComboBox();
        dataPan.add(dataSet);
        functionInfo.add(dataSet, "data.x");
        // The column combo is built from the dataSet combo, which links the two controls.
        dataColumn = new SplusDataColumnComboBox(dataSet);
        dataPan.add(dataColumn);
        functionInfo.add(dataColumn, "x", true);
        leftBox.add(new SplusBoxFiller());

        SplusGroupPanel options = new SplusGroupPanel("Options");
        rightBox.add(options);
        // The combo is made non-editable, so its value is always one of these three strings,
        // starting at "autocorrelation".
        String[] types = {"autocorrelation", "autocovariance", "partial autocorrelation"};
        SplusComboBox type = new SplusComboBox("Estimate Type", 'E', types);
        type.setValue("autocorrelation");
        type.setEditable(false);
        options.add(type);
        functionInfo.add(type, "type", true);
        changeLagDefault = new SplusCheckBox("Change Maximum Lag Default", 'C');
        options.add(changeLagDefault);
        functionInfo.add(changeLagDefault, "change.lag.p");
        maxLag = new SplusTextField("Maximum Lag", 'L');
        // The field starts disabled to match changeLagDefault, which is not set to "T" here.
        maxLag.setEnabled(false);
        options.add(maxLag);
        functionInfo.add(maxLag, "lag.max");
        changeLagDefault.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only the string "T" enables the lag field; any other checkbox value disables it.
                boolean b = changeLagDefault.getValue().equals("T");
                maxLag.setEnabled(b);
            }
        });

        SplusGroupPanel results = new SplusGroupPanel("Results");
        rightBox.add(results);
        SplusTextField saveResults = new SplusTextField("Save As", 'S');
        results.add(saveResults);
        functionInfo.setResultControl(saveResults);
        SplusCheckBox plot = new SplusCheckBox("Plot Results", 'P');
        // Plotting is on by default.
        plot.setValue("T");
        results.add(plot);
        functionInfo.add(plot, "plot.it");
        rightBox.add(new SplusBoxFiller());

        setCenterPanel(mainPanel);
    }

    /**
     * Requires the data set and column first. The maximum lag is checked only when the checkbox
     * reads "T" and both earlier checks passed, so an empty lag with the checkbox cleared still
     * returns true.
     */
    public boolean isComplete()
    {
        boolean isReady = warnIfEmpty(dataSet) && warnIfEmpty(dataColumn);
        if (isReady && changeLagDefault.getValue().equals("T"))
            isReady = warnIfEmpty(maxLag);
        return isReady;
    }


}
