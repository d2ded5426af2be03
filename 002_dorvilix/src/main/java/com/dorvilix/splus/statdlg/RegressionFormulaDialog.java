/*
 * Lets the user build a model formula string in a dialog: the user picks columns of the chosen
 * data set, and buttons add response, operator-joined or function-wrapped terms to an editable
 * formula field. That field is seeded from the caller's field, and sendCommand copies the edited
 * text back to it. Every edit handler reads the trimmed formula and the current variable
 * selection, checks for the '~' separator, builds a new string and writes it back to formulaField.
 * dialogType is read only while building the controls, to switch off buttons that do not fit the
 * model kind, and show refuses to open while no data set is named.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusControlMethods;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSystem;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RegressionFormulaDialog extends SplusDialog {

    /**
     * The caller's formula control; it provides the starting text and receives the result in
     * sendCommand, so edits here stay local until then.
     */
    SplusControlMethods incomingFormulaField;
    SplusDataSetComboBox dataSet;
    /**
     * Checked only in the constructor against the TYPE_ constants; any value with no matching
     * branch, TYPE_GAM included, leaves every add button enabled.
     */
    int dialogType;

    SplusWideTextField formulaField;
    SplusDataColumnListBox varList;
    SplusButton transformButton;
    SplusButton responseButton;
    SplusButton mainButton;
    SplusButton intButton;
    SplusButton bothButton;
    SplusButton quadButton;
    SplusButton cubicButton;
    SplusButton splineButton;
    SplusButton loessButton;
    SplusButton offsetButton;
    SplusButton interceptButton;
    SplusButton termButton;
    SplusButton removeAllButton;
    SplusButton removeLastButton;

    public static final int TYPE_MAIN_ONLY = 1;
    public static final int TYPE_LM = 2;
    public static final int TYPE_ANOVA = 3;
    public static final int TYPE_MANOVA = 4;
    public static final int TYPE_GLM = 5;
    public static final int TYPE_GAM = 6;

    public RegressionFormulaDialog(SplusControlMethods incomingFormulaField,
            SplusDataSetComboBox dataSet,
            int dialogType) {

        super("Formula");

        this.incomingFormulaField = incomingFormulaField;
        this.dataSet = dataSet;
        this.dialogType = dialogType;

        // The apply button is hidden, so the edited formula leaves the dialog only through
        // sendCommand.
        setApplyVisible(false);

        JPanel mainPanel = new JPanel();
        Box columnsBox = new Box(BoxLayout.X_AXIS);
        Box formulaBox = new Box(BoxLayout.X_AXIS);
        Box leftBox = new Box(BoxLayout.Y_AXIS);
        Box rightBox = new Box(BoxLayout.Y_AXIS);

        columnsBox.add(leftBox);
        columnsBox.add(rightBox);

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(columnsBox);
        mainPanel.add(formulaBox);

        SplusGroupPanel variablesPanel = new SplusGroupPanel("Variables");
        leftBox.add(variablesPanel);
        varList = new SplusDataColumnListBox("Choose Variables", 'V', this.dataSet);
        variablesPanel.add(varList);
        transformButton = new SplusButton("Transformation", 'T');
        transformButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new TransformationBuilderDialog(varList).show();
            }
        });
        Box transformRowBox = new Box(BoxLayout.X_AXIS);
        transformRowBox.add(Box.createHorizontalStrut(5));
        transformRowBox.add(transformButton);
        transformRowBox.add(Box.createHorizontalGlue());
        variablesPanel.add(Box.createVerticalStrut(5));
        variablesPanel.add(transformRowBox);
        variablesPanel.add(Box.createVerticalStrut(5));

        SplusGroupPanel addPanel = new SplusGroupPanel("Add");
        leftBox.add(addPanel);

        JPanel operatorsPanel = new JPanel();
        // Ten add buttons fill this five-row, two-column grid row by row in the order they are
        // added, so reordering the add calls moves buttons on screen.
        operatorsPanel.setLayout(new GridLayout(5, 2, 5, 5));

        responseButton = new SplusButton("Response", 'R');
        operatorsPanel.add(responseButton);
        responseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setResponse();
            }
        });

        mainButton = new SplusButton("Main Effect: (+)", 'M');
        operatorsPanel.add(mainButton);
        mainButton.addActionListener(new AddOperatorActionListener("+"));

        intButton = new SplusButton("Interaction: (:)", 'I');
        operatorsPanel.add(intButton);
        intButton.addActionListener(new AddOperatorActionListener(":"));

        bothButton = new SplusButton("Main+Interact: (*)", 'N');
        operatorsPanel.add(bothButton);
        bothButton.addActionListener(new AddOperatorActionListener("*"));

        quadButton = new SplusButton("Quadratic: (x^2)", 'Q');
        operatorsPanel.add(quadButton);
        quadButton.addActionListener(new AddFunctionActionListener("(", "^2)"));

        cubicButton = new SplusButton("Cubic: (x^3)", 'C');
        operatorsPanel.add(cubicButton);
        cubicButton.addActionListener(new AddFunctionActionListener("(", "^3)"));

        splineButton = new SplusButton("Spline: (s)", 'S');
        operatorsPanel.add(splineButton);
        splineButton.addActionListener(new AddFunctionActionListener("s(", ")"));

        loessButton = new SplusButton("Loess: (lo)", 'E');
        operatorsPanel.add(loessButton);
        loessButton.addActionListener(new AddFunctionActionListener("lo(", ")"));

        offsetButton = new SplusButton("Offset: (offset)", 'O');
        operatorsPanel.add(offsetButton);
        offsetButton.addActionListener(new AddFunctionActionListener("offset(", ")"));

        interceptButton = new SplusButton("No Intercept", 'P');
        operatorsPanel.add(interceptButton);
        interceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNoIntercept();
            }
        });

        // Switches off buttons per model kind: main-only keeps just Response and Main Effect, LM
        // drops spline, loess and offset, ANOVA and MANOVA also drop quadratic and cubic, and GLM
        // drops only spline and loess.
        if (dialogType == TYPE_MAIN_ONLY) {
            intButton.setEnabled(false);
            bothButton.setEnabled(false);
            quadButton.setEnabled(false);
            cubicButton.setEnabled(false);
            splineButton.setEnabled(false);
            loessButton.setEnabled(false);
            offsetButton.setEnabled(false);
            interceptButton.setEnabled(false);
        }
        else
            if (dialogType == TYPE_LM) {
                splineButton.setEnabled(false);
                loessButton.setEnabled(false);
                offsetButton.setEnabled(false);
            }
            else
                if (dialogType == TYPE_ANOVA || dialogType == TYPE_MANOVA) {
                    quadButton.setEnabled(false);
                    cubicButton.setEnabled(false);
                    splineButton.setEnabled(false);
                    loessButton.setEnabled(false);
                    offsetButton.setEnabled(false);
                }
                else
                    if (dialogType == TYPE_GLM) {
                        splineButton.setEnabled(false);
                        loessButton.setEnabled(false);
                    }

        addPanel.add(operatorsPanel);
        addPanel.add(Box.createVerticalStrut(5));

        rightBox.add(new SplusBoxFiller());

        SplusGroupPanel removePanel = new SplusGroupPanel("Remove");
        rightBox.add(removePanel);
        JPanel removeButtonsPanel = new JPanel();
        removeButtonsPanel.setLayout(new GridLayout(1, 2, 5, 5));
        removePanel.add(removeButtonsPanel);
        removePanel.add(Box.createVerticalStrut(5));
        removeAllButton = new SplusButton("Remove All", 'R');
        removeButtonsPanel.add(removeAllButton);
        removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears the whole formula, response included, so the next term button will ask
                // for a response first.
                formulaField.setValue("");
            }
        });

        removeLastButton = new SplusButton("Remove Last", 'L');
        removeButtonsPanel.add(removeLastButton);
        removeLastButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cuts the text at the last '+', removing the last added group, e.g. "y ~ a+b:c"
                // becomes "y ~ a" and "y ~ a+ -1" becomes "y ~ a"; with no '+' past index 0, e.g.
                // "y ~ a", the whole formula is cleared.
                String value = formulaField.getValue();
                if (value.length() > 0) {
                    int lastIndexOf = value.lastIndexOf("+");
                    if (lastIndexOf > 0) {
                        formulaField.setValue(value.substring(0, lastIndexOf));
                    }
                    else {
                        formulaField.setValue("");
                    }
                }
            }
        });

        SplusGroupPanel formulaPanel = new SplusGroupPanel("");
        formulaBox.add(formulaPanel);
        formulaField = new SplusWideTextField("Formula", 'F');
        formulaPanel.add(formulaField);

        // Runs after formulaField is assigned above; the remove listeners created earlier refer to
        // formulaField only when clicked, so their earlier creation is fine.
        formulaField.setValue(this.incomingFormulaField.getValue());

        setCenterPanel(mainPanel);

    }

    public void sendCommand() {
        // Copies the edited text into the caller's field; this is the dialog's only write to
        // incomingFormulaField.
        incomingFormulaField.setValue(formulaField.getValue());
    }

    /**
     * Binds one operator string to a button so a shared handler, addOperatorTerm, serves Main
     * Effect, Interaction and Main+Interact.
     */
    private class AddOperatorActionListener implements ActionListener {
        String operator;

        AddOperatorActionListener(String operator) {
            this.operator = operator;
        }

        public void actionPerformed(ActionEvent e) {
            addOperatorTerm(operator);
        }
    }

    /**
     * Holds the text placed before and after each selected variable, e.g. "s(" and ")" give
     * "s(x)", and "(" with "^2)" gives "(x^2)".
     */
    private class AddFunctionActionListener implements ActionListener {
        String prepend;
        String append;

        AddFunctionActionListener(String prepend, String append) {
            this.prepend = prepend;
            this.append = append;
        }

        public void actionPerformed(ActionEvent e) {
            addFunctionTerm(prepend, append);
        }
    }

    /**
     * Joins the first selected variable to the formula with '+' and the rest to it with the given
     * operator. Trace: formula "y ~ .", selection [a, b, c], operator ":" drops the "." to give "y
     * ~", then "y ~ a", then "y ~ a:b:c"; on "y ~ x" the same click gives "y ~ x+a:b:c".
     */
    private void addOperatorTerm(String operator) {
        String formula = formulaField.getValue().trim();
        int indexOf = formula.indexOf('~');
        String[] values = varList.getValues();

        if (indexOf < 0) {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Add response before adding other terms.");
            return;
        }
        // A lone "." after '~' stands for all columns and is replaced, not extended, so added
        // terms never follow it.
        if (formula.substring(indexOf + 1).trim().equals(".")) {
            formula = formula.substring(0, indexOf + 1);
        }

        // Checked after the '~' test, so with neither a response nor a selection the response
        // message is the one shown.
        if (values.length == 0) {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Select variables to add terms.");
            return;
        }

        String newFormula;
        // Right after '~' a space is used instead of '+', so the first term does not start with a
        // stray operator.
        if (formula.endsWith("~")) {
            newFormula = formula + " " + values[0];
        }
        else {
            newFormula = formula + "+" + values[0];
        }

        for (int i = 1; i < values.length; i++) {
            newFormula = newFormula + operator + values[i];
        }

        formulaField.setValue(newFormula);

    }

    /**
     * Wraps each selected variable with prepend and append and joins every wrapped term with '+'.
     * Trace: Quadratic on "y ~ x" with selection [a, b] gives "y ~ x+(a^2)+(b^2)"; on "y ~ ." it
     * gives "y ~ (a^2)+(b^2)".
     */
    private void addFunctionTerm(String prepend, String append) {
        String formula = formulaField.getValue().trim();
        int indexOf = formula.indexOf('~');
        String[] values = varList.getValues();

        if (indexOf < 0) {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Add response before adding other terms.");
            return;
        }
        if (formula.substring(indexOf + 1).trim().equals(".")) {
            formula = formula.substring(0, indexOf + 1);
        }

        if (values.length == 0) {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Select variables to add terms.");
            return;
        }

        String newFormula;
        if (formula.endsWith("~")) {
            newFormula = formula + " " + prepend + values[0] + append;
        }
        else {
            newFormula = formula + "+" + prepend + values[0] + append;
        }

        for (int i = 1; i < values.length; i++) {
            newFormula = newFormula + "+" + prepend + values[i] + append;
        }

        formulaField.setValue(newFormula);

    }

    /**
     * Adds a "-1" term. "y ~ ." becomes "y ~ -1"; "y ~ a" becomes "y ~ a+ -1"; a second click
     * leaves it alone because "-1" is then found past index 0. Only an empty formula is refused
     * here; a '~' is not required.
     */
    private void addNoIntercept() {
        String formula = formulaField.getValue().trim();
        int indexOf = formula.indexOf('~');

        if (formula.length() == 0) {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Add response before adding other terms.");
            return;
        }
        if (formula.substring(indexOf + 1).trim().equals(".")) {
            formula = formula.substring(0, indexOf + 1) + " -1";
        }
        else
            if (formula.indexOf("-1") <= 0) {
                formula = formula + "+ -1";
            }

        formulaField.setValue(formula);
    }

    /**
     * Puts the selection in front of '~': one variable is used as is, several become
     * "cbind(a,b,...)". With no '~' the result is "resp ~ ."; otherwise everything before '~' is
     * replaced and the right side is kept, e.g. "old ~ x" with [a, b] gives "cbind(a,b) ~ x".
     */
    private void setResponse() {
        String formula = formulaField.getValue().trim();
        int indexOf = formula.indexOf('~');
        String[] values = varList.getValues();
        String responseTerm;
        String newFormula;

        if (values.length == 0) {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Select variable to add response.");
            return;
        }

        if (values.length == 1) {
            responseTerm = values[0];
        }
        else {
            String cbindTerm = "cbind(" + values[0];
            for (int i = 1; i < values.length; i++)
                cbindTerm = cbindTerm + "," + values[i];
            responseTerm = cbindTerm + ")";
        }

        if (indexOf < 0) {
            newFormula = responseTerm + " ~ .";
        }
        else {
            newFormula = responseTerm + " " + formula.substring(indexOf);
        }

        formulaField.setValue(newFormula);
    }

    /**
     * Opens only when the data set control holds non-blank text; otherwise a message is shown and
     * the dialog stays hidden.
     */
    public void show() {
        if (dataSet.getValue().trim().length() == 0) {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Enter Data Set before building formula.");
        }
        else {
            super.show();
        }

    }

}
