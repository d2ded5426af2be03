/*
 * Builds the two-tab Discriminant Analysis dialog. The Model tab holds data, model, save-as and
 * variable controls, and the Results tab holds printed and saved output options. Each control is
 * registered with the "menuDiscrim" SplusFunctionInfo under a key string. Two shared listeners
 * keep the Cross-Validate, Predictive and Unbiased check boxes consistent with the family,
 * covariance structure, weights and frequencies. Column selections are copied into the formula
 * field, and isComplete requires a data set and a formula.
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
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusWideFormulaField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DiscriminantAnalysisDialog extends SplusDialog {

	/**
	 * These controls are fields because the inner listener classes and isComplete read or change
	 * them after the constructor returns.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox dependentColumn;
	SplusDataColumnComboBox weightsColumn;
	SplusDataColumnComboBox freqColumn;
	SplusDataColumnListBox independentColumnList;
	SplusWideFormulaField formulaField;
	SplusButton formulaButton;
	SplusComboBox family;
	SplusComboBox cov;
	SplusComboBox prior;
	SplusCheckBox savePlugIn;
	SplusCheckBox savePredictive;
	SplusCheckBox saveCross;
	SplusCheckBox saveUnbiased;

	//action listeners
	CvActionListener cvActionListener;
	/**
	 * One instance of each listener is shared. CvActionListener is attached to weights,
	 * frequencies and covariance structure, and FamilyActionListener to the family combo.
	 */
	FamilyActionListener familyActionListener;

	public DiscriminantAnalysisDialog() {
		super("Discriminant Analysis");
		JPanel pane;
		JTabbedPane tabbedPane = new JTabbedPane();
		SplusFunctionInfo si = new SplusFunctionInfo("menuDiscrim");
		this.setFunctionInfo(si);

		//**********Model tab*******************************
		pane = new JPanel();
		tabbedPane.addTab("Model", pane);
		Box modelBox = new Box(BoxLayout.X_AXIS);
		Box varBox = new Box(BoxLayout.X_AXIS);
		Box dataBox = new Box(BoxLayout.Y_AXIS);
		Box paramBox = new Box(BoxLayout.Y_AXIS);
		modelBox.add(dataBox);
		modelBox.add(paramBox);
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		pane.add(modelBox);
		pane.add(varBox);
		// The listeners are created here, before any of the combos below register them.
		cvActionListener = new CvActionListener();
		familyActionListener = new FamilyActionListener();
		// data panel
		SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
		dataBox.add(dataPanel);
		
		dataSet = new SplusDataSetComboBox();
		dataPanel.add(dataSet);
		si.add(dataSet, "data");
		
		weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
		// Weights and frequencies start blank, and a blank value is what lets Cross-Validate stay
		// enabled.
		weightsColumn.setValue("");
		dataPanel.add(weightsColumn);
		si.add(weightsColumn, "weights");
		// A change of weights or frequencies rechecks cross-validation, because any non-blank
		// value in either one disables it.
		weightsColumn.addActionListener(cvActionListener);
		
		freqColumn = new SplusDataColumnComboBox("Frequencies", 'Q', dataSet);
		freqColumn.setValue("");
		dataPanel.add(freqColumn);
		si.add(freqColumn, "frequencies");
		freqColumn.addActionListener(cvActionListener);
		
		SplusSubsetField subsetField = new SplusSubsetField();
		dataPanel.add(subsetField);
		si.add(subsetField, "subset");
		
		SplusCheckBox naOmitCheck = new SplusCheckBox("Omit Rows with Missing Values", 'M');
		naOmitCheck.setValue("T");
		dataPanel.add(naOmitCheck);
		si.add(naOmitCheck, "naOmit");

		// parameters panel
		SplusGroupPanel paramPanel = new SplusGroupPanel("Model");
		paramBox.add(paramPanel);
		
		family = new SplusComboBox("Family", 'A', new String[]{"classical", "principal component", "canonical"});
		// The family combo is not editable, so its value stays one of the three listed strings;
		// FamilyActionListener treats anything that is neither classical nor principal component
		// as canonical.
		family.setEditable(false);
		family.setValue("classical");
		paramPanel.add(family);
		si.add(family, "family", true);
		family.addActionListener(familyActionListener);
		
		// This starting list is the same one FamilyActionListener restores for the classical
		// family.
		cov = new SplusComboBox("Covariance Struct", 'C', new String[]{"homoscedastic", "spherical", 
				"proportional", "group spherical", "equal correlation", "heteroscedastic"});
		cov.setEditable(false);
		cov.setValue("homoscedastic");
		paramPanel.add(cov);
		si.add(cov, "cov.structure", true);
		cov.addActionListener(cvActionListener);
		
		prior = new SplusComboBox("Group Prior", 'G', new String[]{"none", "proportional", "uniform"});
		prior.setEditable(false);
		prior.setValue("proportional");
		paramPanel.add(prior);
		si.add(prior, "prior", true);
		
		//output panel
		SplusGroupPanel outputPanel = new SplusGroupPanel("Save Model Object");
		paramBox.add(outputPanel);
		
		SplusTextField saveAsField = new SplusTextField("Save As", 'S');
		outputPanel.add(saveAsField);
		si.setResultControl(saveAsField);
		paramBox.add(new SplusBoxFiller(5));
		
		//*********variables panel***********************
		SplusGroupPanel varPanel = new SplusGroupPanel("Variables");
		varBox.add(varPanel);

		//dependent variable
		dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
		dependentColumn.setValue("");
		varPanel.add(dependentColumn);
		si.add(dependentColumn, "");
		

		//independent variable(s)
		independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
		// "<ALL>" is offered as an extra entry ahead of the data set's columns.
		independentColumnList.setPrepend(new String[]{"<ALL>"});
		varPanel.add(independentColumnList);
		si.add(independentColumnList, "");
		

		formulaField = new SplusWideFormulaField();
		varPanel.add(formulaField);
		si.add(formulaField, "formula");
		
		// Each change of the dependent column is pushed into the formula field, and the
		// independent list does the same below, so the formula follows the column selections.
		dependentColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				formulaField.setDependentValue(dependentColumn.getValue());
			}
		});
		independentColumnList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				formulaField.setIndependentValue(independentColumnList.getValue());
			}
		});
		
		formulaButton = new SplusButton("Create Formula", 'C');
		formulaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The formula builder gets this dialog's formulaField and dataSet, so what it
				// builds lands in the control registered as "formula".
				RegressionFormulaDialog rfd = new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_MAIN_ONLY);
				rfd.show();
			}
		});
		Box formulaBox = new Box(BoxLayout.X_AXIS);
		formulaBox.add(Box.createHorizontalStrut(5));
		formulaBox.add(formulaButton);
		formulaBox.add(Box.createHorizontalGlue());
		varPanel.add(Box.createVerticalStrut(5));
		varPanel.add(formulaBox);
		varPanel.add(Box.createVerticalStrut(5));
		
		pane.add(new SplusWideBoxFiller());
		
		//********Results tab***************************
		pane = new JPanel();
		tabbedPane.addTab("Results", pane);
		Box leftBox = new Box(BoxLayout.Y_AXIS);
		Box rightBox = new Box(BoxLayout.Y_AXIS);
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		pane.add(leftBox);
		pane.add(rightBox);
		
		SplusGroupPanel printedResultsPanel = new SplusGroupPanel("Printed/Graphic Results");
		leftBox.add(printedResultsPanel);
		
		SplusCheckBox shortOutputCheck = new SplusCheckBox("Short Output", 'S');
		printedResultsPanel.add(shortOutputCheck);
		si.add(shortOutputCheck, "printShort");
		
		SplusCheckBox longOutputCheck = new SplusCheckBox("Long Output", 'L');
		longOutputCheck.setValue("T");
		printedResultsPanel.add(longOutputCheck);
		si.add(longOutputCheck, "printLong");
		
		SplusCheckBox plotCheck = new SplusCheckBox("Plot", 'O');
		printedResultsPanel.add(plotCheck);
		si.add(plotCheck, "doPlots");
		
		leftBox.add(new SplusBoxFiller());
		
		SplusGroupPanel savedResultsPanel = new SplusGroupPanel("Saved Results");
		rightBox.add(savedResultsPanel);
		
		SplusDataSetComboBox predResultCombo = new SplusDataSetComboBox("Save In", 'I');
		predResultCombo.setValue("");
		savedResultsPanel.add(predResultCombo);
		si.add(predResultCombo, "predResult", true);
		
		savePlugIn = new SplusCheckBox("Plug-in", 'P');
		savedResultsPanel.add(savePlugIn);
		si.add(savePlugIn, "plugIn");
		
		savePredictive = new SplusCheckBox("Predictive", 'R');
		savedResultsPanel.add(savePredictive);
		si.add(savePredictive, "predictive");
		
		saveUnbiased = new SplusCheckBox("Unbiased", 'U');
		savedResultsPanel.add(saveUnbiased);
		si.add(saveUnbiased, "unbiased");
		
		saveCross = new SplusCheckBox("Cross-Validate", 'C');
		savedResultsPanel.add(saveCross);
		si.add(saveCross, "crossValidate");
		
		rightBox.add(new SplusBoxFiller());

		setCenterPanel(tabbedPane);    
	}

	/*
	 * Resets controls based on selections in model family and covariance structure
	 */
	private final class CvActionListener implements ActionListener {
		/**
		 * Decides whether cross-validation is allowed. For example, classical with "proportional"
		 * gives false, so Cross-Validate is unchecked and disabled. Canonical gives true unless
		 * weights or frequencies are non-blank. The principal component family leaves cvOk false.
		 */
		public void actionPerformed(ActionEvent e) {
			String familyVal = family.getValue();
			String covVal = cov.getValue();
			boolean cvOk = false;

			//enable or disable cross validation based on model
			if(familyVal.equals("canonical")) {
				cvOk = true;
			}
			else if(familyVal.equals("classical")) { //classical only allowed with some covariance structures
				// For classical, only these four structures or an empty value permit
				// cross-validation.
				if(covVal.equals("homoscedastic") || covVal.equals("heteroscedastic") || 
						covVal.equals("spherical")|| covVal.equals("group spherical") || covVal.equals("")) {
					cvOk = true;
				}
			}

			//need to ensure that weights and frequencies are null
			if(cvOk) {
				// Trimming makes a whitespace-only entry count as blank.
				String wk = weightsColumn.getValue().trim();
				String fk = freqColumn.getValue().trim();
				if(wk.length() != 0 || fk.length() != 0)  cvOk = false;
			}

			// The box is unchecked before it is disabled, so a disabled Cross-Validate never stays
			// checked, and it remains unchecked if it is later re-enabled.
			if(!cvOk) saveCross.setValue("F");
			saveCross.setEnabled(cvOk);
		}
	}

	private final class FamilyActionListener implements ActionListener {
		/**
		 * Rebuilds the covariance options for the chosen family, fixes up the current covariance
		 * value, and then derives whether cross-validation (cvOk) and the predictive/unbiased
		 * outputs (prOk) are allowed.
		 */
		public void actionPerformed(ActionEvent e) {
			String familyVal = family.getValue();
			String covVal = cov.getValue();
			boolean cvOk = false;
			boolean prOk = true;

			//enable or disable cross validation based on model
			if(familyVal.equals("classical")) {
				cov.setOptionList(new String[]{"homoscedastic", "spherical", 
						"proportional", "group spherical", "equal correlation", "heteroscedastic"});
				// "common principal component" exists only in the principal component list, so
				// switching back to classical replaces it with homoscedastic.
				if(covVal.equals("common principal component")) {
					cov.setValue("homoscedastic");
					cvOk = true; 
				}
				else if(covVal.equals("homoscedastic") || covVal.equals("heteroscedastic") || 
						covVal.equals("spherical")|| covVal.equals("group spherical") || covVal.equals("")) {
					cvOk = true;
				}
			}
			else if(familyVal.equals("principal component")) {
				// Principal component keeps "proportional" if it was already selected and
				// otherwise forces "common principal component". cvOk stays false, so
				// cross-validation is disabled for this family.
				cov.setOptionList(new String[]{"proportional", "common principal component"});
				if(!covVal.equals("proportional"))
					cov.setValue("common principal component");
			}
			else { //canonical
				// Canonical allows only homoscedastic and allows cross-validation, but disables
				// the Predictive and Unbiased saves.
				cov.setOptionList(new String[]{"homoscedastic"});
				cov.setValue("homoscedastic");
				cvOk = true;
				prOk = false;
			}
			//need to ensure that weights and frequencies are null
			if(weightsColumn.getValue().trim().length() != 0 || freqColumn.getValue().trim().length() != 0)  cvOk = false;
			if(!cvOk) saveCross.setValue("F");
			// Predictive and Unbiased are unchecked before being disabled, just as Cross-Validate
			// is.
			if(!prOk) {
				savePredictive.setValue("F");
				saveUnbiased.setValue("F");
			}
			saveCross.setEnabled(cvOk);
			savePredictive.setEnabled(prOk);
			saveUnbiased.setEnabled(prOk);
		}
	}


	@Override
	public boolean isComplete() {
		// Because && stops at the first false, an empty data set is reported and the formula field
		// is not checked.
		return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
	}

}
