/*
 * Builds a survival model formula string in a wide text field, starting from the value of a
 * caller's formula control and writing the result back to it in sendCommand. The user first builds
 * a response, picking single columns for Time 1, Censor Codes and, for counting or interval
 * censoring, Time 2, then pressing Add Response, which replaces the whole formula with "Surv(...)
 * ~ 1" or "censor(...) ~ 1". Term buttons then call addTerm, which refuses to work until a "~" is
 * present and appends the selected columns joined by an operator or wrapped in a function call.
 * dialogType chooses which term buttons are disabled and which censoring types are offered. show
 * refuses to open the dialog while the caller's data set combo is blank.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMethods;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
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

public class SurvivalFormulaDialog extends SplusDialog {
	/**
	 * The caller's control that seeds formulaField when the dialog is built and receives the
	 * finished formula in sendCommand.
	 */
	SplusControlMethods incomingFormulaField;
	SplusDataSetComboBox dataSet;
	/**
	 * One of the TYPE_ constants; read in the constructor and again by Add Response to choose
	 * "censor" over "Surv".
	 */
	int dialogType;
	
	SplusWideTextField formulaField;
	SplusDataColumnListBox varList;
	SplusButton transformButton;
	SplusButton mainButton;
	SplusButton intButton;
	SplusButton bothButton;
	SplusButton offsetButton;
	SplusButton strataButton;
	SplusButton clusterButton;
	SplusButton frailtyButton;
	SplusButton gammaButton;
	SplusButton splineButton;
	SplusButton ridgeButton;
	SplusButton timeOneButton;
	SplusButton codesButton;
	SplusButton timeTwoButton;
	SplusButton addResponseButton;
	SplusButton removeAllButton;
	SplusButton removeLastButton;
	
	
	SplusComboBox censorType;
	SplusTextField timeOneField;
	SplusTextField codesField;
	SplusTextField timeTwoField;
	
	public static final int TYPE_SURVFIT = 1;
	public static final int TYPE_COXPH = 2;
	public static final int TYPE_SURVREG = 3;
	public static final int TYPE_CENSORREG = 4;
	
	public SurvivalFormulaDialog(SplusControlMethods incomingFormulaField,
		SplusDataSetComboBox dataSet,
		int dialogType) {
		
		super("Survival Formula");
		
		this.incomingFormulaField = incomingFormulaField;
		this.dataSet = dataSet;
		this.dialogType = dialogType;
		
		// The Apply button is hidden, leaving sendCommand as the only point where the formula is
		// copied back.
		setApplyVisible(false);
		
		JPanel dialogPanel = new JPanel();
		Box columnPanel = new Box(BoxLayout.X_AXIS);
		Box formulaPanel = new Box(BoxLayout.X_AXIS);
		Box leftPanel = new Box(BoxLayout.Y_AXIS);
		Box rightPanel = new Box(BoxLayout.Y_AXIS);
		columnPanel.add(leftPanel);
		columnPanel.add(rightPanel);
		dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
		dialogPanel.add(columnPanel);
		dialogPanel.add(formulaPanel);
		
		SplusGroupPanel varGroup = new SplusGroupPanel("Variables");
		leftPanel.add(varGroup);
		
		varList = new SplusDataColumnListBox("Choose Variables", 'V', dataSet);
		varGroup.add(varList);
		
		transformButton = new SplusButton("Transformation", 'T');
		transformButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					TransformationBuilderDialog d =
						new TransformationBuilderDialog(varList);
					d.show();
				}
			});
		
		Box buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(transformButton);
		buttonPanel.add(Box.createHorizontalGlue());
		varGroup.add(Box.createVerticalStrut(5));
		varGroup.add(buttonPanel);
		varGroup.add(Box.createVerticalStrut(5));
		
		SplusGroupPanel addTermsGroup = new SplusGroupPanel("Add Terms");
		leftPanel.add(addTermsGroup);
		JPanel termPanel = new JPanel();
		// Five rows of two cells hold the ten term buttons below in the order they are added.
		termPanel.setLayout(new GridLayout(5, 2, 5, 5));
		
		// Binary buttons join the first selected column with "+" and later ones with their own
		// operator; the rest wrap each selected column in a call such as strata(x).
		mainButton = new SplusButton("Main Effect: (+)", 'M');
		termPanel.add(mainButton);
		mainButton.addActionListener(
			new AddTermActionListener("+", true));
		
		intButton = new SplusButton("Interaction: (:)", 'I');
		termPanel.add(intButton);
		intButton.addActionListener(
			new AddTermActionListener(":", true));
		
		bothButton = new SplusButton("Main+Interact: (*)", 'N');
		termPanel.add(bothButton);
		bothButton.addActionListener(
			new AddTermActionListener("*", true));
		
		offsetButton = new SplusButton("Offset", 'O');
		termPanel.add(offsetButton);
		offsetButton.addActionListener(
			new AddTermActionListener("offset", false));
		
		strataButton = new SplusButton("Strata", 'S');
		termPanel.add(strataButton);
		strataButton.addActionListener(
			new AddTermActionListener("strata", false));
		
		clusterButton = new SplusButton("Cluster", 'L');
		termPanel.add(clusterButton);
		clusterButton.addActionListener(
			new AddTermActionListener("cluster", false));
		
		frailtyButton = new SplusButton("Frailty", 'A');
		termPanel.add(frailtyButton);
		frailtyButton.addActionListener(
			new AddTermActionListener("frailty", false));

		gammaButton = new SplusButton("Gamma Frailty", 'Y');
		termPanel.add(gammaButton);
		gammaButton.addActionListener(
			new AddTermActionListener("frailty.gamma", false));

		splineButton = new SplusButton("Spline", 'P');
		termPanel.add(splineButton);
		splineButton.addActionListener(
			new AddTermActionListener("pspline", false));

		ridgeButton = new SplusButton("Ridge", 'D');
		termPanel.add(ridgeButton);
		ridgeButton.addActionListener(
			new AddTermActionListener("ridge", false));

		addTermsGroup.add(termPanel);
		addTermsGroup.add(Box.createVerticalStrut(5));
		
		// Disable buttons based on dialog type.
		if (dialogType == TYPE_CENSORREG) {
			// For TYPE_CENSORREG only main, interaction, both and offset and strata remain usable.
			clusterButton.setEnabled(false);
			frailtyButton.setEnabled(false);
			gammaButton.setEnabled(false);
			splineButton.setEnabled(false);
			ridgeButton.setEnabled(false);
			
		} else if (dialogType == TYPE_SURVREG) {
			// For TYPE_SURVREG only main, interaction, both, spline and ridge remain usable.
			offsetButton.setEnabled(false);
			strataButton.setEnabled(false);
			clusterButton.setEnabled(false);
			frailtyButton.setEnabled(false);
			gammaButton.setEnabled(false);
			
		} else if (dialogType == TYPE_SURVFIT) {
			// For TYPE_SURVFIT only Main Effect remains usable; TYPE_COXPH has no branch, so all
			// ten buttons stay enabled there.
			intButton.setEnabled(false);
			bothButton.setEnabled(false);
			offsetButton.setEnabled(false);
			strataButton.setEnabled(false);
			clusterButton.setEnabled(false);
			frailtyButton.setEnabled(false);
			gammaButton.setEnabled(false);
			splineButton.setEnabled(false);
			ridgeButton.setEnabled(false);

		}
		
		SplusGroupPanel responseGroup = new SplusGroupPanel("Survival Response");
		rightPanel.add(responseGroup);
		
		censorType = new SplusComboBox("Censoring Type", 'T',
			new String[] {"right", "left", "counting"});
		censorType.setValue("right");
		censorType.setEditable(false);
		responseGroup.add(censorType);
		
		// TYPE_CENSORREG adds "interval" and TYPE_SURVREG adds "interval" and "interval2"; the
		// other types keep the three choices given above.
		if (dialogType == TYPE_CENSORREG) {
			censorType.setOptionList(new String[] {
				"right", "left", "counting", "interval"});
		} else if (dialogType == TYPE_SURVREG) {
			censorType.setOptionList(new String[] {
				"right", "left", "counting", "interval", "interval2"});
		}
		
		// The fields this listener touches are assigned further down the constructor, so it
		// depends on running only after construction has finished.
		censorType.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					String selectedValue = censorType.getValue();
					// Only the types that need a second time enable Time 2; for "right" or "left"
					// the Time 2 value is also cleared so Add Response cannot pick up a stale one.
					boolean isEnabled = selectedValue.equals("counting") ||
						selectedValue.equals("interval") ||
						selectedValue.equals("interval2");
					timeTwoButton.setEnabled(isEnabled);
					timeTwoField.setEnabled(isEnabled);
					if (!isEnabled) {
						timeTwoField.setValue("");
					}
					// Any censoring change wipes the formula, so the response must be rebuilt with
					// Add Response before adding terms.
					formulaField.setValue("");
				}
			});
		
		timeOneButton = new SplusButton("Time 1", '1');
		timeOneButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					String[] selectedValues = varList.getValues();
					// Exactly one selected column is copied into the Time 1 field; zero or several
					// only show a message and change nothing.
					if (selectedValues.length == 1) {
						timeOneField.setValue(selectedValues[0]);
						// Clearing the formula forces the response to be rebuilt from the new Time
						// 1 value.
						formulaField.setValue("");
					} else if (selectedValues.length == 0) {
						JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
							"Select a variable for Time 1.");
					} else {
						JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
							"Select only one variable for Time 1.");
					}
				}
			});
		
		buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(timeOneButton);
		buttonPanel.add(Box.createHorizontalGlue());
		responseGroup.add(Box.createVerticalStrut(5));
		responseGroup.add(buttonPanel);
		responseGroup.add(Box.createVerticalStrut(5));
		
		timeOneField = new SplusTextField("          -->");
		responseGroup.add(timeOneField);
		
		codesButton = new SplusButton("Censor Codes", 'C');
		codesButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					String[] selectedValues = varList.getValues();
					// Same single-column rule as Time 1; a new censor code column also clears the
					// formula.
					if (selectedValues.length == 1) {
						codesField.setValue(selectedValues[0]);
						formulaField.setValue("");
					} else if (selectedValues.length == 0) {
						JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
							"Select a variable for Censor Codes.");
					} else {
						JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
							"Select only one variable for Censor Codes.");
					}
				}
			});
		
		buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(codesButton);
		buttonPanel.add(Box.createHorizontalGlue());
		responseGroup.add(Box.createVerticalStrut(5));
		responseGroup.add(buttonPanel);
		responseGroup.add(Box.createVerticalStrut(5));
		
		codesField = new SplusTextField("          -->");
		responseGroup.add(codesField);
		
		timeTwoButton = new SplusButton("Time 2", '2');
		// Disabled at start because the censoring type starts on "right"; the censorType listener
		// enables it for counting and interval types.
		timeTwoButton.setEnabled(false);
		timeTwoButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					String[] selectedValues = varList.getValues();
					// Same single-column rule as Time 1; a new Time 2 column also clears the
					// formula.
					if (selectedValues.length == 1) {
						timeTwoField.setValue(selectedValues[0]);
						formulaField.setValue("");
					} else if (selectedValues.length == 0) {
						JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
							"Select a variable for Time 2.");
					} else {
						JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
							"Select only one variable for Time 2.");
					}
				}
			});
		
		buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(timeTwoButton);
		buttonPanel.add(Box.createHorizontalGlue());
		responseGroup.add(Box.createVerticalStrut(5));
		responseGroup.add(buttonPanel);
		responseGroup.add(Box.createVerticalStrut(5));
		
		timeTwoField = new SplusTextField("          -->");
		timeTwoField.setEnabled(false);
		responseGroup.add(timeTwoField);
		
		addResponseButton = new SplusButton("Add Response", 'R');
		addResponseButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					String selectedValue = censorType.getValue();
					String responseFunction = "Surv";
					if (dialogType == TYPE_CENSORREG) {
						responseFunction = "censor";
					}
					
					String formula;
					
					// Left and right censoring take time and codes only; every other type inserts
					// Time 2 between them. For example, start, stop and event with "counting" give
					// "Surv(start, stop, event, type='counting') ~ 1". Empty fields are inserted
					// as they are, and the result replaces any existing terms.
					if (selectedValue.equals("left") || selectedValue.equals("right")) {
						formula = responseFunction +
							"(" + timeOneField.getValue() + ", " +
							codesField.getValue() + ", " +
							"type='" + selectedValue + "') ~ 1";
					} else {
						formula = responseFunction +
							"(" + timeOneField.getValue() + ", " +
							timeTwoField.getValue() + ", " +
							codesField.getValue() + ", " +
							"type='" + selectedValue + "') ~ 1";
					}
					
					formulaField.setValue(formula);
				}
			});
		
		buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(addResponseButton);
		buttonPanel.add(Box.createHorizontalGlue());
		responseGroup.add(Box.createVerticalStrut(5));
		responseGroup.add(buttonPanel);
		responseGroup.add(Box.createVerticalStrut(5));
		
		SplusGroupPanel removeGroup = new SplusGroupPanel("Remove");
		rightPanel.add(removeGroup);
		
		JPanel buttonGrid = new JPanel();
		buttonGrid.setLayout(new GridLayout(1, 2, 5, 5));
		removeGroup.add(buttonGrid);
		removeGroup.add(Box.createVerticalStrut(5));
		
		removeAllButton = new SplusButton("Remove All", 'R');
		buttonGrid.add(removeAllButton);
		removeAllButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Clears the response along with all terms, so Add Response is needed again
					// before addTerm will accept anything.
					formulaField.setValue("");
				}
			});
		
		removeLastButton = new SplusButton("Remove Last", 'L');
		buttonGrid.add(removeLastButton);
		removeLastButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					String formula = formulaField.getValue();
					if (formula.length() > 0) {
						// Cuts at the last "+", so "Surv(t, s, type='right') ~ a+strata(g)"
						// becomes "... ~ a"; terms joined only by ":" or "*" contain no "+", so a
						// formula such as "... ~ a*b" is cleared entirely, response included.
						int lastPlusPos = formula.lastIndexOf("+");
						if (lastPlusPos > 0) {
							formulaField.setValue(formula.substring(0, lastPlusPos));
						} else {
							formulaField.setValue("");
						}
					}
				}
			});
		
		SplusGroupPanel fGroup = new SplusGroupPanel("");
		formulaPanel.add(fGroup);
		formulaField = new SplusWideTextField("Formula", 'F');
		fGroup.add(formulaField);
		// formulaField is created last, after every listener that writes to it; it starts from the
		// caller's current formula text.
		formulaField.setValue(incomingFormulaField.getValue());
		
		setCenterPanel(dialogPanel);
	}
	
	public void sendCommand() {
		// Copies the built formula back to the caller's control unchanged, even if it is empty or
		// still ends in "~ 1".
		incomingFormulaField.setValue(formulaField.getValue());
	}
	
	/**
	 * Holds the operator text and binary flag fixed at construction for one term button, so all
	 * term buttons share the single addTerm method.
	 */
	private class AddTermActionListener implements ActionListener {
		String operator;
		boolean isBinary;
		
		AddTermActionListener(String op, boolean isBin) {
			operator = op;
			isBinary = isBin;
		}
		
		public void actionPerformed(ActionEvent e) {
			addTerm(operator, isBinary);
		}
	}
	
	/**
	 * Appends the selected columns as terms to the right side of the formula. It needs a "~",
	 * drops a lone "1" on the right so the first term replaces it, then joins terms: with "*" and
	 * columns a and b, "Surv(t, s, type='right') ~ 1" becomes "...~a*b", and a later strata for g
	 * and h gives "...~a*b+strata(g)+strata(h)".
	 */
	private void addTerm(String operator, boolean isBinary) {
		String formula = formulaField.getValue().trim();
		int tildePos = formula.indexOf('~');
		String[] terms = varList.getValues();
		
		if (tildePos < 0) {
			JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
				"Add response before adding other terms.");
			return;
		}
		
		// Only a right side that is exactly "1" after trimming is dropped; everything up to and
		// including "~" is kept.
		if (formula.substring(tildePos + 1).trim().equals("1")) {
			formula = formula.substring(0, tildePos + 1);
		}
		
		// With no columns selected the formula is left unchanged, apart from the "1" dropped in
		// the local copy, which is never written back.
		if (terms.length == 0) {
			JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
				"Select variables to add terms.");
			
		} else {
			String newFormula;
			
			if (isBinary) {
				// After the "~" is stripped to the end, the first term follows it directly;
				// otherwise a "+" separates the new group from earlier terms.
				if (formula.endsWith("~")) {
					newFormula = formula + terms[0];
				} else {
					newFormula = formula + "+" + terms[0];
				}
				
				for (int i = 1; i < terms.length; ++ i) {
					newFormula += operator + terms[i];
				}
				
			} else {
				if (formula.endsWith("~")) {
					newFormula = formula + operator + "(" + terms[0] + ")";
				} else {
					newFormula = formula + "+" + operator + "(" + terms[0] + ")";
				}
				
				for (int i = 1; i < terms.length; ++ i) {
					newFormula += "+" + operator + "(" + terms[i] + ")";
				}
			}
			
			formulaField.setValue(newFormula);
		}
	}
	
	public void show() {
		// A data set with only blank text counts as empty; the dialog then is not shown and only a
		// message appears, since varList needs the caller's data set to list columns.
		if (dataSet.getValue().trim().length() == 0) {
			JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
				"Enter Data Set before building formula.");
		} else {
			super.show();
		}
	}
}
