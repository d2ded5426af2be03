/*
 * Builds a three-tab dialog (Model, Options, Results) for the multivariate analysis of variance
 * function info "menuManova". Controls are registered with a SplusFunctionInfo under argument
 * names. The formula is typed, or built in a RegressionFormulaDialog in MANOVA mode. On the
 * Options tab, a contrast type and a column picker feed listeners that rewrite contrastsField as a
 * comma-separated list of column=function entries, and this field is the only contrast control
 * with a name. isComplete requires a data set and a formula.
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

public class ManovaDialog extends SplusDialog {
	
	/**
	 * These controls are fields because the listeners or isComplete read them after the
	 * constructor returns.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox weightsColumn;
	SplusDataColumnComboBox contrastColumn;
	SplusWideFormulaField formulaField;
	SplusButton formulaButton;
	SplusComboBox contrastType;
	SplusTextField contrastsField;		// Contrasts for model
	
	/**
	 * The two arrays are parallel, so index i of the display names selects index i of the function
	 * names; for example, "Sum" at index 2 gives "contr.sum". The trailing "" pair stands for none
	 * and yields an empty function name, which the column listener treats as removing that
	 * column's entry.
	 */
	String[] contrastDisplayName = new String[] { "Helmert", "Orthogonal Polynomial", "Sum", "Treatment", "" };		// <none>
	String[] contrastFunctionName = new String[] { "contr.helmert", "contr.poly", "contr.sum", "contr.treatment", "" };
	
	public ManovaDialog() {
		super("Multivariate Analysis of Variance");
		
		JTabbedPane pane = new JTabbedPane();
		SplusFunctionInfo info = new SplusFunctionInfo("menuManova");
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
		
		weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
		weightsColumn.setValue("");		// Default to <none>
		dataPanel.add(weightsColumn);
		info.add(weightsColumn, "weights");
		
		SplusSubsetField subset = new SplusSubsetField();
		dataPanel.add(subset);
		info.add(subset);
		
		SplusCheckBox na = new SplusCheckBox("Omit Rows with Missing Values", 'M');
		na.setValue("T");
		dataPanel.add(na);
		info.add(na, "na.omit.p");
		
		v2.add(new SplusBoxFiller(3));
		
		SplusGroupPanel nameSaveGroup = new SplusGroupPanel("Save Model Object");
		v2.add(nameSaveGroup);
		
		SplusTextField saveas = new SplusTextField("Save As", 'S');
		nameSaveGroup.add(saveas);
		// The Save As field goes through setResultControl instead of a named info.add.
		info.setResultControl(saveas);

		SplusGroupPanel formulaPanel = new SplusGroupPanel("Formula");
		bottom.add(formulaPanel);
		
		formulaField = new SplusWideFormulaField();
		formulaPanel.add(formulaField);
		info.add(formulaField, "formula");
		
		formulaButton = new SplusButton("Create Formula", 'C');
		formulaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new formula builder is made on each click and given this dialog's formulaField
				// and dataSet in MANOVA mode.
				RegressionFormulaDialog dlg = new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_MANOVA);
				dlg.show();
			}
		});
		
		Box b = new Box(BoxLayout.X_AXIS);
		b.add(Box.createHorizontalStrut(5));
		b.add(formulaButton);
		b.add(Box.createHorizontalGlue());
		formulaPanel.add(Box.createVerticalStrut(5));
		formulaPanel.add(b);
		formulaPanel.add(Box.createVerticalStrut(5));

		modelPane.add(new SplusWideBoxFiller());

		// Options tab
		// ------------
		JPanel optionsPane = new JPanel();
		pane.addTab("Options", optionsPane);
		
		Box w1 = new Box(BoxLayout.Y_AXIS);
		Box w2 = new Box(BoxLayout.Y_AXIS);
		
		optionsPane.setLayout(new BoxLayout(optionsPane, BoxLayout.X_AXIS));
		optionsPane.add(w1);
		optionsPane.add(w2);
		SplusGroupPanel contrastsPanel = new SplusGroupPanel("Contrasts");
		w1.add(contrastsPanel);
		
		contrastType = new SplusComboBox("Assign Contrast", 'A',
				new String[] { "Helmert", "Orthogonal Polynomial", "Sum", "Treatment", "" });
		contrastType.setValue("");	// Default value is <none>
		contrastType.setEditable(false);
		contrastsPanel.add(contrastType);
		info.add(contrastType, "");		// info.add will be done on contrasts field

		// Picking a contrast type clears the column picker, so the user chooses the type first and
		// then the column. The column listener ignores an empty column, so this clearing leaves
		// contrastsField unchanged. contrastColumn is read when the event fires, by which time it
		// has been assigned below.
		contrastType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				contrastColumn.setValue("");
			}
		});
		
		contrastColumn = new SplusDataColumnComboBox("  to Variable", 'V', dataSet);
		contrastsPanel.add(contrastColumn);
		info.add(contrastColumn, "");		// info.add will be done on contrasts field

		// With the field "a=contr.sum", type "Treatment" and column "a", the old entry is removed
		// and "a=contr.treatment" is appended, giving "a=contr.treatment". With type none instead,
		// the entry is removed and nothing is added, giving "".
		contrastColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Read 'contrastType' and 'contrastColumn' values and update 'contrastsField'
				String sel1 = contrastType.getValue().trim();		// Display name of contrast function
				String sel2 = contrastColumn.getValue().trim();		// Dataset column to assign contrast to
				// contrastsField is created further down, and it is read here only when the event
				// fires.
				String curVal = contrastsField.getValue();
				
				if (sel2.length() > 0) {
					// Some factor selected...
					String fcnName = "";	// Function name for the contrast
					// If sel1 matches no display name, fcnName stays "", which has the same effect
					// as choosing none.
					for(int ii=0; ii<contrastDisplayName.length; ii++) {
						if (sel1.equals(contrastDisplayName[ii])) {
							fcnName = contrastFunctionName[ii];
							break;
						}
					}
					
					// Drop any existing contrast assignment for this column
					if ((curVal.length() > 0) 
					&& (("," + curVal).indexOf("," + sel2 + "=") > -1)) {
						// Example: with curVal "a=contr.sum,b=contr.poly" and sel2 "a", start is 0
						// and end is 11. That leaves "b=contr.poly", since the comma at end is
						// dropped too. With sel2 "b", end is -1, so "a=contr.sum" is kept without
						// its trailing comma. Only the first match is removed.
						int start = ("," + curVal).indexOf("," + sel2 + "=");
						// Prepending "," to both the text and the search anchors the match at the
						// start of an entry, so column "a" does not match inside "ba=contr.sum".
						// The index found in the prefixed string is exactly where the entry begins
						// in curVal, so the search for its closing comma starts inside the entry.
						int end = curVal.indexOf(",", start);
						
						if (end == -1) {
							curVal = curVal.substring(0, Math.max(start - 1, 0));
						} else {
							// For a middle entry: with curVal "a=x,b=y,c=z" and sel2 "b", start is
							// 4 and end is 7, giving "a=x," plus "c=z", which is "a=x,c=z".
							curVal = curVal.substring(0, start) + curVal.substring(end + 1);
						}
						
						// A leading comma remains when the field text began with one; for example,
						// ",a=x,b=y" with sel2 "a" becomes ",b=y" and then "b=y".
						if (curVal.startsWith(",")) {
							curVal = curVal.substring(1);
						}
					}
				
					curVal = curVal.trim();
					
					if (fcnName.length() > 0) {
						// Valid function found...
						if (curVal.length() > 0 && (!curVal.endsWith(","))) {
							curVal += ",";
						}
						
						curVal += (sel2 + "=" + fcnName);
					}

					// The field is written only when a column is chosen, so with an empty column
					// it keeps whatever the user typed.
					contrastsField.setValue(curVal);
				}
			}
		});
		
		contrastsField = new SplusTextField("Contrasts", 'C');
		contrastsPanel.add(contrastsField);
		// The type and column pickers above have empty names, so this field alone carries the
		// contrast assignments to the info object.
		info.add(contrastsField, "contrasts", false, true);
		
		w1.add(new SplusBoxFiller()); 
		w2.add(new SplusBoxFiller()); 

		// Results tab
		// ------------
		
		JPanel resultsPane = new JPanel();
		pane.addTab("Results", resultsPane);
		
		Box r1 = new Box(BoxLayout.Y_AXIS);
		Box r2 = new Box(BoxLayout.Y_AXIS);
		resultsPane.setLayout(new BoxLayout(resultsPane, BoxLayout.X_AXIS));
		resultsPane.add(r1);
		resultsPane.add(r2);
		
		SplusGroupPanel resultsPanel = new SplusGroupPanel("Printed Results");
		r1.add(resultsPanel);
		
		SplusCheckBox shortOutput = new SplusCheckBox("Short Output", 'S');
		// Short Output and the ANOVA table both start checked here, unlike the unchecked
		// coefficient boxes below.
		shortOutput.setValue("T");
		resultsPanel.add(shortOutput);
		info.add(shortOutput, "print.object.p");

		SplusCheckBox anovaTable = new SplusCheckBox("ANOVA Table", 'A');
		anovaTable.setValue("T");
		resultsPanel.add(anovaTable);
		info.add(anovaTable, "anova.p");
		
		SplusComboBox testType = new SplusComboBox("Testing with", 'T', 
				new String[] { "pillai", "wilks", "hotelling-lawley", "roy" });
		testType.setValue("pillai");
		// The box is not editable, so the test is one of the four listed names, with "pillai" as
		// the default.
		testType.setEditable(false);
		resultsPanel.add(testType);
		info.add(testType, "test", true);
		
		SplusCheckBox coefficients = new SplusCheckBox("Estimated Coefficients", 'C');
		resultsPanel.add(coefficients);
		info.add(coefficients, "coef.p");
		
		SplusCheckBox dummyCoef = new SplusCheckBox("Estimated K Coef. for K-level Factor", 'K');
		resultsPanel.add(dummyCoef);
		info.add(dummyCoef, "dummy.coef.p");
		
		r1.add(new SplusBoxFiller());
		
		SplusGroupPanel saveResultsPanel = new SplusGroupPanel("Saved Results");
		r2.add(saveResultsPanel);
		
		SplusDataSetComboBox saveResultsIn = new SplusDataSetComboBox("Save In", 'I');
		saveResultsIn.setValue("");
		saveResultsPanel.add(saveResultsIn);
		info.add(saveResultsIn, "save.results", true);
		
		SplusCheckBox fittedValues = new SplusCheckBox("Fitted Values", 'F');
		saveResultsPanel.add(fittedValues);
		info.add(fittedValues, "save.fitted.p");

		SplusCheckBox residuals = new SplusCheckBox("Residuals", 'R');
		saveResultsPanel.add(residuals);
		info.add(residuals, "save.resid.p");
		
		r2.add(new SplusBoxFiller());
		
		setCenterPanel(pane);
	}

	public boolean isComplete() {
		// && stops at the first false, so when the data set check fails, warnIfEmpty(formulaField)
		// is not called.
		return warnIfEmpty(dataSet) && warnIfEmpty(formulaField);
	}
	
}
