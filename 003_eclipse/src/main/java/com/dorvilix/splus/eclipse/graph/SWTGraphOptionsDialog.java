/*
 * Builds a Swing options dialog, shown inside an SWT shell, that edits global graph settings: what
 * a new plot does to existing pages, whether the mouse position and active regions are shown, and
 * how many fraction digits the mouse locator prints. The constructor reads the current values from
 * CanvasTabbedPane and SCanvasPaneController to preset the controls, lays them out with the static
 * panel helpers, and passes the finished panel to SWT_AWT_fromPanel. ButtonListener writes the
 * values back only on OK; Cancel closes without writing anything, and Help opens the Graph_Options
 * topic.
 */
package com.dorvilix.splus.eclipse.graph;

import com.dorvilix.gdevice.SCanvasPaneController;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.graph.CanvasTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.eclipse.swt.widgets.Shell;

public class SWTGraphOptionsDialog extends DefaultDialog
{
    JButton okButton, cancelButton, helpButton;
    ButtonListener buttonListener;
    JPanel buttonPanel, colorSchemePanel;
    ButtonGroup grpNewGraph;
    JComboBox colorScheme;
    JCheckBox m_cbDisplayMouse = new JCheckBox("Display mouse position");
    JCheckBox m_cbDisplayActive = new JCheckBox("Enable active regions");
    JTextField m_tfMouseFractionDigits = new JTextField(3);

    /**
     * These labels double as the radio buttons' action commands, so the OK handler matches the
     * selected button by this string; changing a label changes that match too.
     */
    private static final String NEW_TAB_IN_EXPRESSION = "Delete pages, then add new pages";
    private static final String NEW_TAB = "New page";
    private static final String EXISTING_TAB = "Reuse page";

  public SWTGraphOptionsDialog(Shell splusShell) {
    super(splusShell, "Graph Options");

    // Any exception while building the dialog is printed to standard output and swallowed, so a
    // failure before the last step leaves the dialog without its panel.
    try {
      JPanel mainPanel = makeTitleBox(null);

      // Determines what will happen if does another plots command.
      JPanel newPlotPanel = makeTitleBox("New Plot Action");
      grpNewGraph = new ButtonGroup();
      // The reaction codes for delete-then-add, new page and reuse page follow the order of the
      // radio buttons below; the OK handler must map them back the same way.
      int reaction = CanvasTabbedPane.getClearReaction();
  
      // A button starts selected only if its code equals the current reaction, so at most one is
      // checked, and none is checked if the reaction matches none of the three.
      JRadioButton rb1 = new JRadioButton(NEW_TAB_IN_EXPRESSION, reaction == CanvasTabbedPane.TAB_IN_EXPRESSION_ON_NEW_GRAPH);
      rb1.setActionCommand(NEW_TAB_IN_EXPRESSION);
      rb1.setToolTipText("Delete any existing pages, and then add a new page with each plot");
      grpNewGraph.add(rb1);
      newPlotPanel.add(rb1);
  
      JRadioButton rb2 = new JRadioButton(NEW_TAB, reaction == CanvasTabbedPane.TAB_ON_NEW_GRAPH);
      rb2.setActionCommand(NEW_TAB);
      rb2.setToolTipText("Add a new page with each plot");
      grpNewGraph.add(rb2);
      newPlotPanel.add(rb2);
  
      JRadioButton rb3 = new JRadioButton(EXISTING_TAB, reaction == CanvasTabbedPane.CLEAR_ON_NEW_GRAPH);
      rb3.setActionCommand(EXISTING_TAB);
      rb3.setToolTipText("Reuse the current page with each plot");
      grpNewGraph.add(rb3);
      newPlotPanel.add(rb3);
  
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
      
      JPanel mousePanel = makeTitleBox("Mouse Actions");
      {
          mousePanel.add(makeLeftFlowPanel(m_cbDisplayActive));

          mousePanel.add(makeLeftFlowPanel(m_cbDisplayMouse));

          // The label and the digits field share one left-aligned row.
          JPanel p = makeLeftFlowPanel(new JLabel("Mouse position digits:  "), m_tfMouseFractionDigits);
          mousePanel.add(p);
      }
      
      // Presetting from the current global values means OK with no edits writes the same values
      // back.
      m_cbDisplayMouse.setSelected(SCanvasPaneController.getShowMouseLocation());
      m_cbDisplayActive.setSelected(SCanvasPaneController.getShowActiveRegions());
      m_tfMouseFractionDigits.setText(Integer.toString(SCanvasPaneController.getLocatorFractionDigits()));

      mainPanel.add(newPlotPanel);
      // Mouse Actions
      mainPanel.add(Box.createVerticalStrut(5));
      mainPanel.add(mousePanel);
      
      mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      
      JPanel dialogPanel = new JPanel();
      dialogPanel.setLayout(new BorderLayout());
      dialogPanel.add(mainPanel, BorderLayout.CENTER);
      dialogPanel.add(buttonPanel, BorderLayout.SOUTH);

      SWT_AWT_fromPanel(dialogPanel);
    } catch (Exception ex) {
      ex.printStackTrace(System.out);
    }
  }
  
