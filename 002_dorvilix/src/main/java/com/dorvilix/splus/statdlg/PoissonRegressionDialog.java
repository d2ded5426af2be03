/*
 * Builds the Log-linear (Poisson) Regression dialog as five tabs (Model, Options, Results, Plot,
 * Predict). Its input controls are registered with one SplusFunctionInfo for "menuPoissonGlm"
 * under argument names, and the Save As field is set as the result control. The constructor does
 * all the work. Some controls are kept as fields because anonymous listeners read them after
 * construction, either to keep the formula field in step with the column pickers or to enable
 * dependent check boxes. isComplete gates submission on a chosen data set and a non-empty formula.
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

public class PoissonRegressionDialog extends SplusDialog {

    //model page
    SplusDataSetComboBox dataSet;	
    /**
     * The dependent and independent pickers both take their columns from dataSet, and a listener
     * set up in the constructor pushes each change into formulaField.
     */
    SplusDataColumnComboBox dependentColumn;	
    SplusDataColumnComboBox weightsColumn;	
    SplusDataColumnListBox independentColumnList;	
    /**
     * formulaField holds the model formula: the column pickers and the Create Formula dialog fill
     * it, and isComplete checks it.
     */
    SplusWideFormulaField formulaField;
    SplusButton formulaButton;

    //results and plot pages
    SplusCheckBox longOutput;
    /**
     * correlationMatrix is enabled only while longOutput is checked. Both start in that state
     * (long output on, matrix enabled), so the listener only has to react to later clicks.
     */
    SplusCheckBox correlationMatrix;
    /**
     * Starts unchecked, so the three partial-residual option boxes start disabled; this box's
     * listener switches all three together.
     */
    SplusCheckBox plotPartialResid;
    SplusCheckBox includeFitPartialResid;
    SplusCheckBox rugplotPartialResid;
    SplusCheckBox scalePartialResid;
    
	/**
	 * Tabs are built in order onto one JTabbedPane, which is installed with setCenterPanel only at
	 * the very end.
	 */
	public PoissonRegressionDialog() {
		super("Log-linear (Poisson) Regression");
				 
		JTabbedPane tabs = new JTabbedPane();		
		SplusFunctionInfo fi = new SplusFunctionInfo("menuPoissonGlm");
    	setFunctionInfo(fi);

    	/*****************************************************************************/
    	
    	// create the panels
    	JPanel model = new JPanel();
		tabs.addTab("Model", model);
		// The Model tab stacks two rows: hModel puts the Data column beside the Model/Save column,
		// and hModel2 holds the Variables panel.
		Box hModel = new Box(BoxLayout.X_AXIS);
		Box hModel2 = new Box(BoxLayout.X_AXIS);
    	Box vModel1 = new Box(BoxLayout.Y_AXIS);
    	Box vModel2 = new Box(BoxLayout.Y_AXIS);
		hModel.add(vModel1);
		hModel.add(vModel2);
		
	    model.setLayout(new BoxLayout(model, BoxLayout.Y_AXIS));
	    model.add(hModel);
	    model.add(hModel2);       
	    
		SplusGroupPanel pData = new SplusGroupPanel("Data");
	    vModel1.add(pData);
	    dataSet = new SplusDataSetComboBox();	    
	    pData.add(dataSet);
	    fi.add(dataSet, "data");  
	    // Weights lists the columns of the selected data set and starts blank, so no column is
	    // preselected.
	    weightsColumn = new SplusDataColumnComboBox("Weights", 'W', dataSet);
	    weightsColumn.setValue("");
	    pData.add(weightsColumn);
	    fi.add(weightsColumn, "weights");
	    SplusSubsetField rows = new SplusSubsetField();
	    pData.add(rows);
	    fi.add(rows, "subset");	    	   
	    SplusCheckBox removeNA = new SplusCheckBox("Omit Rows with Missing Values", 'M');	    
	    // "T" is the checked value these check boxes use, and the listeners below compare
	    // getValue() against the same string.
	    removeNA.setValue("T");
	    pData.add(removeNA);
	    fi.add(removeNA, "na.omit.p");
		
	    vModel2.add(new SplusBoxFiller(3));
	    
		SplusGroupPanel pModel = new SplusGroupPanel("Model");
	    vModel2.add(pModel);	   
	    
	    // The link choices are fixed to log, sqrt and identity, and the box is not editable, so
	    // only these three strings can be chosen; log is the default.
	    SplusComboBox cmbLink = new SplusComboBox("Link", 'L', new String[] {"log", "sqrt", "identity"});
		cmbLink.setValue("log");
	    cmbLink.setEditable(false);
	    pModel.add(cmbLink);
	    fi.add(cmbLink, "link");
	    
		SplusGroupPanel pSaveModel = new SplusGroupPanel("Save Model Object");
	    vModel2.add(pSaveModel);
			
	    SplusTextField saveAs = new SplusTextField("Save As", 'S');	    
	    pSaveModel.add(saveAs);
	    // Save As is set as the result control instead of being added under an argument name.
	    fi.setResultControl(saveAs);	  	    

	    /*****************************************************************************/
	    
	    //VARIABLES PANEL
	    SplusGroupPanel pVariables = new SplusGroupPanel("Variables");
	    hModel2.add(pVariables);
	    	    
		dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
		dependentColumn.setValue("");    
		pVariables.add(dependentColumn);
		// Registered with an empty argument name; the listener below carries its value into the
		// formula field.
		fi.add(dependentColumn, "");
		    
		independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
		// "<ALL>" is offered as an extra entry ahead of the data set's columns.
		independentColumnList.setPrepend(new String[] { "<ALL>" });							
		pVariables.add(independentColumnList);
		fi.add(independentColumnList, "");

	    formulaField = new SplusWideFormulaField();
	    pVariables.add(formulaField);
	    fi.add(formulaField, "formula");

	    // Each change of the dependent column rewrites the dependent part of the formula field, so
	    // editing the picker after typing a formula by hand feeds the new column in.
	    dependentColumn.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent evt) {
	    		formulaField.setDependentValue(dependentColumn.getValue());
	    	}    		
	    });
	    
	    // Fires on every selection change and passes the list's current value to the independent
	    // part of the formula field.
	    independentColumnList.addListSelectionListener(new ListSelectionListener() {    		
    		public void valueChanged(ListSelectionEvent evt) {
	    		formulaField.setIndependentValue(independentColumnList.getValue());
	    	}	    
    	  });   	    
	    
	    formulaButton = new SplusButton("Create Formula", 'C');
		formulaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Each click creates a new formula dialog and hands it this dialog's formulaField
				// and dataSet, so whatever it writes lands in the field that isComplete checks;
				// TYPE_GLM selects its GLM mode.
				RegressionFormulaDialog factorsDialog = new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_GLM);
				factorsDialog.show();				
			}
		});
				
		// Struts and horizontal glue keep the button at the left with 5-pixel padding above, below
		// and before it.
		Box hFormulaRow = new Box(BoxLayout.X_AXIS);
		pVariables.add(Box.createVerticalStrut(5));
		hFormulaRow.add(Box.createHorizontalStrut(5));
		hFormulaRow.add(formulaButton);
		hFormulaRow.add(Box.createHorizontalGlue());
		pVariables.add(hFormulaRow);
		pVariables.add(Box.createVerticalStrut(5));	
		
		//filler
		model.add(new SplusWideBoxFiller());

		/*****************************************************************************/

		// create the panels
    	JPanel options = new JPanel();
		tabs.addTab("Options", options);
		Box hOptions1 = new Box(BoxLayout.Y_AXIS);
		Box hOptions2 = new Box(BoxLayout.Y_AXIS);

	    options.setLayout(new BoxLayout(options, BoxLayout.X_AXIS));
	    options.add(hOptions1);
	    options.add(hOptions2);
	    
	    //OPTIMIZATION PARAMS
	    SplusGroupPanel pOptimization = new SplusGroupPanel("Optimization Parameters");
	    hOptions1.add(pOptimization);
	    
		// Defaults are 50 iterations and a tolerance of 0.0001, passed as text for "maxit" and
		// "epsilon".
		SplusTextField maxIterations = new SplusTextField("Max Iterations", 'I');
		maxIterations.setValue("50");
		pOptimization.add(maxIterations);
		fi.add(maxIterations, "maxit");
		
		SplusTextField tolerance = new SplusTextField("Convergence Tolerance", 'T');
		tolerance.setValue("0.0001");
		pOptimization.add(tolerance);
		fi.add(tolerance, "epsilon");	
		
		SplusCheckBox printIteration = new SplusCheckBox("Print Iteration Trace", 'P');
		pOptimization.add(printIteration);
		fi.add(printIteration, "trace");
								
		 // The Options tab uses only its left column; the right column holds just a filler.
		 hOptions1.add(new SplusBoxFiller());
	    
		// filler
	    hOptions2.add(new SplusBoxFiller());

		/*****************************************************************************/

		// create the panels
    	JPanel results = new JPanel();
		tabs.addTab("Results", results);
		Box hResults1 = new Box(BoxLayout.Y_AXIS);
		Box hResults2 = new Box(BoxLayout.Y_AXIS);

	    results.setLayout(new BoxLayout(results, BoxLayout.X_AXIS));
	    results.add(hResults1);
	    results.add(hResults2);
	    
	    //PRINTED RESULTS
		SplusGroupPanel pPrintedResults = new SplusGroupPanel("Printed Results");
	    hResults1.add(pPrintedResults);
	    
		SplusCheckBox printShort = new SplusCheckBox("Short Output", 'S');
		pPrintedResults.add(printShort);
		fi.add(printShort, "print.short.p");
		
		// Long output is on by default. Its listener enables correlationMatrix only when the value
		// is "T", so unchecking it, which gives "F", greys the matrix option out.
		longOutput = new SplusCheckBox("Long Output", 'L');    			
		longOutput.setValue("T");
		pPrintedResults.add(longOutput);
		fi.add(longOutput, "print.long.p");		
		
		SplusCheckBox printAnova = new SplusCheckBox("ANOVA Table", 'A');    		
		pPrintedResults.add(printAnova);
		fi.add(printAnova, "print.anova.p");					

		correlationMatrix = new SplusCheckBox("Correlation Matrix of Estimates", 'C');
		pPrintedResults.add(correlationMatrix);
		fi.add(correlationMatrix, "print.correlation.p");
		
	    longOutput.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			correlationMatrix.setEnabled(longOutput.getValue().equals("T"));		    			
    		}
	    });
    			    
		hResults1.add(new SplusBoxFiller());		
			    
		//SAVED RESULTS
		SplusGroupPanel pSavedResults = new SplusGroupPanel("Saved Results");
	    hResults2.add(pSavedResults);	    
	    
		// Save In starts blank and is registered under "save.name" together with the saved-result
		// check boxes that follow.
		SplusDataSetComboBox savedIn = new SplusDataSetComboBox("Save In", 'I');    			
		savedIn.setValue("");
		pSavedResults.add(savedIn);
		fi.add(savedIn, "save.name", true);		  
		
		SplusCheckBox saveFittedValues = new SplusCheckBox("Fitted Values", 'F');    			
		pSavedResults.add(saveFittedValues);
		fi.add(saveFittedValues, "save.fit.p");		

		SplusCheckBox saveWorkingResiduals = new SplusCheckBox("Working Residuals", 'W');    			
		pSavedResults.add(saveWorkingResiduals);
		fi.add(saveWorkingResiduals, "save.resid.working.p");	

		SplusCheckBox savePearsonResiduals = new SplusCheckBox("Pearson Residuals", 'P');    			
		pSavedResults.add(savePearsonResiduals);
		fi.add(savePearsonResiduals, "save.resid.pearson.p");	
		
		SplusCheckBox saveDevianceResiduals = new SplusCheckBox("Deviance Residuals", 'D');    			
		pSavedResults.add(saveDevianceResiduals);
		fi.add(saveDevianceResiduals, "save.resid.deviance.p");			
		
		SplusCheckBox saveResponseResiduals = new SplusCheckBox("Response Residuals", 'R');    			
		pSavedResults.add(saveResponseResiduals);
		fi.add(saveResponseResiduals, "save.resid.response.p");			

		hResults2.add(new SplusBoxFiller());
	    
		/*****************************************************************************/

		// create the panels
    	JPanel plot = new JPanel();
		tabs.addTab("Plot", plot);
		Box hPlot1 = new Box(BoxLayout.Y_AXIS);
		Box hPlot2 = new Box(BoxLayout.Y_AXIS);

	    plot.setLayout(new BoxLayout(plot, BoxLayout.X_AXIS));
	    plot.add(hPlot1);
	    plot.add(hPlot2);

	    //PLOTS
		SplusGroupPanel pPlots = new SplusGroupPanel("Plots");
	    hPlot1.add(pPlots);
		
		SplusCheckBox plotResidVsFit = new SplusCheckBox("Residuals vs Fit", 'R');    			
		pPlots.add(plotResidVsFit);
		fi.add(plotResidVsFit, "plotResidVsFit.p");
	    
		SplusCheckBox plotSqrtAbsResid = new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');    			
		pPlots.add(plotSqrtAbsResid);
		fi.add(plotSqrtAbsResid, "plotSqrtAbsResid.p");
		
		SplusCheckBox plotResponseVsFit = new SplusCheckBox("Response vs Fit", 'P');    			
		pPlots.add(plotResponseVsFit);
		fi.add(plotResponseVsFit, "plotResponseVsFit.p");
		
		SplusCheckBox plotQQ = new SplusCheckBox("Residuals Normal QQ", 'Q');    			
		pPlots.add(plotQQ);
		fi.add(plotQQ, "plotQQ.p");		

		plotPartialResid = new SplusCheckBox("Partial Residuals", 'P');   
		pPlots.add(plotPartialResid);
		fi.add(plotPartialResid, "plotPartialResid.p");		
				
	    hPlot1.add(new SplusBoxFiller());
	    
		SplusGroupPanel pOptions = new SplusGroupPanel("Options");
	    hPlot2.add(pOptions);
		
		SplusCheckBox smooths = new SplusCheckBox("Include Smooth", 'M');    			
		smooths.setValue("T");
		pOptions.add(smooths);
		fi.add(smooths, "smooths.p");

		SplusCheckBox rugplot = new SplusCheckBox("Include Rugplot", 'G');    			
		pOptions.add(rugplot);
		fi.add(rugplot, "rugplot.p");
		
		// The number of extreme points defaults to "3" and is sent as text under "id.n".
		SplusTextField id = new SplusTextField("Number of Extreme Points to Identify:", 'X');    			
		id.setValue("3");
		pOptions.add(id);
		fi.add(id, "id.n");

		SplusGroupPanel pPartialResOptions = new SplusGroupPanel("Partial Residual Plot Options");
	    hPlot2.add(pPartialResOptions);

		includeFitPartialResid = new SplusCheckBox("Include Partial Fit", 'F');    			
		// Starts disabled to match plotPartialResid being unchecked; the same holds for the two
		// boxes below.
		includeFitPartialResid.setEnabled(false);
		pPartialResOptions.add(includeFitPartialResid);
		fi.add(includeFitPartialResid, "plotPartialFit.p");

		rugplotPartialResid = new SplusCheckBox("Include Rugplot", 'T');    			
		rugplotPartialResid.setEnabled(false);
		pPartialResOptions.add(rugplotPartialResid);
		fi.add(rugplotPartialResid, "rugplotPartialResid.p");

		scalePartialResid = new SplusCheckBox("Common Y-axis Scale");
		scalePartialResid.setValue("T");    			
		scalePartialResid.setEnabled(false);
		pPartialResOptions.add(scalePartialResid);
		fi.add(scalePartialResid, "scalePartialResid.p");
		
		// The three partial-residual options follow the Partial Residuals box: "T" enables them
		// and any other value disables them. Their registration with fi is the same either way.
		plotPartialResid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				boolean isSelected = plotPartialResid.getValue().equals("T");
				includeFitPartialResid.setEnabled(isSelected);
				rugplotPartialResid.setEnabled(isSelected);
				scalePartialResid.setEnabled(isSelected);
			}
		});	
		
	    hPlot2.add(new SplusBoxFiller());
		
	    /*****************************************************************************/

	    // create the panels
    	JPanel predict = new JPanel();
		tabs.addTab("Predict", predict);
		Box hPredict1 = new Box(BoxLayout.Y_AXIS);
		Box hPredict2 = new Box(BoxLayout.Y_AXIS);

	    predict.setLayout(new BoxLayout(predict, BoxLayout.X_AXIS));
	    predict.add(hPredict1);
	    predict.add(hPredict2);

	    //new data
		SplusGroupPanel pData2 = new SplusGroupPanel("");
	    hPredict1.add(pData2);

	    SplusDataSetComboBox newData = new SplusDataSetComboBox("New Data", 'N');    			
		newData.setValue("");
		pData2.add(newData);
		fi.add(newData, "newdata");

	    //save
		SplusGroupPanel pSave = new SplusGroupPanel("Save");
	    hPredict1.add(pSave);

	    // The prediction output target is registered under "predobj.name", separately from the
	    // results target "save.name" on the Results tab.
	    SplusDataSetComboBox savePredIn = new SplusDataSetComboBox("Save In", 'I');    			
		savePredIn.setValue("");
		pSave.add(savePredIn);
		fi.add(savePredIn, "predobj.name", true);		

	    SplusCheckBox predictions = new SplusCheckBox("Predictions", 'P');    			
		pSave.add(predictions);
		fi.add(predictions, "predict.p");		

	    SplusCheckBox standardErrors = new SplusCheckBox("Standard Errors", 'S');    			
		pSave.add(standardErrors);
		fi.add(standardErrors, "se.p");		
		
		hPredict1.add(new SplusBoxFiller());

		//options
		SplusGroupPanel pOptions2 = new SplusGroupPanel("Options");
	    hPredict2.add(pOptions2);

		// The prediction type is limited to link, response or terms, defaults to link and cannot
		// be edited.
		SplusComboBox predType = new SplusComboBox("Prediction Type", 'T', new String[] {"link", "response", "terms"});
		predType.setValue("link");
	    predType.setEditable(false);
	    pOptions2.add(predType);
	    fi.add(predType, "predict.type", true);
	    
	    hPredict2.add(new SplusBoxFiller());
		
	    /*****************************************************************************/
		setCenterPanel(tabs);
		// the final dialog
				
	}

    /**
     * Requires a data set and then a formula. Because && short-circuits, warnIfEmpty runs on the
     * formula only when the data set check returned true.
     */
    public boolean isComplete()	{
		return 
			warnIfEmpty(dataSet) && 
			warnIfEmpty(formulaField);       
	}	
	
}
