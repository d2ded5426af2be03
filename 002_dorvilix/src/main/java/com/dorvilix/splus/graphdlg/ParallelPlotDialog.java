/*
 * Builds the "Parallel Plot" dialog with three tabs. The Data tab is laid out the same way as in
 * the scatterplot matrix dialog: a data set and subset, a Save As result field, and value and
 * conditioning column lists. After it come the shared Titles and Multipanel pages. Every control
 * is registered on one SplusFunctionInfo, so the pages' settings join the dialog's own. isComplete
 * only requires a data set.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Parallel plot dialog
 *
 */

public class ParallelPlotDialog extends SplusDialog {
    /**
     * Only the data set is read after construction, by isComplete; the column lists are filled
     * from it.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnListBox xColumnList;
    SplusDataColumnListBox conditionColumnList;

    TitlesPage titlesPage;
    MultipanelPage multipanelPage;

    public ParallelPlotDialog()
    {
        super("Parallel Plot");
        JTabbedPane tabPane = new JTabbedPane();
        // This function description collects the data tab's controls and also those of the Titles
        // and Multipanel pages built below.
        SplusFunctionInfo f = new SplusFunctionInfo("menuParallel");
        setFunctionInfo(f);

        // Controls for the Data Tab
        JPanel components = new JPanel();
        tabPane.addTab("Data", components);

        Box rows = new Box(BoxLayout.X_AXIS);
        Box variable = new Box(BoxLayout.X_AXIS);

        Box left = new Box(BoxLayout.Y_AXIS);
        Box right = new Box(BoxLayout.Y_AXIS);
        rows.add(left);
        rows.add(right);
        components.setLayout(new BoxLayout(components, BoxLayout.Y_AXIS));
        components.add(rows);
        components.add(variable);

        // Dataset information
        SplusGroupPanel dataInformation = new SplusGroupPanel("Data");
        left.add(dataInformation);
        dataSet = new SplusDataSetComboBox();
        dataInformation.add(dataSet);
        f.add(dataSet, "data");

        SplusSubsetField subset = new SplusSubsetField();
        dataInformation.add(subset);
        f.add(subset, "subset");

        // Save Object
        right.add(new SplusBoxFiller(2));
        SplusGroupPanel saveObject = new SplusGroupPanel("Save Graph Object");
        right.add(saveObject);

        SplusTextField saveAs = new SplusTextField("Save As", 'S');
        saveObject.add(saveAs);
        // The Save As field is set as the result control instead of a keyed argument.
        f.setResultControl(saveAs);

        // Variables
        SplusGroupPanel dataVariables = new SplusGroupPanel("Variables");
        variable.add(dataVariables);

        Box hBox = new Box(BoxLayout.X_AXIS);
        Box hBox1 = new Box(BoxLayout.Y_AXIS);
        Box hBox2 = new Box(BoxLayout.Y_AXIS);
        dataVariables.add(hBox);
        hBox.add(hBox1);
        hBox.add(hBox2);

        // The data set combo box is passed in, so it must exist before the list is built; "<ALL>"
        // is placed first and selected by default, as "<NONE>" is for the conditioning list.
        xColumnList = new SplusDataColumnListBox("Value", 'V', dataSet);
        xColumnList.setPrepend(new String[] {"<ALL>"});
        xColumnList.setValue("<ALL>");
        hBox1.add(xColumnList);
        f.add(xColumnList, "xColumnList", true, true);


        conditionColumnList = new SplusDataColumnListBox("Conditioning", 'C', dataSet);
        conditionColumnList.setPrepend(new String[] {"<NONE>"});
        conditionColumnList.setValue("<NONE>");
        hBox2.add(conditionColumnList);
        f.add(conditionColumnList, "condColumnList", true, true);

        components.add(new SplusWideBoxFiller());

        // Both pages add their controls to f themselves, and this dialog has no plot or fit tabs.
        titlesPage = new TitlesPage(f);
        tabPane.addTab("Titles", titlesPage);

        multipanelPage = new MultipanelPage(f);
        tabPane.addTab("Multipanel", multipanelPage);

        setCenterPanel(tabPane);

    }


    /**
     * Returns false only when warnIfEmpty(dataSet) returns false, so the column lists and titles
     * are never checked here.
     */
    public boolean isComplete()
    {
        if (!warnIfEmpty(dataSet))
            return false;

        return true;
    }


}
