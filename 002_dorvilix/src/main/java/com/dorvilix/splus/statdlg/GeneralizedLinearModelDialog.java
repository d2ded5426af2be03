/*
 * Builds a tabbed dialog for fitting a generalized linear model, with Model, Options, Results,
 * Plot and Predict tabs, and registers input controls with one SplusFunctionInfo for "menuGlm"
 * under argument names. Listeners added in the constructor keep related controls in step: the
 * family choice rewrites the link list and toggles the variance function, the dependent and
 * independent column pickers feed the formula field, Long Output gates the correlation option, and
 * Partial Residuals gates its three options. isComplete accepts the dialog only when a data set
 * and a formula are filled in.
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

public class GeneralizedLinearModelDialog extends SplusDialog
{

  SplusDataSetComboBox dataSet;
  SplusDataColumnComboBox dependentColumn;
  SplusDataColumnComboBox weightsColumn;
  SplusDataColumnListBox independentColumnList;
  SplusWideFormulaField formulaField;
  SplusButton formulaButton;
  SplusCheckBox longOutput;
  SplusCheckBox correlationMatrix;
  SplusCheckBox plotPartialResid;
  SplusCheckBox includeFitPartialResid;
  SplusCheckBox rugplotPartialResid;
  SplusCheckBox scalePartialResid;
  /**
   * Family, link and variance pickers are fields because the family listener reads and changes all
   * three after the constructor has returned.
   */
  SplusComboBox familyType;
  SplusComboBox linkType;
  SplusComboBox varianceType;

  /**
   * familyOptionList, linkDefaultValue and linkOptionList are parallel arrays: index i of each
   * belongs to the same family. Adding, removing or reordering a family must be done in all three,
   * or the listener will offer another family's links. For example "poisson" sits at index 2, so
   * its links are {"log", "sqrt", "identity"} and its default is "log".
   */
  static final String[] familyOptionList = {"gaussian", "binomial", "poisson", "Gamma", "inverse.gaussian", "quasi"};

  static final String[] linkDefaultValue = {"identity", "logit", "log", "inverse", "1/mu^2", "identity"};

  /**
   * Row i holds the link names allowed for family i; the "quasi" row at index 5 lists every link
   * that appears in the other rows.
   */
  static final String[][] linkOptionList = 
  {
    {"identity"},
    {"logit", "probit", "cloglog"},
    {"log", "sqrt", "identity"},
    {"identity", "inverse", "log"},
    {"1/mu^2"},
    {"identity", "log", "sqrt", "logit", "probit", "cloglog", "inverse", "1/mu^2"}
  };

  public GeneralizedLinearModelDialog()
  {
    super("Generalized Linear Models");
    JTabbedPane tabbedPane = new JTabbedPane();
    // One SplusFunctionInfo collects the controls below, so it is created and set before any f.add
    // call.
    SplusFunctionInfo f = new SplusFunctionInfo("menuGlm");
    setFunctionInfo(f);

    // The Model tab stacks a two-column row (data on the left, model and save settings on the
    // right) above a full-width row for the variables and formula.
    JPanel modelTab = new JPanel();
    tabbedPane.addTab("Model", modelTab);
    Box modelTabBox = new Box(BoxLayout.X_AXIS);
    Box modelTabBottomBox = new Box(BoxLayout.X_AXIS);
    Box modelTabLeftBox = new Box(BoxLayout.Y_AXIS);
    Box modelTabRightBox = new Box(BoxLayout.Y_AXIS);
    modelTabBox.add(modelTabLeftBox);
    modelTabBox.add(modelTabRightBox);
    modelTab.setLayout(new BoxLayout(modelTab, BoxLayout.Y_AXIS));
    modelTab.add(modelTabBox);
    modelTab.add(modelTabBottomBox);

    SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
    modelTabLeftBox.add(dataGroup);
    dataSet = new SplusDataSetComboBox();
    dataGroup.add(dataSet);
    f.add(dataSet,"data");
    weightsColumn = new SplusDataColumnComboBox("Weights",'W',dataSet);
    weightsColumn.setValue("");
    dataGroup.add(weightsColumn);
    f.add(weightsColumn,"weights");
    SplusSubsetField subset = new SplusSubsetField();
    dataGroup.add(subset);
    f.add(subset,"subset");
    SplusCheckBox naOmitp = new SplusCheckBox("Omit Rows with Missing Values",'M');
    naOmitp.setValue("T");
    dataGroup.add(naOmitp);
    f.add(naOmitp,"na.omit.p");

    SplusGroupPanel modelGroup = new SplusGroupPanel("Model");
    modelTabRightBox.add(modelGroup);
    // Family starts at "gaussian", index 0, and is made non-editable so the user picks from
    // familyOptionList rather than typing a name.
    familyType = new SplusComboBox("Family", 'I', familyOptionList);
    familyType.setValue("gaussian");
    familyType.setEditable(false);
    modelGroup.add(familyType);
    f.add(familyType, "family");
    // The link list is seeded from row 0 to match the "gaussian" default set above, because the
    // family listener runs only when the family changes; choosing a different default family needs
    // the matching row and default here too.
    linkType = new SplusComboBox("Link", 'L', linkOptionList[0]);
    linkType.setValue(linkDefaultValue[0]);
    linkType.setEditable(false);
    modelGroup.add(linkType);
    f.add(linkType, "link");
    varianceType = new SplusComboBox("Variance Function", 'V', new String[]{"constant", "mu(1-mu)", "mu", "mu^2", "mu^3"});
    varianceType.setValue("constant");
    varianceType.setEditable(false);
    // Starts disabled because the default family is not "quasi"; only the family listener turns it
    // on.
    varianceType.setEnabled(false);
    modelGroup.add(varianceType);
    f.add(varianceType, "variance", true);

    // Changing the family resets the link choices; the variance function only applies to quasi
    familyType.addActionListener(
      new ActionListener(){
      public void actionPerformed(ActionEvent event){
        String s = familyType.getValue();
        // ind stays 0 when the value matches no entry, so an unmatched family falls back to the
        // gaussian links and "identity".
        int ind = 0;
        for(int i = 0; i < familyOptionList.length; i++){
          if( s.equals(familyOptionList[i])){
            ind = i;
            break;
          }
        }
        // The option list is replaced before the value is set, so the default is one of the new
        // options. For example, choosing "binomial" (index 1) gives {"logit", "probit", "cloglog"}
        // with "logit" selected.
        linkType.setOptionList(linkOptionList[ind]);
        linkType.setValue(linkDefaultValue[ind]);
        varianceType.setEnabled(s.equals("quasi"));
      }
    });

    SplusGroupPanel modelSaveGroup = new SplusGroupPanel("Save Model Object");
    modelTabRightBox.add(modelSaveGroup);
    SplusTextField modelSaveField = new SplusTextField("Save As", 'S');
    modelSaveGroup.add(modelSaveField);
    // The Save As field is handed to f as its result control instead of being added under an
    // argument name.
    f.setResultControl(modelSaveField);

    SplusGroupPanel variableGroup = new SplusGroupPanel("Variables");
    modelTabBottomBox.add(variableGroup);
    dependentColumn = new SplusDataColumnComboBox("Dependent", 'E', dataSet);
    dependentColumn.setValue("");
    variableGroup.add(dependentColumn);
    // Dependent and independent columns are registered with an empty argument name; their choices
    // reach the model through the formula field, which the listeners below update.
    f.add(dependentColumn, "");
    independentColumnList = new SplusDataColumnListBox("Independent", 'I', dataSet);
    // An "<ALL>" entry is placed ahead of the data set's columns in the independent list.
    independentColumnList.setPrepend(new String[]{"<ALL>"});
    variableGroup.add(independentColumnList);
    f.add(independentColumnList, "");

    formulaField = new SplusWideFormulaField();
    variableGroup.add(formulaField);
    f.add(formulaField, "formula");

    dependentColumn.addActionListener(
      new ActionListener(){
      public void actionPerformed(ActionEvent event){
        // Each action on the dependent picker pushes its current value into the formula field's
        // dependent side.
        formulaField.setDependentValue(dependentColumn.getValue());
      }
    });

    independentColumnList.addListSelectionListener(
        new ListSelectionListener(){
          public void valueChanged(ListSelectionEvent event){
            // Swing can call valueChanged several times during one selection gesture; each call
            // sends the list's whole current value, so the last call decides what the formula
            // field holds.
            formulaField.setIndependentValue(independentColumnList.getValue());
          }
        });

    formulaButton = new SplusButton("Create Formula",'C');
    formulaButton.addActionListener
        (
            new ActionListener(){
              public void actionPerformed(ActionEvent e){
                // A new formula dialog is built on each click and given formulaField and dataSet,
                // so it edits the same formula against the same data set; TYPE_GLM is passed as
                // its type.
                RegressionFormulaDialog d = new RegressionFormulaDialog(formulaField, dataSet, RegressionFormulaDialog.TYPE_GLM);
                d.show();
              }
            }
        );
    // The button row starts with a 5-pixel strut and ends in glue, which keeps the button at the
    // left edge; the vertical struts add 5 pixels above and below it.
    Box variableBox = new Box(BoxLayout.X_AXIS);
    variableBox.add(Box.createHorizontalStrut(5));
    variableBox.add(formulaButton);
    variableBox.add(Box.createHorizontalGlue());
    variableGroup.add(Box.createVerticalStrut(5));
    variableGroup.add(variableBox);
    variableGroup.add(Box.createVerticalStrut(5));

    modelTab.add(new SplusWideBoxFiller());

    JPanel optionsTab = new JPanel();
    tabbedPane.addTab("Options", optionsTab);
    Box optionsTabLeftBox = new Box(BoxLayout.Y_AXIS);
    Box optionsTabRightBox = new Box(BoxLayout.Y_AXIS);
    optionsTab.setLayout(new BoxLayout(optionsTab, BoxLayout.X_AXIS));
    optionsTab.add(optionsTabLeftBox);
    optionsTab.add(optionsTabRightBox);

    SplusGroupPanel optimParamsGroup = new SplusGroupPanel("Optimization Parameters");
    optionsTabLeftBox.add(optimParamsGroup);
    SplusTextField maxit = new SplusTextField("Max Iterations", 'I');
    maxit.setValue("50");
    optimParamsGroup.add(maxit);
    f.add(maxit, "maxit");
    SplusTextField epsilon = new SplusTextField("Convergence Tolerance", 'T');
    epsilon.setValue("0.0001");
    optimParamsGroup.add(epsilon);
    f.add(epsilon,"epsilon");
    SplusCheckBox trace = new SplusCheckBox("Print Iteration Trace",'P');
    optimParamsGroup.add(trace);
    f.add(trace,"trace");
    optionsTabLeftBox.add(new SplusBoxFiller());
    optionsTabRightBox.add(new SplusBoxFiller());

    JPanel resultsTab = new JPanel();
    tabbedPane.addTab("Results", resultsTab);
    Box resultsTabLeftBox = new Box(BoxLayout.Y_AXIS);
    Box resultsTabRightBox = new Box(BoxLayout.Y_AXIS);
    resultsTab.setLayout(new BoxLayout(resultsTab, BoxLayout.X_AXIS));
    resultsTab.add(resultsTabLeftBox);
    resultsTab.add(resultsTabRightBox);

    SplusGroupPanel printedGroup = new SplusGroupPanel("Printed Results");
    resultsTabLeftBox.add(printedGroup);
    SplusCheckBox shortp = new SplusCheckBox("Short Output",'S');
    printedGroup.add(shortp);
    f.add(shortp,"print.short.p");
    // Long Output starts checked, which matches Correlation Matrix being left enabled; the
    // listener below reacts only to later actions.
    longOutput = new SplusCheckBox("Long Output",'L');
    longOutput.setValue("T");
    printedGroup.add(longOutput);
    f.add(longOutput,"print.long.p");
    SplusCheckBox printAnova = new SplusCheckBox("ANOVA Table",'A');
    printedGroup.add(printAnova);
    f.add(printAnova,"print.anova.p");
    correlationMatrix = new SplusCheckBox("Correlation Matrix of Estimates", 'C');
    printedGroup.add(correlationMatrix);
    f.add(correlationMatrix,"print.correlation.p");
    longOutput.addActionListener(
      new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Correlation Matrix is enabled only while Long Output reads "T"; the listener changes
        // only the enabled state, so a checked correlation box stays checked while disabled.
        correlationMatrix.setEnabled(longOutput.getValue().equals("T"));
      }
    });
    resultsTabLeftBox.add(new SplusBoxFiller());

    SplusGroupPanel savedGroup = new SplusGroupPanel("Saved Results");
    resultsTabRightBox.add(savedGroup);
    // Saved results and predictions each have their own Save In data set picker, registered as
    // "save.name" here and "predobj.name" on the Predict tab.
    SplusDataSetComboBox saveName = new SplusDataSetComboBox("Save In",'I');
    saveName.setValue("");
    savedGroup.add(saveName);
    f.add(saveName,"save.name",true);
    SplusCheckBox fitp = new SplusCheckBox("Fitted Values",'F');
    savedGroup.add(fitp);
    f.add(fitp,"save.fit.p");
    SplusCheckBox residWorkingp = new SplusCheckBox("Working Residuals",'W');
    savedGroup.add(residWorkingp);
    f.add(residWorkingp,"save.resid.working.p");
    SplusCheckBox residPearsonp = new SplusCheckBox("Pearson Residuals",'P');
    savedGroup.add(residPearsonp);
    f.add(residPearsonp,"save.resid.pearson.p");
    SplusCheckBox residDevp = new SplusCheckBox("Deviance Residuals",'D');
    savedGroup.add(residDevp);
    f.add(residDevp,"save.resid.deviance.p");
    SplusCheckBox residp = new SplusCheckBox("Response Residuals",'R');
    savedGroup.add(residp);
    f.add(residp,"save.resid.response.p");
    resultsTabRightBox.add(new SplusBoxFiller());

    JPanel plotTab = new JPanel();
    tabbedPane.addTab("Plot", plotTab);
    Box plotTabLeftBox = new Box(BoxLayout.Y_AXIS);
    Box plotTabRightBox = new Box(BoxLayout.Y_AXIS);
    plotTab.setLayout(new BoxLayout(plotTab, BoxLayout.X_AXIS));
    plotTab.add(plotTabLeftBox);
    plotTab.add(plotTabRightBox);

    SplusGroupPanel diagPlotsGroup = new SplusGroupPanel("Plots");
    plotTabLeftBox.add(diagPlotsGroup);
    SplusCheckBox plotResidVsFit = new SplusCheckBox("Residuals vs Fit", 'R');
    diagPlotsGroup.add(plotResidVsFit);
    f.add(plotResidVsFit, "plotResidVsFit.p");
    SplusCheckBox plotSqrtAbsResid = new SplusCheckBox("Sqrt Abs Residuals vs Fit", 'Q');
    diagPlotsGroup.add(plotSqrtAbsResid);
    f.add(plotSqrtAbsResid, "plotSqrtAbsResid.p");
    SplusCheckBox plotRespVsFit = new SplusCheckBox("Response vs Fit", 'P');
    diagPlotsGroup.add(plotRespVsFit);
    f.add(plotRespVsFit, "plotResponseVsFit.p");
    SplusCheckBox plotResidQQ = new SplusCheckBox("Residuals Normal QQ", 'Q');
    diagPlotsGroup.add(plotResidQQ);
    f.add(plotResidQQ, "plotQQ.p");
    plotPartialResid = new SplusCheckBox("Partial Residuals", 'P');
    diagPlotsGroup.add(plotPartialResid);
    f.add(plotPartialResid, "plotPartialResid.p");
    plotTabLeftBox.add(new SplusBoxFiller());

    SplusGroupPanel diagPlotOptionsGroup = new SplusGroupPanel("Options");
    plotTabRightBox.add(diagPlotOptionsGroup);
    SplusCheckBox includeSmooth = new SplusCheckBox("Include Smooth", 'M');
    includeSmooth.setValue("T");
    diagPlotOptionsGroup.add(includeSmooth);
    f.add(includeSmooth ,"smooths.p");
    SplusCheckBox includeRugplot = new SplusCheckBox("Include Rugplot", 'G');
    diagPlotOptionsGroup.add(includeRugplot);
    f.add(includeRugplot , "rugplot.p");
    SplusTextField numberLabeled = new SplusTextField("Number of Extreme Points to Identify:",'X');
    numberLabeled.setValue("3");
    diagPlotOptionsGroup.add(numberLabeled);
    f.add(numberLabeled,"id.n");

    SplusGroupPanel partialPlotGroup = new SplusGroupPanel("Partial Residual Plot Options");
    plotTabRightBox.add(partialPlotGroup);
    includeFitPartialResid = new SplusCheckBox("Include Partial Fit", 'F');
    // The three partial residual options start disabled and are turned on only by the Partial
    // Residuals listener below.
    includeFitPartialResid.setEnabled(false);
    partialPlotGroup.add(includeFitPartialResid);
    f.add(includeFitPartialResid, "plotPartialFit.p");
    rugplotPartialResid = new SplusCheckBox("Include Rugplot", 'T');
    rugplotPartialResid.setEnabled(false);
    partialPlotGroup.add(rugplotPartialResid);
    f.add(rugplotPartialResid, "rugplotPartialResid.p");
    scalePartialResid = new SplusCheckBox("Common Y-axis Scale");
    scalePartialResid.setValue("T");
    scalePartialResid.setEnabled(false);
    partialPlotGroup.add(scalePartialResid);
    f.add(scalePartialResid, "scalePartialResid.p");
    plotPartialResid.addActionListener(
        new ActionListener(){
          public void actionPerformed(ActionEvent e){
            // One flag drives all three options, so they are enabled or disabled together; their
            // checked values are left as they were.
            boolean enable = plotPartialResid.getValue().equals("T");
            includeFitPartialResid.setEnabled(enable);
            rugplotPartialResid.setEnabled(enable);
            scalePartialResid.setEnabled(enable);
          }
        });
    plotTabRightBox.add(new SplusBoxFiller());

    JPanel predictTab = new JPanel();
    tabbedPane.addTab("Predict", predictTab);
    Box predictTabLeftBox = new Box(BoxLayout.Y_AXIS);
    Box predictTabRightBox = new Box(BoxLayout.Y_AXIS);
    predictTab.setLayout(new BoxLayout(predictTab, BoxLayout.X_AXIS));
    predictTab.add(predictTabLeftBox);
    predictTab.add(predictTabRightBox);

    SplusGroupPanel newDataGroup = new SplusGroupPanel("");
    predictTabLeftBox.add(newDataGroup);
    SplusDataSetComboBox newData = new SplusDataSetComboBox("New Data",'N');
    newData.setValue("");
    newDataGroup.add(newData);
    f.add(newData,"newdata");

    SplusGroupPanel saveGroup = new SplusGroupPanel("Save");
    predictTabLeftBox.add(saveGroup);
    SplusDataSetComboBox predSaveName = new SplusDataSetComboBox("Save In",'I');
    predSaveName.setValue("");
    saveGroup.add(predSaveName);
    f.add(predSaveName,"predobj.name",true);
    SplusCheckBox predp = new SplusCheckBox("Predictions",'P');
    saveGroup.add(predp);
    f.add(predp,"predict.p");
    SplusCheckBox sep = new SplusCheckBox("Standard Errors",'S');
    saveGroup.add(sep);
    f.add(sep,"se.p");
    predictTabLeftBox.add(new SplusBoxFiller());

    SplusGroupPanel predictOptionsGroup = new SplusGroupPanel("Options");
    predictTabRightBox.add(predictOptionsGroup);
    SplusComboBox predType = new SplusComboBox("Prediction Type",'T', new String[]{"link", "response", "terms"});
    predType.setValue("link");
    predType.setEditable(false);
    predictOptionsGroup.add(predType);
    f.add(predType,"predict.type",true);
    predictTabRightBox.add(new SplusBoxFiller());

    setCenterPanel(tabbedPane);
  }

  /**
   * The checks run left to right and && stops at the first failure, so when the data set is empty
   * the formula is not checked. Weights and the dependent column are not required; an empty
   * dependent column passes as long as the formula is filled.
   */
  public boolean isComplete ()
  {
    return (warnIfEmpty(dataSet) && warnIfEmpty(formulaField));
  }
}
