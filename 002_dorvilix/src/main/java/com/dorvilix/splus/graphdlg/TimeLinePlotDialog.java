/*
 * Builds the "Time Series Line Plot" dialog as four tabs: Data, Plot, Titles and Axes. Each input
 * control is created, placed in a titled group, and registered with one shared SplusFunctionInfo
 * under an argument name such as "data", "type" or "ylab". The Save As field is registered
 * separately, as the result control. When the dialog is checked, isComplete requires both the time
 * series and the variable selection to be non-empty.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusColorControl;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusLineStyleControl;
import com.dorvilix.controls.SplusSymbolStyleControl;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.controls.SplusWideBoxFiller;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusSubsetField;
import com.dorvilix.splus.SplusTimeSeriesComboBox;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Most controls are kept in fields so subclasses and package code can reach them after
 * construction; the tab panels and group panels are locals.
 */
public class TimeLinePlotDialog extends SplusDialog {

    // data components
    SplusTimeSeriesComboBox  dataSet;
    SplusDataColumnListBox   varList;
    SplusSubsetField         subsetRows;

    // plot components
    SplusComboBox            plotType;
    SplusCheckBox            varySymbolStyle;
    SplusCheckBox            varyLineStyle;
    SplusCheckBox            varyColor;
    SplusCheckBox            includeLegend;
    SplusLineStyleControl    lineStyle;
    SplusSymbolStyleControl  symbolStyle;
    SplusColorControl        plotColor;
    SplusTextField           symbolSize;
    SplusTextField           lineWidth;

    // title components
    SplusWideTextField       mainTitle;
    SplusWideTextField       yLabel;

    // axes components
    SplusComboBox            yScale;
    SplusCheckBox            includeGrid;
    SplusCheckBox            topTicks;
    SplusCheckBox            rightTicks;

