/*
 * Builds a helper dialog that composes a censor(...) survival response and hands the text back to
 * a formula field owned by another dialog. Both the data set combo and the formula field come from
 * the caller. varField lists that data set's columns. The Time 1, Censor Codes and Time 2 buttons
 * copy the selected column into matching text fields. Add Response then joins those fields into a
 * censor expression, which fills the Formula field. Submitting copies the Formula text back to the
 * caller's field instead of running anything. show keeps the dialog hidden until a data set is
 * entered.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMethods;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSystem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A Dialog to assist in the construction of a 
 * Censored/Truncation model formula
 * 
 */
public class TruncationFormulaDialog extends SplusDialog
{
    /**
     * The text field from the parent Dialog that
     * contains the formula we are building here.
     */
    SplusControlMethods        incomingFormulaField;
    /**
     * Shared with the calling dialog: varField reads its columns from it, and show() checks that
     * it is filled.
     */
    SplusDataSetComboBox       dataSet;
    SplusDataColumnComboBox    varField;
    SplusComboBox              censorType;
    SplusWideTextField         formulaField;
    SplusTextField             timeOneField;
    SplusTextField             codesField;
    SplusTextField             timeTwoField;
    SplusButton                timeOneButton;
    SplusButton                codesButton;
    SplusButton                timeTwoButton;
    SplusButton                addButton;

