/*
 * Builds a tabbed Swing dialog for a scatter plot and registers each input control with a function
 * info named "menuXyplot" under an argument name. The constructor lays out the Data, Plot and Fit
 * tabs itself, then appends Titles, Axes and Multipanel pages that all receive the same info
 * object. Two listeners keep the controls consistent. A blank group variable disables the four
 * vary and legend checkboxes, and the smoothing-type combo enables only the smoothing fields that
 * its row in smoothEnableArray marks true. The constructor fills the static label-to-row map
 * before any subclass can call setSmoothType, and isComplete requires only a data set.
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
import com.dorvilix.splus.SplusDataColumnComboBox;
import com.dorvilix.splus.SplusDataColumnListBox;
import com.dorvilix.splus.SplusDataSetComboBox;
import com.dorvilix.splus.SplusSubsetField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The control fields are package-private so that listeners, isComplete and subclasses in this
 * package can reach the same instances after construction.
 */
public class ScatterPlotDialog extends SplusDialog {
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox xColumn;
    SplusDataColumnComboBox yColumn;
    SplusDataColumnComboBox groupVar;
    SplusDataColumnListBox conditionColumnList;
    SplusComboBox plotType;
    SplusComboBox sortType;
    SplusComboBox regressionType;
    SplusComboBox smoothType;
    SplusComboBox smoothLoessDegree;
    SplusComboBox smoothLoessFamily;
    SplusComboBox smoothSplineDf;
    SplusComboBox smoothKernelType;
    SplusTextField smoothLoessSpan;
    SplusTextField smoothNumPts;
    SplusTextField smoothSuperSpan;
    SplusTextField smoothKernelBandwidth;
    SplusTextField smoothFunctionName;
    SplusTextField smoothOtherArguments;
    SplusCheckBox varySymbolStyle;
    SplusCheckBox varyLineStyle;
    SplusCheckBox varyColor;
    SplusCheckBox includeLegend;
    SplusLineStyleControl lineStyle;
    SplusSymbolStyleControl symbolStyle;
    SplusColorControl plotColor;
    SplusTextField symbolSize;
    SplusTextField lineWidth;

    /**
     * Maps each smoothTypeList label to its smoothEnableArray row. The map is static, so every
     * instance of this class and its subclasses shares it. It stays empty until the first
     * constructor fills it, and refreshSmoothEnabledStatus ignores any label that is not a key.
     */
    static HashMap smoothEnableMap = new HashMap();
    // The rows of smoothEnableArray correspond to the cases on the
    //   Smoothing type popup control.  Order of indices into
    //   smoothEnableArray is the same as the order in which each
    //   label is defined in smoothTypeList
    // The elements in each row correspond to these dialog fields:
    //	 smoothNumPts, smoothLoessSpan, smoothLoessDegree, smoothLoessFamily,
    //   smoothSuperSpan, smoothSplineDf, smoothKernelBandwidth, 
	//   smoothKernelType, smoothFunctionName, smoothOtherArguments
    // A value of true means the field is enabled and a value of false 
    //   means the field is disabled.
    final static String[] smoothTypeList = {
        "None", "Kernel", "Loess", "Smoothing Spline",
        "Supersmoother", "User"};
    /**
     * Each row needs exactly ten entries, because refreshSmoothEnabledStatus reads indices 0
     * through 9 directly; a shorter row would throw ArrayIndexOutOfBoundsException when its label
     * is selected. Row i is paired with smoothTypeList[i], so a new smoothing type needs both a
     * label and a row at the same position.
     */
    final static boolean[][] smoothEnableArray = {
        {false, false, false, false, false, false, false, false, false, false},  // None
        {true, false, false, false, false, false, true, true, false, true},     // Kernel
        {true, true, true, true, false, false, false, false, false, true},      // Loess
        {true, false, false, false, false, true, false, false, false, true},    // Smoothing Spline
        {true, false, false, false, true, false, false, false, false, true},    // Supersmoother
        {false, false, false, false, false, false, false, false, true, true},   // User
        };

    TitlesPage titlesPage;
    AxesPage axesPage;
    MultipanelPage multipanelPage;

