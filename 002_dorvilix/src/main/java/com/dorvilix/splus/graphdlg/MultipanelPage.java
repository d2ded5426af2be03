/*
 * Builds a tab of multipanel layout settings that any graph dialog can add to its tab pane. The
 * constructor takes the caller's SplusFunctionInfo and registers each control on it under a string
 * key, so these values become part of that dialog's call. The left column holds columns, rows,
 * pages, panel order and strip labels, and the right column holds the continuous conditioning
 * settings.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class MultipanelPage extends JPanel {

    SplusComboBox panelOrder;
    SplusComboBox condIntervalType;
    SplusTextField numCols;
    SplusTextField numRows;
    SplusTextField numPages;
    SplusTextField numPanels;
    SplusTextField overlapField;
    SplusCheckBox stripLabels;

    /**
     * The caller must pass the function description it is building; this page keeps no reference
     * to it after construction.
     */
    public MultipanelPage(SplusFunctionInfo f)   {
        super();
        Box leftCol = new Box(BoxLayout.Y_AXIS);
        Box rightCol = new Box(BoxLayout.Y_AXIS);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(leftCol);
        add(rightCol);

        // Layout (left)
        SplusGroupPanel layout = new SplusGroupPanel("Layout");
        leftCol.add(layout);

        numCols = new SplusTextField("# of Columns", 'C');
        layout.add(numCols);
        f.add(numCols, "numCols");

        numRows = new SplusTextField("# of Rows", 'R');
        layout.add(numRows);
        f.add(numRows, "numRows");

        numPages = new SplusTextField("# of Pages", 'P');
        layout.add(numPages);
        f.add(numPages, "numPages");

        panelOrder = new SplusComboBox("Panel Order", 'O', new String[] {"Graph Order", "Table Order"});
        panelOrder.setValue("Graph Order");
		panelOrder.setEditable(false);
        layout.add(panelOrder);
        f.add(panelOrder, "panelOrder", true);

        stripLabels = new SplusCheckBox("Include Strip Labels", 'S');
        stripLabels.setValue("T");
        layout.add(stripLabels);
        f.add(stripLabels, "strip");

		leftCol.add(new SplusBoxFiller());

        // Right Box
        SplusGroupPanel conditioning = new SplusGroupPanel("Continuous Conditioning");
        rightCol.add(conditioning);

        // Starts at 6 panels and an overlap of 0.5; both stay enabled while the interval type is
        // "Equal Counts".
        numPanels = new SplusTextField("# of Panels", 'N');
        numPanels.setValue("6");
        conditioning.add(numPanels);
        f.add(numPanels, "numPanels");

        overlapField = new SplusTextField("Overlap Fraction", 'F');
        overlapField.setValue("0.5");
        conditioning.add(overlapField);
        f.add(overlapField, "overlap");

        condIntervalType = new SplusComboBox("Interval Type", 'I', new String[] {"Equal Counts", "Equal Ranges", "Unique Values"});
        condIntervalType.setValue("Equal Counts");
		condIntervalType.setEditable(false);    
        conditioning.add(condIntervalType);
        f.add(condIntervalType, "condIntervalType", true);


        // Runs only when the interval type changes; nothing calls it at construction, which is
        // correct because the default "Equal Counts" leaves both fields enabled.
        condIntervalType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // This is an exact string match: only "Unique Values" disables the panel count and
                // overlap fields, and "Equal Counts" or "Equal Ranges" enables them again.
                boolean enable = !condIntervalType.getValue().equals("Unique Values");
                numPanels.setEnabled(enable);
                overlapField.setEnabled(enable);
            }
        });

        rightCol.add(new SplusBoxFiller());

    }
}
