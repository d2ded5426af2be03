/*
 * Builds a three-tab dialog (Model, Results, Plot) for the "menuPam" function and registers each
 * option control with one SplusFunctionInfo under an argument name such as "data", "k" or
 * "metric". Two checkbox listeners keep the choices consistent. Using a saved dissimilarity object
 * switches off the raw-data and distance controls. Choosing the large-data algorithm switches on
 * the sampling fields and switches off the dissimilarity choice. isComplete then asks for either
 * the saved object or the data set, depending on the dissimilarity checkbox.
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

public class PartitioningAroundMedoidsDialog extends SplusDialog
{
    /**
     * Controls that the checkbox listeners or isComplete read after construction are held as
     * fields. Controls needed only while building the layout stay local variables.
     */
    SplusDataSetComboBox dataSet;
    SplusDataSetComboBox saveIn;
    SplusDataColumnListBox dataColumnList;
    SplusCheckBox useDiss;
    SplusCheckBox useLargeData;
    SplusCheckBox saveData;
    SplusCheckBox standardizeVariables;
    SplusCheckBox omitMissing;
    SplusComboBox savedObject;
    SplusComboBox metric;
    SplusTextField numSamples;
    SplusTextField sampleSize;
    SplusSubsetField subsetRows;

    public PartitioningAroundMedoidsDialog()
    {
        super("Partitioning Around Medoids");

        JTabbedPane tabbedPanel = new JTabbedPane();
        // The function info is created before any control so each control can be registered with
        // it right after it is built.
        SplusFunctionInfo info = new SplusFunctionInfo("menuPam");

        setFunctionInfo(info);

        // Group the controls onto separate panels
        // The main "Tab"
        JPanel contentPanel = new JPanel();
        tabbedPanel.addTab("Model", contentPanel);
        Box leftSide = new Box(BoxLayout.Y_AXIS);
        Box rightSide = new Box(BoxLayout.Y_AXIS);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
        contentPanel.add(leftSide);
        contentPanel.add(rightSide);

        SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
        leftSide.add(dataGroup);

        dataSet = new SplusDataSetComboBox();
        dataGroup.add(dataSet);
        info.add(dataSet, "data");

        dataColumnList = new SplusDataColumnListBox(dataSet);
        // "<ALL>" is prepended to the column names and selected. An untouched list therefore
        // starts on that entry rather than on a specific column.
        dataColumnList.setPrepend(new String[]{"<ALL>"});
        dataColumnList.setValue("<ALL>");
        dataGroup.add(dataColumnList);
        info.add(dataColumnList, "variables", true, true);

        subsetRows = new SplusSubsetField();
        dataGroup.add(subsetRows);
        info.add(subsetRows, "subset");

        omitMissing = new SplusCheckBox("Omit Rows with Missing Values",'M');
        // Checkbox values are the strings "T" and "F", the same strings the listeners and
        // isComplete compare against. Omitting missing rows starts on.
        omitMissing.setValue("T");
        dataGroup.add(omitMissing);
        info.add(omitMissing, "na.rm");

        SplusGroupPanel dissimilarityGroup = new SplusGroupPanel("Dissimilarity Object");
        leftSide.add(dissimilarityGroup);

        useDiss = new SplusCheckBox("Use Dissimilarity Object",'U');
        dissimilarityGroup.add(useDiss);
        info.add(useDiss, "diss");

        savedObject = new SplusComboBox("Saved Object",'O');
        // The saved-object box starts disabled to match the unchecked "Use Dissimilarity Object"
        // box. Only the useDiss listener enables it. Its choices are filled here, at construction,
        // from objects of class "dissimilarity".
        savedObject.setEnabled(false);
        savedObject.setOptionList(SplusObjectComboBox.getObjectsOfClass("dissimilarity", true));
        savedObject.setValue("");
        dissimilarityGroup.add(savedObject);
        info.add(savedObject, "obj.diss");

        // Example: checking the box makes getValue() return "T", so flag is true. savedObject is
        // enabled and the eight data and distance controls are disabled, because a saved
        // dissimilarity takes the place of the raw data. Unchecking reverses all nine. The
        // listener reads metric, useLargeData and other fields that are assigned further down. It
        // only runs on a user action after the constructor has finished, so they are set by then.
        useDiss.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    boolean flag = useDiss.getValue().equals("T");

                    savedObject.setEnabled(flag);
                    useLargeData.setEnabled(!flag);
                    saveData.setEnabled(!flag);
                    metric.setEnabled(!flag);
                    standardizeVariables.setEnabled(!flag);
                    dataSet.setEnabled(!flag);
                    dataColumnList.setEnabled(!flag);
                    subsetRows.setEnabled(!flag);
                    omitMissing.setEnabled(!flag);
                }
            });

        leftSide.add(new SplusBoxFiller());

        SplusGroupPanel dissimilarityMeasureGroup = new SplusGroupPanel("Dissimilarity Measure");
        rightSide.add(dissimilarityMeasureGroup);

        metric = new SplusComboBox("Metric", 'E', new String[]{"euclidean", "manhattan"});
        metric.setValue("euclidean");
        // Not editable, so the metric can only be one of the two listed values.
        metric.setEditable(false);
        dissimilarityMeasureGroup.add(metric);
        info.add(metric, "metric", true);

        standardizeVariables = new SplusCheckBox("Standardize Variables", 'T');
        dissimilarityMeasureGroup.add(standardizeVariables);
        info.add(standardizeVariables, "stand");

        SplusGroupPanel modelGroup = new SplusGroupPanel("Options");
        rightSide.add(modelGroup);

        SplusTextField classes = new SplusTextField("Num of Clusters", 'N');
        classes.setValue("5");
        modelGroup.add(classes);
        info.add(classes, "k");

        useLargeData = new SplusCheckBox("Use Large Data Algorithm", 'U');
        modelGroup.add(useLargeData);
        info.add(useLargeData, "large.data");

        numSamples = new SplusTextField("Num of Samples", 'U');
        numSamples.setValue("5");
        // Both sampling fields start disabled to match the unchecked large-data box. The sample
        // count defaults to "5" and the sample size starts blank.
        numSamples.setEnabled(false);
        modelGroup.add(numSamples);
        info.add(numSamples, "samples");

        sampleSize = new SplusTextField("Sample Size", 'Z');
        sampleSize.setEnabled(false);
        modelGroup.add(sampleSize);
        info.add(sampleSize, "sampsize");

        // Example: checking the box makes flag true. Both sampling fields are enabled and useDiss
        // is disabled. Because the useDiss listener disables useLargeData in turn, the two
        // checkboxes cannot both be switched on through the dialog.
        useLargeData.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    boolean flag = useLargeData.getValue().equals("T");

                    numSamples.setEnabled(flag);
                    sampleSize.setEnabled(flag);
                    useDiss.setEnabled(!flag);
                }
            });

        SplusGroupPanel saveModelGroup = new SplusGroupPanel("Save Model Object");
        rightSide.add(saveModelGroup);

        SplusTextField saveAsField = new SplusTextField("Save As", 'S');
        saveModelGroup.add(saveAsField);
        // The Save As field is not registered under an argument name. It is set as the result
        // control instead.
        info.setResultControl(saveAsField);

        saveData = new SplusCheckBox("Save Data", 'V');
        // Saving the data and saving the dissimilarities both default to on.
        saveData.setValue("T");
        saveModelGroup.add(saveData);
        info.add(saveData, "save.x");

        SplusCheckBox saveDissimilarities = new SplusCheckBox("Save Dissimilarities",'I');
        saveDissimilarities.setValue("T");
        saveModelGroup.add(saveDissimilarities);
        info.add(saveDissimilarities, "save.diss");

        rightSide.add(new SplusBoxFiller());

        // The results panel
        JPanel resultsPanel = new JPanel();

        tabbedPanel.addTab("Results",resultsPanel);

        Box leftResults = new Box(BoxLayout.Y_AXIS);
        Box rightResults = new Box(BoxLayout.Y_AXIS);
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
        resultsPanel.add(leftResults);
        resultsPanel.add(rightResults);

        SplusGroupPanel printedResultsGroup = new SplusGroupPanel("Printed Results");
        leftResults.add(printedResultsGroup);

        SplusRadioButtonGroup printResults = new SplusRadioButtonGroup("Output Type",'O',new String[]{"None","Short","Long"});
        printResults.setValue("Short");
        printedResultsGroup.add(printResults);
        info.add(printResults, "print.type", true);

        leftResults.add(new SplusBoxFiller());

        SplusGroupPanel savedResultsGroup = new SplusGroupPanel("Saved Results");
        rightResults.add(savedResultsGroup);

        saveIn = new SplusDataSetComboBox("Save In", 'I');
        // Saving results into a data set starts with no data set chosen.
        saveIn.setValue("");
        savedResultsGroup.add(saveIn);
        info.add(saveIn, "save.name", true);

        SplusCheckBox clusterMembership = new SplusCheckBox("Cluster Membership", 'M');
        savedResultsGroup.add(clusterMembership);
        info.add(clusterMembership, "save.cluster.p");

        rightResults.add(new SplusBoxFiller());

        //  The Plot Panel
        JPanel plotPanel = new JPanel();

        tabbedPanel.addTab("Plot", plotPanel);

        Box leftPlot = new Box(BoxLayout.Y_AXIS);
        Box rightPlot = new Box(BoxLayout.Y_AXIS);
        plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));
        plotPanel.add(leftPlot);
        plotPanel.add(rightPlot);

        SplusGroupPanel plotGroup = new SplusGroupPanel("Plot");
        leftPlot.add(plotGroup);

        SplusCheckBox plotClusters = new SplusCheckBox("Clusplot", 'C');
        plotGroup.add(plotClusters);
        info.add(plotClusters, "clusplot.p");

        SplusCheckBox boundariesSilhouette = new SplusCheckBox("Silhouette Plot",'S');
        plotGroup.add(boundariesSilhouette);
        info.add(boundariesSilhouette, "silplot.p");

        leftPlot.add(new SplusBoxFiller());
        rightPlot.add(new SplusBoxFiller());

        setCenterPanel(tabbedPanel);
    }

   /**
    * Checks only the input that matters for the current mode. With useDiss at "T" it checks the
    * saved object, and otherwise the data set. It returns whatever warnIfEmpty reports for that
    * one control.
    */
   public boolean isComplete()
    {
        if(useDiss.getValue().equals("T"))
            return warnIfEmpty(savedObject);
        else
            return warnIfEmpty(dataSet);
    }
}
