/*
 * Shows one read-only line of text across the full control width, with no colon added and no
 * control beside it. Enabling or disabling affects only the label, which dims its text.
 */
package com.dorvilix.controls;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SplusStaticTextField extends JComponent {

static final Dimension fullDimension = SplusControlMetrics.getFullDimension();
static final Dimension labelDimension = SplusControlMetrics.getLabelDimension();
private JLabel label;

public SplusStaticTextField(String text) {
	super();
	this.label = new JLabel(text);
	// The label is full width but one label row tall, while the component reserves the full
	// dimension.
	this.label.setPreferredSize(new Dimension(fullDimension.width, labelDimension.height));
	this.add(this.label);
	this.setLayout(new FlowLayout(FlowLayout.LEFT, SplusControlMetrics.HGAP, 0));
	this.setPreferredSize(fullDimension);
	this.setMinimumSize(fullDimension);
	}

public String getText() {
    return label.getText();
    }

public void setText(String text) {
    label.setText(text);
    }	

public void setEnabled(boolean enable) {
    label.setEnabled(enable);
    }

public boolean isEnabled() {
    return label.isEnabled();
    }

}
