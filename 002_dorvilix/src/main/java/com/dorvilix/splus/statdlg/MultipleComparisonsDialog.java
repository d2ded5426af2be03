/*
 * Builds a dialog that collects settings for a multiple-comparisons call registered as
 * "menuMulticomp", using a left column for model, variable and result choices and a right column
 * for method options. Each control is registered with the shared SplusFunctionInfo under an
 * argument name. Listeners chain the choices together: a name pattern narrows the model list,
 * picking a model queries the engine for its variables, and picking a variable queries the engine
 * for that variable's levels. The "Compare To Level" box is enabled only when comparison type
 * "mcc" is chosen and a focus variable is set, and isComplete only requires that box in the same
 * case.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusObjectComboBox;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class MultipleComparisonsDialog extends SplusDialog {

	/**
	 * Chosen model object; its option list comes from unfilteredObjectList, narrowed by
	 * nameStringMatch.
	 */
	SplusComboBox                     modelObject;
	/**
	 * Focus variable; its options are replaced with the engine's answer whenever modelObject
	 * fires.
	 */
	SplusComboBox                     focusVariable;
	SplusComboBox                     comparisonType;
	/**
	 * Level to compare against; its options are refilled from the engine when focusVariable fires,
	 * and it is enabled only for "mcc" with a non-empty focus variable.
	 */
	SplusComboBox                     compareLevel;
	SplusTextField                    nameStringMatch;
	/**
	 * Snapshot of "lm" objects taken once in the constructor; every filter pass starts from this
	 * array rather than from the currently shown list.
	 */
	String[]                          unfilteredObjectList;
	
	public MultipleComparisonsDialog() {
		super("Multiple Comparisons");
		JPanel pane = new JPanel();
		Box     leftBox = new Box(BoxLayout.Y_AXIS);
		Box     rightBox = new Box(BoxLayout.Y_AXIS);
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		pane.add(leftBox);
		pane.add(rightBox);

		SplusFunctionInfo fctInfo = new SplusFunctionInfo("menuMulticomp");
		setFunctionInfo(fctInfo);	
		
		SplusGroupPanel modelPanel = new SplusGroupPanel("Model Selection");
		leftBox.add(modelPanel);

		modelObject = new SplusComboBox("Model Object", 'O', new String[]{""});
		modelPanel.add(modelObject);
		fctInfo.add(modelObject, "x");
		
		nameStringMatch = new SplusTextField("Name String Match", 'N');
		modelPanel.add(nameStringMatch);
		fctInfo.add(nameStringMatch, "");
		
		// Objects of class "lm" created after this point are not added, because nothing else
		// refreshes this snapshot.
		unfilteredObjectList = SplusObjectComboBox.getObjectsOfClass("lm");
		modelObject.setOptionList(unfilteredObjectList);
		
		nameStringMatch.addActionListener(
	            new ActionListener() 
	            {
	            	public void actionPerformed(ActionEvent e) {
	            		// Filters the original snapshot each time, so a shorter pattern can bring
	            		// back entries an earlier, longer pattern removed.
	            		modelObject.setOptionList(StringUtilities.getElementsContainingPattern(unfilteredObjectList, nameStringMatch.getValue()));
	                }
	            });
		
		SplusGroupPanel focusPanel = new SplusGroupPanel("Variable");
		leftBox.add(focusPanel);

		focusVariable = new SplusComboBox("Levels Of", 'V', new String[]{""});
		focusPanel.add(focusVariable);
		fctInfo.add(focusVariable, "focus", true );

   		modelObject.addActionListener(
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) {
					String objName = modelObject.getValue().trim();
					// A blank model name skips the query, leaving the previous variable list in
					// place.
					if ( objName.length() > 0 ) {
						// The model name is spliced in unquoted, as an object reference; for model
						// fit1 the query is javaGuiGetVariablesFromModel(fit1).
						String command = "javaGuiGetVariablesFromModel(" + objName + ")";
						String[] dataColumns;
						try {
							dataColumns = SplusSystem.getEngineQueryHandler().processDataQuery(command).getStringData();
						} catch (Exception ex) {
							// Any query failure yields an empty array, so the focus list is
							// cleared rather than left stale.
							dataColumns = new String[0];
						}
						focusVariable.setOptionList ( dataColumns );
					}
				}
			}
		);


		comparisonType = new SplusComboBox("Comparison Type", 'C', new String[]{"mca","mcc", "none"});
		// Starts on "mca", so compareLevel stays disabled until the user picks "mcc".
		comparisonType.setValue("mca");
		comparisonType.setEditable(false);
		focusPanel.add (comparisonType);
		fctInfo.add(comparisonType, "comparisons", true);
		
		compareLevel = new SplusComboBox("Compare To Level", 'T', new String[]{""});
		compareLevel.setValue("");
		// Disabled at start because neither "mcc" nor a focus variable is selected yet.
		compareLevel.setEnabled(false);
		focusPanel.add (compareLevel);
		fctInfo.add(compareLevel, "control", true );

		comparisonType.addActionListener(
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) {
					// This is evaluated when the comparison type fires and again when the focus
					// variable changes.
					boolean isEnabled = (comparisonType.getValue().equals("mcc") && !focusVariable.getValue().trim().equals(""));
					compareLevel.setEnabled(isEnabled);
				}
			}
		);

		focusVariable.addActionListener(
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) {
					String factorName = focusVariable.getValue().trim();
					// Repeats the enabling rule from the comparisonType listener, because either
					// control changing can flip it.
					compareLevel.setEnabled(comparisonType.getValue().equals("mcc") && factorName.length() > 0);
					if ( factorName.length() > 0 ) {
						String objName = modelObject.getValue().trim();
						// The factor name is quoted but the model name is not; for model fit1 and
						// factor dose this sends javaGuiGetFactorLevels(fit1, "dose").
						String command = "javaGuiGetFactorLevels(" + objName + ", \"" + factorName + "\")";
						String[] levels;
						try {
							levels = SplusSystem.getEngineQueryHandler().processDataQuery(command).getStringData();
						} catch (Exception ex) {
							// On failure the level list is emptied instead of keeping levels from
							// a previously chosen factor.
							levels = new String[0];
						}
						compareLevel.setOptionList ( levels );
					}
				}
			}
		);
		
		SplusGroupPanel resultsPanel = new SplusGroupPanel("Results");
		leftBox.add(resultsPanel);

		SplusTextField outputObject = new SplusTextField("Save As", 'S');
		resultsPanel.add( outputObject );
		fctInfo.setResultControl(outputObject);

		SplusCheckBox printResults = new SplusCheckBox("Print Results", 'P');
		printResults.setValue("T");
		resultsPanel.add( printResults );
		fctInfo.add(printResults, "print.p" );

		SplusCheckBox usePureSplus = new SplusCheckBox("Plot Intervals", 'T');
		// Checked by default and passed as the "plot" argument, whatever the variable name says.
		usePureSplus.setValue("T");
		resultsPanel.add (usePureSplus);
		fctInfo.add (usePureSplus, "plot");

		leftBox.add( new SplusBoxFiller() );

		SplusGroupPanel optionsPanel = new SplusGroupPanel("Options");
		rightBox.add(optionsPanel);

		SplusComboBox methodControl = new SplusComboBox("Method", 'M', new String[]{"Best","Best.fast","Bonferroni","Dunnett","Fisher.lsd","Scheffe", "Sidak","Simulation","Tukey"});
		methodControl.setValue("Best.fast");
		// Not editable, so the method must be one of the listed names; the default is "Best.fast".
		methodControl.setEditable(false);
		optionsPanel.add(methodControl);
		fctInfo.add(methodControl, "method", true );

		SplusTextField confidenceLevel = new SplusTextField("Confidence Level", 'L');
		confidenceLevel.setValue("0.95");
		optionsPanel.add(confidenceLevel);
		fctInfo.add(confidenceLevel, "conf.level" );

		SplusComboBox boundsControl = new SplusComboBox("Bounds", 'B', new String[]{"lower","upper", "upper.and.lower"});
		boundsControl.setValue("upper.and.lower");
		boundsControl.setEditable(false);
		optionsPanel.add(boundsControl);
		fctInfo.add(boundsControl, "bounds", true );

		SplusComboBox errorType = new SplusComboBox("Error Type", 'E', new String[]{"comparison-wise","family-wise"});
		errorType.setValue("family-wise");
		errorType.setEditable(false);
		optionsPanel.add(errorType);
		fctInfo.add(errorType, "error.type", true );

		SplusTextField adjustControl = new SplusTextField("Adjust For", 'A');
		optionsPanel.add(adjustControl);
		fctInfo.add(adjustControl,"adjust", true, true );

		SplusTextField lmatControl = new SplusTextField("Contrast Matrix", 'X');
		optionsPanel.add(lmatControl);
		fctInfo.add(lmatControl, "lmat" );

		SplusTextField critVal = new SplusTextField("Critical Point", 'I');
		optionsPanel.add(critVal);
		fctInfo.add(critVal, "crit.point" );

		SplusTextField simSize = new SplusTextField("Simulation Size", 'Z');
		optionsPanel.add(simSize);
		fctInfo.add(simSize, "simsize" );

		SplusTextField scheffeRank = new SplusTextField("Scheffe Rank", 'R');
		optionsPanel.add(scheffeRank);
		fctInfo.add(scheffeRank, "Srank" );

		SplusCheckBox modelValid = new SplusCheckBox("Validity Check", 'D');
		modelValid.setValue("T");
		optionsPanel.add (modelValid);
		fctInfo.add (modelValid, "valid.check");

		SplusCheckBox estimCheck = new SplusCheckBox("Estimability Check", 'E');
		estimCheck.setValue("T");
		optionsPanel.add (estimCheck);
		fctInfo.add (estimCheck, "est.check");

		rightBox.add( new SplusBoxFiller() );
		setCenterPanel(pane);
	}
	
    /**
     * Uses && short-circuiting, so only the first empty field among model and focus variable is
     * warned about; compareLevel is required only when the comparison type is "mcc".
     */
    public boolean isComplete() {
    	
        boolean complete = warnIfEmpty(modelObject)&& warnIfEmpty(focusVariable);
        if (complete && comparisonType.getValue().equals("mcc")) {
        	complete = warnIfEmpty(compareLevel);
        }
        return complete;
    }
}
