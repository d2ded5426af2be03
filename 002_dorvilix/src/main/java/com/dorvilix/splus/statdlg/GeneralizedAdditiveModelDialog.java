/*
 * Builds a five-tab dialog (Model, Options, Results, Plot, Predict) for fitting a generalized
 * additive model, and pairs each input control with an argument name through one SplusFunctionInfo
 * created for "menuGam". Nearly all controls are built, laid out and registered inside the
 * constructor; only those read later by listeners or by isComplete are kept in fields. A listener
 * on the family combo box swaps the link list and default link from three parallel tables and
 * enables the variance choice only for "quasi". A second listener enables the three
 * partial-residual plot options only while the Partial Residuals box holds "T". isComplete accepts
 * the dialog only when both the data set and the formula pass warnIfEmpty.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog whose constructor does all the setup; the only other method is the completeness check
 * before the dialog is accepted.
 */
public class GeneralizedAdditiveModelDialog extends SplusDialog {

	/**
	 * Read by the weights column box, the formula builder and isComplete, so it must outlive the
	 * constructor.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox weightsColumn;
	SplusWideFormulaField formulaField;
	SplusButton formulaButton;

	/**
	 * The partial-residual box and the three option boxes it enables or disables through its
	 * listener.
	 */
	SplusCheckBox plotPartialResid;
	SplusCheckBox includeFitPartialResid;
	SplusCheckBox rugplotPartialResid;
	SplusCheckBox scalePartialResid;

	/**
	 * Family, link and variance controls kept as fields because the family listener reads and
	 * rewrites all three.
	 */
	SplusComboBox familyType;
	SplusComboBox linkType;
	SplusComboBox varianceType;
	
    /**
     * Index i in this array, in linkDefaultValue and in linkOptionList describes the same family,
     * so a new family needs an entry at the same index in all three. Each default shown is also
     * present in its family's link list.
     */
    static final String[] familyOptionList = { // Families allowed
		"gaussian", "binomial", "poisson", "Gamma", "inverse.gaussian", "quasi"};
	static final String[] linkDefaultValue = { // Defaults for above Families
		"identity", "logit", "log", "inverse", "1/mu^2", "identity"};
	static final String[][] linkOptionList = { // Links allowed
		{"identity"}, // gaussian
		{"logit", "probit", "cloglog"}, // binomial
		{"log", "sqrt", "identity"}, // poisson
		{"identity", "inverse", "log"}, // Gamma
		{"1/mu^2"}, // inverse.gaussian
		{ // quasi
			"identity", "log", "sqrt", "logit", "probit", "cloglog", "inverse",
				"1/mu^2"} };

