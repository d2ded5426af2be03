/*
 * Lets the user compose a subset expression in a single text field by clicking tokens onto its
 * end. The dialog is opened against a caller's control and data-set combo. The expression starts
 * as the control's current value, and sendCommand writes the edited text back to that control.
 * Column Add and every operator button append a space followed by a token. Remove Last cuts back
 * to the last space and Remove All clears the field. show refuses to open, with a message, while
 * no data set is chosen.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMethods;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSystem;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog for building a subset statement.
 */
public class SubsetBuilderDialog extends SplusDialog {
	/**
	 * The one buffer that every button reads and writes. It is created last in the constructor,
	 * but listeners run only on clicks after construction, so it is set by then.
	 */
	SplusWideTextField expressionField;
	/**
	 * The caller's control: read once to seed the expression, written once in sendCommand.
	 */
	SplusControlMethods subsetControl;
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox varField;
	SplusComboBox transformField;
	SplusComboBox valueField;
	SplusButton dataAddButton;
	SplusButton greaterButton;
	SplusButton lessButton;
	SplusButton greaterEqualButton;
	SplusButton lessEqualButton;
	SplusButton equalButton;
	SplusButton notEqualButton;
	SplusButton andButton;
	SplusButton orButton;
	SplusButton notButton;
	SplusButton showButton;
	SplusButton valueAddButton;
	SplusButton plusButton;
	SplusButton minusButton;
	SplusButton timesButton;
	SplusButton divideButton;
	SplusButton squareButton;
	SplusButton cubeButton;
	SplusButton leftParenButton;
	SplusButton rightParenButton;
	SplusButton removeAllButton;
	SplusButton removeLastButton;

