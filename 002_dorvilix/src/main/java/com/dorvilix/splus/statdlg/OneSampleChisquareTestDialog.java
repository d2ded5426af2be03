/*
 * Builds a single-panel dialog for a one-sample chi-square goodness-of-fit test. The left column
 * collects the data, the classing options, the hypothesised distribution and the result settings.
 * The right column holds a parameter group built from the distribution combo. Controls are
 * registered on one SplusFunctionInfo under argument names, and the parameter group registers its
 * own controls through registerControls. isComplete checks the data set, the column and the
 * distribution parameters in that order.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusDistributionComboBox;
import com.dorvilix.splus.SplusDistributionParameterGroup;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Dialog used for choosing arguments of the one-sample chi-square goodness-of-fit test
 */
public class OneSampleChisquareTestDialog extends SplusDialog
{
  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox dataColumn;
  SplusDistributionComboBox distType;
  SplusDistributionParameterGroup distParamGroup;

  public OneSampleChisquareTestDialog()
  {
    super ("One-sample Chi-Square Goodness-of-Fit Test");
    JPanel main = new JPanel();

    Box left, right;
    left = new Box(BoxLayout.Y_AXIS);
    right = new Box(BoxLayout.Y_AXIS);

    main.setLayout(new BoxLayout(main,BoxLayout.X_AXIS));
    main.add(left);
    main.add(right);

    SplusFunctionInfo info = new SplusFunctionInfo("menuChisqGof");
    setFunctionInfo(info);

    SplusGroupPanel data = new SplusGroupPanel("Data");
    left.add(data);

    dataSet = new SplusDataSetComboBox();
    data.add(dataSet);
    info.add(dataSet, "data.x");

    // Built from the data set combo, linking the column list to it; its value is passed as x, and
    // the data set's value as data.x.
    dataColumn = new SplusDataColumnComboBox(dataSet);
    data.add(dataColumn);
    info.add(dataColumn, "x");

    SplusGroupPanel options = new SplusGroupPanel("Options");
    left.add(options);

    SplusTextField numClasses = new SplusTextField("Number of Classes", 'N');
    options.add(numClasses);
    info.add(numClasses, "n.classes");

    SplusTextField cutPoints = new SplusTextField("Cut Points", 'U');
    options.add(cutPoints);
    info.add(cutPoints, "cut.points");

    SplusTextField nParam = new SplusTextField("Number of Parameters Estimated");
    // Parameters estimated starts at 0, while the class count and the cut points start blank.
    nParam.setValue("0");
    options.add(nParam);
    info.add(nParam, "n.param.est");

    SplusGroupPanel hypotheses = new SplusGroupPanel("Hypotheses");
    left.add(hypotheses);

    distType = new SplusDistributionComboBox();
    // Not editable, so the distribution is chosen from the list; it is registered with an extra
    // true flag.
    distType.setEditable(false);
    hypotheses.add(distType);
    info.add(distType, "distribution", true);

    SplusGroupPanel result = new SplusGroupPanel("Results");
    left.add(result);

    SplusTextField resultName = new SplusTextField("Save As", 'S');
    result.add(resultName);
    info.setResultControl(resultName);

    SplusCheckBox print = new SplusCheckBox("Print Results", 'P');
    print.setValue("T");
    result.add(print);
    info.add(print, "print.object.p");

    left.add(new SplusBoxFiller());

    // This group must be built after distType, since it takes that combo. registerControls then
    // adds the group's controls to the same info object, so none of them are added here one by
    // one.
    distParamGroup = new SplusDistributionParameterGroup(distType);
    right.add(distParamGroup);
    distParamGroup.registerControls(info);

    right.add(new SplusBoxFiller());

    setCenterPanel(main);
  }

  public boolean isComplete()
  {
    // Short-circuit order: the distribution parameters are checked only after the data set and the
    // column both return true.
    return warnIfEmpty(dataSet) && warnIfEmpty(dataColumn) && distParamGroup.warnIfEmpty();
  }

}
