/*
 * Creates a container that stacks its children vertically inside an etched, titled border. With a
 * null or empty label it swaps in an empty border with the insets the titled border had, keeping
 * the spacing without the frame.
 */
package com.dorvilix.controls;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class SplusGroupPanel extends JComponent {

    public SplusGroupPanel(String groupLabel) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        if(groupLabel == null)
            groupLabel = "";
        setBorder(new TitledBorder(new EtchedBorder(), groupLabel));

        if(groupLabel.length() == 0)
            setBorder(new EmptyBorder(getInsets()));
    }
}
