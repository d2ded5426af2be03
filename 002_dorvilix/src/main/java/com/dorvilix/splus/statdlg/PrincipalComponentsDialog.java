/*
 * Builds the Principal Components dialog as four tabs (Model, Results, Plot, Predict). Its input
 * controls are registered with one SplusFunctionInfo for "menuPrincomp", with Save As as the
 * result control. Input comes either from a data set plus a formula built from selected columns,
 * or from a named covariance list. The Use Covariance List box switches which of the two groups is
 * enabled, and isComplete validates whichever source is active. Other listeners enable option
 * fields only while their owning check box is checked.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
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

public class PrincipalComponentsDialog extends SplusDialog {	

    //model page
    SplusDataSetComboBox dataSet;
    /**
     * Kept as fields because the covariance-list listener and isComplete use them after
     * construction.
     */
    SplusDataColumnListBox columnList;
    SplusSubsetField subsetRows;
    SplusCheckBox omitMissing;
    SplusCheckBox useCovList;
	/**
	 * The constructor starts with covList disabled and the data controls enabled, and the
	 * useCovList listener keeps the two groups opposite.
	 */
	SplusTextField covList;	
    SplusWideFormulaField formulaField;
	
    //results and plot tabs
    SplusCheckBox loadings;
    SplusCheckBox plotBiplot;
	/**
	 * Both text fields start disabled and are enabled only while their check box (loadings or
	 * plotBiplot) is checked.
	 */
	SplusTextField loadingsCutoff;
	SplusTextField biplotScores;
    
	public PrincipalComponentsDialog() {
		super("Principal Components");
		
		JTabbedPane tabs = new JTabbedPane();		
		SplusFunctionInfo fi = new SplusFunctionInfo("menuPrincomp");
    	setFunctionInfo(fi);

    	/*****************************************************************************/
    	// create the panels
    	JPanel model = new JPanel();
		tabs.addTab("Model", model);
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
	    
	    subsetRows = new SplusSubsetField();	    
	    pData.add(subsetRows);
	    // Registered without an argument name, unlike the other data controls.
	    fi.add(subsetRows); 
	    
	    omitMissing = new SplusCheckBox("Omit Rows with Missing Values", 'M');	    
	    omitMissing.setValue("T");
	    pData.add(omitMissing);
	    fi.add(omitMissing, "na.action");
	    
	    useCovList = new SplusCheckBox("Use Covariance List as Input", 'U');
	    pData.add(useCovList);
	    fi.add(useCovList, "");
	    
	    covList = new SplusTextField("Covariance List", 'C');    	
	    covList.setEnabled(false);
	    pData.add(covList);
	    fi.add(covList, "covlist");
	    
	    // val is true when the box reads "F" (unchecked). In that case the data set, subset,
	    // missing-value, column and formula controls are enabled and covList is disabled; checking
	    // the box reverses all six. columnList and formulaField are assigned further down, which
	    // works because this code runs only on a later click.
	    useCovList.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent evt) {
	    		boolean val = useCovList.getValue().equals("F");
	    		covList.setEnabled(!val);
	    		dataSet.setEnabled(val);

	    		subsetRows.setEnabled(val);
	    		omitMissing.setEnabled(val);
	    		
	    		columnList.setEnabled(val);
	    		formulaField.setEnabled(val);
	    	}
	    });
	    	    
		SplusGroupPanel pModel = new SplusGroupPanel("Model");
	    vModel2.add(pModel);
	    
	    SplusRadioButtonGroup radModelMethod = new SplusRadioButtonGroup("Scaling", 'C', new String[] {"Covariance", "Correlation"});
	    // Covariance is preselected, and the choice is registered under "cor".
	    radModelMethod.setValue("Covariance");
	    pModel.add(radModelMethod);		    
	    fi.add(radModelMethod, "cor", true);	    
	    
		SplusGroupPanel pSaveModel = new SplusGroupPanel("Save Model Object");
	    vModel2.add(pSaveModel);
			
	    SplusTextField saveAs = new SplusTextField("Save As", 'S');	    
	    pSaveModel.add(saveAs);
	    fi.setResultControl(saveAs);	   
	    
	    SplusCheckBox radScores = new SplusCheckBox("Include Scores", 'I');	    	    
	    radScores.setValue("T");
	    pSaveModel.add(radScores);
	    fi.add(radScores, "scores");
	   
		vModel2.add(new SplusBoxFiller(2));
    	    
	    /*****************************************************************************/
	    SplusGroupPanel pVariables = new SplusGroupPanel("Formula");
	    hModel2.add(pVariables);

	    // variables list
	    columnList = new SplusDataColumnListBox("Variables", 'V', dataSet);
	    // "<ALL>" comes before the columns; selecting it makes the listener below write "~ .".
	    columnList.setPrepend(new String[] { "<ALL>" });							
		pVariables.add(columnList);
	    fi.add(columnList, ""); 
	
	    formulaField = new SplusWideFormulaField();
	    pVariables.add(formulaField);
	    // Registered under "x", so the formula text is what carries the chosen variables; the
	    // column list itself is registered with an empty name.
	    fi.add(formulaField, "x");
	    	    
	    columnList.addListSelectionListener(new ListSelectionListener() {    		
    		public void valueChanged(ListSelectionEvent evt) {
	    		// Turns the selection into a one-sided formula by replacing every comma with '+'
	    		// and trimming the ends. For example, a value "a,b" gives "~ a+b", and an empty
	    		// value or any value containing "<ALL>" gives "~ .". The field is overwritten each
	    		// time, which discards hand edits.
	    		String var = columnList.getValue();
	    		// work with the list of selected variables
	    		var = var.replace(',', '+');
	    		var = var.trim();	    		
	    		if (var.indexOf("<ALL>")>-1 || var.equals("")) {
	    			formulaField.setValue("~ .");
	    		} else {	    		
	    			formulaField.setValue("~ " + var);
	    		}
	    	}	    
    	  });

	    // filler    
	    model.add(new SplusWideBoxFiller());
	    	    
	    //*****************************************************************
	    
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
		printShort.setValue("T");
		pPrintedResults.add(printShort);
		fi.add(printShort, "print.short");
		
		SplusCheckBox printComponents = new SplusCheckBox("Component Importance", 'C');    			
		printComponents.setValue("T");
		pPrintedResults.add(printComponents);
		fi.add(printComponents, "print.importance");		
		
		loadings = new SplusCheckBox("Loadings", 'L');    		
		pPrintedResults.add(loadings);
		fi.add(loadings, "print.loadings");					
				    			    
		hResults1.add(new SplusBoxFiller());		
			    
		//Loadings Options
		SplusGroupPanel pSavedResults = new SplusGroupPanel("Loadings Options");
	    hResults2.add(pSavedResults);	    
	    
	    loadingsCutoff = new SplusTextField("Cutoff Loading Value", 'V');    	
	    // The cutoff defaults to 0.1 and stays disabled until Loadings is checked.
	    loadingsCutoff.setValue("0.1");
	    loadingsCutoff.setEnabled(false);
	    pSavedResults.add(loadingsCutoff);
	    fi.add(loadingsCutoff, "cutoff.loadings");
	    
	    loadings.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent evt) {
	    		loadingsCutoff.setEnabled(loadings.getValue().equals("T"));
	    	}
	    });
		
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

		SplusCheckBox plotScreeplot = new SplusCheckBox("Screeplot", 'S');    			
		pPlots.add(plotScreeplot);
		fi.add(plotScreeplot, "plot.screeplot");

		SplusCheckBox plotLoadings = new SplusCheckBox("Loadings", 'L');    			
		pPlots.add(plotLoadings);
		fi.add(plotLoadings, "plot.loadings");
		
		plotBiplot = new SplusCheckBox("Biplot", 'B');    			
		pPlots.add(plotBiplot);
		fi.add(plotBiplot, "plot.biplot");
	
	    hPlot1.add(new SplusBoxFiller());

	    //BIPLOT OPTIONS
		SplusGroupPanel pBiplot = new SplusGroupPanel("Biplot Options");
	    hPlot2.add(pBiplot);
		
	    biplotScores = new SplusTextField("Biplot Which Scores:", 'S');    			
		// The default "c(1,2)" is sent as text under "plot.biplot.choices" and can be edited only
		// while Biplot is checked.
		biplotScores.setValue("c(1,2)");
		biplotScores.setEnabled(false);
		pBiplot.add(biplotScores);
		fi.add(biplotScores, "plot.biplot.choices");

		plotBiplot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				biplotScores.setEnabled(plotBiplot.getValue().equals("T"));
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

		hPredict1.add(new SplusBoxFiller());

	    //save
		SplusGroupPanel pSave = new SplusGroupPanel("Save");
	    hPredict2.add(pSave);

	    // Save In starts blank and is registered under "save.name" alongside the Predictions box.
	    SplusDataSetComboBox savePredIn = new SplusDataSetComboBox("Save In", 'I');    			
		savePredIn.setValue("");
		pSave.add(savePredIn);
		fi.add(savePredIn, "save.name", true);		

	    SplusCheckBox predictions = new SplusCheckBox("Predictions", 'P');    			
		pSave.add(predictions);
		fi.add(predictions, "predict.p");		
	    
	    hPredict2.add(new SplusBoxFiller());
		
	    /*****************************************************************************/	    
		// the final dialog		
		setCenterPanel(tabs);
	}
	  	
    /**
     * Validation follows the input mode. With Use Covariance List checked, only covList must be
     * non-empty. Otherwise the data set must be non-empty, and then the formula, which is checked
     * only if the data set check passes because of && short-circuiting.
     */
    public boolean isComplete()	{    	
    	if (useCovList.getValue().equals("T"))
    		return warnIfEmpty(covList);
    	else
	    	return
	    		warnIfEmpty(dataSet) &&
    			warnIfEmpty(formulaField); 
	}

}
