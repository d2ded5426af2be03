/*
 * Shows a named dataset as a table in an internal frame, with a Refresh button that reloads the
 * table model and a Cancel button that disposes of the frame. The constructor builds the table
 * model from an expression that wraps the dataset name, places it in a scroll pane in the center,
 * and puts both buttons on a panel along the bottom edge.
 */
package com.dorvilix.splus.dataview;

import com.dorvilix.splus.util.NamedTableScrollPane;
import com.dorvilix.splus.util.StringMatrixTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class DataViewer extends JInternalFrame {

	// this is just a table with a refresh button and a close button
	String dataName;
	StringMatrixTableModel tableModel;
	NamedTableScrollPane tableScrollPane;
	private JPanel buttonPanel;
	private JButton refreshButton;
	private JButton cancelButton;
	
	/**
	 * Gets the S-PLUS object name of the dataset being viewed.
	 */
	public String dataSetName() {
		return dataName;
	}

	/**
	 * Every viewer adds itself here when it is constructed, so the list holds each viewer made in
	 * this JVM.
	 */
	static ArrayList dataViewerList = new ArrayList();

	public DataViewer() {
		this("");
	}

	public DataViewer(String dataName) {
		super("Data Viewer:  " + dataName, true, true, true, true);
		this.setFrameIcon(new ImageIcon(
				System.getProperty("splus.shome", "") + "/java/res/datawin.gif"));
		dataViewerList.add(this);
		this.dataName = dataName;
		// The name is placed inside the expression text as it is; the no-argument constructor
		// passes "", which yields "javaGuiStringMatrix()".
		tableModel = new StringMatrixTableModel(
				"javaGuiStringMatrix(" + this.dataName + ")");
		tableScrollPane = new NamedTableScrollPane(tableModel);
		getContentPane().add(tableScrollPane, "Center");

		refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableModel.refresh();
			}
		});

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		buttonPanel = new JPanel();
		buttonPanel.add(refreshButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, "South");

		this.pack();
		// Runs after pack, so the frame opens at 700 by 400 whatever size pack chose.
		this.setSize(700, 400);
	}

}