    public TimeLinePlotDialog() {
        super("Time Series Line Plot");

        JTabbedPane tabbedPane = new JTabbedPane();

        // The function info is created and attached before any control exists, because every later
        // step registers its control with this same object.
        final SplusFunctionInfo functionInfo = new SplusFunctionInfo("menuTimeLinePlot");
        setFunctionInfo(functionInfo);

        // Data panel

        JPanel dataPanel = new JPanel();
        tabbedPane.addTab("Data", dataPanel);

        Box dataLeftPanel = new Box(BoxLayout.Y_AXIS);
        Box dataRightPanel = new Box(BoxLayout.Y_AXIS);

        // An X_AXIS layout places the left and right vertical boxes side by side, giving each tab
        // two columns of groups.
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.X_AXIS));

        dataPanel.add(dataLeftPanel);
        dataPanel.add(dataRightPanel);

        SplusGroupPanel dataSetPanel = new SplusGroupPanel("Data");
        dataLeftPanel.add(dataSetPanel);

        dataSet = new SplusTimeSeriesComboBox();
        dataSetPanel.add(dataSet);
        // The string passed with each control is the argument name it is registered under; here
        // the chosen time series is registered as "data".
        functionInfo.add(dataSet, "data");

        SplusSubsetField subsetField = new SplusSubsetField();
        dataSetPanel.add(subsetField);
        functionInfo.add(subsetField, "subset");

        SplusGroupPanel varnamePanel = new SplusGroupPanel("Variables");
        dataLeftPanel.add(varnamePanel);

        // The list box is handed the data set combo box, so the variable list is tied to whichever
        // series is chosen above it.
        varList = new SplusDataColumnListBox("Series Variables", 'V', dataSet);
        // "<ALL>" is placed ahead of the column names as an extra choice in the list.
        varList.setPrepend(new String[] { "<ALL>" });
        // The selection starts empty, so isComplete rejects the dialog until the user picks at
        // least one variable or "<ALL>".
        varList.setValue("");
        varnamePanel.add(varList);
        functionInfo.add(varList, "variables", true, true);

        dataLeftPanel.add(new SplusBoxFiller());

        SplusGroupPanel saveGroup = new SplusGroupPanel("Save Graph Information");
        dataRightPanel.add(saveGroup);

        SplusTextField saveAsName = new SplusTextField("Save As", 'S');
        saveGroup.add(saveAsName);

        // Save As is registered through setResultControl rather than add, so it is not stored as
        // an ordinary argument like the other fields.
        functionInfo.setResultControl(saveAsName);

        dataRightPanel.add(new SplusBoxFiller());

        // Plot panel

        JPanel plotPanel = new JPanel();
        tabbedPane.addTab("Plot", plotPanel);

        Box plotLeftPanel = new Box(BoxLayout.Y_AXIS);
        Box plotRightPanel = new Box(BoxLayout.Y_AXIS);

        plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.X_AXIS));

        plotPanel.add(plotLeftPanel);
        plotPanel.add(plotRightPanel);

        SplusGroupPanel plotTypeGroup = new SplusGroupPanel("Plot Type");
        plotLeftPanel.add(plotTypeGroup);

        plotType = new SplusComboBox("Type", 'T',
                         new String[] { "Points", "Lines", "Both Points & Lines",
                                        "Overlaid Points & Lines", "Stairstep Lines",
                                        "Vertical Lines" });
        // The default is "Lines". Because the box is not editable, only the six listed types can
        // be chosen.
        plotType.setValue("Lines");
        plotType.setEditable(false);
        plotTypeGroup.add(plotType);
        functionInfo.add(plotType, "type", true);

        SplusGroupPanel varyGroup = new SplusGroupPanel("Vary Style by Series");
        plotLeftPanel.add(varyGroup);

        varyColor = new SplusCheckBox("Vary Color", 'V');
        // Of the three vary options, only color starts checked ("T"); symbol style, line style and
        // the legend start with the checkbox default.
        varyColor.setValue("T");
        varyGroup.add(varyColor);
        functionInfo.add(varyColor, "varyColor");

        varySymbolStyle = new SplusCheckBox("Vary Symbol Style", 'A');
        varyGroup.add(varySymbolStyle);
        functionInfo.add(varySymbolStyle, "varySymbolStyle");

        varyLineStyle = new SplusCheckBox("Vary Line Style", 'R');
        varyGroup.add(varyLineStyle);
        functionInfo.add(varyLineStyle, "varyLineStyle");

        includeLegend = new SplusCheckBox("Include Legend", 'I');
        varyGroup.add(includeLegend);
        functionInfo.add(includeLegend, "legend");

        plotLeftPanel.add(new SplusBoxFiller());

        SplusGroupPanel colorGroup = new SplusGroupPanel("Symbol/Line Color");
        plotRightPanel.add(colorGroup);

        plotColor = new SplusColorControl();
        // The color, symbol and line controls, and the two size fields, are all given their
        // defaults as strings ("2", "1", "0.8", "1"), which is the form setValue takes here.
        plotColor.setValue("2");
        colorGroup.add(plotColor);
        functionInfo.add(plotColor, "plotColor");

        SplusGroupPanel symbolGroup = new SplusGroupPanel("Symbol");
        plotRightPanel.add(symbolGroup);

        symbolStyle = new SplusSymbolStyleControl();
        symbolStyle.setValue("1");
        symbolGroup.add(symbolStyle);
        functionInfo.add(symbolStyle, "symbolStyle");

        symbolSize = new SplusTextField("Symbol Size", 'Z');
        symbolSize.setValue("0.8");
        symbolGroup.add(symbolSize);
        functionInfo.add(symbolSize, "symbolSize");

        SplusGroupPanel lineGroup = new SplusGroupPanel("Line");
        plotRightPanel.add(lineGroup);

        lineStyle = new SplusLineStyleControl();
        lineStyle.setValue("1");
        lineGroup.add(lineStyle);
        functionInfo.add(lineStyle, "lineStyle");

        lineWidth = new SplusTextField("Line Width", 'W');
        lineWidth.setValue("1");
        lineGroup.add(lineWidth);
        functionInfo.add(lineWidth, "lineWidth");

        plotRightPanel.add(new SplusBoxFiller());

        // Titles panel

        JPanel titlesPanel = new JPanel();
        tabbedPane.addTab("Titles", titlesPanel);
        titlesPanel.setLayout(new BoxLayout(titlesPanel, BoxLayout.Y_AXIS));

        SplusGroupPanel titlesGroup = new SplusGroupPanel("Titles");
        titlesPanel.add(titlesGroup);

        mainTitle = new SplusWideTextField("Main Title", 'M');
        titlesGroup.add(mainTitle);
        // The title and label fields pass an extra true flag to add, as the type and y scale
        // controls do; the checkbox controls use the two-argument form.
        functionInfo.add(mainTitle, "main", true);

        SplusGroupPanel labelsGroup = new SplusGroupPanel("Labels");
        titlesPanel.add(labelsGroup);

        yLabel = new SplusWideTextField("Y Axis Label", 'Y');
        labelsGroup.add(yLabel);

        functionInfo.add(yLabel, "ylab", true);

        titlesPanel.add(new SplusWideBoxFiller());

        // Axes panel

        JPanel axesPanel = new JPanel();
        tabbedPane.addTab("Axes", axesPanel);

        Box axesLeftPanel = new Box(BoxLayout.Y_AXIS);
        Box axesRightPanel = new Box(BoxLayout.Y_AXIS);

        axesPanel.setLayout(new BoxLayout(axesPanel, BoxLayout.X_AXIS));

        axesPanel.add(axesLeftPanel);
        axesPanel.add(axesRightPanel);

        SplusGroupPanel scalesGroup = new SplusGroupPanel("Scale");
        axesLeftPanel.add(scalesGroup);

        // Only "Linear" and "Log 10" are offered; the box is made non-editable before the default
        // "Linear" is set.
        yScale = new SplusComboBox("Y Scale", 'Y', new String[] { "Linear", "Log 10" });
        yScale.setEditable(false);
        yScale.setValue("Linear");
        scalesGroup.add(yScale);

        functionInfo.add(yScale, "yScale", true);

        SplusGroupPanel gridGroup = new SplusGroupPanel("Grid");
        axesLeftPanel.add(gridGroup);

        includeGrid = new SplusCheckBox("Include Reference Grid", 'G');
        // The reference grid starts switched on, while the top and right tick options below start
        // with the checkbox default.
        includeGrid.setValue("T");
        gridGroup.add(includeGrid);
        functionInfo.add(includeGrid, "reference.grid");

        axesLeftPanel.add(new SplusBoxFiller());

        SplusGroupPanel ticksGroup = new SplusGroupPanel("Tick Marks");
        axesRightPanel.add(ticksGroup);

        topTicks = new SplusCheckBox("Include Tick Marks on Top Axis", 'T');
        ticksGroup.add(topTicks);
        functionInfo.add(topTicks, "top.ticks");

        rightTicks = new SplusCheckBox("Include Tick Marks on Right Axis", 'R');
        ticksGroup.add(rightTicks);
        functionInfo.add(rightTicks, "right.ticks");

        axesRightPanel.add(new SplusBoxFiller());

        // The tabbed pane becomes the dialog's centre panel only after all four tabs are filled,
        // so the dialog body holds every tab.
        setCenterPanel(tabbedPane);
    }
    /**
     * Because && short-circuits, an empty data set stops the check there: varList is then not
     * tested, and at most one warning is shown per call.
     */
    @Override
    public boolean isComplete() {
        // data set and variables must not be blank
        return warnIfEmpty(dataSet) && warnIfEmpty(varList);
    }
}