	public SubsetBuilderDialog(SplusControlMethods subsetControl, SplusDataSetComboBox dataSet) {
		super("Subset");
		this.subsetControl = subsetControl;
		this.dataSet = dataSet;
		setApplyVisible(false);

		JPanel tab = new JPanel();

		Box hPanel = new Box(BoxLayout.X_AXIS);
		Box hPanelBOTTOM = new Box(BoxLayout.X_AXIS);
		
		Box leftPanel = new Box(BoxLayout.Y_AXIS);
		Box rightPanel = new Box(BoxLayout.Y_AXIS);

		hPanel.add(leftPanel);
		hPanel.add(rightPanel);

		tab.setLayout(new BoxLayout(tab, BoxLayout.Y_AXIS));
		tab.add(hPanel);
		tab.add(hPanelBOTTOM);

		SplusGroupPanel subPanelLeft1 = new SplusGroupPanel("Data");
		leftPanel.add(subPanelLeft1);
		
		
                // Bound to the caller's data set and not editable, so only listed columns can be
                // picked.
                varField = new SplusDataColumnComboBox("Column", 'C', this.dataSet);
				varField.setEditable(false);
				varField.setValue("");
				subPanelLeft1.add(varField);

                // "<None>" means the column is added bare; any other entry wraps it as a function
                // call.
                String[] transformList = new String[] {
							"<None>", "abs",     "all",    "any", 
							"exp",    "is.element", "is.na", "log",
							"max",    "mean",    "median", "min",
							"sqrt",   "var"
				};
				
				transformField = new SplusComboBox("Transform", 'T', transformList);
				transformField.setValue("<None>");
				transformField.setEditable(false);				
				subPanelLeft1.add(transformField);				

                
				dataAddButton = new SplusButton("Add", 'A');
				
				dataAddButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							
							// For example, column Age with transform log on an expression "Age >
							// 5" gives "Age > 5 log(Age)". A blank column adds nothing. The
							// transform resets to <None> after each add, so the next column is not
							// wrapped unless chosen again.
							String var = varField.getValue().trim();
							String transform = transformField.getValue();

							if (var.length() > 0) {							
								if (!transform.equals("<None>")) {								
										var = transform + "(" + var + ")";
									}
									
									expressionField.setValue(expressionField.getValue() + " " + var);
	
									transformField.setValue("<None>");
								}

						}
					}
				);


				Box dataAddButtonPanel = new Box(BoxLayout.X_AXIS);

				dataAddButtonPanel.add(Box.createHorizontalStrut(5));
				dataAddButtonPanel.add(dataAddButton);
				dataAddButtonPanel.add(Box.createHorizontalGlue());

				subPanelLeft1.add(Box.createVerticalStrut(5));
				subPanelLeft1.add(dataAddButtonPanel);
				subPanelLeft1.add(Box.createVerticalStrut(5));

			SplusGroupPanel subPanelLeft2 = new SplusGroupPanel("Logical");
			leftPanel.add(subPanelLeft2);				

				JPanel logicalButtons = new JPanel();

				// GridLayout fixes 5 rows for the nine logical buttons, giving 2 columns with the
				// last cell empty.
				logicalButtons.setLayout(new GridLayout(5, 2, 5, 5)); 				

				greaterButton = new SplusButton(">");
				logicalButtons.add(greaterButton);
				greaterButton.addActionListener(new AppendActionListener(">"));

				lessButton = new SplusButton("<");
				logicalButtons.add(lessButton);
				lessButton.addActionListener(new AppendActionListener("<"));

				greaterEqualButton = new SplusButton(">=");
				logicalButtons.add(greaterEqualButton);
				greaterEqualButton.addActionListener(new AppendActionListener(">="));

				lessEqualButton = new SplusButton("<=");
				logicalButtons.add(lessEqualButton);
				lessEqualButton.addActionListener(new AppendActionListener("<="));

				equalButton = new SplusButton("==");
				logicalButtons.add(equalButton);
				equalButton.addActionListener(new AppendActionListener("=="));

				notEqualButton = new SplusButton("!=");				
				logicalButtons.add(notEqualButton);
				notEqualButton.addActionListener(new AppendActionListener("!="));

				// The AND, OR and NOT buttons append the S operators &, | and ! rather than their
				// labels.
				andButton = new SplusButton("AND");				
				logicalButtons.add(andButton);
				andButton.addActionListener(new AppendActionListener("&"));

				orButton = new SplusButton("OR");				
				logicalButtons.add(orButton);
				orButton.addActionListener(new AppendActionListener("|"));

				notButton = new SplusButton("NOT");				
				logicalButtons.add(notButton);
				notButton.addActionListener(new AppendActionListener("!"));

				subPanelLeft2.add(logicalButtons);
				subPanelLeft2.add(Box.createVerticalStrut(5));
			
			leftPanel.add(new SplusBoxFiller());


			// TOP RIGHT

			SplusGroupPanel subPanelRight1 = new SplusGroupPanel("Column Values");
			rightPanel.add(subPanelRight1);


				showButton = new SplusButton("Show Values", 'H');

				valueField = new SplusComboBox("Value", 'V');				
				valueField.setEditable(false);

				subPanelRight1.add(valueField);

				valueAddButton = new SplusButton("Add", 'D');

				Box showButtonPanel = new Box(BoxLayout.X_AXIS);

				showButtonPanel.add(Box.createHorizontalStrut(5));
				showButtonPanel.add(showButton);
				showButtonPanel.add(Box.createHorizontalGlue());

				subPanelRight1.add(Box.createVerticalStrut(5));
				subPanelRight1.add(showButtonPanel);
				subPanelRight1.add(Box.createVerticalStrut(5));

				valueAddButton = new SplusButton("Add", 'D');

				Box valuesButtonPanel = new Box(BoxLayout.X_AXIS);

				valuesButtonPanel.add(Box.createHorizontalStrut(5));
				valuesButtonPanel.add(valueAddButton);
				valuesButtonPanel.add(Box.createHorizontalGlue());

				subPanelRight1.add(valuesButtonPanel);
				subPanelRight1.add(Box.createVerticalStrut(5));				

			SplusGroupPanel subPanelRight2 = new SplusGroupPanel("Math");
			rightPanel.add(subPanelRight2);				

				JPanel mathButtonPane = new JPanel();

				// Four rows of two hold the eight math buttons exactly.
				mathButtonPane.setLayout(new GridLayout(4, 2, 5, 5));

				plusButton = new SplusButton("+");
				mathButtonPane.add(plusButton);
				plusButton.addActionListener(new AppendActionListener("+"));

				minusButton = new SplusButton("-");
				mathButtonPane.add(minusButton);
				minusButton.addActionListener(new AppendActionListener("-"));

				timesButton = new SplusButton("*");
				mathButtonPane.add(timesButton);
				timesButton.addActionListener(new AppendActionListener("*"));

				divideButton = new SplusButton("/");
				mathButtonPane.add(divideButton);
				divideButton.addActionListener(new AppendActionListener("/"));

				squareButton = new SplusButton("^2");
				mathButtonPane.add(squareButton);
				squareButton.addActionListener(new AppendActionListener("^2"));

				cubeButton = new SplusButton("^3");
				mathButtonPane.add(cubeButton);
				cubeButton.addActionListener(new AppendActionListener("^3"));

				leftParenButton = new SplusButton("(");
				mathButtonPane.add(leftParenButton);
				leftParenButton.addActionListener(new AppendActionListener("("));

				rightParenButton = new SplusButton(")");
				mathButtonPane.add(rightParenButton);
				rightParenButton.addActionListener(new AppendActionListener(")"));

				subPanelRight2.add(mathButtonPane);		
				subPanelRight2.add(Box.createVerticalStrut(5));

			SplusGroupPanel subPanelRightBottom = new SplusGroupPanel("Remove");
			rightPanel.add(subPanelRightBottom);

				JPanel button2s = new JPanel();

				button2s.setLayout(new GridLayout(1, 2, 5, 5));
								
				removeAllButton = new SplusButton("Remove All", 'R');
				button2s.add(removeAllButton);
				
				removeAllButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {							
							expressionField.setValue("");
						}
					}
				);

				removeLastButton = new SplusButton("Remove Last", 'L');
				button2s.add(removeLastButton);

				removeLastButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Every token is preceded by a space, so cutting at the last space
							// removes one token. For " Age >=", lastIndexOf returns 4 and " Age"
							// remains. For " Age" the only space is at index 0, which is not above
							// 0, so the field is cleared. Seeded text containing spaces is removed
							// word by word.
							String expression = expressionField.getValue();

							if (expression.length() > 0) {								
								int index = expression.lastIndexOf(" ");

								if (index > 0) {									
									expressionField.setValue(expression.substring(0, index));
								} else {
									expressionField.setValue("");
								}
							}
						}
					}
				);

				subPanelRightBottom.add(button2s);
				subPanelRightBottom.add(Box.createVerticalStrut(5));

			rightPanel.add(new SplusBoxFiller());

			// BOTTOM PANEL

			SplusGroupPanel subPanelTOP1 = new SplusGroupPanel("");

			hPanelBOTTOM.add(subPanelTOP1);

				// Built after all listeners. It is seeded from the caller's current subset, so the
				// user edits the existing expression instead of starting empty.
				expressionField = new SplusWideTextField("Expression", 'E');

				subPanelTOP1.add(expressionField);												
				expressionField.setValue(this.subsetControl.getValue());


        setCenterPanel(tab);
	}


	/**
	 * Each instance carries one fixed token. A click appends a space and that token, so ">=" on
	 * "Age" gives "Age >=". No check is made that the result is a valid expression.
	 */
	private class AppendActionListener implements ActionListener {		
		String appendValue;

		public AppendActionListener(String appendValue) {
			this.appendValue = appendValue;
		}

		public void actionPerformed(ActionEvent e) {			
			SubsetBuilderDialog.this.expressionField.setValue(SubsetBuilderDialog.this.expressionField.getValue() + " " + appendValue);
		}
	}
	
	/**
	 * Copies the expression unchanged, including the leading space that appending adds, back into
	 * the caller's subset control.
	 */
	public void sendCommand() {		
		subsetControl.setValue(expressionField.getValue());
	}

	

	public void show() {

		// A blank or whitespace-only data set shows a message over the default frame and leaves
		// the dialog unopened. Only a non-blank name reaches super.show.
		if (dataSet.getValue().trim().length() == 0) {

			JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
							"Enter Data Set before building subset expression.");

		} else {			
			super.show();
		}
	}
}
