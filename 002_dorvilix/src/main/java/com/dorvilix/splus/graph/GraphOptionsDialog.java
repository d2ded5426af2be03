/*
 * Shows a modal dialog where the user chooses what a new plot does to existing graph pages and how
 * the mouse behaves over a canvas, then writes those choices back on OK. The constructor reads the
 * current settings from the static getters of CanvasTabbedPane and SCanvasPaneController to set up
 * the radio buttons, check boxes and digits field. ButtonListener handles the three buttons: OK
 * maps the selected radio button's action command back to a clear reaction and pushes every value
 * through the matching static setters, Cancel closes without writing anything, and Help opens a
 * help topic. The dialog holds no settings of its own; the controls and the shared static state
 * are the only places values live.
 */
package com.dorvilix.splus.graph;

import com.dorvilix.controls.SplusDialog;
import com.dorvilix.gdevice.SCanvasPaneController;
import com.dorvilix.splus.SplusMinGui;
import com.dorvilix.splus.SplusSystem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GraphOptionsDialog extends JDialog
{
    JButton okButton;
    JButton cancelButton;
    JButton helpButton;
    ButtonListener buttonListener;

    JPanel buttonPanel;
    JPanel colorSchemePanel;
    ButtonGroup grpNewGraph;
    JComboBox colorScheme;
    JCheckBox m_cbDisplayMouse = new JCheckBox("Display mouse position");
    JCheckBox m_cbDisplayActive = new JCheckBox("Enable active regions");
    /**
     * Three columns wide; the digit count is kept as text here and only parsed when OK is pressed.
     */
    JTextField m_tfMouseFractionDigits = new JTextField(3);

    /**
     * Each of these strings is both a radio button's label and its action command, so the OK
     * handler can tell which button is selected by comparing against the same constants.
     */
    private static final String NEW_TAB_IN_EXPRESSION
        = "Delete pages, then add new pages";
    private static final String NEW_TAB = "New page";
    private static final String EXISTING_TAB = "Reuse page";


    public GraphOptionsDialog()
    {
        // Uses the application's default frame as the owner.
        this(SplusSystem.getDefaultFrame());
    }

	/**
	 * The Help button is left out when the canvas handler is an SplusMinGui; the button is still
	 * created and listened to either way.
	 */
	protected boolean showHelpButton() {
		return !(
			SplusSystem.getCanvasHandler() instanceof SplusMinGui
		);
	}

    public GraphOptionsDialog(Frame frame)
    {
        // The true argument makes the dialog modal, so showing it blocks the caller until OK or
        // Cancel disposes it.
        super(frame, "Graph Options", true);
    
        // Any exception while building the controls is printed to standard output and the
        // constructor returns normally, leaving the dialog as far as it got.
        try
        {
            JPanel contentPane = makeTitleBox(null);
    
            JPanel newPlotTabBox = makeTitleBox("New Plot Action");
            grpNewGraph = new ButtonGroup();
            // The three clear reactions select the three buttons below in order. Any other value
            // selects none of them.
            int clearReaction = CanvasTabbedPane.getClearReaction();
    
            // The second argument sets the initial selection, so a button starts selected only
            // when its constant equals the current clear reaction.
            JRadioButton newPlotRadioButton = new JRadioButton(
                NEW_TAB_IN_EXPRESSION,
                clearReaction == CanvasTabbedPane.TAB_IN_EXPRESSION_ON_NEW_GRAPH
            );
            newPlotRadioButton.setActionCommand(NEW_TAB_IN_EXPRESSION);
            newPlotRadioButton.setToolTipText(
                "Delete any existing pages, and then add a new page with each plot"
            );
            grpNewGraph.add(newPlotRadioButton);
            newPlotTabBox.add(newPlotRadioButton);

            JRadioButton newTabButton = new JRadioButton(
                NEW_TAB,
                clearReaction == CanvasTabbedPane.TAB_ON_NEW_GRAPH
            );
            newTabButton.setActionCommand(NEW_TAB);
            newTabButton.setToolTipText("Add a new page with each plot");
            grpNewGraph.add(newTabButton);
            newPlotTabBox.add(newTabButton);
    
            JRadioButton existingTabButton = new JRadioButton(
                EXISTING_TAB,
                clearReaction == CanvasTabbedPane.CLEAR_ON_NEW_GRAPH
            );
            existingTabButton.setActionCommand(EXISTING_TAB);
            existingTabButton.setToolTipText(
                "Reuse the current page with each plot"
            );
            grpNewGraph.add(existingTabButton);
            newPlotTabBox.add(existingTabButton);
    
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
    		// The glue is added only together with Help, so when Help is hidden, OK and Cancel are
    		// the only buttons in the panel.
    		if (showHelpButton()) {
				buttonPanel.add(Box.createHorizontalGlue());
				buttonPanel.add(helpButton);
			}
    
            // Pressing Enter in the dialog activates OK, which applies the settings.
            getRootPane().setDefaultButton(okButton);
    
            // Mouse
            JPanel mousePanel = makeTitleBox("Mouse Actions");

			mousePanel.add(makeLeftFlowPanel(m_cbDisplayActive));
			mousePanel.add(makeLeftFlowPanel(m_cbDisplayMouse));
			mousePanel.add(makeLeftFlowPanel(
				new JLabel("Mouse position digits:  "),
				m_tfMouseFractionDigits
			));
			// The mouse controls start from the current controller values, so pressing OK without
			// edits writes the same values back.
			m_cbDisplayMouse.setSelected(
				SCanvasPaneController.getShowMouseLocation()
			);
			m_cbDisplayActive.setSelected(
				SCanvasPaneController.getShowActiveRegions()
			);
			m_tfMouseFractionDigits.setText(
				Integer.toString(
					SCanvasPaneController.getLocatorFractionDigits()
				)
			);

            contentPane.add(newPlotTabBox);
			contentPane.add(Box.createVerticalStrut(5));
			contentPane.add(mousePanel);
			contentPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    
            getContentPane().add(contentPane, BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    
            // Packing first gives the dialog its preferred size before it is centred over the
            // default frame.
            pack();
            SplusDialog.centerComponent(
				this,
				SplusSystem.getDefaultFrame()
			);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }

	/**
	 * Builds a vertical box panel, left aligned; with a null title it has no border, which is how
	 * the constructor makes the plain outer panel.
	 */
	static JPanel makeTitleBox(String title) {
		JPanel panel = new JPanel();
		if (title != null) {
			panel.setBorder(BorderFactory.createTitledBorder(title));
		}
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		return panel;
	}

	static JPanel makeLeftFlowPanel(JComponent component) {
		// Left alignment with zero gaps keeps each row flush against the left edge of its titled
		// box.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(component);
		return panel;
	}

	/**
	 * Places the second component directly after the first on the same row, as used for the digits
	 * label and its text field.
	 */
	static JPanel makeLeftFlowPanel(
		JComponent component,
		JComponent component1
	) {
		JPanel panel = makeLeftFlowPanel(component);
		panel.add(component1);
		return panel;
	}

    String getSelectedColorSchemeName()
    {
        return (String) colorScheme.getSelectedItem();
    }

    class ButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The cast holds because this listener is only registered on the three JButtons built
            // in the constructor.
            JButton button = (JButton)e.getSource();

            if (button == okButton)
            {
                // This mapping must stay in step with the constructor's initial selection.
                String command = grpNewGraph.getSelection().getActionCommand();

                // For example, if "New page" is selected its command is NEW_TAB, so the clear
                // reaction becomes TAB_ON_NEW_GRAPH.
                if (command.equals(NEW_TAB_IN_EXPRESSION))
                {
                    CanvasTabbedPane.setClearReaction(CanvasTabbedPane.TAB_IN_EXPRESSION_ON_NEW_GRAPH);
                }
                else if (command.equals(NEW_TAB))
                {
                    CanvasTabbedPane.setClearReaction(CanvasTabbedPane.TAB_ON_NEW_GRAPH);
                }
                else
                {
                    // EXISTING_TAB, and any command not matched above, maps to CLEAR_ON_NEW_GRAPH.
                    CanvasTabbedPane.setClearReaction(CanvasTabbedPane.CLEAR_ON_NEW_GRAPH);
                }
				// The two check box values are applied before the digits are parsed, so a bad
				// digits entry does not stop them from taking effect.
				SCanvasPaneController.setShowMouseLocation(
					m_cbDisplayMouse.isSelected()
				);
				SCanvasPaneController.setShowActiveRegions(
					m_cbDisplayActive.isSelected()
				);
				// If the text is not an integer, for example "abc" or an empty field, parseInt
				// throws and the exception is swallowed, leaving the digit count unchanged.
				try {
					SCanvasPaneController.setLocatorFractionDigits(
						Integer.parseInt(m_tfMouseFractionDigits.getText())
					);
				} catch (Exception e1) {		// ignore non-integer
				}
                // Closing the dialog ends the modal wait in the code that showed it.
                dispose();
            }
            else if (button == cancelButton)
            {
                dispose();
            }
			else if (button == helpButton)
			{
				// Help leaves the dialog open so the user can continue editing after reading the
				// topic.
				SplusSystem.getHelpQueryHandler().displayHelpOnTopic(
					"Graph_Options"
				);
			}
        }
    }
}
