/*
 * Builds a two-tab form for the S-PLUS menuStep function. Each input control is registered with
 * one SplusFunctionInfo under an argument name such as data, formula.lower or print.anova.p. The
 * Model tab holds the data set, weights, subset, missing-value handling, the upper and lower scope
 * formulas, the stepping options and a Save As field, which is registered as the result control
 * rather than as an argument. The Results tab holds the print options. isComplete requires the
 * data set and both formulas.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusWideFormulaField;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A dialog which wraps a call to the S-PLUS <tt>menuStep</tt> function.
 */
public class StepwiseLinearRegressionDialog extends SplusDialog {
    /**
     * Held as a field because the weights combo, both formula-builder listeners and isComplete all
     * read the chosen data set after construction.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox weightsColumn;
    /**
     * The two formula fields are fields so the Create buttons can hand them to
     * RegressionFormulaDialog and isComplete can check them.
     */
    SplusWideFormulaField upperFormulaField;
    SplusWideFormulaField lowerFormulaField;
    SplusButton upperFormulaButton;
    SplusButton lowerFormulaButton;
    /**
     * Kept as fields so the Long Output listener can read one and enable or disable the other.
     */
    SplusCheckBox longOutput;
    SplusCheckBox correlationMatrix;

    public StepwiseLinearRegressionDialog() {
      

        super("Stepwise Linear Regression");

		JTabbedPane tabs = new JTabbedPane();

		// The info object is attached before any control exists; each control is then registered
		// with it as it is built.
		SplusFunctionInfo info = new SplusFunctionInfo("menuStep");
		
		setFunctionInfo(info);
		
		// TAB ONE
     
		JPanel tab = new JPanel();

		tabs.addTab("Model", tab);

		Box hPanel = new Box(BoxLayout.X_AXIS);
		Box subPanelMiddle = new Box(BoxLayout.X_AXIS);
				
		Box leftPanel = new Box(BoxLayout.Y_AXIS);
		Box rightPanel = new Box(BoxLayout.Y_AXIS);

		hPanel.add(leftPanel);
		hPanel.add(rightPanel);

		tab.setLayout(new BoxLayout(tab, BoxLayout.Y_AXIS));
		tab.add(hPanel);
		tab.add(subPanelMiddle);
		
			SplusGroupPanel top = new SplusGroupPanel("Data");
			leftPanel.add(top);
				dataSet = new SplusDataSetComboBox();

                top.add(dataSet);
                info.add(dataSet, "data");

				// The weights column choice is bound to dataSet and starts empty, so no column is
				// preselected.
				weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
				weightsColumn.setValue("");

				top.add(weightsColumn);
				info.add(weightsColumn, "weights");

				SplusSubsetField subsetField = new SplusSubsetField();

				top.add(subsetField);
				// Unlike the other controls, the subset field is registered without an explicit
				// argument name.
				info.add(subsetField);

				SplusCheckBox omitRows = new SplusCheckBox("Omit Rows with Missing Values", 'M');
				// Checkboxes report "T" when checked, the same value the Long Output listener
				// compares against, so missing-value rows start omitted.
				omitRows.setValue("T");

				top.add(omitRows);
				info.add(omitRows, "na.omit.p");

			SplusGroupPanel subPanelLeft = new SplusGroupPanel("Model Scope");			
			subPanelMiddle.add(subPanelLeft);

				upperFormulaField = new SplusWideFormulaField();

				upperFormulaField.setText("Upper Formula");
				upperFormulaField.setMnemonic('U');

				subPanelLeft.add(upperFormulaField);
				// The upper field is passed as formula and the lower one as formula.lower, which
				// together bound the stepwise search.
				info.add(upperFormulaField, "formula");

				lowerFormulaField = new SplusWideFormulaField();

				lowerFormulaField.setText("Lower Formula");
				lowerFormulaField.setMnemonic('L');

				subPanelLeft.add(lowerFormulaField);
				info.add(lowerFormulaField, "formula.lower");

				upperFormulaButton = new SplusButton("Create Upper Formula", 'C');
				upperFormulaButton.addActionListener(
					new ActionListener () {
						public void actionPerformed(ActionEvent e) {							
							// Each click builds a fresh linear-model formula dialog bound to the
							// upper field and the currently selected data set.
							new RegressionFormulaDialog(upperFormulaField, dataSet, RegressionFormulaDialog.TYPE_LM).show();							
						}
					}
				);

				lowerFormulaButton = new SplusButton("Create Lower Formula", 'C');
				lowerFormulaButton.addActionListener(
					new ActionListener () {
						public void actionPerformed(ActionEvent e) {							
							// Same as the upper button, but the built formula lands in the lower
							// field.
							new RegressionFormulaDialog(lowerFormulaField, dataSet, RegressionFormulaDialog.TYPE_LM).show();							
						}
					}
				);				

				JPanel formulaButtons = new JPanel();

				formulaButtons.setLayout(new GridLayout(1, 2, 5, 5));
								
				formulaButtons.add(upperFormulaButton);
				formulaButtons.add(lowerFormulaButton);

				Box buttonSubPanel = new Box(BoxLayout.X_AXIS);

				buttonSubPanel.add(Box.createHorizontalStrut(5));
				buttonSubPanel.add(formulaButtons);
				buttonSubPanel.add(Box.createHorizontalGlue());

				subPanelLeft.add(Box.createVerticalStrut(5));
				subPanelLeft.add(buttonSubPanel);
				subPanelLeft.add(Box.createVerticalStrut(5));

			tab.add(new SplusWideBoxFiller());

			SplusGroupPanel subPanelRight = new SplusGroupPanel("Stepping Options");
			rightPanel.add(subPanelRight);

				SplusComboBox stepDirection = new SplusComboBox("Stepping Direction", 'T', new String[] {"both", "backward", "forward"});
				stepDirection.setValue("both");
				// Making the combo non-editable limits direction to the three listed values, with
				// both as the default.
				stepDirection.setEditable(false);

                subPanelRight.add(stepDirection);   
                info.add(stepDirection, "direction", true);

				SplusCheckBox printTrace = new SplusCheckBox("Print a Trace of All Fits", 'P');
				printTrace.setValue("T");
				
				subPanelRight.add(printTrace);
                info.add(printTrace, "trace.p");				

			SplusGroupPanel subPanelRightSave = new SplusGroupPanel("Save Model Object");
			rightPanel.add(subPanelRightSave);


				SplusTextField saveAs = new SplusTextField("Save As", 'S');
                
				subPanelRightSave.add(saveAs);
				// Save As is the result control, not a function argument.
				info.setResultControl(saveAs);

			rightPanel.add(new SplusBoxFiller(2));


        // TAB TWO

		JPanel tab2 = new JPanel();
        
		tabs.addTab("Results", tab2);
        
		Box leftPanel2 = new Box(BoxLayout.Y_AXIS);
		Box rightPanel2 = new Box(BoxLayout.Y_AXIS);
        
		tab2.setLayout(new BoxLayout(tab2, BoxLayout.X_AXIS));
		tab2.add(leftPanel2);
		tab2.add(rightPanel2);

			SplusGroupPanel subPanelLeft2 = new SplusGroupPanel("Printed Results");
			leftPanel2.add(subPanelLeft2);

				SplusCheckBox shortOutput = new SplusCheckBox("Short Output", 'S');

				subPanelLeft2.add(shortOutput);
				info.add(shortOutput, "print.short.p");

				longOutput = new SplusCheckBox("Long Output", 'L');

				// Long Output starts checked, so the correlation option starts enabled without the
				// listener having run.
				longOutput.setValue("T");

				subPanelLeft2.add(longOutput);
				info.add(longOutput, "print.long.p");

				SplusCheckBox anovaTable = new SplusCheckBox("ANOVA Table", 'A');

				subPanelLeft2.add(anovaTable);
				info.add(anovaTable, "print.anova.p");

				correlationMatrix = new SplusCheckBox("Correlation Matrix of Estimates", 'C');

				subPanelLeft2.add(correlationMatrix);
				info.add(correlationMatrix, "print.correlation.p");

			// Correlation Matrix is enabled only while Long Output is "T". This runs only on
			// clicks, so the starting state relies on Long Output defaulting to checked.
			longOutput.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						correlationMatrix.setEnabled(longOutput.getValue().equals("T"));
					}
				}
			);
		
			leftPanel2.add(new SplusBoxFiller());
			rightPanel2.add(new SplusBoxFiller());

        setCenterPanel(tabs);
    }   
 
    public boolean isComplete() {
        // The && chain stops at the first control for which warnIfEmpty returns false, so at most
        // one control is flagged per attempt, checked in the order data set, upper formula, lower
        // formula.
        return warnIfEmpty(dataSet) && 
				warnIfEmpty(upperFormulaField) &&
				warnIfEmpty(lowerFormulaField);
    }
}
