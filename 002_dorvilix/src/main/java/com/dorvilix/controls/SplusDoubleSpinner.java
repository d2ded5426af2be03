/*
 * Builds a labeled numeric spinner from a text field and a vertical scroll bar. Each scroll step
 * adds or subtracts incrementValue from the number currently typed, and the result is clamped
 * between the minimum and maximum. The text field holds the value. The bar only supplies the
 * direction and count of steps through ScrollListener, which compares the new bar value with
 * lastStepValue.
 */
package com.dorvilix.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

public class SplusDoubleSpinner extends SplusLabelBox implements SplusControlMethods {

    JTextField textField;
    JScrollBar scrollBar;
    JLabel label;

    double minValue;
    double maxValue;
    double incrementValue;

    /**
     * numSteps is the range divided by the increment, with the fraction dropped: 0 to 1 in steps
     * of 0.3 gives 3. lastStepValue is the bar position seen at the previous adjustment.
     */
    int numSteps;
    int lastStepValue;

    static int SCROLL_WIDTH = 15;

    public SplusDoubleSpinner(String label) {
        // Defaults to 0 through 100 in steps of 1.
        this(label, 0.0, 100.0, 1.0);
    }

    public SplusDoubleSpinner(String label, char mnemonic) {
        this(label, 0.0, 100.0, 1.0);
        setMnemonic(mnemonic);
    }

    public SplusDoubleSpinner(String label, int mnemonic) {
        this(label, 0.0, 100.0, 1.0);
        setMnemonic(mnemonic);
    }

    public SplusDoubleSpinner(String label, int mnemonic,
        double minValue, double maxValue, double incrementValue) {
        this(label, minValue, maxValue, incrementValue);
        setMnemonic(mnemonic);
    }

    public SplusDoubleSpinner(String label, char mnemonic,
        double minValue, double maxValue, double incrementValue) {
        this(label, minValue, maxValue, incrementValue);
        setMnemonic(mnemonic);
    }


    public SplusDoubleSpinner(String label, double minValue, double maxValue, double incrementValue) {
        super(label);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.incrementValue = incrementValue;

        numSteps = (int)((maxValue - minValue) / incrementValue);
        lastStepValue = numSteps;

        Dimension constraint = SplusControlMetrics.getLabelDimension();

        textField = new JTextField();
        textField.setPreferredSize(new Dimension(constraint.width - SCROLL_WIDTH, constraint.height));
        // The field starts at the minimum while the bar starts at its bottom position numSteps, so
        // the first moves can only go upward.
        textField.setText(new Double(this.minValue).toString());

        scrollBar = new JScrollBar(JScrollBar.VERTICAL, lastStepValue, 0, 0, numSteps);
        scrollBar.setPreferredSize(new Dimension(SCROLL_WIDTH, constraint.height));
        scrollBar.addAdjustmentListener(new ScrollListener());

        JPanel cntrlPanel = new JPanel();
        cntrlPanel.setLayout(new BorderLayout(0,0));
        cntrlPanel.add(textField, BorderLayout.CENTER);
        cntrlPanel.add(scrollBar, BorderLayout.EAST);

        cntrlPanel.setPreferredSize(constraint);
        cntrlPanel.setMinimumSize(constraint);
        cntrlPanel.setMaximumSize(constraint);

        setActionControl(cntrlPanel);
        setLabelFor(textField);
    }

    private class ScrollListener implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent e) {
            double curVal;

            try {
                // Text that does not parse as a number is treated as the minimum before stepping.
                curVal = Double.valueOf(textField.getText()).doubleValue();
            }
            catch(NumberFormatException nfe) {
                curVal = minValue;
            }

            int newScrollVal = e.getValue();
            // Moving the bar up lowers its value, which gives a positive offset and a larger
            // number. With increment 1, the bar going from 100 to 99 turns 5.0 into 6.0, and then
            // going from 95 to 99 turns 6.0 into 2.0.
            int offset = (lastStepValue - newScrollVal);
            double newVal = curVal + (offset * incrementValue);
            // Clamping keeps the field in range while the bar still moves, so steps taken past a
            // limit are not carried forward.
            double constraintVal = Math.min(newVal, maxValue);
            constraintVal = Math.max(constraintVal, minValue);
            textField.setText(new Double(constraintVal).toString());

            lastStepValue = newScrollVal;
        }
    }

    private class TextListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            setValue(textField.getText());
        }
    }

    public String getValue() {
        return textField.getText();
    }

    public void setValue(String value) {
        textField.setText(value);
    }

    public String[] getOptionList() {
        return null;
    }

    public void setOptionList(String[] optList) {
        ;
    }

    public boolean isEnabled() {
        return textField.isEnabled();
    }

    /**
     * Enabling or disabling applies to the field, the bar and the label together.
     */
    public void setEnabled(boolean b) {
        textField.setEnabled(b);
        scrollBar.setEnabled(b);
        setLabelEnabled(b);
    }

    public void addActionListener(ActionListener l) {
        // Listeners attach to the text field itself, so they fire on Enter in the field and not on
        // scroll steps.
        textField.addActionListener(l);
    }
}
