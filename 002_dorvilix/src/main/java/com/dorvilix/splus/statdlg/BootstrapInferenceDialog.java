/*
 * Builds a five-tab dialog for bootstrap resampling. The Model tab holds the data set, the
 * statistic expression and the save options; the Options, Results, Plot and Jack After Boot tabs
 * hold resampling settings, printed output, plots and jackknife-after-bootstrap settings. Every
 * control is registered with the menuBootstrap function info under its argument name as it is
 * created, and Save As is set as the result control. The grouping-variable combo box is built from
 * the data set combo box, and isComplete requires only a data set and an expression.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BootstrapInferenceDialog extends SplusDialog {

    /**
     * Kept as a field because groupColumn is built from it and isComplete checks it.
     */
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox groupColumn;
    SplusWideTextField expression;


    public BootstrapInferenceDialog()
    {
        super("Bootstrap Inference");

        JTabbedPane tabbedPane = new JTabbedPane();
// These locals are reassigned for every tab, so each tab's controls go into fresh boxes and
// panels.
javax.swing.Box leftBox;
javax.swing.Box rightBox;
javax.swing.Box centerBox;
javax.swing.Box bottomBox;
JPanel panel;

  SplusFunctionInfo info = new SplusFunctionInfo("menuBootstrap");
  setFunctionInfo(info);

  //================================================================
  //
  // Model panel
  //
  //	   +-----------------+-----------------+
  //	   | Data panel      | Save Model panel|
  //  	   +-----------------+-----------------+
  //	   |          Statistic panel          |
  //	   +-----------------------------------+

panel = new JPanel();
tabbedPane.addTab("Model", panel);

centerBox = new javax.swing.Box(javax.swing.BoxLayout.X_AXIS);
bottomBox = new javax.swing.Box(javax.swing.BoxLayout.X_AXIS);
   
leftBox  = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
rightBox  = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);

centerBox.add(leftBox);
centerBox.add(rightBox);

panel.setLayout(new javax.swing.BoxLayout(panel,
                                          BoxLayout.Y_AXIS));
// The panel's Y_AXIS layout places centerBox, holding the left and right columns, above bottomBox,
// holding the statistic row.
panel.add(centerBox);
panel.add(bottomBox);

	//............................................................

	SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
	leftBox.add(dataPanel);

	dataSet = new SplusDataSetComboBox();
	dataPanel.add(dataSet);
	info.add(dataSet, "data");

	leftBox.add(new SplusBoxFiller(2));

	//............................................................

	SplusGroupPanel statPanel
			= new SplusGroupPanel("Statistic to Estimate");
	bottomBox.add(statPanel);

	expression = new SplusWideTextField("Expression", 'E');
	statPanel.add(expression);
	info.add(expression, "statistic");


	// Added to the panel itself after bottomBox, so it fills space below the statistic row rather
	// than inside either column.
	panel.add(new SplusWideBoxFiller());

	//............................................................

	SplusGroupPanel modelPanel = new SplusGroupPanel("Save Model Object");
	rightBox.add(modelPanel);

	SplusTextField saveModelAs = new SplusTextField("Save As", 'S');
	modelPanel.add(saveModelAs);
	// Save As becomes the result control, not an ordinary argument.
	info.setResultControl(saveModelAs);

	SplusCheckBox saveResampling = new SplusCheckBox("Save Resampling Indices", 'I');
	modelPanel.add(saveResampling);
	info.add(saveResampling, "save.indices");

	//============================================================
	//
	// Options panel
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

	SplusGroupPanel resamplePanel = new SplusGroupPanel("Resampling Options");
	leftBox.add(resamplePanel);

	SplusTextField numResamples = new SplusTextField("Number of Resamples", 'N');
        // Defaults to 1000 resamples, registered as B.
        numResamples.setValue("1000");
	resamplePanel.add(numResamples);
	info.add(numResamples, "B");

	// Receives dataSet, which was constructed earlier on the Model tab, as its third argument; its
	// value starts empty.
	groupColumn = new SplusDataColumnComboBox("Grouping Variable", 'G', dataSet);
        groupColumn.setValue("");
	resamplePanel.add(groupColumn);
	info.add(groupColumn, "group");

	// The seed, block size and the two checkboxes below have no default set here, and isComplete
	// does not check them.
	SplusTextField seed = new SplusTextField("Random Number Seed", 'S');
	resamplePanel.add(seed);
	info.add(seed, "seed");

	SplusTextField blockSize = new SplusTextField("Block Size", 'Z');
	resamplePanel.add(blockSize);
	info.add(blockSize, "block.size");

	SplusCheckBox trace = new SplusCheckBox("Print Iteration Numbers", 'P');
	resamplePanel.add(trace);
	info.add(trace, "trace");

	SplusCheckBox assignFrame1 = new SplusCheckBox("Assign Resampled Data to Frame 1", '1');
	resamplePanel.add(assignFrame1);
	info.add(assignFrame1, "assign.frame1");

	leftBox.add(new SplusBoxFiller());

	rightBox.add(new SplusBoxFiller());

	//============================================================
	//
	// Results panel
	//

