/*
 * Collects random-effects group formulas for the caller's formula field. Each Add press turns the
 * chosen group, random terms and covariance type into one "group=..." entry appended to the Group
 * Formulas list. The Remove buttons drop the last entry or all of them. sendCommand joins the list
 * into "list(...)" and writes it into the field passed to the constructor. show refuses to open
 * while the shared data set combo box is blank; the group and term choosers are built on that same
 * combo box.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMethods;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusWideListBox;
import com.dorvilix.splus.SplusDataColumnComboBox;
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

public class RandomEffectsFormulaDialog extends SplusDialog {

 /* Fields for Storing Incoming Parameters */

 SplusControlMethods incomingFormulaField;	// Input: receives the built formula list

 /* Info Class Fields */
	SplusDataSetComboBox dataSet;

	// Group Tab:
	SplusDataColumnComboBox groupVarField;
	SplusDataColumnListBox randomList;
	SplusComboBox covType;
	SplusButton transformButton;
	SplusButton addButton;
	SplusButton removeAllButton;
	SplusButton removeLastButton;
	SplusWideListBox formulaListBox;

 /* Methods */

	public RandomEffectsFormulaDialog( SplusControlMethods inFormulaField, SplusDataSetComboBox inDataSet ) {

		super( "Random Effects Formula" );

		//
		// Fields for incoming values:
		//
	  incomingFormulaField = inFormulaField;	// For saving the lme Formula details
		dataSet = inDataSet;						// Need to keep a reference to the dataset

		this.setApplyVisible(false);

		//
		// The Main Panel
		//
		JPanel mainPanel = new JPanel();

		//
		// Add Left and Right Side Boxes:
		//
		
		Box controlBox = new Box(BoxLayout.X_AXIS);
		
		Box controlBoxBottom = new Box(BoxLayout.X_AXIS);
		Box controlBoxLeft = new Box(BoxLayout.Y_AXIS);
		Box controlBoxRight = new Box(BoxLayout.Y_AXIS);
		controlBox.add(controlBoxLeft);
		controlBox.add(controlBoxRight);

		mainPanel.setLayout( new BoxLayout( mainPanel, BoxLayout.Y_AXIS ) );
		mainPanel.add( controlBox );
		mainPanel.add( controlBoxBottom );

		//
		// Left Box: Variables
		//

		SplusGroupPanel variablesPanel = new SplusGroupPanel( "Variables" );		
		controlBoxLeft.add( variablesPanel );

		// Both the group chooser and the terms list take their columns from the caller's data set
		// combo box.
		groupVarField = new SplusDataColumnComboBox("Group", 'G', dataSet);
		groupVarField.setValue("");
			
		variablesPanel.add(groupVarField);

		randomList = new SplusDataColumnListBox( "Random Terms", 'N',dataSet );
		randomList.setValue("");
	
		variablesPanel.add( randomList );

		transformButton = new SplusButton("Transformation", 'T');
		transformButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent AE) {
				// The transformation builder is handed randomList itself.
				TransformationBuilderDialog transformationDialog = new TransformationBuilderDialog(randomList);
				transformationDialog.show();
			}
		});
		Box transformBox = new Box(BoxLayout.X_AXIS);
		transformBox.add(Box.createHorizontalStrut(5));
		transformBox.add(transformButton);
		transformBox.add(Box.createHorizontalGlue());
	
		variablesPanel.add(Box.createVerticalStrut(5));
		variablesPanel.add(transformBox);
		variablesPanel.add(Box.createVerticalStrut(5));

		//
		// Left Box: add
		//
		SplusGroupPanel addPanel = new SplusGroupPanel( "Add" );		
		controlBoxLeft.add( addPanel );

		addButton = new SplusButton( "Add Formula", 'A' );
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent AE) {
				String group = groupVarField.getValue().trim();
				// A blank group shows a message and adds nothing.
				if(group.length() == 0) {
					JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Select group to add a formula.");
					return;
				} // end if

				// All selected terms are used, and none selected gives the intercept-only formula
				// "~ 1".
				String[] terms = randomList.getValues();
				
				String CT = covType.getValue();
				String[] formulas = formulaListBox.getOptionList();
				String[] newFormulas = new String[formulas.length+1];
				String formula;
				if(terms.length == 0 ) {
					formula = "~ 1";
				} // end if
				else {
					// Join the selected terms with "+", e.g. "~ time+female"
					formula = "~ " + terms[0];
					for(int t=1; t<terms.length; t++) {
						 formula = formula + "+" + terms[t];
					}
				} // end else

				// Handle general symmetric:
				String newFormula;
				// Each listed covariance type wraps the formula in its pd constructor, while
				// "General Symmetric" and any other value keep the bare formula. For example,
				// group "Subject" with terms time and female and type Diagonal gives
				// "Subject=pdDiag(form = ~ time+female)". General Symmetric gives "Subject=~
				// time+female".
				if(CT.equals("Diagonal")) {
					newFormula = "pdDiag(form = " + formula + ")";
				} // end if
				else if(CT.equals("Identity")) {
					newFormula = "pdIdent(form = " + formula + ")";
				} // end if
				else if(CT.equals("Compound Symmetric")) {
					newFormula = "pdCompSymm(form = " + formula + ")";
				} // end if
				else if(CT.equals("Block Diagonal")) {
					newFormula = "pdBlocked(form = " + formula + ")";
				} // end if
				else if(CT.equals("Banded")) {
					newFormula = "pdBand(form = " + formula + ")";
				} // end if
				else if(CT.equals("Kronecker")) {
					newFormula = "pdKron(form = " + formula + ")";
				} // end if
				else {
					newFormula = formula;
				} // end else
				
				formula = group + "=" + newFormula;

				// Old entries are copied into an array one longer, so the new entry lands last,
				// and Remove Last depends on that order. Groups are not checked for duplicates, so
				// two presses add two entries.
				for(int i=0; i<formulas.length; i++) {
					newFormulas[i] = formulas[i];
				} // end for
				newFormulas[formulas.length] = formula;
				
				formulaListBox.setOptionList(newFormulas);

				// Group and terms are cleared after each add, while the covariance type is kept
				// for the next entry.
				groupVarField.setValue("");
				randomList.setValue("");
				
			} // end actionPerformed inner class
		});					
		Box addBox = new Box(BoxLayout.X_AXIS);
		addBox.add(Box.createHorizontalStrut(5));
		addBox.add(addButton);
		addBox.add(Box.createHorizontalGlue());
	
		addPanel.add(Box.createVerticalStrut(5));
		addPanel.add(addBox);
		addPanel.add(Box.createVerticalStrut(5));


		//
		// Right Box: Covariance Structure
		//

		SplusGroupPanel covPanel = new SplusGroupPanel( "Covariance Structure");
		controlBoxRight.add(covPanel);

		// covType is assigned after the Add listener above was attached; that listener reads it
		// only when pressed, as it does formulaListBox, which is assigned further down.
		covType = new SplusComboBox("Cov Type",
									  'C',
									  new String [] { "General Symmetric","Diagonal",
															"Identity", "Compound Symmetric",
															"Block Diagonal", "Banded",
															"Kronecker" } );
		covType.setValue("General Symmetric");
		covType.setEditable(false);
		covPanel.add(covType);

		controlBoxRight.add(new SplusBoxFiller() );

		//
		// Right Box: remove
		//
		SplusGroupPanel removePanel = new SplusGroupPanel( "Remove" );		
		controlBoxRight.add( removePanel );

		JPanel tempPanel = new JPanel();
		tempPanel.setLayout(new GridLayout(1,2,5,5));
		removeAllButton = new SplusButton( "Remove All", 'R' );
		tempPanel.add(removeAllButton);
		removeAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent AE) {

				formulaListBox.setOptionList(new String [0]);
				
			} // end actionPerformed inner class
		});					

		removeLastButton = new SplusButton( "Remove Last", 'L' );
		tempPanel.add(removeLastButton);
		removeLastButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent AE) {

				String[] formulas = formulaListBox.getOptionList();
				// An empty list is left as it is; otherwise every entry but the last is copied
				// into a shorter array.
				if(formulas.length > 0) {
					String[] newFormulas = new String[formulas.length - 1];
					for(int i=0; i<formulas.length-1; i++) {
						newFormulas[i] = formulas[i];
					}
					formulaListBox.setOptionList(newFormulas);
				} // end if
				
			} // end actionPerformed inner class
		});					
		removePanel.add(tempPanel);
		removePanel.add(Box.createVerticalStrut(5));


		//
		// controlBoxBottom
		//

		SplusGroupPanel gform = new SplusGroupPanel( "");		
		controlBoxBottom.add( gform );


		// Starts empty. The Add and Remove listeners replace its whole option list, not just the
		// selection.
		formulaListBox = new SplusWideListBox("Group Formulas",'F', new String [0]);
		
		gform.add(formulaListBox);

		setCenterPanel(mainPanel);
	
	} // end ctor

	public void sendCommand() {

		// With entries "a=~ 1" and "b=pdDiag(form = ~ x)", the field receives "list(a=~ 1,
		// b=pdDiag(form = ~ x))". An empty list leaves the caller's field unchanged.
		String[] result = formulaListBox.getOptionList();
		if(result.length > 0 ) {
			String resultStr = "list(" + result[0];
			for(int i=1; i<result.length; i++) {
				resultStr += ", " + result[i];
			}
			resultStr += ")";
			incomingFormulaField.setValue(resultStr);
		}
	} // end sendCommand

	public void show() {

		String dataSetName = dataSet.getValue().trim();
		// A blank data set name shows a message and returns before super.show, so the dialog never
		// opens.
		if( dataSetName.length() == 0 ) {
			JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Enter Data Set before building formula.");
			return;
		} // end if

		super.show();
		
    } // end show method
	
} // end class
