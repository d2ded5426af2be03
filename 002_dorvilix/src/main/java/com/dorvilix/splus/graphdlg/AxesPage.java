/*
 * Builds the options page for two-dimensional axes as two side-by-side columns of titled groups
 * covering aspect ratio, scale, limits, relation, alternating axes and tick label orientation.
 * Each control is registered with the SplusFunctionInfo under an argument name, and most start
 * from a default value. The only interaction is between the aspect method combo and the ratio
 * value field: the field is enabled only while "Specified Value" is chosen. The two limit fields
 * use a four-argument registration that differs from the other controls.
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

/**
 * Contains the axes options.
 */

public class AxesPage extends JPanel
{
    /**
     * Each axis has its own control in matching pairs: scale, relation, alternating and limits,
     * for X and for Y.
     */
    SplusComboBox xAxisScale;
    SplusComboBox yAxisScale;

    SplusComboBox xAxisRelation;
    SplusComboBox yAxisRelation;

    SplusComboBox aspectMethod;
    SplusComboBox tickLabelOrientation;

    SplusCheckBox xAxisAlternating;
    SplusCheckBox yAxisAlternating;

    SplusTextField xLimits;
    SplusTextField yLimits;

    SplusTextField aspectValue;

    public AxesPage(SplusFunctionInfo functionInfo)
    {
        Box leftColumn = new Box(BoxLayout.Y_AXIS);
        Box rightColumn = new Box(BoxLayout.Y_AXIS);
        
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        add(leftColumn);
        add(rightColumn);
        
        //  Aspect ratio group
        SplusGroupPanel aspectRatioGroup = new SplusGroupPanel("Aspect Ratio");
        leftColumn.add(aspectRatioGroup);
        
        // The three choices are fill the plot area, bank to 45 degrees, or use the ratio typed
        // into aspectValue.
        aspectMethod
            = new SplusComboBox(
                "Aspect Ratio",
                'A',
                new String[] {
                    "Fill Plot Area",
                    "Bank to 45 Degrees",
                    "Specified Value"
                }
            );
        aspectMethod.setValue("Fill Plot Area");
        // Made non-editable, as every combo on this page is, so the value is always one of the
        // listed strings and the string comparison in the listener below stays reliable.
        aspectMethod.setEditable(false);

        aspectRatioGroup.add(aspectMethod);
        functionInfo.add(aspectMethod, "aspectMethod", true);
        
        aspectValue = new SplusTextField("Ratio Value", 'V');

        aspectValue.setValue("1");
        // Starts disabled because the default method is "Fill Plot Area"; the listener below is
        // what enables it.
        aspectValue.setEnabled(false);
        aspectRatioGroup.add(aspectValue);
        
        functionInfo.add(aspectValue, "aspectValue");
        
        // On every selection the field's enabled state is recomputed. For example, picking "Bank
        // to 45 Degrees" disables it, and picking "Specified Value" enables it.
        aspectMethod.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    boolean sp
                        = aspectMethod.getValue().equals("Specified Value");

                    aspectValue.setEnabled(sp);
                }
            }
        );
        
        //  axis scale group
        SplusGroupPanel scaleGroup = new SplusGroupPanel("Scale");
        leftColumn.add(scaleGroup);
        
        // X and Y offer the same four scales and both start at "Linear".
        xAxisScale
            = new SplusComboBox(
                "X Scale",
                'S',
                new String[] {
                    "Linear",
                    "Log 10",
                    "Log 2",
                    "Natural Log"
                }
            );
        xAxisScale.setValue("Linear");
        xAxisScale.setEditable(false);
        scaleGroup.add(xAxisScale);
        
        functionInfo.add(xAxisScale, "xAxisScale", true);

        yAxisScale
            = new SplusComboBox(
                "Y Scale",
                'C',
                new String[] {
                    "Linear",
                    "Log 10",
                    "Log 2",
                    "Natural Log"
                }
            );
        yAxisScale.setValue("Linear");
        yAxisScale.setEditable(false);
        scaleGroup.add(yAxisScale);
        
        functionInfo.add(yAxisScale, "yAxisScale", true);
        
        //  axis limit group
        SplusGroupPanel limitGroup = new SplusGroupPanel("Limits");
        leftColumn.add(limitGroup);
        
        // The limit fields get no starting value, unlike the other controls on this page.
        xLimits = new SplusTextField("X Limits", 'I');
        limitGroup.add(xLimits);
        // Both limit fields are registered with false and true as extra arguments, a form no other
        // control on either options page uses.
        functionInfo.add(xLimits, "xlim", false, true);
        
        yLimits = new SplusTextField("Y Limits", 'M');
        limitGroup.add(yLimits);
        functionInfo.add(yLimits, "ylim", false, true);
        
        leftColumn.add( new SplusBoxFiller() );

        //  axis relation group
        SplusGroupPanel relationGroup = new SplusGroupPanel("Relation");
        rightColumn.add(relationGroup);
        
        // X and Y relations offer "Same", "Sliced" and "Free" and both start at "Same".
        xAxisRelation
            = new SplusComboBox(
                "X Relation",
                'X',
                new String[] {"Same", "Sliced", "Free"}
            );
        xAxisRelation.setValue("Same");
        xAxisRelation.setEditable(false);
        relationGroup.add(xAxisRelation);
        
        functionInfo.add(xAxisRelation, "xAxisRelation", true);

        yAxisRelation
            = new SplusComboBox(
                "Y Relation",
                'Y',
                new String[] {"Same", "Sliced", "Free"}
            );
        yAxisRelation.setValue("Same");
        yAxisRelation.setEditable(false);
        relationGroup.add(yAxisRelation);
        
        functionInfo.add(yAxisRelation, "yAxisRelation", true);

        //  axis alternating group
        SplusGroupPanel alternatingGroup = new SplusGroupPanel("Alternating");
        rightColumn.add(alternatingGroup);
        
        xAxisAlternating = new SplusCheckBox("Alternating X Axes", 'T');
        // Check boxes take their starting state as a string; both alternating options start as
        // "T".
        xAxisAlternating.setValue("T");
        alternatingGroup.add(xAxisAlternating);
        functionInfo.add(xAxisAlternating, "xAxisAlternating");

        yAxisAlternating = new SplusCheckBox("Alternating Y Axes", 'R');
        yAxisAlternating.setValue("T");
        alternatingGroup.add(yAxisAlternating);
        functionInfo.add(yAxisAlternating, "yAxisAlternating");

        //  axis label orientation
        SplusGroupPanel tickGroup = new SplusGroupPanel("Tick Marks");
        rightColumn.add(tickGroup);
        
        tickLabelOrientation
            = new SplusComboBox(
                "Label Orientation",
                'L',
                new String[] {"Horizontal", "Parallel", "Perpendicular"}
            );
        // The default is "Parallel", the middle item, rather than the first one in the list.
        tickLabelOrientation.setValue("Parallel");
        tickLabelOrientation.setEditable(false);
        tickGroup.add(tickLabelOrientation);
        functionInfo.add(tickLabelOrientation, "tickLabelOrientation", true);

        // The filler goes after the last group in the right column, matching the one at the bottom
        // of the left column.
        rightColumn.add( new SplusBoxFiller() );
    }
}