panel = new JPanel();
tabbedPane.addTab("Results", panel);

leftBox  = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
rightBox = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);

panel.setLayout(new javax.swing.BoxLayout(panel,
                                          BoxLayout.X_AXIS));
panel.add(leftBox);
panel.add(rightBox);

	//............................................................

	SplusGroupPanel lResultsPanel = new SplusGroupPanel("Printed Results");
	leftBox.add(lResultsPanel);

	// Summary statistics and BCa percentiles start checked; empirical percentiles and the
	// correlation matrix start unchecked.
	SplusCheckBox printShort = new SplusCheckBox("Summary Statistics", 'S');
        printShort.setValue("T");
	lResultsPanel.add(printShort);
	info.add(printShort, "print.short.p");

	SplusCheckBox printEmp = new SplusCheckBox("Empirical Percentiles", 'E');
	lResultsPanel.add(printEmp);
	info.add(printEmp, "print.emp.p");

	SplusCheckBox printBca = new SplusCheckBox("BCa Percentiles", 'B');
        printBca.setValue("T");
	lResultsPanel.add(printBca);
	info.add(printBca, "print.bca.p");

	SplusCheckBox printCor = new SplusCheckBox("Correlation Matrix of Estimates", 'C');
	lResultsPanel.add(printCor);
	info.add(printCor, "print.cor.p");

	leftBox.add(new SplusBoxFiller());

	//............................................................

	SplusGroupPanel rResultsPanel = new SplusGroupPanel("Percentile Options");
	rightBox.add(rResultsPanel);

	SplusTextField probs = new SplusTextField("Percentile Levels", 'L');
        // The default is four percentile levels written as a c(...) expression in plain text.
        probs.setValue("c(0.025,0.05,0.95,0.975)");
	rResultsPanel.add(probs);
	info.add(probs, "probs");

	//............................................................
        // this empty filler fills the space under the
        // Percentile Options panel on the right side of this tab.

	rightBox.add(new SplusBoxFiller());

	//============================================================
	//
	// Plot panel
	//

panel = new JPanel();
tabbedPane.addTab("Plot", panel);

leftBox  = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
rightBox = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);

panel.setLayout(new javax.swing.BoxLayout(panel,
                                          BoxLayout.X_AXIS));
panel.add(leftBox);
panel.add(rightBox);

	//............................................................

	SplusGroupPanel plotPanel = new SplusGroupPanel("Plots");
	leftBox.add(plotPanel);

	SplusCheckBox plot = new SplusCheckBox("Distribution of Replicates", 'D');
        plot.setValue("T");
	plotPanel.add(plot);
	info.add(plot, "plot.p");

	SplusCheckBox plotQQ = new SplusCheckBox("Normal Quantile-Quantile", 'Q');
	plotPanel.add(plotQQ);
	info.add(plotQQ, "plotQQ.p");

	leftBox.add(new SplusBoxFiller());

	rightBox.add(new SplusBoxFiller());

	//============================================================
	//
	// Jackknife after bootstrap panel
	//

panel = new JPanel();
tabbedPane.addTab("Jack After Boot", panel);

leftBox  = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);
rightBox = new javax.swing.Box(javax.swing.BoxLayout.Y_AXIS);

panel.setLayout(new javax.swing.BoxLayout(panel,
                                          BoxLayout.X_AXIS));
panel.add(leftBox);
panel.add(rightBox);

	//............................................................

	SplusGroupPanel jabPanel = new SplusGroupPanel("Jackknife After Bootstrap");
	leftBox.add(jabPanel);

	SplusComboBox functional = new SplusComboBox("Functional",
                                                     'F',
                                                     new String[] {"\"Bias\"", "\"SE\"", "mean"});
        // The quote characters are part of the first two choice strings, so Bias and SE stay
        // quoted while the default, mean, is bare.
        functional.setValue("mean");
	jabPanel.add(functional);
	info.add(functional, "functional.jab");

	//............................................................

	SplusGroupPanel resultsPanel = new SplusGroupPanel("Results");
	leftBox.add(resultsPanel);

	SplusCheckBox printJack = new SplusCheckBox("Print Results", 'P');
	resultsPanel.add(printJack);
	info.add(printJack, "print.jab.p");

	SplusTextField saveJack = new SplusTextField("Save In", 'I');
	resultsPanel.add(saveJack);
	info.add(saveJack, "save.name.jab", true);

	leftBox.add(new SplusBoxFiller());

	//............................................................

	SplusGroupPanel plotJackPanel = new SplusGroupPanel("Plots");
	rightBox.add(plotJackPanel);

	SplusCheckBox plotJack = new SplusCheckBox("Influence Plot", 'I');
	plotJackPanel.add(plotJack);
	info.add(plotJack, "plot.jab.p");

	rightBox.add(new SplusBoxFiller());

	//============================================================
	//
	// All done
	//

        setCenterPanel(tabbedPane);
    }

    /**
     * Only the data set and the expression are required; the expression is checked only if the
     * data set check passes.
     */
    public boolean isComplete() {
        return (warnIfEmpty(dataSet) && warnIfEmpty(expression));
    }
    
}
