/*
 * Builds a three-tab dialog that collects arguments for binomial power and sample size
 * calculations, registering each control with a SplusFunctionInfo under an argument name as it is
 * created. The Compute radio group and the Sample Type combo box share one listener. That listener
 * joins their values into a key, looks up a row of flags in a static map, and enables or disables
 * the eight model inputs in enableControlList. isComplete repeats the same lookup, so only enabled
 * inputs must be filled. On OK or Apply, buildColumnList first encodes the Results tab checkboxes
 * into the hidden columns control, and then sendCommand is called.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMethods;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusInvisibleControl;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BinomialPowerDialog extends SplusDialog
{
    /**
     * Its three choice strings are the text before the colon in each enableKeyList entry, so
     * renaming a choice means changing the matching keys too.
     */
    SplusRadioButtonGroup  computeWhat;   // select outputs

    /**
     * Its two choices are the text after the colon in each key; it also controls whether the N2
     * and N2/N1 column checkboxes are enabled.
     */
    SplusComboBox          sampleType;    // selects 1 sample or 2 sample
    SplusComboBox          alpha;         // alpha values
    SplusComboBox          power;         // power values

    SplusComboBox          testType;      // alternative select
    SplusTextField         n1;            // n1
    SplusTextField         n2;            // n2
    SplusTextField         ratio;         // ratio

    SplusTextField         nullProp1;        // prop1
    SplusTextField         nullProp2;       // prop2
    SplusTextField         altProp1;      // alternative
    SplusTextField         altProp2;      // alt

    // results tab
    SplusCheckBox          meanOneBox;    // P column checkbox
    SplusCheckBox          meanTwoBox;    // R column checkbox
    SplusCheckBox          deltaBox;      // D column checkbox
    SplusCheckBox          alphaBox;      // L column checkbox
    SplusCheckBox          powerBox;      // W column checkbox
    SplusCheckBox          nOneBox;       // 1 column checkbox
    SplusCheckBox          nTwoBox;       // 2 column checkbox
    SplusCheckBox          ratioBox;      // / column checkbox
    /**
     * buildColumnList switches this off when no column checkbox is checked, and nothing in this
     * class switches it back on.
     */
    SplusCheckBox          printResults;  // P results checkbox
    SplusInvisibleControl  columnList;    // hidden control to contain
                          // names of desired columns in order of
                          // the SplusCheckBoxes above

    //............................................................

    BinomialPowerActionListener actionListener;

    // This is a bit of a kludge to allow us to easily enable
    // and disable the appropriate controls depending on the
    // values of computeWhat and sampleType, joined as
    //
    //    "<computeWhat>:<sampleType>"

    private static final String[] enableKeyList = new String[]
                     {"Sample Size:One Sample",
		      "Sample Size:Two Sample",
                      "Power:One Sample",
                      "Power:Two Sample",
                      "Min. Difference:One Sample",
                      "Min. Difference:Two Sample"};

    /**
     * Row i belongs to key i of enableKeyList. For example, row 3 (Power:Two Sample) enables n1,
     * n2, ratio, nullProp2 and altProp2, and disables power, nullProp1 and altProp1. Each row
     * needs a flag for every control in enableControlList, because the loops index a row and that
     * list together.
     */
    private static final boolean[][] enableValueList = new boolean[][]
                     {{true,  false, false, false, true, false, true,  false},
                      {true,  false, false, true,  false, true,  false, true},
                      {false, true,  false, false, true,  false, true,  false},
                      {false, true,  true,  true,  false, true,  false, true},
                      {true,  true,  false, false, true,  false, false, false},
                      {true,  true,  true,  true,  false, true,  false, false}};

    //ORDER OF FIELDS in enableValueList
    // power
    // n1
    // n2
    // ratio
    // nullProp1
    // nullProp2
    // altProp1
    // altProp2

    private SplusControlMethods[] enableControlList;

    /**
     * Static, so all dialog instances share one map from key string to flag row; the constructor
     * builds it only while it is still null, which means on the first construction.
     */
    private static HashMap enableValueMap = null;

    private void createEnableValueMap()
    {
	// Keys and rows are paired by index, so enableKeyList and enableValueList must keep the same
	// length and order.
	enableValueMap = new HashMap(enableKeyList.length);

	for(int i = 0; i < enableKeyList.length; i++)
	{
	    enableValueMap.put(enableKeyList[i], enableValueList[i]);
	}
    }

    /**
     * Both the action listener and isComplete overwrite these with the key and row for the current
     * selections; they hold only the most recent lookup.
     */
    private String enableKey;
    private boolean[] enableValue;

    //............................................................
    //
    // The main dialog
    // 

    public BinomialPowerDialog()
    {
	super("Binomial Power and Sample Size");

	JTabbedPane tabbedPane = new JTabbedPane();
	javax.swing.Box leftBox, rightBox;
	JPanel panel;

	// Every control passed to info.add below is paired with the argument name given there, and the
	// Save As field is set as its result control.
	SplusFunctionInfo info = new SplusFunctionInfo("menuBinomPower");
	setFunctionInfo(info);

	//............................................................

	panel = new JPanel();
	tabbedPane.addTab("Model", panel);

	leftBox  = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
	rightBox = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
	
	panel.setLayout(new javax.swing.BoxLayout(panel,
					  BoxLayout.X_AXIS));

	panel.add(leftBox);
	panel.add(rightBox);

	//............................................................
	//
	// Select panel on model tab, top left of Model subpanel
	//

	SplusGroupPanel selectPanel = new SplusGroupPanel("Select");
	leftBox.add(selectPanel);

	computeWhat = new SplusRadioButtonGroup("Compute",
                                                'C',
                                                new String[]{"Sample Size",
							      "Power",
							      "Min. Difference"});
	// Sample Size with One Sample is the starting key. The listener has not run yet, so the
	// setEnabled(false) calls on n1, n2, ratio, nullProp2 and altProp2 further down reproduce row
	// 0 of the enable table by hand.
	computeWhat.setValue("Sample Size");
	selectPanel.add(computeWhat);
	info.add(computeWhat, "compute.what", true);
	
	sampleType  = new SplusComboBox("Sample Type",
                                        'T',
                                        new String[]{"One Sample", "Two Sample"});
        sampleType.setValue("One Sample");
        // Kept non-editable so its value is one of the two listed strings, each of which completes
        // a key in enableKeyList.
        sampleType.setEditable(false);
	selectPanel.add(sampleType);
	info.add(sampleType, "sample.type", true);

        // One listener instance serves both selectors, because a change to either one changes the
        // lookup key.
        actionListener = new BinomialPowerActionListener();
        computeWhat.addActionListener(actionListener);
        sampleType.addActionListener(actionListener);

// enable the N2 and N2/N1 column checkboxes only if sample.type is two sample:

        sampleType.addActionListener(
            new ActionListener() {
		// This second sampleType listener is separate from the enable table, which covers only the
		// Model tab inputs; it handles the two Results tab checkboxes that only make sense with
		// two groups.
		public void actionPerformed(ActionEvent e)
                {
		     boolean enable =
                         sampleType.getValue().equals("Two Sample");

                     // buildColumnList depends on this state: a disabled checkbox yields an empty
                     // list entry whatever its checked value.
                     nTwoBox.setEnabled(enable);
                     ratioBox.setEnabled(enable);
		}});

	// initialize enableValueMap if it hasn't been initialized yet

	if(enableValueMap == null) createEnableValueMap();

	//............................................................
	//
	// Probabilities panel on model tab, middle left of Model subpanel
	//

	SplusGroupPanel probabilitiesPanel
	    = new SplusGroupPanel("Probabilities");
	leftBox.add(probabilitiesPanel);

	// Unlike power, alpha is not in enableControlList, so it stays enabled for every key; testType
	// is likewise never disabled.
	alpha = new SplusComboBox("Alpha",
                                  'A',
                                  new String[]{"0.1",
                                               "0.05",
                                               "0.025",
                                               "0.01",
                                               "0.005"});
        alpha.setValue("0.05");
	probabilitiesPanel.add(alpha);
	info.add(alpha, "alpha", false, true);

	power = new SplusComboBox("Power",
                                  'O',
                                  new String[]{"0.7",
                                               "0.75",
                                               "0.8",
                                               "0.85",
                                               "0.9",
                                               "0.95",
                                               "0.975",
                                               "0.99",
                                               "0.995"});
        power.setValue("0.8");
	probabilitiesPanel.add(power);
	info.add(power, "power", false, true);

	//............................................................
	  
	SplusGroupPanel sampleSizesPanel = new SplusGroupPanel("Sample Sizes");
	leftBox.add(sampleSizesPanel);

	n1 = new SplusTextField("N1", '1'); 
        n1.setEnabled(false);
	sampleSizesPanel.add(n1);
	info.add(n1, "n1", false, true);

	n2 = new SplusTextField("N2", '2');
        n2.setEnabled(false);
	sampleSizesPanel.add(n2);
	info.add(n2, "n2", false, true);

	ratio = new SplusTextField("N2/N1", '/');
        ratio.setEnabled(false);
	sampleSizesPanel.add(ratio);
	info.add(ratio, "prop.n2", false, true);

	leftBox.add(new SplusBoxFiller());

	//............................................................
	//
	// null hypothesis panel on right of model tab
	//

	SplusGroupPanel nullPanel = new SplusGroupPanel("Null Hypothesis");
	rightBox.add(nullPanel);

	// Starts at 0.5 and is enabled for the default key, so it passes isComplete unless cleared.
	nullProp1 = new SplusTextField("Proportion", 'R'); 
	nullProp1.setValue("0.5");
	nullPanel.add(nullProp1);
	info.add(nullProp1, "prop1.null", false, true);

	nullProp2 = new SplusTextField("Group 1 Proportion", 'G'); 
	nullProp2.setValue("0.5");
	nullProp2.setEnabled(false);
	nullPanel.add(nullProp2);
	info.add(nullProp2, "prop2.null", false, true);

        //............................................................
        //
        // alternative hypothesis panel on right of model tab
        //

	SplusGroupPanel altPanel = new SplusGroupPanel("Alternative Hypothesis");
	rightBox.add(altPanel);

	altProp1 = new SplusTextField("Alt Proportion", 'L');
	altPanel.add(altProp1);
	info.add(altProp1, "prop1.alt", false, true);

	altProp2 = new SplusTextField("Group 2 Proportion", 'U');
        altProp2.setEnabled(false);
	altPanel.add(altProp2);
	info.add(altProp2, "prop2.alt", false, true);

	testType = new SplusComboBox("Test Type",
                                     'Y',
                                     new String[]{"two.sided", "greater", "less"});
        testType.setValue("two.sided");
	testType.setEditable(false);
	altPanel.add(testType);
	info.add(testType, "test.type", true);

        //............................................................

        // disable logic

	enableControlList = new SplusControlMethods[] {power,
						       n1,
						       n2,
						       ratio,
						       nullProp1,
						       nullProp2,
						       altProp1,
						       altProp2};

        //............................................................
        //
        // results panel on right of model tab
        //

	SplusGroupPanel resultsPanel = new SplusGroupPanel("Results");
	rightBox.add(resultsPanel);

	SplusTextField saveName = new SplusTextField("Save As", 'S');
	resultsPanel.add(saveName);
	info.setResultControl(saveName);

	printResults = new SplusCheckBox("Print Results", 'P');
	printResults.setValue("T");
	resultsPanel.add(printResults);
	info.add(printResults, "print.results");

	// Filler under the Results Panel,
  // the last panel on the model tab.
  
	rightBox.add(new SplusBoxFiller());

	//============================================================
	//
	// Options tab
	//
	
	
	panel = new JPanel();
	tabbedPane.addTab("Options", panel);

	leftBox  = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
	rightBox = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
	
	panel.setLayout(new javax.swing.BoxLayout(panel,
                                                  BoxLayout.X_AXIS));

	panel.add(leftBox);
	panel.add(rightBox);

	//............................................................

	SplusGroupPanel computationalPanel = new SplusGroupPanel("Computational Options");
	leftBox.add(computationalPanel);

	SplusCheckBox expand = new SplusCheckBox("Expand Input", 'E');
	expand.setValue("T");
	computationalPanel.add(expand);
	info.add(expand, "expand.args");

	SplusCheckBox recompute = new SplusCheckBox("Recompute Power", 'R');
	computationalPanel.add(recompute);
	info.add(recompute, "recompute.power");
	
	SplusCheckBox exact = new SplusCheckBox("Exact Sample Size", 'X');
	computationalPanel.add(exact);
	info.add(exact, "exact.n");
	
	SplusCheckBox correct = new SplusCheckBox("Continuity Correction", 'C');
	correct.setValue("T");
	computationalPanel.add(correct);
	info.add(correct, "correct");
	
	//............................................................

	// Filler under the Computational Options
  // panel on the left column of the Options tab.
  
	leftBox.add(new SplusBoxFiller());

        // this empty filler is in order to maintain consistency in sizing
        // leftBox and rightBox panels

	rightBox.add(new SplusBoxFiller());

	//============================================================
	//
	// Result tab
	//
	
	panel = new JPanel();
	tabbedPane.addTab("Results", panel);

	leftBox  = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
	rightBox = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
	
	panel.setLayout(new javax.swing.BoxLayout(panel,
                                                  BoxLayout.X_AXIS));

	panel.add(leftBox);
	panel.add(rightBox);

	// Never added to any panel; it starts empty and buildColumnList rewrites it before every
	// command, registered as the columns argument.
	columnList = new SplusInvisibleControl("");
	info.add(columnList, "columns");

	//............................................................

	SplusGroupPanel columnsPanel
	    = new SplusGroupPanel("Columns");
	leftBox.add(columnsPanel);

	// buildColumnList reads the eight checkboxes in this same order, so each box's position in the
	// column list follows this sequence.
	meanOneBox = new SplusCheckBox("Prop 1 (or Null)", 'P');
        meanOneBox.setValue("T");
	columnsPanel.add(meanOneBox);

	meanTwoBox = new SplusCheckBox("Prop 2 (or Alt)", 'R');
        meanTwoBox.setValue("T");
	columnsPanel.add(meanTwoBox);

        deltaBox = new SplusCheckBox("Delta", 'D');
        deltaBox.setValue("T");
        columnsPanel.add(deltaBox);

	alphaBox = new SplusCheckBox("Alpha", 'L');
        alphaBox.setValue("T");
	columnsPanel.add(alphaBox);

	powerBox = new SplusCheckBox("Power", 'W');
        powerBox.setValue("T");
	columnsPanel.add(powerBox);

        nOneBox = new SplusCheckBox("N1", '1');
        nOneBox.setValue("T");
        columnsPanel.add(nOneBox);

        nTwoBox = new SplusCheckBox("N2", '2');
        // Disabled at start because the default sample type is One Sample; the anonymous
        // sampleType listener enables it for Two Sample.
        nTwoBox.setEnabled(false);
        nTwoBox.setValue("T");
        columnsPanel.add(nTwoBox);

        ratioBox = new SplusCheckBox("N2/N1", '/');
        ratioBox.setEnabled(false);
        // Unchecked by default, so once it is enabled it contributes NA rather than a column
        // number.
        ratioBox.setValue("F");
        columnsPanel.add(ratioBox);

	leftBox.add(new SplusBoxFiller());

	//............................................................

	SplusGroupPanel digitsPanel = new SplusGroupPanel("Options");
	rightBox.add(digitsPanel);

	SplusTextField digits = new SplusTextField("Number of Digits", 'D'); 
	digitsPanel.add(digits);
	info.add(digits, "digits");

	// This empty filler is in order to maintain consistency in sizing
  // leftBox and rightBox panels, so they line up

	rightBox.add(new SplusBoxFiller());

	//............................................................
	//
	// All done
	//
	
	setCenterPanel(tabbedPane); 

    }  // <init>

    //............................................................
    //
    // Miscellaneous items
    //

    private class BinomialPowerActionListener
                     implements ActionListener
    {
	/**
	 * Builds the key from both trimmed selections, fetches its flag row, and applies flag i to
	 * control i of enableControlList.
	 */
	public void actionPerformed(ActionEvent e)
	{
            enableKey =  computeWhat.getValue().trim()
                                 + ":" +
                         sampleType.getValue().trim();

            // A key missing from the map gives null here, so every selectable combination must
            // have an entry in enableKeyList.
            enableValue = (boolean[]) enableValueMap.get(enableKey);

            for(int i = 0; i < enableControlList.length; i++)
         	enableControlList[i].setEnabled(enableValue[i]);

            // In both of these Two Sample keys, n1, n2 and ratio are all enabled, and any existing
            // ratio text is cleared each time either selector fires.
            if(enableKey.equals("Power:Two Sample")
                  || enableKey.equals("Min. Difference:Two Sample"))
                 ratio.setValue("");
	}

    }  // BinomialPowerActionListener class

    //............................................................

    public void performOk()
    {
        // If a required field is empty, nothing is sent and the dialog stays open.
        if(isComplete())
        {
	  // buildColumnList runs before sendCommand so that the columns control, and possibly
	  // printResults, already hold their final values.
	  buildColumnList();
	  sendCommand();
	  dispose();
        }
    }

    /**
     * Same as performOk, except the dialog stays open for further runs.
     */
    public void performApply()
    {
        if(isComplete())
        {
	  buildColumnList();
	  sendCommand();
        }
    }

    /**
     * Recomputes the key itself instead of trusting the cached fields, so the required inputs
     * always follow the current selections.
     */
    public boolean isComplete()
    {
         boolean complete = true;

         enableKey =  computeWhat.getValue().trim()
                                   + ":" +
                          sampleType.getValue().trim();

         enableValue = (boolean[]) enableValueMap.get(enableKey);

         // Only enabled inputs are checked, in enableControlList order, and the loop stops at the
         // first one warnIfEmpty rejects. For Sample Size:One Sample, that means power, nullProp1
         // and altProp1.
         for(int i = 0; i < enableControlList.length && complete; i++)
             if(enableValue[i]) complete
                                 = warnIfEmpty(enableControlList[i]);

         return(complete);

     }  // isComplete

    //............................................................

    private void buildColumnList()
    {
	// This order fixes the list positions: prop 1, prop 2, delta, alpha, power, N1, N2, N2/N1.
	final SplusCheckBox[] checkBoxes =
    	new SplusCheckBox[] {meanOneBox, meanTwoBox, deltaBox,
                             alphaBox,   powerBox,   nOneBox,
                             nTwoBox,    ratioBox};

	String result = "";
	String num = "";
	// Numbers are handed out consecutively from 1, and only to boxes that are both enabled and
	// checked, so the numbering has no gaps.
	int count  = 1;
        boolean anyColumn = false;

	for(int i = 0; i < checkBoxes.length; i++)
	{
            // A disabled box produces an empty entry; an enabled but unchecked box produces NA.
            if(!checkBoxes[i].isEnabled())
            {
        	num = "";
            }
            else
            {
        	if(checkBoxes[i].getValue().equals("T"))
        	{
		    num = (new Integer(count)).toString();
		    count++;
		    anyColumn = true;
        	}
		else
        	    num = "NA";
            }
      
	    // Every entry, including an empty one, is preceded by a comma, so the string always begins
	    // with one extra comma.
	    result += "," + num;
	}

	// Drops that leading comma. With One Sample and the default checks the result is
	// list(1,2,3,4,5,6,,); with Two Sample and N2/N1 left unchecked it is list(1,2,3,4,5,6,7,NA).
	result = "list(" + result.substring(1) + ")";

	columnList.setValue(result);

	// When no enabled box is checked, printing is turned off, because there would be no columns to
	// print.
	if(!anyColumn)
	{
            printResults.setValue("F");
	}

    }  // buildColumnList

}
