/*
 * Builds a five-tab Swing dialog (Model, Options, Results, Plot, Predict) for the logistic
 * regression function info "menuBinomialGlm". Each setting is a control registered with a
 * SplusFunctionInfo under a name such as "link" or "maxit". Two column pickers are registered with
 * empty names, and their values reach the "formula" control through listeners. All building
 * happens in the constructor, which ends by installing the tabbed pane as the dialog's center.
 * Other listeners enable or disable dependent checkboxes, and isComplete gates the dialog on a
 * data set and a formula.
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

public class LogisticRegressionDialog extends SplusDialog {
	/**
	 * These controls are fields because the listeners or isComplete read them after the
	 * constructor returns; every other control is a constructor local.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox dependentColumn;
	SplusDataColumnComboBox weightsColumn;
	SplusDataColumnListBox independentColumnList;
	SplusWideFormulaField formulaField;
	SplusButton formulaButton;

	SplusCheckBox longOutput;
	SplusCheckBox correlationMatrix;
	SplusCheckBox plotPartialResid;		// Partial residuals plot
	SplusCheckBox includeFitPartialResid;		// Include fit in partial resids plot
	SplusCheckBox rugplotPartialResid;		// Include rugplot in partial residuals plot
	SplusCheckBox scalePartialResid;		// Use common scale in partial residuals plot
	
	public LogisticRegressionDialog() {
		super("Logistic Regression");
		
		JTabbedPane pane = new JTabbedPane();
		// setFunctionInfo is called before any control exists, and each later info.add call
		// attaches one control to this same info object under the name given.
		SplusFunctionInfo info = new SplusFunctionInfo("menuBinomialGlm");
		setFunctionInfo(info);
		
		// Model tab
		// ------------
		
		// Outer tab panel
		JPanel modelPane = new JPanel();
		pane.addTab("Model", modelPane);
		
		Box top = new Box(BoxLayout.X_AXIS);
		Box bottom = new Box(BoxLayout.X_AXIS);
		Box v1 = new Box(BoxLayout.Y_AXIS);
		Box v2 = new Box(BoxLayout.Y_AXIS);
		
		top.add(v1);
		top.add(v2);
		
		modelPane.setLayout(new BoxLayout(modelPane, BoxLayout.Y_AXIS));
		modelPane.add(top);
		modelPane.add(bottom);
		
		SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
		v1.add(dataPanel);
			
		dataSet = new SplusDataSetComboBox();
		dataPanel.add(dataSet);
		info.add(dataSet, "data");
		
		// Each column picker in this dialog is given the dataSet combo box as its data set source,
		// so all of them refer to the one data set choice.
		weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
		weightsColumn.setValue("");		// Default to <none>
		dataPanel.add(weightsColumn);
		info.add(weightsColumn, "weights");
		
		SplusSubsetField subset = new SplusSubsetField();
		dataPanel.add(subset);
		info.add(subset, "subset");
		
		SplusCheckBox na = new SplusCheckBox("Omit Rows with Missing Values", 'M');	// Omit Rows with Missing Values?
		// "T" is the checked value, which is the string the listeners below compare getValue()
		// against, so this box starts checked.
		na.setValue("T");
		dataPanel.add(na);
		info.add(na, "na.omit.p");
		
		v2.add(new SplusBoxFiller(3));	// Fill remaining space at top of second column
		
		// glmOptions
		SplusGroupPanel glmOptionsPanel = new SplusGroupPanel("Model");
		v2.add(glmOptionsPanel);
			
		SplusComboBox link = new SplusComboBox("Link", 'L', new String[] { "logit", "probit", "cloglog" });
		link.setValue("logit");
		// The box is not editable, so the link can only be one of the three listed names, with
		// "logit" as the default.
		link.setEditable(false);
		glmOptionsPanel.add(link);
		info.add(link, "link");
	
		SplusGroupPanel nameSaveGroup = new SplusGroupPanel("Save Model Object");
		v2.add(nameSaveGroup);
		
		SplusTextField saveas = new SplusTextField("Save As", 'S');
		nameSaveGroup.add(saveas);
		// The Save As field goes through setResultControl instead of info.add with a name, so it
		// is kept apart from the named settings.
		info.setResultControl(saveas);
		
		// Variables
		SplusGroupPanel dependentPanel = new SplusGroupPanel("Variables");
		bottom.add(dependentPanel);
		
		dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
		// Starting empty means no dependent column is chosen until the user picks one.
		dependentColumn.setValue("");
		dependentPanel.add(dependentColumn);
		info.add(dependentColumn, "");		// Don't add this to the function call, formulaField has this
		
		independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
		// setPrepend puts "<ALL>" in the list ahead of the data set's column names.
		independentColumnList.setPrepend(new String[] { "<ALL>" });
		dependentPanel.add(independentColumnList);
		info.add(independentColumnList, "");		// Don't add this to the function call, formulaField has this

		formulaField = new SplusWideFormulaField();
		dependentPanel.add(formulaField);
		info.add(formulaField, "formula");
				
		// Keep the formula field in sync with the selected columns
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
				// A new formula builder is made on each click and given this dialog's formulaField
				// and dataSet in GLM mode.
				RegressionFormulaDialog dlg = new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_GLM);
				dlg.show();
			}
		});
		
		// The 5-pixel strut, the button and then horizontal glue keep the button at the left edge,
		// and the vertical struts add 5 pixels above and below it.
		Box b = new Box(BoxLayout.X_AXIS);
		b.add(Box.createHorizontalStrut(5));
		b.add(formulaButton);
		b.add(Box.createHorizontalGlue());
		dependentPanel.add(Box.createVerticalStrut(5));
		dependentPanel.add(b);
		dependentPanel.add(Box.createVerticalStrut(5));

		modelPane.add(new SplusWideBoxFiller());

		// Options tab
		// -----------
		JPanel optionsPane = new JPanel();
		pane.addTab("Options", optionsPane);
		
		Box w1 = new Box(BoxLayout.Y_AXIS);
		Box w2 = new Box(BoxLayout.Y_AXIS);
		
		optionsPane.setLayout(new BoxLayout(optionsPane, BoxLayout.X_AXIS));
		optionsPane.add(w1);
		optionsPane.add(w2);
		SplusGroupPanel fitPanel = new SplusGroupPanel("Optimization Parameters");
		w1.add(fitPanel);
		
		SplusTextField iterations = new SplusTextField("Max Iterations", 'I');
		// Values are plain strings, so "50" and "0.0001" are only the texts shown for maxit and
		// epsilon, and this class does not check what the user types.
		iterations.setValue("50");		// Default value to put in the field
		fitPanel.add(iterations);
		info.add(iterations, "maxit");

		SplusTextField tolerance = new SplusTextField("Convergence Tolerance", 'T');
		tolerance.setValue("0.0001");
		fitPanel.add(tolerance);
		info.add(tolerance, "epsilon");

		// With no setValue call the trace box starts unchecked, unlike the Omit Rows box.
		SplusCheckBox iterationTrace = new SplusCheckBox("Print Iteration Trace", 'P');
		fitPanel.add(iterationTrace);
		info.add(iterationTrace, "trace");
		
		w1.add(new SplusBoxFiller());	// Occupy rest of w1 column space
		w2.add(new SplusBoxFiller());	// Occupy rest of w2 column space
		
		// Results tab
		// -----------
		
		JPanel resultsPane = new JPanel();
		pane.addTab("Results", resultsPane);
		
		Box r1 = new Box(BoxLayout.Y_AXIS);
		Box r2 = new Box(BoxLayout.Y_AXIS);
		resultsPane.setLayout(new BoxLayout(resultsPane, BoxLayout.X_AXIS));
		resultsPane.add(r1);
		resultsPane.add(r2);
		SplusGroupPanel printedResultsPanel = new SplusGroupPanel("Printed Results");
		r1.add(printedResultsPanel);
		
		SplusCheckBox shortOutput = new SplusCheckBox("Short Output", 'S');
		printedResultsPanel.add(shortOutput);
		info.add(shortOutput, "print.short.p");
		
		longOutput = new SplusCheckBox("Long Output", 'L');
		// Long Output starts checked and correlationMatrix is never disabled in the constructor,
		// so the pair starts in the same state the listener below would produce.
		longOutput.setValue("T");
		printedResultsPanel.add(longOutput);
		info.add(longOutput, "print.long.p");
		
		SplusCheckBox anovaTable = new SplusCheckBox("ANOVA Table", 'A');
		printedResultsPanel.add(anovaTable);
		info.add(anovaTable, "print.anova.p");

		// longOutput controls the enablement of correlationMatrix
		correlationMatrix = new SplusCheckBox("Correlation Matrix of Estimates", 'C');
		printedResultsPanel.add(correlationMatrix);
		info.add(correlationMatrix, "print.correlation.p");
				
		// The correlation box is enabled only while Long Output reads "T", and it is re-evaluated
		// on every action of Long Output.
		longOutput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				correlationMatrix.setEnabled(longOutput.getValue().equals("T"));
			}
		});
		
		r1.add(new SplusBoxFiller());

		SplusGroupPanel predPanel = new SplusGroupPanel("Saved Results");
		r2.add(predPanel);
		
		SplusDataSetComboBox saveIn = new SplusDataSetComboBox("Save In", 'I');
		saveIn.setValue("");
		predPanel.add(saveIn);
		info.add(saveIn, "save.name", true);

		// The five save checkboxes all start unchecked, and each is registered under its own
		// "save.*.p" name.
		SplusCheckBox fittedValues = new SplusCheckBox("Fitted Values", 'F');
		predPanel.add(fittedValues);
		info.add(fittedValues, "save.fit.p");

		SplusCheckBox workingResiduals = new SplusCheckBox("Working Residuals", 'W');
		predPanel.add(workingResiduals);
		info.add(workingResiduals, "save.resid.working.p");

		SplusCheckBox pearsonResiduals = new SplusCheckBox("Pearson Residuals", 'P');
		predPanel.add(pearsonResiduals);
		info.add(pearsonResiduals, "save.resid.pearson.p");

		SplusCheckBox devianceResiduals = new SplusCheckBox("Deviance Residuals", 'D');
		predPanel.add(devianceResiduals);
		info.add(devianceResiduals, "save.resid.deviance.p");

		SplusCheckBox responseResiduals = new SplusCheckBox("Response Residuals", 'R');
		predPanel.add(responseResiduals);
		info.add(responseResiduals, "save.resid.response.p");

		r2.add(new SplusBoxFiller());
		
		// Plot tab
		// --------
		
		JPanel plotPane = new JPanel();
		pane.addTab("Plot", plotPane);
		
		Box s1 = new Box(BoxLayout.Y_AXIS);
		Box s2 = new Box(BoxLayout.Y_AXIS);
		
		plotPane.setLayout(new BoxLayout(plotPane, BoxLayout.X_AXIS));
		plotPane.add(s1);
		plotPane.add(s2);
		SplusGroupPanel plotsPanel = new SplusGroupPanel("Plots");
		s1.add(plotsPanel);
		
		SplusCheckBox plotResidFit = new SplusCheckBox("Residuals vs Fit", 'R');
		plotsPanel.add(plotResidFit);
		info.add(plotResidFit, "plotResidVsFit.p");

		SplusCheckBox plotSqrtAbsResid = new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');
		plotsPanel.add(plotSqrtAbsResid);
		info.add(plotSqrtAbsResid, "plotSqrtAbsResid.p");

		SplusCheckBox plotResponseFit = new SplusCheckBox("Response vs Fit", 'P');
		plotsPanel.add(plotResponseFit);
		info.add(plotResponseFit, "plotResponseVsFit.p");

		SplusCheckBox normalPlotResiduals = new SplusCheckBox("Residuals Normal QQ", 'Q');
		plotsPanel.add(normalPlotResiduals);
		info.add(normalPlotResiduals, "plotQQ.p");
		
		// Partial Residuals starts unchecked, which is why its three option boxes below are
		// created disabled.
		plotPartialResid = new SplusCheckBox("Partial Residuals", 'P');		// Partial residuals plot
		plotsPanel.add(plotPartialResid);
		info.add(plotPartialResid, "plotPartialResid.p");
		
		s1.add(new SplusBoxFiller());

		SplusGroupPanel plotOptionsPanel = new SplusGroupPanel("Options");
		s2.add(plotOptionsPanel);
		
		SplusCheckBox smooth = new SplusCheckBox("Include Smooth", 'M');
		smooth.setValue("T");
		plotOptionsPanel.add(smooth);
		info.add(smooth, "smooths.p");
		
		SplusCheckBox rugplot = new SplusCheckBox("Include Rugplot", 'G');
		plotOptionsPanel.add(rugplot);
		info.add(rugplot, "rugplot.p");
		
		SplusTextField extremePoints = new SplusTextField("Number of Extreme Points to Identify:", 'X');
		extremePoints.setValue("3");
		plotOptionsPanel.add(extremePoints);
		info.add(extremePoints, "id.n");
				
		// Partial Residuals panel
		SplusGroupPanel partialResidPanel = new SplusGroupPanel("Partial Residual Plot Options");
		s2.add(partialResidPanel);
		
		// The three partial-residual options start disabled to match the unchecked Partial
		// Residuals box, and only the listener below enables them.
		includeFitPartialResid = new SplusCheckBox("Include Partial Fit", 'F');		// Include fit
		includeFitPartialResid.setEnabled(false);
		partialResidPanel.add(includeFitPartialResid);
		info.add(includeFitPartialResid, "plotPartialFit.p");
		
		rugplotPartialResid = new SplusCheckBox("Include Rugplot", 'T');		// Include the rugplot
		rugplotPartialResid.setEnabled(false);
		partialResidPanel.add(rugplotPartialResid);
		info.add(rugplotPartialResid, "rugplotPartialResid.p");
		
		// This box has no mnemonic and starts checked, yet like the other two it stays disabled
		// until Partial Residuals is checked.
		scalePartialResid = new SplusCheckBox("Common Y-axis Scale");
		scalePartialResid.setValue("T");
		scalePartialResid.setEnabled(false);
		partialResidPanel.add(scalePartialResid);
		info.add(scalePartialResid, "scalePartialResid.p");
		
		// When partial residuals plots are requested, enable the associated options
		plotPartialResid.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	boolean enable = plotPartialResid.getValue().equals("T");
		    	includeFitPartialResid.setEnabled(enable);
		    	rugplotPartialResid.setEnabled(enable);
		    	scalePartialResid.setEnabled(enable);
		    }
		});
		
		s2.add(new SplusBoxFiller());	// Occupy rest of s2 column's space
		
		// Predict tab
		// -----------
		
		JPanel predictPane = new JPanel();
		pane.addTab("Predict", predictPane);
		
		Box t1 = new Box(BoxLayout.Y_AXIS);
		Box t2 = new Box(BoxLayout.Y_AXIS);
		
		predictPane.setLayout(new BoxLayout(predictPane, BoxLayout.X_AXIS));
		predictPane.add(t1);
		predictPane.add(t2);
		
		// The group has an empty title and holds only the New Data picker.
		SplusGroupPanel predictNewDataPanel = new SplusGroupPanel("");
		t1.add(predictNewDataPanel);
		
		SplusDataSetComboBox predictNewData = new SplusDataSetComboBox("New Data", 'N');
		predictNewData.setValue("");
		predictNewDataPanel.add(predictNewData);
		info.add(predictNewData, "newdata");

		SplusGroupPanel predictSavePanel = new SplusGroupPanel("Save");
		t1.add(predictSavePanel);
		
		SplusDataSetComboBox predictionSaveIn = new SplusDataSetComboBox("Save In", 'I');
		predictionSaveIn.setValue("");
		predictSavePanel.add(predictionSaveIn);
		info.add(predictionSaveIn, "predobj.name", true);
		
		SplusCheckBox predictions = new SplusCheckBox("Predictions", 'P');
		predictSavePanel.add(predictions);
		info.add(predictions, "predict.p");

		SplusCheckBox standardErrors = new SplusCheckBox("Standard Errors", 'S');
		predictSavePanel.add(standardErrors);
		info.add(standardErrors, "se.p");

		t1.add(new SplusBoxFiller());
		
		SplusGroupPanel predictOptionsPanel = new SplusGroupPanel("Options");
		t2.add(predictOptionsPanel);
		
		// The box is not editable, so the prediction type is limited to "link", "response" or
		// "terms", with "link" as the default.
		SplusComboBox predictType = new SplusComboBox("Prediction Type", 'T', new String[] { "link", "response", "terms" });
		predictType.setValue("link");	// Default value
		predictType.setEditable(false);
		predictOptionsPanel.add(predictType);
		info.add(predictType, "predict.type", true);
		
		t2.add(new SplusBoxFiller());
		// The center panel is set last, after every tab has been filled.
		setCenterPanel(pane);
	}
	
	public boolean isComplete() {
		// && stops at the first false, so when the data set check fails, warnIfEmpty(formulaField)
		// is not called.
		return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
	}
	
}
