/*
 * Builds a tabbed dialog that registers each control with one SplusFunctionInfo, created as
 * "menuWireframe", under an argument name. The values the user sets therefore become named
 * arguments of that function info. The Data tab picks a data set and the x, y and z columns given
 * that data set. The Plot tab holds interpolation, level-count and fill options, and two listeners
 * keep the dependent controls in step with their switches. The Titles, Axes and Multipanel tabs
 * come from page classes given the same fi, and isComplete gates the dialog on the data set and
 * the three axis columns.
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

public class SurfacePlotDialog extends SplusDialog
{
	/**
	 * Controls kept as fields because the listeners and isComplete read them after the constructor
	 * has returned; purely local controls such as the subset and save fields stay in the
	 * constructor.
	 */
	SplusDataSetComboBox			dataSet;
	SplusDataColumnComboBox		xColumn;
	SplusDataColumnComboBox		yColumn;
	SplusDataColumnComboBox		zColumn;
	SplusDataColumnListBox		conditionColumnList;
	SplusTextField					numCuts;
	SplusCheckBox					useInterpolate;
	SplusCheckBox					includeFill;
	SplusCheckBox					includeColorkey;
	SplusTextField					xGridSize;
	SplusTextField					yGridSize;
	TitlesPage						titlesPage;
	Axes3dPage						axesPage;
	MultipanelPage					multipanelPage;


	public SurfacePlotDialog()
	{
		super("Surface Plot");

		JTabbedPane		tp = new JTabbedPane();
		// Every control below is registered on this single fi under its argument name; for
		// example, xGridSize is added as "xGridSize" and includeFill as "drape".
		SplusFunctionInfo	fi = new SplusFunctionInfo("menuWireframe");
		setFunctionInfo(fi);

		// Data Tab
		{
			JPanel dataTab = new JPanel();
			tp.addTab("Data", dataTab);

			// The Data tab is a top row, with the data panel on the left and the save panel on the
			// right, stacked above a bottom row that holds the variables panel.
			Box dataTopBox = new Box(BoxLayout.X_AXIS);
			Box dataBottomBox = new Box(BoxLayout.X_AXIS);
			Box dataLeftBox = new Box(BoxLayout.Y_AXIS);
			Box dataRightBox = new Box(BoxLayout.Y_AXIS);

			dataTopBox.add(dataLeftBox);
			dataTopBox.add(dataRightBox);

			dataTab.setLayout(new BoxLayout(dataTab, BoxLayout.Y_AXIS));
			dataTab.add(dataTopBox);
			dataTab.add(dataBottomBox);

			SplusGroupPanel dataPanel = new SplusGroupPanel("Data");
			dataLeftBox.add(dataPanel);

			dataSet = new SplusDataSetComboBox();
			dataPanel.add(dataSet);
			fi.add(dataSet, "data");

			SplusSubsetField subsetRows = new SplusSubsetField();
			dataPanel.add(subsetRows);
			fi.add(subsetRows, "subset");

			dataRightBox.add(new SplusBoxFiller(2));

			SplusGroupPanel saveInfoPanel = new SplusGroupPanel("Save Graph Object");
			dataRightBox.add(saveInfoPanel);

			SplusTextField saveInfo = new SplusTextField("Save As", 'S');
			saveInfoPanel.add(saveInfo);
			// The Save As field is set as the result control rather than being added under an
			// argument name like the other controls.
			fi.setResultControl(saveInfo);


			SplusGroupPanel variablesPanel = new SplusGroupPanel("Variables");
			dataBottomBox.add(variablesPanel);

			Box varPaneTop = new Box(BoxLayout.X_AXIS);
			Box varPaneLeft = new Box(BoxLayout.Y_AXIS);
			Box varPaneRight = new Box(BoxLayout.Y_AXIS);

			variablesPanel.add(varPaneTop);
			varPaneTop.add(varPaneLeft);
			varPaneTop.add(varPaneRight);

			// Each axis column combo is given dataSet and starts with an empty value; isComplete
			// later passes all three to warnIfEmpty.
			xColumn = new SplusDataColumnComboBox("x Axis Value", 'x', dataSet);
			xColumn.setValue("");
			varPaneLeft.add(xColumn);
			fi.add(xColumn, "xColumn", true);

			yColumn = new SplusDataColumnComboBox("y Axis Value", 'y', dataSet);
			yColumn.setValue("");
			varPaneLeft.add(yColumn);
			fi.add(yColumn, "yColumn", true);

			zColumn = new SplusDataColumnComboBox("z Axis Value", 'z', dataSet);
			zColumn.setValue("");
			varPaneLeft.add(zColumn);
			fi.add(zColumn, "zColumn", true);

			varPaneLeft.add(new SplusBoxFiller(2));

			// The list offers <NONE> ahead of its other entries and starts on it; isComplete does
			// not check this list, so leaving it at <NONE> does not block the dialog.
			conditionColumnList = new SplusDataColumnListBox("Conditioning", 'C', dataSet);
			conditionColumnList.setPrepend(new String[] { "<NONE>" });
			conditionColumnList.setValue("<NONE>");
			varPaneRight.add(conditionColumnList);
			fi.add(conditionColumnList, "condColumnList", true, true);

			dataTab.add(new SplusWideBoxFiller());
		}

		// Plot Tab
		{
			JPanel plotTab = new JPanel();
			tp.addTab("Plot", plotTab);

			Box plotLeft = new Box(BoxLayout.Y_AXIS);
			Box plotRight = new Box(BoxLayout.Y_AXIS);

			plotTab.setLayout(new BoxLayout(plotTab, BoxLayout.X_AXIS));
			plotTab.add(plotLeft);
			plotTab.add(plotRight);

			SplusGroupPanel interpolatePanel = new SplusGroupPanel("Interpolate");
			plotLeft.add(interpolatePanel);

			useInterpolate = new SplusCheckBox("Interpolate to Grid Before Plotting");
			// Interpolation starts at "T" and the grid-size fields are not disabled here, so the
			// enabled state already matches the ticked box before the listener below ever runs.
			useInterpolate.setValue("T");
			interpolatePanel.add(useInterpolate);
			fi.add(useInterpolate, "interpolate");

			xGridSize = new SplusTextField("X Grid Size", 'X');
			xGridSize.setValue("40");
			interpolatePanel.add(xGridSize);
			fi.add(xGridSize, "xGridSize");

			yGridSize = new SplusTextField("Y Grid Size", 'Y');
			yGridSize.setValue("40");
			interpolatePanel.add(yGridSize);
			fi.add(yGridSize, "yGridSize");

			// Enables both grid-size fields only while the box reads "T"; unticking greys them out
			// and ticking again re-enables them, keeping whatever sizes were typed.
			useInterpolate.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					boolean tf = useInterpolate.getValue().equals("T");
					xGridSize.setEnabled(tf);
					yGridSize.setEnabled(tf);
				}
			});

			SplusGroupPanel contourLevelsPanel = new SplusGroupPanel("Contour Levels");
			plotLeft.add(contourLevelsPanel);

			// The number of contour levels starts at 70 and is passed under the argument name
			// "cuts".
			numCuts = new SplusTextField("Number of Levels", 'N');
			numCuts.setValue("70");
			contourLevelsPanel.add(numCuts);
			fi.add(numCuts, "cuts");

			plotLeft.add(new SplusBoxFiller());

			SplusGroupPanel fillsPanel = new SplusGroupPanel("Fills");
			plotRight.add(fillsPanel);

			includeFill = new SplusCheckBox("Include Fills", 'F');
			includeFill.setValue("F");
			fillsPanel.add(includeFill);
			fi.add(includeFill, "drape");

			// The color key starts unchecked and disabled to match Include Fills starting at "F".
			includeColorkey = new SplusCheckBox("Include Color Key", 'K');
			includeColorkey.setValue("F");
			includeColorkey.setEnabled(false);
			fillsPanel.add(includeColorkey);
			fi.add(includeColorkey, "colorkey");

			// Ties the color key to the fill box. Clearing fills forces the key to "F" and
			// disables it, while ticking fills enables the key and checks it. Any earlier choice
			// the user made on the key is replaced on every toggle.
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

			plotRight.add(new SplusBoxFiller());
		}

		// Titles tab
		{
			// The Titles, Axes and Multipanel pages receive the same fi as the controls built
			// above.
			titlesPage = new TitlesPage(fi, true);
			tp.addTab("Titles", titlesPage);
		}

		// Axes tab
		{
			axesPage = new Axes3dPage(fi);
			tp.addTab("Axes", axesPage);
		}

		// Multipanel tab
		{
			multipanelPage = new MultipanelPage(fi);
			tp.addTab("Multipanel", multipanelPage);
		}

		setCenterPanel(tp);
	}


	/**
	 * Calls warnIfEmpty on the data set, then on the x, y and z columns. && stops at the first
	 * call that returns false; for example, with no x column chosen, yColumn and zColumn are never
	 * passed to warnIfEmpty.
	 */
	public boolean isComplete()
	{
		return
			warnIfEmpty(dataSet) &&
			warnIfEmpty(xColumn) &&
			warnIfEmpty(yColumn) &&
			warnIfEmpty(zColumn);
	}
}