    /**
     * Creates a ScatterPlot dialog
     */
    public ScatterPlotDialog() {
        super("Scatter Plot");

        JTabbedPane tabbedpane = new JTabbedPane();
        // Every control registered through info.add below is stored under the argument name given
        // with it, such as "data" or "xColumn". The Save As field is the exception and becomes the
        // result control instead.
        SplusFunctionInfo info = new SplusFunctionInfo("menuXyplot");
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
        // The Save As field is registered as the result control rather than under an argument name
        // like the other controls.
        info.setResultControl(textField);
        gpanel = new SplusGroupPanel("Variables");
        box1.add(gpanel);
        Box vbox = new Box(BoxLayout.Y_AXIS);
        box = new Box(BoxLayout.X_AXIS);
        gpanel.add(box);
        // Inside the Variables group, vbox with the x and y columns sits to the left of vbox2 with
        // the conditioning list.
        box.add(vbox);
        Box vbox2 = new Box(BoxLayout.Y_AXIS);
        box.add(vbox2);
        // Each column control is constructed with dataSet, which ties its column choices to the
        // data set combo above.
        xColumn = new SplusDataColumnComboBox("x Axis Value", 'x', dataSet);
        xColumn.setValue("");  // No value at start-up
        vbox.add(xColumn);
        info.add(xColumn, "xColumn", true);
        yColumn = new SplusDataColumnComboBox("y Axis Value", 'y', dataSet);
        yColumn.setValue("");  // No value at start-up
        vbox.add(yColumn);
        info.add(yColumn, "yColumn", true);
        vbox.add(new SplusBoxFiller(2));
        conditionColumnList = new SplusDataColumnListBox("Conditioning", 'C', dataSet);
        // The "<NONE>" entry is prepended to the column names and then selected, so conditioning
        // starts unset instead of on the first real column.
        conditionColumnList.setPrepend(new String[]{"<NONE>"});
        conditionColumnList.setValue("<NONE>");
        vbox2.add(conditionColumnList);
        info.add(conditionColumnList, "condColumnList", true, true);
        panel.add(new SplusWideBoxFiller());

        // Plot tab
        panel = new JPanel();
        tabbedpane.addTab("Plot", panel);
        box2 = new Box(BoxLayout.Y_AXIS);
        box3 = new Box(BoxLayout.Y_AXIS);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(box2);
        panel.add(box3);
        gpanel = new SplusGroupPanel("Plot Type");
        box2.add(gpanel);
        String[] items = new String[]{
            "Points", "Lines", "Both Points & Lines",
            "Overlaid Points & Lines", "Stairstep Lines",
            "Vertical Lines"};
        plotType = new SplusComboBox("Type", 'T', items);
        plotType.setValue("Points");   // Default
        plotType.setEditable(false);
        gpanel.add(plotType);
        info.add(plotType, "type", true);
        items = new String[]{
            "None", "Sort on X", "Sort on Y"};
        sortType = new SplusComboBox("Pre-Sort Data", 'P', items);
        sortType.setValue("None");  // Default
        sortType.setEditable(false);
        gpanel.add(sortType);
        info.add(sortType, "sortType", true);
        gpanel = new SplusGroupPanel("Vary Style by Group");
        box2.add(gpanel);
        groupVar = new SplusDataColumnComboBox("Group Variable", 'G', dataSet);
        // The group variable is optional; its empty start value is what leaves the four checkboxes
        // below disabled.
        groupVar.setValue("");   // No default; groupVar is optional
        gpanel.add(groupVar);
        info.add(groupVar, "groups", true);
        varyColor = new SplusCheckBox("Vary Color", 'V');
        // varyColor starts checked ("T") but disabled like the other three, so the preset only
        // takes effect once a group variable is chosen.
        varyColor.setValue("T");
        varyColor.setEnabled(false);
        gpanel.add(varyColor);
        info.add(varyColor, "varyColor");
        varySymbolStyle = new SplusCheckBox("Vary Symbol Style", 'A');
        varySymbolStyle.setEnabled(false);
        gpanel.add(varySymbolStyle);
        info.add(varySymbolStyle, "varySymbolStyle");
        varyLineStyle = new SplusCheckBox("Vary Line Style", 'R');
        varyLineStyle.setEnabled(false);
        gpanel.add(varyLineStyle);
        info.add(varyLineStyle, "varyLineStyle");
        includeLegend = new SplusCheckBox("Include Legend", 'I');
        includeLegend.setEnabled(false);
        gpanel.add(includeLegend);
        info.add(includeLegend, "legend");
        // When the trimmed group value is blank, for example "" or "  ", all four checkboxes are
        // disabled; any other value enables them. The listener runs only on action events, so the
        // disabled states set above must match the empty initial value.
        groupVar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean enable;
                if (groupVar.getValue().trim().equals(""))
                    enable = false;
                else
                    enable = true;
                varySymbolStyle.setEnabled(enable);
                varyLineStyle.setEnabled(enable);
                varyColor.setEnabled(enable);
                includeLegend.setEnabled(enable);
            }
        });
        box2.add(new SplusBoxFiller());
        gpanel = new SplusGroupPanel("Symbol/Line Color");
        box3.add(gpanel);
        plotColor = new SplusColorControl();
        plotColor.setValue("2");  // Default color
        gpanel.add(plotColor);
        info.add(plotColor, "plotColor");
        gpanel = new SplusGroupPanel("Symbol");
        box3.add(gpanel);
        symbolStyle = new SplusSymbolStyleControl();
        symbolStyle.setValue("1");  // Default symbol style
        gpanel.add(symbolStyle);
        info.add(symbolStyle, "symbolStyle");
        symbolSize = new SplusTextField("Symbol Size", 'Z');
        symbolSize.setValue("0.8");
        gpanel.add(symbolSize);
        info.add(symbolSize, "symbolSize");
        gpanel = new SplusGroupPanel("Line");
        box3.add(gpanel);
        lineStyle = new SplusLineStyleControl();
        lineStyle.setValue("1");  // Default line style
        gpanel.add(lineStyle);
        info.add(lineStyle, "lineStyle");
        lineWidth = new SplusTextField("Line Width", 'W');
        lineWidth.setValue("1");
        gpanel.add(lineWidth);
        info.add(lineWidth, "lineWidth");
        box3.add(new SplusBoxFiller());

        // Fit tab
        panel = new JPanel();
        tabbedpane.addTab("Fit", panel);
        box2 = new Box(BoxLayout.Y_AXIS);
        box3 = new Box(BoxLayout.Y_AXIS);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(box2);
        panel.add(box3);
        gpanel = new SplusGroupPanel("Regression");
        box2.add(gpanel);
        items = new String[]{"None", "Least Squares", "Robust"};
        regressionType = new SplusComboBox("Regression Type", 'R', items);
        regressionType.setValue("None");  // Default
        regressionType.setEditable(false);
        gpanel.add(regressionType);
        info.add(regressionType, "regressionType", true);
        gpanel = new SplusGroupPanel("Smooth");
        box2.add(gpanel);
        // The items come from smoothTypeList, the same array that keys smoothEnableMap, so every
        // selectable label has an enable row.
        smoothType = new SplusComboBox("Smoothing Type", 'S', smoothTypeList);
        smoothType.setValue("None");
        // Making the combo non-editable keeps the value to listed labels; a typed label missing
        // from smoothEnableMap would leave the enabled states unchanged.
        smoothType.setEditable(false);
        gpanel.add(smoothType);
        info.add(smoothType, "smoothType", true);
        smoothNumPts = new SplusTextField("# Output Points", 'P');
        // Every smoothing field starts disabled, which matches the all-false "None" row for the
        // initial smoothType value.
        smoothNumPts.setEnabled(false);
        gpanel.add(smoothNumPts);
        info.add(smoothNumPts, "smoothNumPts", true);
        gpanel = new SplusGroupPanel("Kernel Specs");
        box2.add(gpanel);
        smoothKernelBandwidth = new SplusTextField("Bandwidth", 'B');
        smoothKernelBandwidth.setEnabled(false);
        gpanel.add(smoothKernelBandwidth);
        info.add(smoothKernelBandwidth, "smoothKernelBandwidth");
        smoothKernelType = new SplusComboBox(
                "Kernel Type", 'K',
                new String[]{"Box", "Triangle", "Parzen", "Normal"});
        smoothKernelType.setValue("Normal"); // Default
        smoothKernelType.setEditable(false);
        smoothKernelType.setEnabled(false);
        gpanel.add(smoothKernelType);
        info.add(smoothKernelType, "smoothKernelType", true);
        gpanel = new SplusGroupPanel("Loess Specs");
        box2.add(gpanel);
        smoothLoessSpan = new SplusTextField("Span", 'S');
        smoothLoessSpan.setValue("0.75");
        smoothLoessSpan.setEnabled(false);
        gpanel.add(smoothLoessSpan);
        info.add(smoothLoessSpan, "smoothLoessSpan");
        smoothLoessDegree = new SplusComboBox("Degree", 'D', new String[]{"One", "Two"});
        smoothLoessDegree.setValue("One");
        smoothLoessDegree.setEditable(false);
        smoothLoessDegree.setEnabled(false);
        gpanel.add(smoothLoessDegree);
        info.add(smoothLoessDegree, "smoothLoessDegree", true);
        smoothLoessFamily = new SplusComboBox("Family", 'F', new String[]{"Gaussian", "Symmetric"});
        smoothLoessFamily.setValue("Symmetric");
        smoothLoessFamily.setEditable(false);
        smoothLoessFamily.setEnabled(false);
        gpanel.add(smoothLoessFamily);
        info.add(smoothLoessFamily, "smoothLoessFamily", true);
        box2.add(new SplusBoxFiller());
        gpanel = new SplusGroupPanel("Smoothing Spline Specs");
        box3.add(gpanel);
        smoothSplineDf = new SplusComboBox(
                "Deg. of Freedom", 'D',
                new String[]{"Crossvalidate", "2", "3", "4", "6", "10"});
        smoothSplineDf.setValue("3");
        smoothSplineDf.setEnabled(false);
        gpanel.add(smoothSplineDf);
        info.add(smoothSplineDf, "smoothSplineDf", true);
        gpanel = new SplusGroupPanel("Supersmoother Specs");
        box3.add(gpanel);
        smoothSuperSpan = new SplusTextField("Span", 'S');
        smoothSuperSpan.setEnabled(false);
        gpanel.add(smoothSuperSpan);
        info.add(smoothSuperSpan, "smoothSuperSpan");
        gpanel = new SplusGroupPanel("User-Defined Smoothing");
        box3.add(gpanel);
        smoothFunctionName = new SplusTextField("Function Name", 'F');
        smoothFunctionName.setEnabled(false);
        gpanel.add(smoothFunctionName);
        info.add(smoothFunctionName, "smoothFunctionName", true);
        gpanel = new SplusGroupPanel("Other");
        box3.add(gpanel);
        smoothOtherArguments = new SplusTextField("Other Arguments", 'O');
        smoothOtherArguments.setEnabled(false);
        gpanel.add(smoothOtherArguments);
        info.add(smoothOtherArguments, "smoothOtherArguments", false, true);

        // Initialize smoothEnableMap if not already initialized
        if (smoothEnableMap.isEmpty()) {
            for (int i = 0; i < smoothTypeList.length; i++)
                smoothEnableMap.put(smoothTypeList[i], smoothEnableArray[i]);
        }
        // Define an action listener to "process" the smoothType (combo box)
        // field.
        smoothType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshSmoothEnabledStatus();
            }
        });
        
        box3.add(new SplusBoxFiller());

        // The Titles, Axes and Multipanel pages are built with the same info object as the tabs
        // above and are added after them in this order.
        titlesPage = new TitlesPage(info);
        tabbedpane.addTab("Titles", titlesPage);
        axesPage = new AxesPage(info);
        tabbedpane.addTab("Axes", axesPage);
        multipanelPage = new MultipanelPage(info);
        tabbedpane.addTab("Multipanel", multipanelPage);
        // The finished tabbed pane is placed as the dialog's centre panel, which completes the
        // layout.
        setCenterPanel(tabbedpane);
    }

    /**
     * Extended classes can call this method to provide different defaults for
     * the smooth function.
     *
     * @param type the smoothing type label to select
     */
    public void setSmoothType(String type) {
        // The refresh is called explicitly so the enabled fields match the new label even if
        // setValue raises no action event. For example, setSmoothType("Supersmoother") selects row
        // 4, which enables smoothNumPts, smoothSuperSpan and smoothOtherArguments. An unknown
        // label leaves every field's enabled state as it was.
        smoothType.setValue(type);
        refreshSmoothEnabledStatus();
    }

    /**
     * Looks up the current label and copies the ten flags of its row to the fields in the order
     * listed above smoothTypeList. For "Kernel", indices 0, 6, 7 and 9 are true, so it enables #
     * Output Points, Bandwidth, Kernel Type and Other Arguments and disables the rest.
     */
    private void refreshSmoothEnabledStatus() {
        String value = smoothType.getValue();
        if (smoothEnableMap.containsKey(value)) {
            boolean[] enabled = (boolean[])smoothEnableMap.get(value);
            smoothNumPts.setEnabled(enabled[0]);
            smoothLoessSpan.setEnabled(enabled[1]);
            smoothLoessDegree.setEnabled(enabled[2]);
            smoothLoessFamily.setEnabled(enabled[3]);
            smoothSuperSpan.setEnabled(enabled[4]);
            smoothSplineDf.setEnabled(enabled[5]);
            smoothKernelBandwidth.setEnabled(enabled[6]);
            smoothKernelType.setEnabled(enabled[7]);
            smoothFunctionName.setEnabled(enabled[8]);
            smoothOtherArguments.setEnabled(enabled[9]);
        }
    }

    /**
     * Validates current state of the completion state.
     *
     * @return true if the fields contain valid input.
     */
    public boolean isComplete() {
        // Only the data set is checked here, so empty x and y column fields still pass this check.
        if (false == warnIfEmpty(dataSet))
            return false;
        return true;
    }
}
