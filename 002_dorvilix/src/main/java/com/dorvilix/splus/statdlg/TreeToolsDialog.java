/*
 * Builds the Tree Tools dialog, which assembles a menuTreeTools call from a chosen tree model, a
 * tool type, optional plot variables and a result name. The model combo is filled once with the
 * names of every object of class "tree". Typing a name pattern narrows that saved list. Choosing a
 * model queries the engine for the model's term variables and loads them into both variable
 * controls. The tool type decides which variable control is enabled and which one isComplete
 * requires. sendCommand passes the call to SplusGui.evaluateCommand when the engine handler is a
 * SplusGui, and to the inherited path otherwise.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusListBox;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.SplusGui;
import com.dorvilix.splus.SplusObjectComboBox;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A Dialog for running Tree Tools. The model object menu lists
 * the full names of all objects of class "tree"; the name string
 * match narrows that list to names containing the given pattern.
 */

public class TreeToolsDialog extends SplusDialog
{
    SplusTextField nameStringMatch;
    SplusComboBox modelObject;
    SplusComboBox rugVariable;
    SplusListBox  histVariables;
    SplusRadioButtonGroup toolType;
    SplusFunctionInfo funcInfo;
    /**
     * Names of all tree-class objects, read once while the dialog is built. The name filter always
     * narrows this saved array rather than the current options, so clearing the pattern brings
     * every name back, while objects created later never appear.
     */
    String[] fullNameList;

