/*
 * Builds a reusable titles tab as a vertically stacked panel with main title and subtitle text
 * fields and axis label combo boxes. Each control is registered with the caller's
 * SplusFunctionInfo as "main", "sub", "xlab", "ylab" and, on request, "zlab". Every label box
 * starts at "<AUTO>".
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.controls.SplusWideComboBox;
import com.dorvilix.controls.SplusWideTextField;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class TitlesPage extends JPanel {
    // instance components

    SplusWideTextField mainTitle;
    SplusWideTextField subTitle;

    SplusWideComboBox xLabel;
    SplusWideComboBox yLabel;
    SplusWideComboBox zLabel;  // optional

    /**
     * One static options array is shared by every label combo box on every page instance.
     */
    static String[] labelOptions = new String[] { "<AUTO>", "<NONE>" };

    /**
     * The one-argument form leaves out the z label, so zLabel stays null.
     */
    public TitlesPage(SplusFunctionInfo functionInfo) {
        this(functionInfo, false);
    }
    public TitlesPage(SplusFunctionInfo functionInfo, boolean includeZLabel) {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        SplusGroupPanel titlesGroup = new SplusGroupPanel("Titles");
        add(titlesGroup);

        mainTitle = new SplusWideTextField("Main Title", 'M');
        titlesGroup.add(mainTitle);
        functionInfo.add(mainTitle, "main", true);

        subTitle = new SplusWideTextField("Subtitle", 'S');
        titlesGroup.add(subTitle);
        functionInfo.add(subTitle, "sub", true);

        SplusGroupPanel labelsGroup = new SplusGroupPanel("Labels");
        add(labelsGroup);

        xLabel = new SplusWideComboBox("X Axis Label", 'X', labelOptions);
        xLabel.setValue("<AUTO>");
        labelsGroup.add(xLabel);
        functionInfo.add(xLabel, "xlab", true);

        yLabel = new SplusWideComboBox("Y Axis Label", 'Y', labelOptions);
        yLabel.setValue("<AUTO>");
        labelsGroup.add(yLabel);
        functionInfo.add(yLabel, "ylab", true);

        // When includeZLabel is false, no z control is created or registered, so no "zlab"
        // argument exists.
        if (includeZLabel) {
            zLabel = new SplusWideComboBox("Z Axis Label", 'Z', labelOptions);
            zLabel.setValue("<AUTO>");
            labelsGroup.add(zLabel);
            functionInfo.add(zLabel, "zlab", true);
        }

        add(new SplusWideBoxFiller());
    }
}