  /**
   * Returns a vertical BoxLayout panel aligned left; a null title gives no border, which is how
   * the outer main panel is made.
   */
  static JPanel makeTitleBox(String title)
  {
      JPanel p = new JPanel();
      if (title != null)
          p.setBorder(BorderFactory.createTitledBorder(title));
      p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
      p.setAlignmentX(Component.LEFT_ALIGNMENT);
      return p;
  }

  /**
   * A FlowLayout with zero gaps keeps the component against the left edge of its row; the
   * two-argument overload appends its second component to the same row.
   */
  static JPanel makeLeftFlowPanel(JComponent c)
  {
      JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      p.add(c);
      return p;
  }

  static JPanel makeLeftFlowPanel(JComponent c1, JComponent c2)
  {
      JPanel p = makeLeftFlowPanel(c1);
      p.add(c2);
      return p;
  }

  String getSelectedColorSchemeName() {
    return (String) colorScheme.getSelectedItem();
  }

  class ButtonListener implements ActionListener
  {
    public void actionPerformed(ActionEvent ae) {
      // Only the three JButtons registered in the constructor send events here, so the cast holds.
      JButton b = (JButton) ae.getSource();
      
      if (b == okButton) {
        ButtonModel m = grpNewGraph.getSelection();
        String s = m.getActionCommand();
        int reaction;
        // Any command other than the first two falls through to CLEAR_ON_NEW_GRAPH, reuse page.
        if (s.equals(NEW_TAB_IN_EXPRESSION)) {
          reaction = CanvasTabbedPane.TAB_IN_EXPRESSION_ON_NEW_GRAPH;
        } else if (s.equals(NEW_TAB)) {
          reaction = CanvasTabbedPane.TAB_ON_NEW_GRAPH;
        } else {
          reaction = CanvasTabbedPane.CLEAR_ON_NEW_GRAPH;
        }
        CanvasTabbedPane.setClearReaction(reaction);
        
        // now get the mouse-related features
        SCanvasPaneController.setShowMouseLocation(m_cbDisplayMouse.isSelected());
        SCanvasPaneController.setShowActiveRegions(m_cbDisplayActive.isSelected());
        // A non-numeric entry such as "2a" makes parseInt throw; the exception is swallowed, so
        // the previous digit count stays and the dialog still closes.
        try {
            int nFraction = Integer.parseInt(m_tfMouseFractionDigits.getText());
            SCanvasPaneController.setLocatorFractionDigits(nFraction);
        } catch (Exception ex) {}

        close();   // Dispose of the dialog.
      }
      else if (b == cancelButton) {
        close(); // Dispose of the dialog.
      }
      else if (b == helpButton) {
        // Help leaves the dialog open.
        SplusSystem.getHelpQueryHandler().displayHelpOnTopic("Graph_Options");
      }
    }
  }
}