    public TreeToolsDialog() 
    {
        super("Tree Tools");

        JPanel p=new JPanel();

        Box centerVb = new Box(BoxLayout.Y_AXIS);
        Box eastVb = new Box(BoxLayout.Y_AXIS);

        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(centerVb);
        p.add(eastVb);

        // Each funcInfo.add below pairs a control with the argument name it feeds into the call
        // built for menuTreeTools.
        funcInfo = new SplusFunctionInfo("menuTreeTools");
        setFunctionInfo(funcInfo);

        SplusGroupPanel modelSelect  =
            new SplusGroupPanel("Model Selection");
        centerVb.add(modelSelect);

        fullNameList =
            SplusObjectComboBox.getObjectsOfClass("tree",
                                                   true);

        modelObject =
          new SplusComboBox("Model Object",'O',new String[]{""});
        modelObject.setOptionList(fullNameList);
        modelObject.setValue("");
        modelSelect.add(modelObject);
        funcInfo.add(modelObject, "tree");
        // Choosing a model loads that model's variables into both the histogram list and the rug
        // combo; a blank name leaves both lists unchanged. The listener reads histVariables and
        // rugVariable, which are assigned further down this constructor, so they must be set
        // before its first event arrives.
        modelObject.addActionListener
          (new ActionListener()
             {
                 public void actionPerformed(ActionEvent ae)
                 {
                     String objName = modelObject.getValue().trim();
                     if (objName.length() > 0)
                     {
                         String[] responses;

                         // For a model named fit, this S expression returns
                         // as.character(attr(fit$terms, "variables")) when fit exists and inherits
                         // from "tree", and NULL otherwise.
                         String dataQuery = 
                             "if (exists(\"" + objName + "\") && " +
                             "inherits(" + objName + ", \"tree\")) "+
                             "as.character(attr(" + objName + 
                             "$terms, \"variables\")) else NULL";
                         try
                         {
                             responses =
                                 SplusSystem.getEngineQueryHandler().
                                 processDataQuery(dataQuery).
                                 getStringData();
                         }
                         catch(Exception e)
                         {
                             // Any failure of the query leaves an empty array, so both variable
                             // controls are emptied instead of keeping an earlier model's
                             // variables.
                             responses= new String[]{};
                         }

                         histVariables.setOptionList(responses);
                         rugVariable.setOptionList(responses);
                     }
                 }
             });

        nameStringMatch =
          new SplusTextField("Name String Match",'N');
        modelSelect.add(nameStringMatch);
        // no command value for stringMatch
        funcInfo.add(nameStringMatch,"");
        // The filter always starts again from fullNameList with the trimmed pattern. For example,
        // names {"fit1", "big.tree"} with pattern "fit" leave only "fit1", and an empty pattern
        // restores both names.
        nameStringMatch.addActionListener
          (new ActionListener()
             {
                 public void actionPerformed(ActionEvent ae)
                 {
                     modelObject.setOptionList(
                       StringUtilities.getElementsContainingPattern(
                         fullNameList,
                         nameStringMatch.getValue().trim()
                       )
                     );
                 }
             });


        SplusGroupPanel plotSelect  =
            new SplusGroupPanel("Variables to Plot");
        centerVb.add(plotSelect);

        histVariables = new SplusListBox("Hist Variables",'H');
        histVariables.setEnabled(false);
        plotSelect.add(histVariables);

        funcInfo.add(histVariables,"hist.vars",true,true);

        rugVariable = new SplusComboBox("Rug/Tile Variable",'R',new String[0]);
        rugVariable.setEnabled(false);
        plotSelect.add(rugVariable);

        funcInfo.add(rugVariable,"rug.var",true);

        centerVb.add(new SplusBoxFiller());
        
        SplusGroupPanel toolSelect  =
          new SplusGroupPanel("Tree Tool");
        eastVb.add(toolSelect);

        String[] toolTypes =
            new String[]{"Browse","Burl","Histogram","Identify","Rug",        
                         "Snip","Tile"};

        // Browse is the default, which matches both variable controls starting disabled. The
        // listener below enables histVariables only for Histogram and rugVariable only for Rug or
        // Tile, so Browse, Burl, Identify and Snip leave both disabled.
        toolType = new SplusRadioButtonGroup("Tool Type",'T',toolTypes);
        toolType.setValue(toolTypes[0]);
        toolSelect.add(toolType);
        funcInfo.add(toolType,"type",true);
        toolType.addActionListener
          (new ActionListener()
             {
               public void actionPerformed(ActionEvent ae)
               {
                   String toolName = toolType.getValue();
                   histVariables.setEnabled(toolName.equals("Histogram"));
                   rugVariable.setEnabled(toolName.equals("Rug") ||
                                          toolName.equals("Tile"));
               }});

        SplusGroupPanel  resultsPanel = new SplusGroupPanel("Save Results");
        eastVb.add(resultsPanel);

        SplusTextField rv = new SplusTextField("Save As",'S');
        resultsPanel.add(rv);
        funcInfo.add(rv,"ret.value",true);

        eastVb.add(new SplusBoxFiller());

        setCenterPanel(p);
    }

    /**
     * Under the Swing desktop (SplusGui) the command goes to the engine's console input; any other
     * handler gets it the common way.
     */
    public void sendCommand()
    {
        if (!(SplusSystem.getEngineQueryHandler() instanceof SplusGui)) {
            super.sendCommand();
            return;
        }
        // The cast holds because of the instanceof check above, and the call text comes from
        // funcInfo, built from the registered controls.
        SplusGui sge = (SplusGui) SplusSystem.getEngineQueryHandler();
        sge.evaluateCommand(funcInfo.getFunctionCall());
    }

    /**
     * Every tool needs a model object. Histogram also needs hist variables, and Rug or Tile needs
     * a rug variable. These extra checks run only after the model passes, so the user sees at most
     * one warning per attempt.
     */
    public boolean isComplete()
    {
        boolean canSubmit = warnIfEmpty(modelObject);
        String currentToolType = toolType.getValue();
        
        if (canSubmit)
        {
            if (currentToolType.equals("Histogram"))
                canSubmit = warnIfEmpty(histVariables);
            else if (currentToolType.equals("Rug") ||
                     currentToolType.equals("Tile"))
                canSubmit = warnIfEmpty(rugVariable);
        }

        return canSubmit;
    }
}
