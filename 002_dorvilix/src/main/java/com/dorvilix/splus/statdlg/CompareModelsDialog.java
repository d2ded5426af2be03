/*
 * Builds a dialog that collects arguments for the S function menuAnova to compare fitted model
 * objects. The model class combo drives the rest: changing it reloads the object list for that
 * class, reapplies the name filter, and resets which of the six test radio buttons are enabled and
 * selected. Those settings come from lookup tables indexed in the same order as classNames. Typing
 * in the name match field filters the cached list without reloading it, and isComplete defers to
 * warnIfEmpty on the model object list.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusListBox;
import com.dorvilix.controls.SplusRadioButton;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusObjectComboBox;
import com.dorvilix.splus.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class CompareModelsDialog extends SplusDialog
{
  SplusListBox     modelObjects;
  SplusComboBox    modelClass;
  SplusTextField   nameStringMatch;

  /**
   * Full object list for the current class, kept so the name filter can be reapplied without
   * querying again; replaced on each class change.
   */
  String[]         unfilteredObjectList;
  
  final static int C_TESTS = 6;

  /**
   * Slots are filled by the constructor loop further down; the class listener indexes them, so it
   * must not fire before that loop runs.
   */
  SplusRadioButton[] aTests            = new SplusRadioButton[C_TESTS];
  /**
   * Joined to the same ButtonGroup but never added to a panel, so selecting it clears every
   * visible test; used for classes with no default test.
   */
  SplusRadioButton bogusTest = new SplusRadioButton("Bogus", 'Q');

  /**
   * astrTestNames, achMnemonics and astrParamNames are parallel: entry k of each describes
   * aTests[k], e.g. index 4 is the Robust Wald button sent as rn2.test.
   */
  final static String[] astrTestNames =
  {
    "F",
    "Chi-Square",
    "Cp",
    "None",
    "Robust Wald",
    "Robust F"
  };

  final static char[] achMnemonics    = { 'F', 'Q', 'P', 'N', 'W', 'R' };
  final static String[] astrParamNames    =
  {
    "f.test",
    "chi.test", 
    "cp.test",
    "no.test",
    "rn2.test",
    "tau.test"
  };

  /**
   * Row k of defaultTest and enableState belongs to classNames[k], so all three arrays must keep
   * the same order and length.
   */
  static final String[] classNames = {"aov", "censorReg", "discrim", "gam", "glm",
				     "gls", "gnls", "lm", "lme", "lmRobMM",
				     "loess", "nlme", "nls", "survReg"};
  
  /**
   * Index into aTests of the button selected for each class, or -1 for none; lmRobMM (index 9)
   * selects 5, Robust F.
   */
  static final int[] defaultTest = {0, 1, -1, 0, 0, -1, -1, 0, -1, 5, 0, -1, 0, 1};
  
  /**
   * One flag per test in aTests order; loess (row 10) enables F, Cp and None but not Chi-Square.
   */
  static final boolean[][] enableState = 
  { {true,  true,  true,  true,  false, false},
    {false, true,  false, true,  false, false},
    {false, false, false, false, false, false},
    {true,  true,  true,  true,  false, false},
    {true,  true,  true,  true,  false, false},
    {false, false, false, false, false, false},
    {false, false, false, false, false, false},
    {true,  true,  true,  true,  false, false},
    {false, false, false, false, false, false},
    {false, false, false, false, true,  true },
    {true,  false, true,  true,  false, false},
    {false, false, false, false, false, false},
    {true,  true,  true,  true,  false, false},
    {false, true,  false, true,  false, false}
  };
    
  public CompareModelsDialog()
  {
      super("Compare Models (Likelihood Ratio Test)");

      // Layout panels
      JPanel panel = new JPanel();
      Box  left  = new Box(BoxLayout.Y_AXIS);
      Box  right = new Box(BoxLayout.Y_AXIS);
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(left);
      panel.add(right);

      // Create function info with our S function
      SplusFunctionInfo  info = new SplusFunctionInfo("menuAnova");
      setFunctionInfo(info);


      SplusGroupPanel modelObjectsPanel = new SplusGroupPanel("Select Model");
      left.add(modelObjectsPanel);

      // Model Objects
      modelObjects = new SplusListBox("Model Objects", 'O');
      modelObjectsPanel.add(modelObjects);
      info.add(modelObjects, "objectslist", false, true);
      
      // Enter name match string
      nameStringMatch = new SplusTextField("Name String Match", 'N');
      modelObjectsPanel.add(nameStringMatch);
      info.add(nameStringMatch, "");

      // Model Class
      modelClass = new SplusComboBox("Model Class", 'C', classNames);
      modelClass.setEditable(false);
      modelClass.setValue("lm");
      modelObjectsPanel.add(modelClass);
      info.add(modelClass, "");
      
      // Loads objects for the initial lm class unfiltered, before any listener is attached.
      refreshObjectList(false);

      nameStringMatch.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) { filterObjectList(); }
	});
      // Reloads objects for the new class and reapplies whatever name pattern is already entered.
      modelClass.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) { refreshObjectList(true); }
	});
      modelClass.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	    String className = modelClass.getValue();
	    // Falls back to index 2 (discrim) when the value is not in classNames; that row disables
	    // every test and has no default.
	    int i = 2;
	    
	    for(int k = 0; k < classNames.length; k++) {
	      if(className.equals(classNames[k])) {
		i = k;
		break;
	      }
	    }
	    boolean[] enable = enableState[i];

	    for(int k = 0; k < aTests.length; k++) {
	      aTests[k].setEnabled(enable[k]);
	      // Clears every button first so only the default chosen below ends up set.
	      aTests[k].setValue("F");
	    }

	    // With no default, selecting the hidden bogusTest leaves no visible test chosen, as for
	    // gls (index 5).
	    if(defaultTest[i] != -1) {
	      System.out.println("Setting one");
	      aTests[defaultTest[i]].setValue("T");
	    }
	    else
	      bogusTest.setValue("T");
	  }
	});

      left.add(new SplusBoxFiller());

      // Test Statistic
      SplusGroupPanel testStatPanel = new SplusGroupPanel("Test Statistic");
      right.add(testStatPanel);
      ButtonGroup tests = new ButtonGroup();

      for (int i = 0; i < C_TESTS; ++i)
      {
	  aTests[i] = new SplusRadioButton(astrTestNames[i], achMnemonics[i]);
	  // F starts selected, which matches the lm default set at construction.
	  aTests[i].setValue(i == 0 ? "T" : "F");
	  testStatPanel.add(aTests[i]);

	  info.add(aTests[i], astrParamNames[i]);
	  tests.add(aTests[i].getAbstractButton());
      }
      tests.add(bogusTest.getAbstractButton());
      
      // Results
      SplusGroupPanel resultsPanel = new SplusGroupPanel("Results");
      right.add(resultsPanel);
      
      // Save as field
      SplusTextField saveAsField = new SplusTextField("Save As", 'S');
      resultsPanel.add(saveAsField);
      info.setResultControl(saveAsField);

      // Print result check box
      SplusCheckBox printBox = new SplusCheckBox("Print Results", 'P');
      printBox.setValue("T");
      resultsPanel.add(printBox);
      info.add(printBox, "print.p");

      right.add(new SplusBoxFiller());

      // Set main panel
      setCenterPanel(panel);
  }

  public boolean isComplete()
  {
      return warnIfEmpty(modelObjects);
  }

  private void filterObjectList()
  {
      // Filters the cached list by the text in the match field, so typing never requeries objects.
      modelObjects.setOptionList(StringUtilities.getElementsContainingPattern(
                                           unfilteredObjectList,
                                           nameStringMatch.getValue()));
  }
  
  private void refreshObjectList(boolean filterNameList)
  {
      // Always refetches for the current class; the flag only decides whether the name filter is
      // applied afterward.
      unfilteredObjectList = SplusObjectComboBox.getObjectsOfClass(modelClass.getValue());
      if (!filterNameList)
          modelObjects.setOptionList(unfilteredObjectList);
      else
          filterObjectList();
  }
  
}
