/*
 * Builds the tabbed dialog for random-effects analysis of variance. Its Model, Options, Results
 * and Plot tabs each hold group panels, and every control is registered on one SplusFunctionInfo
 * under an argument name such as "data", "formula" or "contrasts". Listeners keep derived controls
 * in step. The dependent and independent column choices are copied into the formula field, and the
 * contrast type and variable choices are merged into a comma-separated contrasts string. The
 * partial residuals toggle enables its three option boxes. isComplete checks the data set and then
 * the formula field.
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

public class RandomAnovaDialog extends SplusDialog {

	/**
	 * Passed to every column chooser built here and to the formula builder dialog, so they all
	 * work against the same data set selection.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox dependentColumn;
	SplusDataColumnComboBox weightsColumn;
	SplusDataColumnComboBox contrastColumn;
	SplusDataColumnListBox independentColumnList;
	SplusWideFormulaField formulaField;
	SplusButton formulaButton;

	SplusComboBox contrastType;
	SplusTextField contrastsField;

	SplusCheckBox plotPartialResid;
	SplusCheckBox includeFitPartialResid;
	SplusCheckBox rugplotPartialResid;
	SplusCheckBox scalePartialResid;

	/**
	 * Parallel to contrastFunctionName: entry i here is the label shown in contrastType, and entry
	 * i there is the function written into the contrasts field. Both arrays and the contrastType
	 * option list must keep the same order and length. The final empty entries pair a blank choice
	 * with an empty function name, which the contrast listener treats as removing an assignment.
	 */
	String [] contrastDisplayName = { "Helmert", 		"Orthogonal Polynomial",     
															"Sum", 
															"Treatment",
															"" };
	String [] contrastFunctionName = { "contr.helmert", "contr.poly",   
															"contr.sum", 
															"contr.treatment",
															"" };

	public RandomAnovaDialog() {

		super( "Random Effects Analysis of Variance" );
		JTabbedPane tabs = new JTabbedPane();
	  	// The info object is created and set on the dialog first, so each info.add below can bind
	  	// a control to an argument name.
	  	SplusFunctionInfo info = new SplusFunctionInfo("menuRaov");

		setFunctionInfo(info);

		//
		// The Model Panel.
		//
		JPanel modelPanel = new JPanel();
		tabs.addTab("Model", modelPanel);
		
		// modelBox puts the data and save-model groups side by side, and modelBoxBottom holds the
		// variables group under that row.
		Box modelBox = new Box(BoxLayout.X_AXIS);
		
		Box modelBoxBottom = new Box(BoxLayout.X_AXIS);
		Box modelBoxLeft = new Box(BoxLayout.Y_AXIS);
		Box modelBoxRight = new Box(BoxLayout.Y_AXIS);
		modelBox.add(modelBoxLeft);
		modelBox.add(modelBoxRight);

		modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.Y_AXIS));
		modelPanel.add(modelBox);
		modelPanel.add(modelBoxBottom);
		
		//
		// Data Panel

		SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
		modelBoxLeft.add(dataPanel);

		// Data Set:
		
		dataSet = new SplusDataSetComboBox();
		dataPanel.add(dataSet);
		info.add(dataSet, "data");

		// Weights Column:
		
		weightsColumn = new SplusDataColumnComboBox("Weights", 
														'W', dataSet);
		weightsColumn.setValue("");
		dataPanel.add(weightsColumn);
		info.add(weightsColumn, "weights");

		// Subset expression:

		SplusSubsetField subsetField = new SplusSubsetField();
		dataPanel.add(subsetField);
		info.add(subsetField, "subset");

		// Handle NA's:
		
		SplusCheckBox naToggle = new SplusCheckBox("Omit Rows with Missing Values", 'M');
		// Checkbox state is carried as a string, and "T" marks it on; the partial residuals
		// listener tests for the same value.
		naToggle.setValue("T");
		dataPanel.add(naToggle);
		info.add(naToggle, "na.omit.p");

		modelBoxRight.add( new SplusBoxFiller( 3 ) );

		//
		// Save Model Panel
		//
		SplusGroupPanel saveModelPanel = new SplusGroupPanel("Save Model Object");
		modelBoxRight.add(saveModelPanel);

		// Name of new model object: 
		
		SplusTextField saveAsField = new SplusTextField("Save As", 'S');
		saveModelPanel.add(saveAsField);
		// The Save As field is registered as the result control rather than under an argument
		// name.
		info.setResultControl(saveAsField);

		//
		// Variable Panel
		//
		SplusGroupPanel varPanel = new SplusGroupPanel("Variables");
		modelBoxBottom.add(varPanel);

		// Dependent variable:
		
		dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
		dependentColumn.setValue("");
		varPanel.add(dependentColumn);
		// Dependent and independent choices are registered with an empty argument name; the
		// listeners below copy their values into the formula field.
		info.add(dependentColumn, "");

		// Independent variable(s):
			
		independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
		// "<ALL>" is listed ahead of the data set's columns in the independent list.
		independentColumnList.setPrepend(new String [] { "<ALL>" } );
		varPanel.add(independentColumnList);
		info.add(independentColumnList, "");

		// Create the model formula:
		
		formulaField = new SplusWideFormulaField();
		varPanel.add(formulaField);
		info.add(formulaField, "formula");

		//
		// Action listeners to update the formula field:
		//
		
		dependentColumn.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				formulaField.setDependentValue(dependentColumn.getValue());
			}
		} );

		independentColumnList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged( ListSelectionEvent e ) {
				formulaField.setIndependentValue(independentColumnList.getValue());
			}
		} );

		formulaButton = new SplusButton("Create Formula", 'C');
		formulaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent AE) {
				// The builder gets this dialog's formula field and data set, so a formula built
				// there is written into formulaField; TYPE_ANOVA selects its ANOVA mode.
				RegressionFormulaDialog formulaDialog = new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_ANOVA);
				formulaDialog.show();
			}
		});
		Box formulaBox = new Box(BoxLayout.X_AXIS);
		formulaBox.add(Box.createHorizontalStrut(5));
		formulaBox.add(formulaButton);
		formulaBox.add(Box.createHorizontalGlue());
	
		varPanel.add(Box.createVerticalStrut(5));
		varPanel.add(formulaBox);
		varPanel.add(Box.createVerticalStrut(5));

		modelPanel.add( new SplusWideBoxFiller() );

		//
		// The Options Panel.
		//
		JPanel optionsPanel = new JPanel();
		tabs.addTab("Options", optionsPanel);

		Box optionsLeftBox = new Box(BoxLayout.Y_AXIS);
		Box optionsRightBox = new Box(BoxLayout.Y_AXIS);
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
		optionsPanel.add(optionsLeftBox);
		optionsPanel.add(optionsRightBox);

		//
		// Contrasts Panel
		//
		SplusGroupPanel contrastsPanel = new SplusGroupPanel("Contrasts");
		optionsLeftBox.add(contrastsPanel);

		// Select Contrasts:

		contrastType = new SplusComboBox("Assign Contrast",
						'A',
						new String [] { "Helmert", 
																	"Orthogonal Polynomial",
																	"Sum", 
																	"Treatment",
																	"" } );
		// Contrast type starts blank, which maps to the empty function name and so assigns
		// nothing. Because it is not editable, its value is always one of the listed labels that
		// contrastDisplayName can match.
		contrastType.setValue("");
		contrastType.setEditable(false);
		contrastsPanel.add(contrastType);
		info.add(contrastType, "");

		// A new type clears the variable, so the type takes effect only when a variable is chosen
		// again. A type change by itself never edits the contrasts field, because the contrast
		// listener ignores a blank variable.
		contrastType.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				contrastColumn.setValue("");
			}
		} );

		// Associate with variable:

		contrastColumn = new SplusDataColumnComboBox("  to Variable", 'V', dataSet);
		contrastsPanel.add(contrastColumn);
		info.add(contrastColumn, "");

		// Action listener to update the contrasts field:
		
		contrastColumn.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {

				String type = 	RandomAnovaDialog.this.contrastType.getValue().trim();
				String var = 	RandomAnovaDialog.this.contrastColumn.getValue().trim();
				String val =	RandomAnovaDialog.this.contrastsField.getValue();
				
				// A blank variable leaves the contrasts field untouched.
				if(var.length() > 0) {
					String contrastFn = "";
					// A linear search maps the label to its function name; an unmatched label, or
					// the blank one, leaves contrastFn empty.
					for(int i=0; i<contrastDisplayName.length; i++ ) {
						if(type.equals(contrastDisplayName[i])) {
							contrastFn = contrastFunctionName[i];
							break;
						}
					} // end for
					
					// Putting a comma in front of both strings anchors the match on a pair
					// boundary, so var "b" matches ",b=" but not the tail of "ab=". Only the first
					// such pair is handled.
					if(val.length() > 0 && 
					   ("," + val).indexOf("," + var + "=") > -1 ) {
						  // remove old assigned contrast for this var
						  int s = ("," + val).indexOf("," + var + "=");
						  int e = val.indexOf(",", s);
						  // With no comma after the pair, it is the last one. It is cut with the
						  // comma before it.
						  if(e < 0) {
								// In that example e is -1, so val becomes substring(0, 11), which
								// is "a=contr.sum". Math.max keeps the end index at 0 when the
								// pair is the first one (s = 0).
								val = val.substring(0, Math.max(s - 1, 0));
						  } // end if
						  else {
								// The comma before the pair and the pair itself are dropped, and
								// the text from the following comma on is kept. With
								// "a=contr.sum,b=contr.poly,c=contr.sum" and var "b", e = 24, so
								// val becomes "a=contr.sum,c=contr.sum".
								val = val.substring(0, Math.max(s - 1, 0)) + val.substring(e);
						  } // end else
						  // When the removed pair was first, s is 0 and the kept tail begins with
						  // its comma, which is stripped here.
						  if(val.startsWith(",")) {
								val = val.substring(1);
						  } // end if
					} // end if

					val = val.trim();
					// Continuing the first example with type "Treatment", a comma is added and val
					// ends as "a=contr.sum,b=contr.treatment". A blank type leaves only the
					// removal.
					if(contrastFn.length() > 0) {
							 if(val.length() > 0 && !val.endsWith(",")) {
									val = val + ",";
							 } // end if
							 val = val + var + "=" + contrastFn;
					} // end if

					// The field is written even when only a removal happened.
					RandomAnovaDialog.this.contrastsField.setValue(val);
					
				} // end if
				
			} // end actionPerformed
		} );

		// Contrasts option field:

		contrastsField = new SplusTextField("Contrasts", 'C');
		contrastsPanel.add(contrastsField);
		info.add(contrastsField, "contrasts", false, true);

		optionsLeftBox.add(new SplusBoxFiller());
		optionsRightBox.add(new SplusBoxFiller());

		//
		// The Results Panel.
		//
		JPanel resultsPanel = new JPanel();
		tabs.addTab("Results", resultsPanel);

		Box resultsBoxLeft = new Box(BoxLayout.Y_AXIS);
		Box resultsBoxRight = new Box(BoxLayout.Y_AXIS);
		resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.X_AXIS));
		resultsPanel.add(resultsBoxLeft);
		resultsPanel.add(resultsBoxRight);
		
		//
		// Printed Results group:
		
		SplusGroupPanel printedResultsPanel = new SplusGroupPanel("Printed Results");
		resultsBoxLeft.add(printedResultsPanel);

		// Short Output toggle:
		SplusCheckBox shortPrintToggle = new SplusCheckBox("Short Output", 'S');
		shortPrintToggle.setValue("T");
		printedResultsPanel.add(shortPrintToggle);
		info.add(shortPrintToggle, "print.object.p");

		// Type I Sums of Squares toggle:
		
		SplusCheckBox printSIToggle = new SplusCheckBox("Type I Sums of Squares", 'I');
		printSIToggle.setValue("T");
		printedResultsPanel.add(printSIToggle);
		info.add(printSIToggle, "anova.p");

		// Estimated Coefficients toggle:
		
		SplusCheckBox printCoefToggle = new SplusCheckBox("Estimated Coefficients", 'C');
		printedResultsPanel.add(printCoefToggle);
		info.add(printCoefToggle, "coef.p");

		// Estimated K-Level Coefficients
		
		SplusCheckBox printDCoefToggle = new SplusCheckBox("Estimated K-Coef. for K Level Factor", 'K');
		printedResultsPanel.add(printDCoefToggle);
		info.add(printDCoefToggle, "dummy.coef.p");

		// Means:
		
		SplusCheckBox printMeansToggle = new SplusCheckBox("Means", 'M');
		printedResultsPanel.add(printMeansToggle);
		info.add(printMeansToggle, "means.p");

		resultsBoxLeft.add(new SplusBoxFiller());

		//
		// Saved results group:
		
		SplusGroupPanel savedResultsPanel = new SplusGroupPanel("Saved Results");
		resultsBoxRight.add(savedResultsPanel);

		// Save in Data Set field:

		SplusDataSetComboBox saveIn = new SplusDataSetComboBox("Save In", 'I');
		saveIn.setValue("");
		savedResultsPanel.add(saveIn);
		info.add(saveIn, "save.results", true);

		// Save fitted values:
		
		SplusCheckBox fittedToggle = new SplusCheckBox("Fitted Values", 'F');
		savedResultsPanel.add(fittedToggle);
		info.add(fittedToggle, "save.fitted.p");

		// Save residuals:

		SplusCheckBox residualToggle = new SplusCheckBox("Residuals", 'R');
		savedResultsPanel.add(residualToggle);
		info.add(residualToggle, "save.resid.p");

		resultsBoxRight.add(new SplusBoxFiller());

		//
		// The Plot Panel.
		//
		JPanel plotPanel = new JPanel();
		tabs.addTab("Plot", plotPanel);

		Box plotBoxLeft = new Box(BoxLayout.Y_AXIS);
		Box plotBoxRight = new Box(BoxLayout.Y_AXIS);
		plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));
		plotPanel.add(plotBoxLeft);
		plotPanel.add(plotBoxRight);

		// Plots group:
		
		SplusGroupPanel plotsPanel = new SplusGroupPanel("Plots");
		plotBoxLeft.add(plotsPanel);

		// Residuals vs fit toggle:
		
		SplusCheckBox residFitToggle = new SplusCheckBox("Residuals vs Fit", 'R');
		plotsPanel.add(residFitToggle);
		info.add(residFitToggle, "plotResidVsFit.p");

		// Square roots of absolute residuals toggle:
		SplusCheckBox sqrtAbsResFitToggle = new SplusCheckBox("Sqrt Abs Residuals vs Fit",'Q');
		plotsPanel.add(sqrtAbsResFitToggle);
		info.add(sqrtAbsResFitToggle, "plotSqrtAbsResid.p");

		// Response vs fit toggle:
		
		SplusCheckBox responseFitToggle = new SplusCheckBox("Response vs Fit", 'P');
		plotsPanel.add(responseFitToggle);
		info.add(responseFitToggle, "plotResponseVsFit.p");

		// Quantile-Quantile plot of residuals:
		
		SplusCheckBox qqToggle = new SplusCheckBox("Residuals Normal QQ", 'Q');
		plotsPanel.add(qqToggle);
		info.add(qqToggle, "plotQQ.p");

		// Spread-Location Plot:
		
		SplusCheckBox rfToggle = new SplusCheckBox("Residual-Fit Spread", 'S');
		plotsPanel.add(rfToggle);
		info.add(rfToggle, "plotRFSpread.p");
		
		// Plot cook's distance toggle:
		
		SplusCheckBox cooksToggle = new SplusCheckBox("Cook's Distance", 'C');
		plotsPanel.add(cooksToggle);
		info.add(cooksToggle, "plotCooks.p");

		// Partial Residuals toggle:
		
		plotPartialResid = new SplusCheckBox("Partial Residuals", 'P');
		plotsPanel.add(plotPartialResid);
		info.add(plotPartialResid, "plotPartialResid.p");

		plotBoxLeft.add(new SplusBoxFiller());
		
		//
		// Options group:
		
		SplusGroupPanel plotOptsPanel = new SplusGroupPanel("Options");
		plotBoxRight.add(plotOptsPanel);
		
		// Smooth lines toggle:
		SplusCheckBox smoothToggle = new SplusCheckBox("Include Smooth", 'M');
		smoothToggle.setValue("T");
		plotOptsPanel.add(smoothToggle);
		info.add(smoothToggle, "smooths.p");

		// Rugplot toggle:
		
		SplusCheckBox rugplotToggle = new SplusCheckBox("Include Rugplot", 'G');
		plotOptsPanel.add(rugplotToggle);
		info.add(rugplotToggle, "rugplot.p");

		// Number of Extreme Point Identifier field:

		SplusTextField identifyField = new SplusTextField("Number of Extreme Points to Identify:", 'X');
		// Three extreme points are identified by default; the text is registered as id.n.
		identifyField.setValue("3");
		plotOptsPanel.add(identifyField);
		info.add(identifyField, "id.n");
		
		//
		// Partial Residual Plot Options group:
		
		SplusGroupPanel partLopts = new SplusGroupPanel("Partial Residual Plot Options");
		plotBoxRight.add(partLopts);

		// Include partial fit:
		
		includeFitPartialResid = new SplusCheckBox("Include Partial Fit", 'F');
		// Disabled by default, and enabled by the plotPartialResid checkbox
		includeFitPartialResid.setEnabled(false);
		partLopts.add(includeFitPartialResid);
		info.add(includeFitPartialResid, "plotPartialFit.p");

		// Include rugplot:

		rugplotPartialResid = new SplusCheckBox("Include Rugplot", 'T');
		// Disabled by default, and enabled by the plotPartialResid checkbox
		rugplotPartialResid.setEnabled(false);
		partLopts.add(rugplotPartialResid);
		info.add(rugplotPartialResid, "rugplotPartialResid.p");

		// Common Y-axis scale:

		scalePartialResid = new SplusCheckBox("Common Y-axis Scale");
		// Disabled by default, and enabled by the plotPartialResid checkbox
		scalePartialResid.setValue("T");
		scalePartialResid.setEnabled(false);
		partLopts.add(scalePartialResid);
		info.add(scalePartialResid, "scalePartialResid.p");

		// The three partial residual option boxes are disabled at construction, and only this
		// listener enables them. It does so while plotPartialResid reads "T" and disables them
		// again otherwise.
		plotPartialResid.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				boolean state = RandomAnovaDialog.this.plotPartialResid.getValue().
					equals("T");
				RandomAnovaDialog.this.includeFitPartialResid.setEnabled( state );
				RandomAnovaDialog.this.rugplotPartialResid.setEnabled( state );
				RandomAnovaDialog.this.scalePartialResid.setEnabled( state );
			}
		} );

		plotBoxRight.add(new SplusBoxFiller());

		//
		// Add the tabs to the dialog box.
		//
		setCenterPanel(tabs);
	} // end ctor



	public boolean isComplete() {

		// && short-circuits, so formulaField is checked only when the data set check returns true.
		return 	warnIfEmpty(dataSet) &&
				warnIfEmpty(formulaField);

	} // end isComplete

} // end class
