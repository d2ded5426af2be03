/*
 * Builds a tabbed dialog that gathers the arguments for a contour plot and registers each input
 * control with one SplusFunctionInfo under a string key. The constructor lays out the Data and
 * Plot tabs itself, then appends Titles, Axes and Multipanel pages that receive the same info
 * object. Three anonymous listeners keep dependent controls in step: the grid sizes follow the
 * interpolate box, the color key follows the fill box, and the labels follow the contour-lines
 * box. isComplete reports whether a data set and the x, y and z columns have been given.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ContourPlotDialog extends SplusDialog
{
	/**
	 * The data set box is passed into each column combo box and the conditioning list built below,
	 * so they are all tied to this one control.
	 */
	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox xColumn;
	SplusDataColumnComboBox yColumn;
	SplusDataColumnComboBox zColumn;
	SplusDataColumnListBox conditionColumnList;
	SplusTextField xGridSize;
	SplusTextField yGridSize;
	SplusTextField numCuts;
	SplusCheckBox useInterpolate;
	SplusCheckBox usePretty;
	SplusCheckBox includeContour;
	SplusCheckBox includeLabels;
	SplusCheckBox includeFill;
	SplusCheckBox includeColorkey;

	TitlesPage titlesPage;
	AxesPage axesPage;
	MultipanelPage multipanelPage;



	public ContourPlotDialog()
	{
		super("Contour Plot");
		JTabbedPane tabbedPane = new JTabbedPane();
        // Each control passed to info.add below is registered under the key given with it, and the
        // same info is handed to the three pages added at the end.
        SplusFunctionInfo info = new SplusFunctionInfo("menuContourplot");
		setFunctionInfo(info);

		JPanel panel = new JPanel();
		tabbedPane.addTab("Data",panel);
		Box dataPanel = new Box(BoxLayout.X_AXIS);
		Box varPanel = new Box(BoxLayout.X_AXIS);
		Box varLeftPanel = new Box(BoxLayout.Y_AXIS);
		Box varRightPanel = new Box(BoxLayout.Y_AXIS);

		dataPanel.add(varLeftPanel);
		dataPanel.add(varRightPanel);

		// The Data tab stacks two rows vertically: the data and save-object groups side by side,
		// then the variables group.
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));

		panel.add(dataPanel);
		panel.add(varPanel);

		SplusGroupPanel dataGroup = new SplusGroupPanel("Data");
        varLeftPanel.add(dataGroup);
		dataSet = new SplusDataSetComboBox();
		dataGroup.add(dataSet);
		info.add(dataSet,"data");
		SplusSubsetField subset = new SplusSubsetField();
		dataGroup.add(subset);
		info.add(subset,"subset");

		varRightPanel.add(new SplusBoxFiller(2));

		SplusGroupPanel graphAtomGroup = new SplusGroupPanel("Save Graph Object");
		varRightPanel.add(graphAtomGroup);
		SplusTextField atomName = new SplusTextField("Save As" , 'S');
		graphAtomGroup.add(atomName);
		// The Save As field is registered as the result control instead of through add, which
		// keeps it apart from the argument keys.
		info.setResultControl(atomName);


		SplusGroupPanel variableGroup = new SplusGroupPanel("Variables");
        varPanel.add(variableGroup);
		Box variableLeftPanel = new Box(BoxLayout.X_AXIS);
		Box variableLeferLeftPanel = new Box(BoxLayout.Y_AXIS);
		Box variableLeftRightPanel = new Box(BoxLayout.Y_AXIS);
		variableGroup.add(variableLeftPanel);
		variableLeftPanel.add(variableLeferLeftPanel);
		variableLeftPanel.add(variableLeftRightPanel);

		xColumn = new SplusDataColumnComboBox("x Axis Value" ,'x', dataSet);
		// Each axis column starts empty, so nothing is chosen until the user picks one, and
		// isComplete tests exactly these three for emptiness.
		xColumn.setValue("");
		variableLeferLeftPanel.add(xColumn);
		info.add(xColumn,"xColumn" , true);
		yColumn = new SplusDataColumnComboBox("y Axis Value" ,'y', dataSet);
		yColumn.setValue("");
		variableLeferLeftPanel.add(yColumn);
		info.add(yColumn,"yColumn" , true);
		zColumn = new SplusDataColumnComboBox("z Axis Value" ,'z', dataSet);
		zColumn.setValue("");
		variableLeferLeftPanel.add(zColumn);
		info.add(zColumn,"zColumn" , true);

		variableLeferLeftPanel.add(new SplusBoxFiller(2));


        conditionColumnList = new SplusDataColumnListBox("Conditioning", 'C', dataSet);
		// "<NONE>" is put ahead of the real column names and selected, so the list starts on that
		// entry rather than on a data column.
		String[] prepend = { "<NONE>" };
		conditionColumnList.setPrepend(prepend);
		conditionColumnList.setValue("<NONE>");
        variableLeftRightPanel.add(conditionColumnList);
		info.add(conditionColumnList,"condColumnList" , true, true);

        panel.add(new SplusWideBoxFiller());

		JPanel plotPanel = new JPanel();
		tabbedPane.addTab("Plot",plotPanel);
		Box plotLeftPanel = new Box(BoxLayout.Y_AXIS);
		Box plotRightPanel = new Box(BoxLayout.Y_AXIS);

		plotPanel.setLayout(new BoxLayout(plotPanel,BoxLayout.X_AXIS));

		plotPanel.add(plotLeftPanel);
		plotPanel.add(plotRightPanel);

		SplusGroupPanel interpolateGroup = new SplusGroupPanel("Interpolate");
		plotLeftPanel.add(interpolateGroup);

		useInterpolate = new SplusCheckBox("Interpolate to Grid Before Plotting");
		// Interpolation starts on, which matches the grid fields being left enabled; the listener
		// below only changes their state once the box is toggled.
		useInterpolate.setValue("T");
		interpolateGroup.add(useInterpolate);
		info.add(useInterpolate,"interpolate");
		xGridSize = new SplusTextField("X Grid Size" , 'X');
		xGridSize.setValue("40");
		interpolateGroup.add(xGridSize);
		info.add(xGridSize,"xGridSize");
		yGridSize = new SplusTextField("Y Grid Size" , 'Y');
		yGridSize.setValue("40");
		interpolateGroup.add(yGridSize);
		info.add(yGridSize,"yGridSize");

		// The grid fields are enabled exactly when the box reads "T". For example, unchecking
		// gives "F", so both are disabled, but their typed values are kept because setValue is not
		// called.
		useInterpolate.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent e)
			{
				boolean enabled = useInterpolate.getValue().equals("T");
				xGridSize.setEnabled(enabled);
				yGridSize.setEnabled(enabled);
			}
		});


		SplusGroupPanel contourGroup = new SplusGroupPanel("Contour Levels");
		plotLeftPanel.add(contourGroup);
		numCuts = new SplusTextField("Number of Cuts" , 'N');
		numCuts.setValue("7");
		contourGroup.add(numCuts);
		info.add(numCuts,"cuts");
		usePretty = new SplusCheckBox("Use Pretty Contour Levels" , 'P');
		usePretty.setValue("T");
		contourGroup.add(usePretty);
		info.add(usePretty,"pretty");

		plotLeftPanel.add(new SplusBoxFiller());


		SplusGroupPanel fillGroup = new SplusGroupPanel("Fills");
		plotRightPanel.add(fillGroup);
		includeFill = new SplusCheckBox("Include Fills" , 'F');
		includeFill.setValue("F");
		fillGroup.add(includeFill);
		info.add(includeFill,"region");
		includeColorkey = new SplusCheckBox("Include Color Key" , 'K');
		includeColorkey.setValue("F");
		// The color key starts disabled because fills start at "F"; the listener below keeps that
		// pairing afterwards.
		includeColorkey.setEnabled(false);
		fillGroup.add(includeColorkey);
		info.add(includeColorkey,"colorkey");
		// Turning fills off forces the key to "F" and disables it, and turning them on sets the
		// key to "T" and enables it. Any earlier key choice is overwritten: key unchecked, then
		// fill off and on again, leaves the key checked.
		includeFill.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				if (includeFill.getValue().equals("F"))
				{
					includeColorkey.setValue("F");
					includeColorkey.setEnabled(false);
				}
				else
				{
					includeColorkey.setValue("T");
					includeColorkey.setEnabled(true);
				}
			}
		});

        SplusGroupPanel lineGroup = new SplusGroupPanel("Lines");
		plotRightPanel.add(lineGroup);
		includeContour = new SplusCheckBox("Include Contour Lines" , 'C');
		includeContour.setValue("T");
		lineGroup.add(includeContour);
		info.add(includeContour,"contour");
		includeLabels = new SplusCheckBox("Include Contour Labels" , 'L');
		includeLabels.setValue("T");
		lineGroup.add(includeLabels);
		info.add(includeLabels,"labels");
		// Same pairing for labels: contour off clears and disables the labels box, contour on
		// checks and enables it; both start "T" and enabled, so they agree before any click.
		includeContour.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				if (includeContour.getValue().equals("F"))
				{
					includeLabels.setValue("F");
					includeLabels.setEnabled(false);
				}
				else
				{
					includeLabels.setValue("T");
					includeLabels.setEnabled(true);
				}
			}
		});

		plotRightPanel.add(new SplusBoxFiller());

		
		// The shared pages come after Data and Plot, so the tabs read Data, Plot, Titles, Axes,
		// Multipanel.
		titlesPage = new TitlesPage(info);
		tabbedPane.addTab("Titles", titlesPage);

		axesPage = new AxesPage(info);
		tabbedPane.addTab("Axes", axesPage);

		multipanelPage = new MultipanelPage(info);
		tabbedPane.addTab("Multipanel", multipanelPage);
		// The tabbed pane is installed only after every tab has been added.
		setCenterPanel(tabbedPane);

	}



	@Override
	public boolean isComplete()
	{
		// The && chain checks data set, x, y, then z in order; once a warnIfEmpty call returns
		// false the remaining ones are skipped.
		return warnIfEmpty(dataSet)
			&& warnIfEmpty(xColumn)
			&& warnIfEmpty(yColumn)
			&& warnIfEmpty(zColumn);
	}

}
