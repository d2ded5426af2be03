/*
 * Edits a list of variable names taken from another control, letting the user append
 * comma-separated names and turn selected names into function expressions. The constructor copies
 * the incoming control's option list into varList. The Add button splits the text field on commas
 * and appends the pieces to varList. Each function button writes one wrapped expression per
 * selected variable into the text field, so the user must press Add to put those expressions in
 * the list. sendCommand copies varList's options back into the incoming control.
 */
package com.dorvilix.splus.statdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusControlMethods;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusListBox;
import com.dorvilix.controls.SplusTextField;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class TransformationBuilderDialog extends SplusDialog
{
   // Incoming and outgoing value
   SplusControlMethods incomingListControl;

   // Variables
   SplusListBox varList;
   SplusTextField newVarField;
   SplusButton addButton;

   // Functions
   SplusButton absButton;
   SplusButton expButton;
   SplusButton logButton;
   SplusButton log10Button;
   SplusButton sqrtButton;
   SplusButton recipButton;
   SplusButton quadButton;
   SplusButton cubicButton;


   public TransformationBuilderDialog(SplusControlMethods transformationList)
   {
      super("Transformation");

      // Do not show the "apply" button
      setApplyVisible(false);

      // This same control supplies the starting list here and receives the edited list in
      // sendCommand.
      incomingListControl = transformationList;

      JPanel centerPanel = new JPanel();
      Box wrapper1 = new Box(BoxLayout.Y_AXIS);
      Box wrapper2 = new Box(BoxLayout.Y_AXIS);
      centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));

      centerPanel.add(wrapper1);
      centerPanel.add(wrapper2);


      // Variables

      SplusGroupPanel variableGroup = new SplusGroupPanel("Variable");
      wrapper1.add(variableGroup);

      varList = new SplusListBox("Choose Variables", 'V');
      variableGroup.add(varList);

      // Set Option List
      varList.setOptionList(incomingListControl.getOptionList());

      // Add new variables text field
      newVarField = new SplusTextField("New Variables", 'N');
      variableGroup.add(newVarField);

      // Add button
      addButton = new SplusButton("Add", 'D');
      addButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Only the whole value is trimmed, so a field holding only blanks adds nothing. Inner
            // tokens keep their spaces: "a, b" appends "a" and " b".
            String newValue = newVarField.getValue().trim();
            if (newValue.length() > 0)
            {
               // Get Current Option List
               String[] oldList = varList.getOptionList();
               // The array is sized from countTokens. StringTokenizer skips empty tokens, so
               // "x,,y" counts 2. For example, 3 existing names plus "x,y" gives an array of 5.
               int oldListSize = oldList.length;
               // parse the new variables
               StringTokenizer st = new StringTokenizer(newValue, ",");
               // Create a new version of the list
               String[] newList = new String[oldListSize+st.countTokens()];

               // Copy the old list into the new version of this list
               for (int i = 0; i < oldListSize; ++i)
               {
                  newList[i] = oldList[i];
               }

               // Append the new values from the tokenizer
               for (int i = oldListSize; i < newList.length; ++i)
               {
                  // This loop runs newList.length - oldListSize times, which equals countTokens,
                  // so nextToken never runs past the last token.
                  newList[i] = st.nextToken();
               }

               // Set new list
               varList.setOptionList(newList);

               // Blank out newVarField
               newVarField.setValue("");
            }
         }
      });

      // Puts the Add button on its own row, indented 5 pixels and pushed left by the glue.
      Box tmpBox2x = new Box(BoxLayout.X_AXIS);
      tmpBox2x.add(Box.createHorizontalStrut(5));
      tmpBox2x.add(addButton);
      tmpBox2x.add(Box.createHorizontalGlue());

      variableGroup.add(Box.createVerticalStrut(5));
      variableGroup.add(tmpBox2x);

      variableGroup.add(Box.createVerticalStrut(5));


      wrapper1.add(new SplusBoxFiller());



      // Functions
      SplusGroupPanel functionGroup = new SplusGroupPanel("Function");
      wrapper2.add(functionGroup);

      JPanel gridPanel = new JPanel();
      // Lays out the eight function buttons in 4 rows of 2 columns, with 5-pixel gaps.
      gridPanel.setLayout(new GridLayout(4, 2, 5, 5));
      absButton = new SplusButton("Absolute: abs(x)", 'A');
      gridPanel.add(absButton);
      absButton.addActionListener(new FunctionActionListener("abs(",")"));

      expButton = new SplusButton("Exp: exp(x)", 'X');
      gridPanel.add(expButton);
      expButton.addActionListener(new FunctionActionListener("exp(",")"));

      logButton = new SplusButton("Log: log(x)", 'L');
      gridPanel.add(logButton);
      logButton.addActionListener(new FunctionActionListener("log(",")"));

      log10Button = new SplusButton("Log 10: log10(x)", 'G');
      gridPanel.add(log10Button);
      log10Button.addActionListener(new FunctionActionListener("log10(",")"));

      sqrtButton = new SplusButton("Sq. Root: sqrt(x)", 'S');
      gridPanel.add(sqrtButton);
      sqrtButton.addActionListener(new FunctionActionListener("sqrt(",")"));

      recipButton = new SplusButton("Reciprocal: x^(-1)", 'R');
      gridPanel.add(recipButton);
      // Each button wraps a name in its own prefix and suffix. Here "x" becomes "(x^(-1))", and
      // for quadButton "x" becomes "(x^2)".
      recipButton.addActionListener(new FunctionActionListener("(","^(-1))"));

      quadButton = new SplusButton("Quadratic: x^2", 'Q');
      gridPanel.add(quadButton);
      quadButton.addActionListener(new FunctionActionListener("(","^2)"));

      cubicButton = new SplusButton("Cubic: x^3", 'C');
      gridPanel.add(cubicButton);
      cubicButton.addActionListener(new FunctionActionListener("(","^3)"));

      functionGroup.add(gridPanel);
      functionGroup.add(Box.createVerticalStrut(5));
      wrapper2.add(new SplusBoxFiller());


      // Add the panel
      setCenterPanel(centerPanel);

   }

   // Replace the incoming list with the edited list
   @Override
   public void sendCommand()
   {
      // Set new value to list box
      incomingListControl.setOptionList(varList.getOptionList());

   }

   /*
   *
   * Inner class for handling function buttons
   *
   */
   private class FunctionActionListener implements ActionListener
   {
      /**
       * Text placed before and after each selected variable name.
       */
      String prependValue;
      String appendValue;

      FunctionActionListener(String p, String a)
      {
         prependValue = p;
         appendValue = a;
      }

      public void actionPerformed(ActionEvent e)
      {
         // Joins one wrapped name per selection with commas. For example, abs with "a" and "b"
         // selected gives "abs(a),abs(b)", which Add later splits back into two entries. The
         // field's text is replaced, not extended. With nothing selected, the field is left as it
         // was.
         String[] selectedVars = varList.getValues();
         String newStr = "";
         if (selectedVars.length > 0)
         {
            newStr = prependValue+selectedVars[0] + appendValue;
            for (int i = 1; i < selectedVars.length; ++i)
            {
               newStr += ","+prependValue+selectedVars[i] + appendValue;
            }
            newVarField.setValue(newStr);
         }
      }
   }
}
