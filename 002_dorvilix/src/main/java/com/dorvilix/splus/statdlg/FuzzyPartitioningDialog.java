/*
 * Builds a three-tab Swing dialog (Model, Results, Plot) for fuzzy partitioning. Each control is
 * registered with a SplusFunctionInfo named "menuFanny" under a string key, and the Save As field
 * is its result control. The Model tab offers two input routes: columns from a data set with a
 * metric and standardization, or a saved dissimilarity object. A listener on the Use Dissimilarity
 * Object box switches routes by enabling one side's controls and disabling the other's, and
 * isComplete checks only the control the current route needs.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusObjectComboBox;
import com.dorvilix.splus.SplusSubsetField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class FuzzyPartitioningDialog extends SplusDialog {
    /**
     * Controls that the listener or isComplete reach are fields; the rest stay local to the
     * constructor.
     */
    SplusDataSetComboBox dataSet;
    SplusDataSetComboBox saveIn;
    SplusDataColumnListBox dataColumnList;
    SplusCheckBox useDiss;
    SplusCheckBox saveData;
    SplusCheckBox standardizeVariables;
    SplusCheckBox omitMissing;
    SplusComboBox savedObject;
    SplusComboBox metric;
    SplusSubsetField subsetRows;

    public FuzzyPartitioningDialog() {
        super("Fuzzy Partitioning");

        JTabbedPane tabbedPane = new JTabbedPane();

        SplusFunctionInfo info = new SplusFunctionInfo("menuFanny");
        setFunctionInfo(info);


        JPanel modelPanel = new JPanel();
        tabbedPane.addTab("Model", modelPanel);

        Box modelLeft = new Box(BoxLayout.Y_AXIS);
        Box modelRight = new Box(BoxLayout.Y_AXIS);

        modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.X_AXIS));

        modelPanel.add(modelLeft);
        modelPanel.add(modelRight);


        // Data panel
        SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
        modelLeft.add(dataPanel);

        dataSet = new SplusDataSetComboBox();
        dataPanel.add(dataSet);
        info.add(dataSet, "data");

        dataColumnList = new SplusDataColumnListBox(dataSet);
        // "<ALL>" is placed ahead of the real column names and selected, so the list starts on it
        // rather than empty; isComplete never checks this list.
        dataColumnList.setPrepend(new String[]{"<ALL>"});
        dataColumnList.setValue("<ALL>");
        dataPanel.add(dataColumnList);
        info.add(dataColumnList, "variables", true, true);

        subsetRows = new SplusSubsetField();
        dataPanel.add(subsetRows);
        info.add(subsetRows, "subset");

        omitMissing = new SplusCheckBox("Omit Rows with Missing Values", 'M');
        omitMissing.setValue("T");
        dataPanel.add(omitMissing);
        info.add(omitMissing, "na.rm");


        // Dissimilarity Object panel
        SplusGroupPanel dissPanel = new SplusGroupPanel("Dissimilarity Object");
        modelLeft.add(dissPanel);

        useDiss = new SplusCheckBox("Use Dissimilarity Object", 'U');
        dissPanel.add(useDiss);
        info.add(useDiss, "diss");

        savedObject = new SplusComboBox("Saved Object", 'O');
        // It starts disabled to match the data-set route, and only the listener below turns it on.
        savedObject.setEnabled(false);
        // The list is filled once here from getObjectsOfClass, using class "dissimilarity".
        savedObject.setOptionList(SplusObjectComboBox.getObjectsOfClass("dissimilarity", true));
        savedObject.setValue("");
        dissPanel.add(savedObject);
        info.add(savedObject, "obj.diss");

        // The listener reads saveData, metric and standardizeVariables, which are assigned only
        // further down. This works because they are fields and the listener runs on user action
        // after the constructor has finished.
        useDiss.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // One flag drives both sides: checking the box makes enabled true, which turns
                // savedObject on and the seven data-route controls below off; unchecking it
                // reverses all eight.
                boolean enabled = useDiss.getValue().equals("T");
                savedObject.setEnabled(enabled);
                // Controls not listed here stay enabled either way, such as the cluster count,
                // Save As, and the Results and Plot tab options.
                saveData.setEnabled(! enabled);
                metric.setEnabled(! enabled);
                standardizeVariables.setEnabled(! enabled);
                dataSet.setEnabled(! enabled);
                dataColumnList.setEnabled(! enabled);
                subsetRows.setEnabled(! enabled);
                omitMissing.setEnabled(! enabled);
            }
        });


        modelLeft.add(new SplusBoxFiller());


        // Dissimilarity Measure panel
        SplusGroupPanel measurePanel = new SplusGroupPanel("Dissimilarity Measure");
        modelRight.add(measurePanel);

        // The list is fixed to two names and is not editable, so only "euclidean" or "manhattan"
        // can be picked, starting on "euclidean".
        metric = new SplusComboBox("Metric", 'E', new String[]{"euclidean", "manhattan"});
        metric.setValue("euclidean");
        metric.setEditable(false);
        measurePanel.add(metric);
        info.add(metric, "metric", true);

        standardizeVariables = new SplusCheckBox("Standardize Variables", 'T');
        measurePanel.add(standardizeVariables);
        info.add(standardizeVariables, "stand");

        // Options panel
        SplusGroupPanel optionsPanel = new SplusGroupPanel("Options");
        modelRight.add(optionsPanel);

        SplusTextField numClusters = new SplusTextField("Num of Clusters", 'N');
        // This starts at 5, and isComplete does not look at it, so an empty or non-numeric value
        // still passes that check.
        numClusters.setValue("5");
        optionsPanel.add(numClusters);
        info.add(numClusters, "k");


        // Save Model Object panel
        SplusGroupPanel savePanel = new SplusGroupPanel("Save Model Object");
        modelRight.add(savePanel);

        SplusTextField saveAs = new SplusTextField("Save As", 'S');
        savePanel.add(saveAs);
        info.setResultControl(saveAs);

        saveData = new SplusCheckBox("Save Data", 'V');
        saveData.setValue("T");
        savePanel.add(saveData);
        info.add(saveData, "save.x");

        SplusCheckBox saveDiss = new SplusCheckBox("Save Dissimilarities", 'I');
        saveDiss.setValue("T");
        savePanel.add(saveDiss);
        info.add(saveDiss, "save.diss");

        modelRight.add(new SplusBoxFiller());



        // Results tab
        JPanel resultsPanel = new JPanel();
        tabbedPane.addTab("Results", resultsPanel);

        Box resultsLeft = new Box(BoxLayout.Y_AXIS);
        Box resultsRight = new Box(BoxLayout.Y_AXIS);

        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));

        resultsPanel.add(resultsLeft);
        resultsPanel.add(resultsRight);


        // Printed Results panel
        SplusGroupPanel printedResultsPanel = new SplusGroupPanel("Printed Results");
        resultsLeft.add(printedResultsPanel);

        // The choices are "None", "Short" or "Long", and the group starts on "Short".
        SplusRadioButtonGroup outputType = new SplusRadioButtonGroup("Output Type", 'O', new String[]{"None", "Short", "Long"});
        outputType.setValue("Short");
        printedResultsPanel.add(outputType);
        info.add(outputType, "print.type", true);

        resultsLeft.add(new SplusBoxFiller());


        // Saved Results panel
        SplusGroupPanel savedResultsPanel = new SplusGroupPanel("Saved Results");
        resultsRight.add(savedResultsPanel);

        saveIn = new SplusDataSetComboBox("Save In", 'I');
        // Save In starts empty, and isComplete does not require it.
        saveIn.setValue("");
        savedResultsPanel.add(saveIn);
        info.add(saveIn, "save.name", true);

        SplusCheckBox clustering = new SplusCheckBox("Cluster Membership", 'M');
        savedResultsPanel.add(clustering);
        info.add(clustering, "save.cluster.p");

        resultsRight.add(new SplusBoxFiller());


        // Plot tab
        JPanel plotPanel = new JPanel();
        tabbedPane.addTab("Plot", plotPanel);

        Box plotLeft = new Box(BoxLayout.Y_AXIS);
        Box plotRight = new Box(BoxLayout.Y_AXIS);

        plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));

        plotPanel.add(plotLeft);
        plotPanel.add(plotRight);


        // Plot panel
        SplusGroupPanel plotGroupPanel = new SplusGroupPanel("Plot");
        plotLeft.add(plotGroupPanel);

        SplusCheckBox clusplot = new SplusCheckBox("Clusplot", 'C');
        plotGroupPanel.add(clusplot);
        info.add(clusplot, "clusplot.p");

        SplusCheckBox silplot = new SplusCheckBox("Silhouette Plot", 'S');
        plotGroupPanel.add(silplot);
        info.add(silplot, "silplot.p");


        plotLeft.add(new SplusBoxFiller());
        plotRight.add(new SplusBoxFiller());

        setCenterPanel(tabbedPane);
    }

    public boolean isComplete() {
        // Exactly one control is checked, picked by the same "T" test the listener uses. With the
        // box checked, savedObject must be non-empty and the data set is ignored. Otherwise only
        // the data set must be non-empty, and the columns, cluster count and save fields go
        // unchecked.
        if (useDiss.getValue().equals("T")) {
            return warnIfEmpty(savedObject);
        }
        else {
            return warnIfEmpty(dataSet);
        }
    }
}
