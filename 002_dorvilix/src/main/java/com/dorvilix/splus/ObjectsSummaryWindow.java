/*
 * Internal frame that shows a table whose model is built from the S-PLUS expression
 * "javaGuiObjectsSummary()". A Refresh button and a Cancel button share one listener. The listener
 * tells the buttons apart by comparing the event source with the two button fields. Refresh asks
 * the model to refresh, and Cancel disposes of the frame. The frame parameter of the second
 * constructor is not used in its body.
 */
package com.dorvilix.splus;

import com.dorvilix.splus.util.NamedTableScrollPane;
import com.dorvilix.splus.util.StringMatrixTableModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

class ObjectsSummaryWindow extends JInternalFrame
{
    private StringMatrixTableModel tableModel;
    private NamedTableScrollPane   tableScrollPane;
    private JPanel  buttonPanel; 
    private JButton refreshButton;
    private JButton cancelButton;
    private ButtonListener buttonListener;

    public ObjectsSummaryWindow()
    {
	this(SplusSystem.getDefaultFrame());
    }

    public ObjectsSummaryWindow(Frame frame)
    {
	super("Objects Summary Window", true, true, true, true);
	
	setFrameIcon(new ImageIcon(System.getProperty("splus.shome") + 
		     "/java/res/objexp.gif"));

	// The table model receives the query text; the scroll pane fills the center of the frame.
	tableModel = new StringMatrixTableModel("javaGuiObjectsSummary()");
	tableScrollPane = new NamedTableScrollPane(tableModel);
	getContentPane().add(tableScrollPane, BorderLayout.CENTER);


	buttonListener = new ButtonListener();
	refreshButton = new JButton("Refresh");
	refreshButton.addActionListener(buttonListener);
	cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(buttonListener);

	buttonPanel = new JPanel();
	buttonPanel.add(refreshButton, BorderLayout.WEST);
	buttonPanel.add(cancelButton, BorderLayout.EAST);
	getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	pack();

	// Runs after pack, so the frame opens at 700 by 400 rather than at its packed size.
	setSize(700, 400);
    }

    class ButtonListener implements ActionListener 
    {
	/**
	 * The source is compared by identity, so only these two buttons trigger an action.
	 */
	public void actionPerformed(ActionEvent event)
	{
	    JButton button = (JButton) event.getSource();
	    if (button == refreshButton) {
		tableModel.refresh();
	    } else if (button == cancelButton) {
		dispose();
	    }
	}
    }
}
