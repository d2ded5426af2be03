/*
 * Builds a tabbed Swing dialog for a strip plot and registers each control with a function info
 * named "menuStripplot" under an argument name. The Data tab collects the data set, a subset, a
 * value column, a category column and conditioning columns. The Plot tab collects the jitter flag
 * and the symbol colour, style and size. The Titles, Axes and Multipanel pages share the same info
 * object. No listeners link the controls, and isComplete requires a data set and then a value
 * column, in that order.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusColorControl;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusSymbolStyleControl;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 *  Strip Plot dialog class
 */
public class StripPlotDialog extends SplusDialog 
{
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox xColumn;
    SplusDataColumnComboBox yColumn;
    SplusDataColumnListBox conditionColumnList;
    SplusCheckBox jitterField;
    SplusSymbolStyleControl symbolStyle;
    SplusColorControl plotColor;
    SplusTextField symbolSize;
    
    TitlesPage titlesPage;
    AxesPage axesPage;
    MultipanelPage multipanelPage;

    /**
     * Creates a StripPlot dialog
     */
    public StripPlotDialog() 
    {
    	super("Strip Plot");

		JTabbedPane tabbedpane = new JTabbedPane();
		// Controls registered through info.add below are stored under the argument names given
		// with them, and the Save As field becomes the result control.
		SplusFunctionInfo info = new SplusFunctionInfo("menuStripplot");
		setFunctionInfo(info);
		JPanel panel;
        
        // Data tab
		panel = new JPanel();
		tabbedpane.addTab("Data", panel);
		// The Data tab places the Data group (box2) beside the Save Graph Object group (box3) in
		// box, and box1 below them holds the Variables group.
		Box box = new Box(BoxLayout.X_AXIS);
		Box box1 = new Box(BoxLayout.X_AXIS);
		Box box2 = new Box(BoxLayout.Y_AXIS);
		Box box3 = new Box(BoxLayout.Y_AXIS);
		box.add(box2);
		box.add(box3);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(box);
		panel.add(box1);

		SplusGroupPanel gpanel = new SplusGroupPanel("Data");
		box2.add(gpanel);
        dataSet = new SplusDataSetComboBox();
        gpanel.add(dataSet);
		info.add(dataSet, "data");
        SplusSubsetField subsetField = new SplusSubsetField();
        gpanel.add(subsetField);
        info.add(subsetField, "subset");
        
        box3.add(new SplusBoxFiller(2));
        gpanel = new SplusGroupPanel("Save Graph Object");
        box3.add(gpanel);
        SplusTextField textField = new SplusTextField("Save As", 'S');
        gpanel.add(textField);
		info.setResultControl(textField);

		gpanel = new SplusGroupPanel("Variables");
		box1.add(gpanel);
		Box vbox = new Box(BoxLayout.Y_AXIS);
		box = new Box(BoxLayout.X_AXIS);
		gpanel.add(box);
		box.add(vbox);
		Box vbox2 = new Box(BoxLayout.Y_AXIS);
		box.add(vbox2);
		// The control is labelled "Value" but registered as "xColumn", and the "Category" control
		// below is registered as "yColumn". Both are constructed with dataSet, which ties their
		// column choices to the data set combo.
		xColumn = new SplusDataColumnComboBox("Value", 'V', dataSet);
        xColumn.setValue("");
		vbox.add(xColumn);
		info.add(xColumn, "xColumn", true);
	        yColumn = new SplusDataColumnComboBox("Category", 'Y', dataSet);
	        yColumn.setValue("");
		vbox.add(yColumn);
		info.add(yColumn, "yColumn", true);
		vbox.add(new SplusBoxFiller(2));
		conditionColumnList = new SplusDataColumnListBox("Conditioning", 'C', dataSet);
		// The "<NONE>" entry is prepended and selected, so conditioning starts unset instead of on
		// the first real column.
		conditionColumnList.setPrepend(new String[]{"<NONE>"});
		conditionColumnList.setValue("<NONE>");
		vbox2.add(conditionColumnList);
		info.add(conditionColumnList, "condColumnList", true, true);
		panel.add(new SplusWideBoxFiller());

		// Plot tab
		panel = new JPanel();
		tabbedpane.addTab("Plot", panel);
		Box box4 = new Box(BoxLayout.Y_AXIS);
		Box box5 = new Box(BoxLayout.Y_AXIS);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(box4);
		panel.add(box5);
		gpanel = new SplusGroupPanel("Jitter");
		box4.add(gpanel);
		jitterField = new SplusCheckBox("Jitter Symbols Vertically", 'J');
		gpanel.add(jitterField);
		info.add(jitterField, "jitter");
		box4.add(new SplusBoxFiller());
		gpanel = new SplusGroupPanel("Symbol");
		box5.add(gpanel);
        plotColor = new SplusColorControl();
        // The colour control is relabelled "Symbol Color" and registered as "symbolColor", not
        // under the "plotColor" name that ScatterPlotDialog uses.
        plotColor.setText("Symbol Color");
        plotColor.setValue("2"); // Default color
        gpanel.add(plotColor);
		info.add(plotColor, "symbolColor");
		symbolStyle = new SplusSymbolStyleControl();
        symbolStyle.setValue("1"); // Default symbol style
		gpanel.add(symbolStyle);
		info.add(symbolStyle, "symbolStyle");
		symbolSize = new SplusTextField("Symbol Size", 'Z');
		symbolSize.setValue("0.8");
		gpanel.add(symbolSize);
		info.add(symbolSize, "symbolSize");
		box5.add(new SplusBoxFiller());

		titlesPage = new TitlesPage(info);
		tabbedpane.addTab("Titles", titlesPage);
		axesPage = new AxesPage(info);
		tabbedpane.addTab("Axes", axesPage);
		multipanelPage = new MultipanelPage(info);
		tabbedpane.addTab("Multipanel", multipanelPage);
        setCenterPanel(tabbedpane);
    }
    
	/**
	 * Validates current state of the completion state.
	 * @return true if the fields contain valid input.
	 */
	public boolean isComplete() 
	{
		// The data set is checked first, so a missing data set is reported before the value
		// column. The category and conditioning fields are not checked.
		if(false == warnIfEmpty(dataSet))
			return false;
		if(false == warnIfEmpty(xColumn))
			return false;
		return true;
	}
}