	public GeneralizedAdditiveModelDialog() {
		// Create all swing objects
		super("Generalized Additive Models");
		// Declared here but assigned only when the Save As field is created inside the results
		// group.
		SplusTextField resultsSaveAs;
		JTabbedPane tabbedPane = new JTabbedPane();
		// Every later info.add call pairs a control with an argument name on this object, which
		// the dialog receives first through setFunctionInfo.
		SplusFunctionInfo info = new SplusFunctionInfo("menuGam");
		setFunctionInfo(info);
		// Model tab
		JPanel modelPane = new JPanel();
		tabbedPane.addTab("Model", modelPane);
		// On the Model tab, row1 puts the Data column beside the Model column, and row2 holds the
		// full-width formula group beneath them.
		Box row1 = new Box(BoxLayout.X_AXIS);
		Box row2 = new Box(BoxLayout.X_AXIS);
		Box column1 = new Box(BoxLayout.Y_AXIS);
		Box column2 = new Box(BoxLayout.Y_AXIS);
		row1.add(column1);
		row1.add(column2);
		modelPane.setLayout(new BoxLayout(modelPane, BoxLayout.Y_AXIS));
		modelPane.add(row1);
		modelPane.add(row2);
		SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
		column1.add(dataGroup);
		dataSet = new SplusDataSetComboBox();
		dataGroup.add(dataSet);
		info.add(dataSet, "data");
		weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
		// Empty by default, so no weights column is preselected.
		weightsColumn.setValue("");
	    dataGroup.add(weightsColumn);
		info.add(weightsColumn, "weights");
		SplusSubsetField subset = new SplusSubsetField();
		dataGroup.add(subset);
		info.add(subset, "subset");
		SplusCheckBox omitNACheckBox = new SplusCheckBox(
				"Omit Rows with Missing Values", 'M');
		// Check boxes carry string values; "T" is the value the partial-residual listener treats
		// as checked, so this box starts selected.
		omitNACheckBox.setValue("T");
		dataGroup.add(omitNACheckBox);
		info.add(omitNACheckBox, "na.omit.p");
		SplusGroupPanel modelGroup = new SplusGroupPanel("Model");
		column2.add(modelGroup);
		familyType = new SplusComboBox("Family", 'I', familyOptionList);
		familyType.setValue("gaussian");
		// Not editable, so the family text is always one of familyOptionList and the listener's
		// lookup finds a match.
		familyType.setEditable(false);
		modelGroup.add(familyType);
		info.add(familyType, "family");
		// The initial link list and value are those of the initial "gaussian" family. The
		// family listener replaces them when the family changes.
		linkType = new SplusComboBox("Link", 'L', linkOptionList[0]);
		linkType.setValue(linkDefaultValue[0]);
		linkType.setEditable(false);
		modelGroup.add(linkType);
		info.add(linkType, "link");
		varianceType = new SplusComboBox("Variance Function", 'V',
			new String[] { // For 'quasi' family only
				"constant", "mu(1-mu)", "mu", "mu^2", "mu^3"});
		varianceType.setValue("constant");
		varianceType.setEditable(false);
		// Starts disabled because the starting family is "gaussian"; only the family listener
		// re-enables it.
		varianceType.setEnabled(false);
		modelGroup.add(varianceType);
		info.add(varianceType, "variance", true);
		familyType.addActionListener(new ActionListener() {
			// Enable Variance Function Panel only if
			// "quasi" family is choosen
			public void actionPerformed(ActionEvent event) {
				String family = familyType.getValue();
				// Choice stays 0 if no family matches, which falls back to the gaussian entries.
				// Example: choosing "poisson" matches at i = 2, so the link list becomes {log,
				// sqrt, identity} and the link is set to "log".
				int choice = 0;
				for (int i = 0; i < familyOptionList.length; i++) {
					if (family.equals(familyOptionList[i])) {
						choice = i;
						break;
					}
				}
				// The list is replaced before the value is set, so the new default is already
				// among the options when it is selected.
				linkType.setOptionList(linkOptionList[choice]);
				linkType.setValue(linkDefaultValue[choice]);
				// Leaves varianceType's current value unchanged and only toggles whether it can be
				// edited.
				varianceType.setEnabled(family.equals("quasi"));
			}
		});
		SplusGroupPanel resultsGroup = new SplusGroupPanel("Save Model Object");
		column2.add(resultsGroup);
		resultsGroup.add(resultsSaveAs = new SplusTextField("Save As", 'S'));
		// Registered as the result control rather than with an argument name like the other
		// controls.
		info.setResultControl(resultsSaveAs);
		// Formula Panel
		SplusGroupPanel formulaGroup = new SplusGroupPanel("Variables");
		row2.add(formulaGroup);
		formulaGroup.add(formulaField = new SplusWideFormulaField());
		info.add(formulaField, "formula");
		formulaButton = new SplusButton("Create Formula", 'C');
		formulaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new formula builder is created on each click and given the formula field and
				// data set box, so the formula it builds is based on the currently chosen data
				// set.
				RegressionFormulaDialog form =
					new RegressionFormulaDialog(formulaField, dataSet,
					RegressionFormulaDialog.TYPE_GAM);
				form.show();
			}
		});
		// Struts add 5-pixel gaps, and the glue pushes the button to the left edge of the formula
		// group.
		Box bottomPanel = new Box(BoxLayout.X_AXIS);
		bottomPanel.add(Box.createHorizontalStrut(5));
		bottomPanel.add(formulaButton);
		bottomPanel.add(Box.createHorizontalGlue());
		formulaGroup.add(Box.createVerticalStrut(5));
		formulaGroup.add(bottomPanel);
		formulaGroup.add(Box.createVerticalStrut(5));
		modelPane.add(new SplusWideBoxFiller());
		// Options panel:
		JPanel optionsPane = new JPanel();
		tabbedPane.addTab("Options", optionsPane);
		// The column variables are reused for each tab; reassigning them leaves the earlier boxes
		// in place inside their own tabs.
		column1 = new Box(BoxLayout.Y_AXIS);
		column2 = new Box(BoxLayout.Y_AXIS);
		optionsPane.setLayout(new BoxLayout(optionsPane, BoxLayout.X_AXIS));
		optionsPane.add(column1);
		optionsPane.add(column2);
		SplusGroupPanel optimizeGroup =
			new SplusGroupPanel("Optimization Parameters");
		column1.add(optimizeGroup);
		SplusTextField maxiterText = new SplusTextField("Max Iterations", 'I');
		// Numeric defaults are stored as text in the fields, 50 iterations and 0.001 tolerance
		// here.
		maxiterText.setValue("50");
		optimizeGroup.add(maxiterText);
		info.add(maxiterText, "maxit");
		SplusTextField epsilonText =
			new SplusTextField("Convergence Tolerance", 'T');
		epsilonText.setValue("0.001");
		optimizeGroup.add(epsilonText);
		info.add(epsilonText, "epsilon");
		SplusTextField bfMaxiterText =
			new SplusTextField("Maximum Backfitting Iterations", 'M');
		bfMaxiterText.setValue("10");
		optimizeGroup.add(bfMaxiterText);
		info.add(bfMaxiterText, "bf.maxit");
		SplusTextField bfEpsilonText =
			new SplusTextField("Backfitting Convergence Tolerance", 'B');
		bfEpsilonText.setValue("0.001");
		optimizeGroup.add(bfEpsilonText);
		info.add(bfEpsilonText, "bf.epsilon");
		SplusCheckBox traceCheckBox = new SplusCheckBox("Print Iteration Trace",
			'P');
		optimizeGroup.add(traceCheckBox);
		info.add(traceCheckBox, "trace");
		// Fillers take up leftover space in each column; column2 on this tab holds only a filler.
		column1.add(new SplusBoxFiller());
		column2.add(new SplusBoxFiller());
		// Results panel:
		JPanel resultsPane = new JPanel();
		tabbedPane.addTab("Results", resultsPane);
		column1 = new Box(BoxLayout.Y_AXIS);
		column2 = new Box(BoxLayout.Y_AXIS);
		resultsPane.setLayout(new BoxLayout(resultsPane, BoxLayout.X_AXIS));
		resultsPane.add(column1);
		resultsPane.add(column2);
		SplusGroupPanel printResultsGroup =
			new SplusGroupPanel("Printed Results");
		column1.add(printResultsGroup);
		SplusCheckBox shortOutputCheckBox = new SplusCheckBox("Short Output",
			'S');
		printResultsGroup.add(shortOutputCheckBox);
		info.add(shortOutputCheckBox, "print.short.p");
		SplusCheckBox longOutputCheckBox = new SplusCheckBox("Long Output",
			'L');
		// Long output starts checked and short output does not.
		longOutputCheckBox.setValue("T");
		printResultsGroup.add(longOutputCheckBox);
		info.add(longOutputCheckBox, "print.long.p");
		column1.add(new SplusBoxFiller());
		SplusGroupPanel saveResultsGroup = new SplusGroupPanel("Saved Results");
		column2.add(saveResultsGroup);
		SplusDataSetComboBox saveResultsInCombo = new SplusDataSetComboBox(
			"Save In", 'I');
		// Empty by default, so no data set is preselected for saved results.
		saveResultsInCombo.setValue("");
		saveResultsGroup.add(saveResultsInCombo);
		info.add(saveResultsInCombo, "save.name", true);
		SplusCheckBox fittedValuesCheckBox = new SplusCheckBox("Fitted Values",
			'F');
		saveResultsGroup.add(fittedValuesCheckBox);
		info.add(fittedValuesCheckBox, "save.fit.p");
		SplusCheckBox workingResidualsCheckBox = new SplusCheckBox(
			"Working Residuals", 'W');
		saveResultsGroup.add(workingResidualsCheckBox);
		info.add(workingResidualsCheckBox, "save.resid.working.p");
		SplusCheckBox pearsonResidualsCheckBox = new SplusCheckBox(
			"Pearson Residuals", 'P');
		saveResultsGroup.add(pearsonResidualsCheckBox);
		info.add(pearsonResidualsCheckBox, "save.resid.pearson.p");
		SplusCheckBox devianceResidualsCheckBox = new SplusCheckBox(
			"Deviance Residuals", 'D');
		saveResultsGroup.add(devianceResidualsCheckBox);
		info.add(devianceResidualsCheckBox, "save.resid.deviance.p");
		SplusCheckBox responseResidualsCheckBox = new SplusCheckBox(
			"Response Residuals", 'R');
		saveResultsGroup.add(responseResidualsCheckBox);
		info.add(responseResidualsCheckBox, "save.resid.response.p");
		column2.add(new SplusBoxFiller());
		// Plot panel:
		JPanel plotPane = new JPanel();
		tabbedPane.addTab("Plot", plotPane);
		column1 = new Box(BoxLayout.Y_AXIS);
		column2 = new Box(BoxLayout.Y_AXIS);
		plotPane.setLayout(new BoxLayout(plotPane, BoxLayout.X_AXIS));
		plotPane.add(column1);
		plotPane.add(column2);
		SplusGroupPanel plotGroup = new SplusGroupPanel("Plots");
		column1.add(plotGroup);
		SplusCheckBox residualsVsFitCheckBox = new SplusCheckBox(
			"Residuals vs Fit", 'R');
		plotGroup.add(residualsVsFitCheckBox);
		info.add(residualsVsFitCheckBox, "plotResidVsFit.p");
		SplusCheckBox sqrtAbsResidCheckBox = new SplusCheckBox(
			"Sqrt Abs Residuals vs Fit", 'Q');
		plotGroup.add(sqrtAbsResidCheckBox);
		info.add(sqrtAbsResidCheckBox, "plotSqrtAbsResid.p");
		SplusCheckBox responseCheckBox = new SplusCheckBox("Response vs Fit",
			'P');
		plotGroup.add(responseCheckBox);
		info.add(responseCheckBox, "plotResponseVsFit.p");
		SplusCheckBox residualsQQCheckBox = new SplusCheckBox(
			"Residuals Normal QQ", 'Q');
		plotGroup.add(residualsQQCheckBox);
		info.add(residualsQQCheckBox, "plotQQ.p");
		plotPartialResid = new SplusCheckBox("Partial Residuals",
			'P');
		plotGroup.add(plotPartialResid);
		info.add(plotPartialResid, "plotPartialResid.p");
		column1.add(new SplusBoxFiller());
		SplusGroupPanel plotOptionGroup = new SplusGroupPanel("Options");
		column2.add(plotOptionGroup);
		SplusCheckBox smoothsCheckBox = new SplusCheckBox("Include Smooth",
			'M');
		// Smooth is included by default, while the rugplot box is left at its initial value.
		smoothsCheckBox.setValue("T");
		plotOptionGroup.add(smoothsCheckBox);
		info.add(smoothsCheckBox, "smooths.p");
		SplusCheckBox rugplotCheckBox = new SplusCheckBox("Include Rugplot",
			'G');
		plotOptionGroup.add(rugplotCheckBox);
		info.add(rugplotCheckBox, "rugplot.p");
		SplusTextField iNText = new SplusTextField(
			"Number of Extreme Points to Identify:", 'X');
		// Defaults to identifying 3 extreme points.
		iNText.setValue("3");
		plotOptionGroup.add(iNText);
		info.add(iNText, "id.n");
		SplusGroupPanel partialPlotGroup =
			new SplusGroupPanel("Partial Residual Plot Options");
		column2.add(partialPlotGroup);
		includeFitPartialResid = new SplusCheckBox("Include Partial Fit",
			'F');
		// These three options stay disabled until the Partial Residuals listener sees the value
		// "T".
		includeFitPartialResid.setEnabled(false);
		partialPlotGroup.add(includeFitPartialResid);
		info.add(includeFitPartialResid, "plotPartialFit.p");
		rugplotPartialResid = new SplusCheckBox(
			"Include Rugplot", 'T');
		rugplotPartialResid.setEnabled(false);
		partialPlotGroup.add(rugplotPartialResid);
		info.add(rugplotPartialResid, "rugplotPartialResid.p");
		scalePartialResid = new SplusCheckBox("Common Y-axis Scale");
		// Set to "T" even while disabled, so the common scale is on once the options are enabled.
		scalePartialResid.setValue("T");
		scalePartialResid.setEnabled(false);
		partialPlotGroup.add(scalePartialResid);
		info.add(scalePartialResid, "scalePartialResid.p");
		plotPartialResid.addActionListener(new ActionListener() {
			// Enable pertinent panels if Partial Residual is selected
			public void actionPerformed(ActionEvent event) {
				// All three options are set from the same flag on every action, so they are
				// enabled and disabled together.
				boolean selected = plotPartialResid.getValue().equals("T");
				includeFitPartialResid.setEnabled(selected);
				rugplotPartialResid.setEnabled(selected);
				scalePartialResid.setEnabled(selected);
			}
		});
		column2.add(new SplusBoxFiller());
		// Predict panel:
		JPanel predictPane = new JPanel();
		tabbedPane.addTab("Predict", predictPane);
		column1 = new Box(BoxLayout.Y_AXIS);
		column2 = new Box(BoxLayout.Y_AXIS);
		predictPane.setLayout(new BoxLayout(predictPane, BoxLayout.X_AXIS));
		predictPane.add(column1);
		predictPane.add(column2);
		// Group with an empty title that holds only the New Data box.
		SplusGroupPanel newDataGroup = new SplusGroupPanel("");
		column1.add(newDataGroup);
		SplusDataSetComboBox newDataCombo = new SplusDataSetComboBox(
			"New Data", 'N');
		newDataCombo.setValue("");
		newDataGroup.add(newDataCombo);
		info.add(newDataCombo, "newdata");
		SplusGroupPanel predictSaveResultsGroup = new SplusGroupPanel("Save");
		column1.add(predictSaveResultsGroup);
		SplusDataSetComboBox predictSaveResultsInCombo =
			new SplusDataSetComboBox("Save In", 'I');
		predictSaveResultsInCombo.setValue("");
		predictSaveResultsGroup.add(predictSaveResultsInCombo);
		// The save-in name for predictions is separate from the Results tab's save.name control.
		info.add(predictSaveResultsInCombo, "predobj.name", true);
		SplusCheckBox predictionsCheckBox = new SplusCheckBox("Predictions",
			'P');
		predictSaveResultsGroup.add(predictionsCheckBox);
		info.add(predictionsCheckBox, "predict.p");
		SplusCheckBox standardErrorsCheckBox = new SplusCheckBox(
			"Standard Errors", 'S');
		predictSaveResultsGroup.add(standardErrorsCheckBox);
		info.add(standardErrorsCheckBox, "se.p");
		column1.add(new SplusBoxFiller());
		SplusGroupPanel predictOptionGroup = new SplusGroupPanel("Options");
		column2.add(predictOptionGroup);
		SplusComboBox predictTypeCombo = new SplusComboBox("Prediction Type",
			'T', new String[] { "link", "response", "terms"});
		// Starts at "link" and cannot be edited, so only the three listed types can be chosen.
		predictTypeCombo.setValue("link");
		predictTypeCombo.setEditable(false);
		predictOptionGroup.add(predictTypeCombo);
		info.add(predictTypeCombo, "predict.type", true);
		column2.add(new SplusBoxFiller());
		// Installed only after every tab has been filled in.
		setCenterPanel(tabbedPane);
	}

	/**
	 * Because && short-circuits, the formula field is checked only when the data set check returns
	 * true, so an empty data set stops the check before the formula is looked at.
	 */
	public boolean isComplete() {
		return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
	}

}