    public TruncationFormulaDialog(SplusControlMethods incomingFormulaField,
                                   SplusDataSetComboBox dataSet) 
    {
        super("Truncation");
        setApplyVisible(false);
        this.incomingFormulaField = incomingFormulaField;
        this.dataSet = dataSet;
        
        JPanel p=new JPanel();

        Box centerHb = new Box(BoxLayout.X_AXIS);
        Box eastHb = new Box(BoxLayout.X_AXIS);

        Box westWb = new Box(BoxLayout.Y_AXIS);
        Box eastWb = new Box(BoxLayout.Y_AXIS);

        centerHb.add(westWb);
        centerHb.add(eastWb);

        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(centerHb);
        p.add(eastHb);

        SplusGroupPanel varArea  =
            new SplusGroupPanel("Variable");
        westWb.add(varArea);

        varField =
            new SplusDataColumnComboBox("Choose Variable",'V', this.dataSet);
        varField.setEditable(false);
        varArea.add(varField);

        westWb.add(new SplusBoxFiller());
        
        SplusGroupPanel responseArea =
             new SplusGroupPanel("Survival Response");
        eastWb.add(responseArea);
        
        String[] codeList = new String[]{"right","left","counting","interval"};

        censorType =
            new SplusComboBox("Censoring Type",'T',codeList);
        censorType.setValue(codeList[0]);
        censorType.setEditable(false);
        responseArea.add(censorType);

        // Time 2 is enabled only for the interval and counting types, the two types that use a
        // second time. Any type change also clears the formula, including text copied in from the
        // parent, so a response built for the old type is not kept.
        censorType.addActionListener
            (new ActionListener()
             {
                 public void actionPerformed(ActionEvent ae)
                 {
                     String currentType = censorType.getValue();
                     boolean secondTime = (currentType.equals("interval") ||
                                           currentType.equals("counting"));
                     timeTwoButton.setEnabled(secondTime);
                     timeTwoField.setEnabled(secondTime);
                     formulaField.setValue("");
                     }
             });
        
        // Each of the three buttons copies whatever variable varField currently shows into its own
        // field, so one column can be copied into several fields.
        timeOneButton = new SplusButton("Time 1",'1');
        timeOneButton.addActionListener
          (new ActionListener()
             {
               public void actionPerformed(ActionEvent ae)
               {
                   timeOneField.setValue(varField.getValue());
               }});
     
        Box hb = new Box(BoxLayout.X_AXIS);
        hb.add(Box.createHorizontalStrut(5));
        hb.add(timeOneButton);
        hb.add(Box.createHorizontalGlue());
        responseArea.add(Box.createVerticalStrut(5));
        responseArea.add(hb);
        responseArea.add(Box.createVerticalStrut(5));
        timeOneField = new SplusTextField("          -->");
        responseArea.add(timeOneField);

        codesButton = new SplusButton("Censor Codes",'C');
        codesButton.addActionListener
          (new ActionListener()
             {
               public void actionPerformed(ActionEvent ae)
               {
                   codesField.setValue(varField.getValue());
               }});
     
 
        hb = new Box(BoxLayout.X_AXIS);
        hb.add(Box.createHorizontalStrut(5));
        hb.add(codesButton);
        hb.add(Box.createHorizontalGlue());
        responseArea.add(Box.createVerticalStrut(5));
        responseArea.add(hb);
        responseArea.add(Box.createVerticalStrut(5));
        codesField = new SplusTextField("          -->");
        responseArea.add(codesField);

        timeTwoButton = new SplusButton("Time 2",'2');
        // the default type of censoring does not use two times
        timeTwoButton.setEnabled(false);
        timeTwoButton.addActionListener
          (new ActionListener()
             {
               public void actionPerformed(ActionEvent ae)
               {
                   timeTwoField.setValue(varField.getValue());
               }});
     
        hb = new Box(BoxLayout.X_AXIS);
        hb.add(Box.createHorizontalStrut(5));
        hb.add(timeTwoButton);
        hb.add(Box.createHorizontalGlue());
        responseArea.add(Box.createVerticalStrut(5));
        responseArea.add(hb);
        responseArea.add(Box.createVerticalStrut(5));
        timeTwoField = new SplusTextField("          -->");
        timeTwoField.setEnabled(false);
        responseArea.add(timeTwoField);

        addButton = new SplusButton("Add Response",'R');
        addButton.addActionListener
          (new ActionListener()
             {
               public void actionPerformed(ActionEvent ae)
               {
                   // Left and right censoring use one time. For example, time "futime", codes
                   // "status" and type right give censor(futime, status, type='right'). Counting
                   // and interval add Time 2 between them, as in censor(start, stop, status,
                   // type='counting'). Empty fields are joined as they are, giving for instance
                   // censor(, , type='right').
                   String cType = censorType.getValue();
                   String formula;

                   if (cType.equals("left") || cType.equals("right"))
                   {
                       formula =
                           "censor(" + timeOneField.getValue() + ", " +
                           codesField.getValue() +  
                           ", type='"+cType+"')";
                   }
                   else
                   {
                       formula = 
                           "censor(" + timeOneField.getValue() + ", " +
                           timeTwoField.getValue() + ", " +
                           codesField.getValue() +  
                           ", type='" + cType + "')";
                   }
                   // The new expression replaces the whole formula rather than being appended to
                   // it.
                   formulaField.setValue(formula);
               }});

        hb = new Box(BoxLayout.X_AXIS);
        hb.add(Box.createHorizontalStrut(5));
        hb.add(addButton);
        hb.add(Box.createHorizontalGlue());
        responseArea.add(Box.createVerticalStrut(5));
        responseArea.add(hb);
        responseArea.add(Box.createVerticalStrut(5));

        SplusGroupPanel formulaArea  =
           new SplusGroupPanel("");
        eastHb.add(formulaArea);

        formulaField = new SplusWideTextField("Formula", 'F');
        formulaArea.add(formulaField);
        // Starts from the parent's current formula, so an existing response can be seen and kept.
        formulaField.setValue(incomingFormulaField.getValue());

        setCenterPanel(p);
    }

    /**
     * No engine command is built here; the formula text is simply written back to the field of the
     * dialog that opened this one.
     */
    public void sendCommand()
    {
        incomingFormulaField.setValue(formulaField.getValue());
    }

    /**
     * Check data set before showing formula builder.
     */
    public void show()
    {
        // A blank or whitespace-only data set name shows a message on the default frame, and the
        // dialog stays hidden.
        if (dataSet.getValue().trim().length() == 0) {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),
                                          "Enter Data Set before building formula.");
            
        } else {
            super.show();
        }
    }
}
