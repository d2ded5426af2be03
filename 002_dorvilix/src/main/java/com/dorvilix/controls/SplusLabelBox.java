/*
 * Base for labelled controls: it owns a label whose text always ends with a colon and lays it out
 * beside or above one action control. Subclasses call setActionControl after construction; until
 * then nothing is added, and layoutBox needs that control to size the label and the box. Short
 * labels share one row with the control, while labels the metrics class flags as long get their
 * own row with the control indented below.
 */
package com.dorvilix.controls;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SplusLabelBox extends JComponent {

private JLabel label;
private JComponent actionControl;
static final Dimension labelDimension = SplusControlMetrics.getLabelDimension();
static final Dimension fullDimension = SplusControlMetrics.getFullDimension();
private Dimension boxDimension = fullDimension;

public SplusLabelBox(String label, char mnemonic) {
	this(label);
	this.setMnemonic(mnemonic);
	}

/**
 * A label without a trailing colon gets one, so "Name" shows as "Name:".
 */
public SplusLabelBox(String labelString) {
	super();
	if (!labelString.endsWith(":")) labelString += ":";
	this.label = new JLabel(labelString);
	}

public String getText() {
    return label.getText();
    }

public void setText(String text) {
    if (!text.endsWith(":")) text += ":";
    label.setText(text);
    }

public int getMnemonic() {
    return label.getDisplayedMnemonic();
    }

public void setMnemonic(char c) {
    label.setDisplayedMnemonic(c);
    }

public void setMnemonic(int c) {
    label.setDisplayedMnemonic(c);
    }

public void setLabelEnabled(boolean enable) {
    label.setEnabled(enable);
    }

public void setActionControl(JComponent actionControl) {
    this.actionControl = actionControl;
    label.setLabelFor(actionControl);
    layoutBox();
    }

/**
 * Lets a subclass redirect the mnemonic to a component inside the action control, after
 * setActionControl has pointed it at the whole control.
 */
public void setLabelFor(JComponent actionControl) {
    label.setLabelFor(actionControl);
    }


// Place label and actionControl in component

private void layoutBox() {

    if (!SplusControlMetrics.isLongLabel(label)) {
        Dimension actionSize = actionControl.getPreferredSize();
        label.setPreferredSize(new Dimension(labelDimension.width, actionSize.height));
        // A control exactly one label row tall gets its label centred; taller ones such as lists
        // keep the label at the top edge.
        if (actionSize.height == labelDimension.height) {
			label.setVerticalAlignment(SwingConstants.CENTER);
		} 
		else {
			label.setVerticalAlignment(SwingConstants.TOP);
		} 
		this.setLayout(new FlowLayout(FlowLayout.LEFT, SplusControlMetrics.HGAP, 0));
		this.add(this.label);
		this.add(this.actionControl);
		// Height is the control's own height plus 5 pixels; width is always the full control
		// width.
		this.boxDimension = new Dimension(fullDimension.width, actionControl.getPreferredSize().height + 5);
	} 
	else {
	    // ==== use a multi-row layout ====
	    label.setPreferredSize(new Dimension(labelDimension.width * 2, labelDimension.height));
	    label.setMinimumSize(new Dimension(labelDimension.width * 2, labelDimension.height));
	    this.setLayout(new GridLayout(2, 1));
	    Box labelBox = new Box(BoxLayout.X_AXIS);
 		labelBox.add(Box.createHorizontalStrut(5));
 		labelBox.add(label);
        this.add(labelBox);
		Box actionBox = new Box(BoxLayout.X_AXIS);
		actionBox.add(Box.createRigidArea(new Dimension(labelDimension.width + 10, labelDimension.height)));
		actionBox.add(actionControl);
 		this.add(actionBox);
		// The long-label box is one full row plus the control's height plus 5 pixels.
		this.boxDimension = new Dimension(fullDimension.width, fullDimension.height + actionControl.getPreferredSize().height + 5);
    	}
	this.setPreferredSize(this.boxDimension);
	this.setMinimumSize(this.boxDimension);
	}


}
