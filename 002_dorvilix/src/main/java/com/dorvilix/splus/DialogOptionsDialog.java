/*
 * Modal dialog that shows two yes/no options read as strings from SplusOptionsManager: whether a
 * new graph window is created, and whether dialog commands are echoed. The constructor reads each
 * option, sets its check box and keeps the string it read. ButtonListener handles the three
 * buttons. OK writes "T" or "F" for each option whose new value differs from the string read, then
 * disposes. Cancel disposes without writing, and Help opens a help topic and leaves the dialog
 * open.
 */
package com.dorvilix.splus;

import com.dorvilix.controls.SplusDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class DialogOptionsDialog extends JDialog
{
  JButton okButton;
  JButton cancelButton;
  JButton helpButton;
  ButtonListener buttonListener;
  JPanel buttonPanel;
  JPanel graphPanel;
  JPanel textPanel;
  JCheckBox createGraphCheckBox;
  JCheckBox echoCommandCheckBox;

  /**
   * Option strings as read at construction. OK compares the new "T"/"F" against these, so an
   * option is written only when its string differs.
   */
  String createGraphInitialValue;
  String echoCommandInitialValue;

  public DialogOptionsDialog()
  {
    this(SplusSystem.getDefaultFrame());
  }
  public DialogOptionsDialog(Frame owner) {
    super(owner, "Dialog Options", true);
    try {
      graphPanel = new JPanel();
      graphPanel.setBorder(BorderFactory.createTitledBorder("Graphs"));
      graphPanel.setLayout(new BoxLayout(graphPanel, BoxLayout.Y_AXIS));
      createGraphCheckBox = new JCheckBox("Create New Graph Window");
      graphPanel.add(createGraphCheckBox);
      createGraphInitialValue =  SplusOptionsManager.getOption("new.graphsheet");
      // For graphs an empty option counts as checked, unlike the echo option. OK only ever writes
      // "T" or "F", so a stored "" or "TRUE" differs from "T" and is rewritten as "T" even when
      // the box was left checked.
      createGraphCheckBox.setSelected(createGraphInitialValue.equals("") || 
	                             createGraphInitialValue.equals("T") || 
	                             createGraphInitialValue.equals("TRUE")); 

      textPanel = new JPanel();
      textPanel.setBorder(BorderFactory.createTitledBorder("Text"));
      textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
      echoCommandCheckBox = new JCheckBox("Echo Dialog Command");
      textPanel.add(echoCommandCheckBox);
      echoCommandInitialValue =  SplusOptionsManager.getOption("echoCommand");
      // Only "T" or "TRUE" checks this box; an empty or any other value leaves it clear.
      echoCommandCheckBox.setSelected(echoCommandInitialValue.equals("T") || 
	                              echoCommandInitialValue.equals("TRUE")); 
      buttonPanel = new JPanel();
      buttonListener = new ButtonListener();
      okButton = new JButton("OK");
      okButton.addActionListener(buttonListener);
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(buttonListener);
      helpButton = new JButton("Help");
      helpButton.addActionListener(buttonListener);
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(helpButton);
      Box container = Box.createVerticalBox();
      container.add(graphPanel);
      container.add(textPanel);
      getContentPane().add(container, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      // Pressing Enter in the dialog triggers OK.
      getRootPane().setDefaultButton(okButton);
      pack();
      // Placement comes after pack so that the dialog's final size is known.
      SplusDialog.centerComponent(this, owner);
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }

  class ButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      // The cast holds because this listener is registered only on the three buttons above.
      JButton button = (JButton)ae.getSource();
      if (button == DialogOptionsDialog.this.okButton) {
        String createGraphValue = createGraphCheckBox.isSelected() ? "T" : "F";
        if (!createGraphValue.equals(createGraphInitialValue))
	{
	  SplusOptionsManager.setOption("new.graphsheet", createGraphValue);
	}
        String echoCommandValue = echoCommandCheckBox.isSelected() ? "T" : "F";
        if (!echoCommandValue.equals(echoCommandInitialValue))
	{
	  SplusOptionsManager.setOption("echoCommand", echoCommandValue);
	}
	dispose();
      }
      else if (button == DialogOptionsDialog.this.cancelButton) {
	dispose();
      }
      else if (button == DialogOptionsDialog.this.helpButton) {
        // Help leaves the dialog open and its check boxes unchanged.
        SplusSystem.getHelpQueryHandler().displayHelpOnTopic("Dialog_Options");
      }
    }
  }
}
