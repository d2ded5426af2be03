/*
 * Builds the orthogonal array design dialog, which takes no data set. It has design structure,
 * factor names, randomization and save controls, all registered on one SplusFunctionInfo. Only
 * levelsField is a field, since it is the only control isComplete checks; the rest go through
 * reused locals. The results are registered under save.name rather than through setResultControl,
 * as sibling dialogs do.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class OrthogonalArrayDesignDialog extends SplusDialog {
  SplusTextField levelsField;
  
  public OrthogonalArrayDesignDialog() {
    super("Orthogonal Array Design");
    JPanel centerPanel = new JPanel();
    Box        leftBox     = new Box(BoxLayout.Y_AXIS);
    Box        rightBox    = new Box(BoxLayout.Y_AXIS);

    SplusGroupPanel   group;
    // The text variable is reused for several fields; each field is added and registered before
    // the variable is reassigned.
    SplusTextField    text;
    SplusCheckBox     checkBox;

    /*
    ** Basic layout
    */
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
    centerPanel.add(leftBox);
    centerPanel.add(rightBox);
    
    /*
    ** Create the function info
    */
    SplusFunctionInfo info = new SplusFunctionInfo("menuOaDesign");
    setFunctionInfo(info);

    /*
    ** "Design Structure" group
    */
    group = new SplusGroupPanel("Design Structure");
    leftBox.add(group);
    levelsField = new SplusTextField("Levels", 'L');
    group.add(levelsField);
    // This is the only registration here with the extra false, true flags, and this field is the
    // only required one.
    info.add(levelsField, "levels", false, true);
    text = new SplusTextField("Minimal Residual DF", 'D');
    group.add(text);
    info.add(text, "min.resid.df");
    
    /*
    ** "Names" group
    */
    group = new SplusGroupPanel("Names");
    leftBox.add(group);
    text = new SplusTextField("Factor Names", 'C');
    group.add(text);
    info.add(text, "factor.names");
    
    leftBox.add(new SplusBoxFiller());
    
    /*
    ** "Randomization" group
    */
    group = new SplusGroupPanel("Randomization");
    rightBox.add(group);
    
    // The randomize box is given no starting value here, unlike the checked defaults in sibling
    // dialogs.
    checkBox = new SplusCheckBox("Randomize Row Order", 'R');
    group.add(checkBox);
    info.add(checkBox, "randomize.rows");
    text = new SplusTextField("Restricted Factors", 'E');
    group.add(text);
    info.add(text, "restrict");
    
    /*
    ** "Results" group
    */
    group = new SplusGroupPanel("Results");
    rightBox.add(group);
    text = new SplusTextField("Save In", 'I');
    group.add(text);
    // Unlike the other dialogs, no result control is set; the save field is a named argument with
    // the true flag.
    info.add(text, "save.name", true);
    
    rightBox.add(new SplusBoxFiller());
    
    setCenterPanel(centerPanel);
  }
  
  public boolean isComplete() {
    // This passes only when levels is filled; every other field may be left empty.
    return warnIfEmpty(levelsField);
  }
}
