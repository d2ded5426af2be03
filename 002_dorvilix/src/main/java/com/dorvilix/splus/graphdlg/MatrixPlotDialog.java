/*
 * Builds the "Scatterplot Matrix" dialog as five tabs: Data, Plot, Fit, Titles and Multipanel.
 * Each input control is placed in a group panel and also registered on one SplusFunctionInfo under
 * a string key, and the Titles and Multipanel pages register theirs on that same object. Two
 * listeners keep related controls in step. Choosing a group variable enables the four grouping
 * check boxes, and choosing a smoothing type switches the fit controls on or off from a static
 * table. isComplete only checks that a data set was chosen.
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
 * Field values are assigned once, in the constructor, and the two action listeners read them
 * later, so all of them are set before any event can fire.
 */
public class MatrixPlotDialog extends SplusDialog {
    SplusDataSetComboBox dataSet;
    SplusDataColumnComboBox groupVar;
    SplusDataColumnListBox xColumnList;
    SplusDataColumnListBox conditionColumnList;

    // Plot Attributes
    SplusComboBox plotType;
    SplusComboBox sortType;

    // Fit Attributes
    SplusComboBox regressionType; // Fit
    SplusComboBox smoothType; // Fit
    SplusComboBox smoothLoessDegree; // Fit
    SplusComboBox smoothLoessFamily; // Fit
    SplusComboBox smoothSplineDf; // Fit
    SplusComboBox smoothKernelType; // Fit

    SplusTextField smoothLoessSpan; // Fit
    SplusTextField smoothNumPts; // Fit
    SplusTextField smoothSuperSpan; // Fit
    SplusTextField smoothKernelBandwidth; // Fit
    SplusTextField smoothFunctionName; // Fit
    SplusTextField smoothOtherArguments; // Fit

    // Grouping
    SplusCheckBox varySymbolStyle;
    SplusCheckBox varyLineStyle;
    SplusCheckBox varyColor;
    SplusCheckBox includeLegend;


	// Formatting Attributes
    SplusLineStyleControl lineStyle;
    SplusSymbolStyleControl symbolStyle;
    SplusColorControl plotColor;
    SplusTextField symbolSize;
    SplusTextField lineWidth;
    
    
    /**
     * Shared by every instance of the dialog: it maps each name in smoothTypeList to its row of
     * smoothEnableArray, and the first constructor call fills it.
     */
    static HashMap smoothEnableMap = new HashMap();
    /**
     * The order of these names must match the row order of smoothEnableArray, because the map
     * pairs them by index; the combo box also offers them in this order.
     */
    static final String[] smoothTypeList = {
        "None",
        "Kernel",
        "Loess",
        "Smoothing Spline",
        "Supersmoother",
        "User"
    };

    // Enabled state of the fit controls for each entry of smoothTypeList
    static final boolean smoothEnableArray[][] =
        {         
                // #,  Span,Degree,Family,SuperSpan,Df,Bandwidth,KernelType,FunctionName,OtherArguments
                 //  0 , 1  , 2    ,  3   ,  4       ,   5 , 6      , 7        ,  8         ,  9
        {false, false,  false,  false,  false,    false,     false,    false,      false,      false},  // "None"
        {true,  false,  false,  false,  false,    false,     true,     true,       false,       true},  // "Kernel"
        {true,  true,   true,   true,   false,    false,     false,    false,      false,       true},   // "Loess"
        {true,  false,  false,  false,  false,    true,      false,    false,      false,       true},    // "Smoothing Spline"
        {true,  false,  false,  false,  true,     false,     false,    false,      false,       true},   // "Supersmoother"
        {false, false,  false,  false,  false,    false,     false,    false,      true,        true},   // "User"
            };

    /**
     * Kept as fields so the pages stay reachable after construction; their controls are registered
     * on the dialog's own SplusFunctionInfo.
     */
    TitlesPage titlesPage;
    MultipanelPage multipanelPage;
    

    public MatrixPlotDialog()
    {

        super("Scatterplot Matrix");
        JTabbedPane tabPane = new JTabbedPane();
        // Every control added with f.add below is listed on this object under the given key, and
        // setFunctionInfo makes it the dialog's function description.
        SplusFunctionInfo f = new SplusFunctionInfo("menuSplom");
        setFunctionInfo(f);

        // Controls for the Data Tab
        JPanel components = new JPanel();
        tabPane.addTab("Data", components);

        // The Data tab stacks two horizontal rows: the data set and subset beside the save-as box,
        // then a full-width row holding the two column lists.
        Box rows = new Box(BoxLayout.X_AXIS);
        Box variable = new Box(BoxLayout.X_AXIS);

        Box left = new Box(BoxLayout.Y_AXIS);
        Box right = new Box(BoxLayout.Y_AXIS);
        rows.add(left);
        rows.add(right);
        components.setLayout(new BoxLayout(components, BoxLayout.Y_AXIS));
        components.add(rows);
        components.add(variable);

        // Dataset information
        SplusGroupPanel dataInformation = new SplusGroupPanel("Data");
        left.add(dataInformation);
        dataSet = new SplusDataSetComboBox();
        dataInformation.add(dataSet);
        f.add(dataSet, "data");

        SplusSubsetField subset = new SplusSubsetField();
        dataInformation.add(subset);
        f.add(subset, "subset");

        // Save Object 
        right.add(new SplusBoxFiller(2));
        SplusGroupPanel saveObject = new SplusGroupPanel("Save Graph Object");
        right.add(saveObject);

        SplusTextField saveAs = new SplusTextField("Save As", 'S');
        saveObject.add(saveAs);
        // The Save As field is the result control rather than a keyed argument, so it is not
        // registered with f.add.
        f.setResultControl(saveAs);

        // Response and condition column
        SplusGroupPanel dataVariables = new SplusGroupPanel("Variables");
        variable.add(dataVariables);

        Box hBox = new Box(BoxLayout.X_AXIS);
        Box hBox1 = new Box(BoxLayout.Y_AXIS);
        Box hBox2 = new Box(BoxLayout.Y_AXIS);
        dataVariables.add(hBox);
        hBox.add(hBox1);
        hBox.add(hBox2);

        // The list box takes dataSet, so the combo box must be created first; an extra "<ALL>"
        // entry is placed ahead of the columns and selected by default.
        xColumnList = new SplusDataColumnListBox("Value", 'V', dataSet);
        xColumnList.setPrepend(new String[] {"<ALL>"});
        xColumnList.setValue("<ALL>");
        hBox1.add(xColumnList);
        f.add(xColumnList, "xColumnList", true, true);


        // Built the same way as the value list, with "<NONE>" placed first and selected, so a
        // fresh dialog has no conditioning column.
        conditionColumnList = new SplusDataColumnListBox("Conditioning", 'C', dataSet);
        conditionColumnList.setPrepend(new String[] {"<NONE>"});
        conditionColumnList.setValue("<NONE>");
        hBox2.add(conditionColumnList);
        f.add(conditionColumnList, "condColumnList", true, true);


        components.add(new SplusWideBoxFiller());


        // #################### PLOT TAB ##################
        components = new JPanel();
        tabPane.addTab("Plot", components);

        hBox1 = new Box(BoxLayout.Y_AXIS);
        hBox2 = new Box(BoxLayout.Y_AXIS);

        components.setLayout(new BoxLayout(components, BoxLayout.X_AXIS));
        components.add(hBox1);
        components.add(hBox2);

         // Plot Type
        SplusGroupPanel plotGroup = new SplusGroupPanel("Plot Type");
        hBox1.add(plotGroup);

        plotType = new SplusComboBox("Type", 'T', new String[] {"Points", "Lines", "Both Points & Lines", "Overlaid Points & Lines", "Stairstep Lines", "Vertical Lines"});
        plotType.setValue("Points");
		plotType.setEditable(false);
        plotGroup.add(plotType);
        f.add(plotType, "type", true);

        sortType = new SplusComboBox("Pre-Sort Data", 'P', new String[] {"None", "Sort on X", "Sort on Y"});
        sortType.setValue("None");
		sortType.setEditable(false);
        plotGroup.add(sortType);
        f.add(sortType, "sortType", true);

        // Grouping

        SplusGroupPanel groupOptions = new SplusGroupPanel("Vary Style by Group");
        hBox1.add(groupOptions);

        groupVar = new SplusDataColumnComboBox("Group Variable", 'G', dataSet);
        // Starting empty keeps the four grouping check boxes disabled, which matches their
        // setEnabled(false) calls until the listener below runs.
        groupVar.setValue("");
        groupOptions.add(groupVar);
        f.add(groupVar, "groups", true);

        varyColor = new SplusCheckBox("Vary Color", 'V');
        // The check box starts with the value "T" but stays disabled until a group variable is
        // chosen.
        varyColor.setValue("T");
		varyColor.setEnabled(false);
        groupOptions.add(varyColor);
        f.add(varyColor, "varyColor");

        varySymbolStyle = new SplusCheckBox("Vary Symbol Style", 'A');
		varySymbolStyle.setEnabled(false);
        groupOptions.add(varySymbolStyle);
        f.add(varySymbolStyle, "varySymbolStyle");

        varyLineStyle = new SplusCheckBox("Vary Line Style", 'R');
		varyLineStyle.setEnabled(false);
        groupOptions.add(varyLineStyle);
        f.add(varyLineStyle, "varyLineStyle");

        includeLegend = new SplusCheckBox("Include Legend", 'I');
		includeLegend.setEnabled(false);
        groupOptions.add(includeLegend);
        f.add(includeLegend, "legend");

        groupVar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A value of only blanks counts as no group: trim turns "  " into "", so all four
                // check boxes are disabled.
                boolean enable = !groupVar.getValue().trim().equals("");
                varySymbolStyle.setEnabled(enable);
                varyLineStyle.setEnabled(enable);
                varyColor.setEnabled(enable);
                includeLegend.setEnabled(enable);
            }
        });

		hBox1.add(new SplusBoxFiller());
		
        SplusGroupPanel symbolColorLineGroup = new SplusGroupPanel("Symbol/Line Color");
        hBox2.add(symbolColorLineGroup);

        plotColor = new SplusColorControl();
        plotColor.setValue("2");
        symbolColorLineGroup.add(plotColor);
        f.add(plotColor, "plotColor");

        SplusGroupPanel symbolPlotGroup = new SplusGroupPanel("Symbol");
        hBox2.add(symbolPlotGroup);

        symbolStyle = new SplusSymbolStyleControl();
        symbolStyle.setValue("1");
        symbolPlotGroup.add(symbolStyle);
        f.add(symbolStyle, "symbolStyle");
        
        symbolSize = new SplusTextField("Symbol Size", 'Z');
        symbolSize.setValue("0.8");
        symbolPlotGroup.add(symbolSize);
        f.add(symbolSize, "symbolSize");

        SplusGroupPanel linePlotGroup = new SplusGroupPanel("Line");
        hBox2.add(linePlotGroup);

        lineStyle = new SplusLineStyleControl();
        lineStyle.setValue("1");
        linePlotGroup.add(lineStyle);
        f.add(lineStyle, "lineStyle");

        lineWidth = new SplusTextField("Line Width", 'W');
        lineWidth.setValue("1");
        linePlotGroup.add(lineWidth);
        f.add(lineWidth, "lineWidth");


		hBox2.add(new SplusBoxFiller());

        // ###################### FIT TAB ##################
        components = new JPanel();
        tabPane.addTab("Fit", components);

        hBox1 = new Box(BoxLayout.Y_AXIS);
        hBox2 = new Box(BoxLayout.Y_AXIS);

        components.setLayout(new BoxLayout(components, BoxLayout.X_AXIS));
        components.add(hBox1);
        components.add(hBox2);

        // Regression
        SplusGroupPanel regressionGroup = new SplusGroupPanel("Regression");
        hBox1.add(regressionGroup);
		String[] regressionList = new String[] {
	        "None",
	        "Least Squares",
	        "Robust"
        };
        regressionType = new SplusComboBox("Regression Type", 'R', regressionList);
        regressionType.setValue("None");
		regressionType.setEditable(false);        
        regressionGroup.add(regressionType);
        f.add(regressionType, "regressionType", true);

        // Smooth
        SplusGroupPanel smoothGroup = new SplusGroupPanel("Smooth");
        hBox1.add(smoothGroup);

        // smoothType is not editable, so its value is always one of the smoothTypeList names, and
        // each of those has a row in the enable table.
        smoothType = new SplusComboBox("Smoothing Type", 'S', smoothTypeList);
        smoothType.setValue("None");
		smoothType.setEditable(false);
        smoothGroup.add(smoothType);
        f.add(smoothType, "smoothType", true);

        // Each fit control below starts disabled, which matches the all-false "None" row, because
        // no refresh runs at construction.
        smoothNumPts = new SplusTextField("# Output Points", 'P');
        smoothNumPts.setEnabled(false);
        smoothGroup.add(smoothNumPts);
        f.add(smoothNumPts, "smoothNumPts", true);

        // Kernel Specs
        SplusGroupPanel kernelGroup = new SplusGroupPanel("Kernel Specs");
        hBox1.add(kernelGroup);

        smoothKernelBandwidth = new SplusTextField("Bandwidth", 'B');
        smoothKernelBandwidth.setEnabled(false);
        kernelGroup.add(smoothKernelBandwidth);
        f.add(smoothKernelBandwidth, "smoothKernelBandwidth");

        smoothKernelType = new SplusComboBox("Kernel Type", 'K', new String[] {"Box", "Triangle", "Parzen", "Normal"});
        smoothKernelType.setValue("Normal");
		smoothKernelType.setEditable(false);
		smoothKernelType.setEnabled(false);
        kernelGroup.add(smoothKernelType);
        f.add(smoothKernelType, "smoothKernelType", true);

        // Loess Specs
        SplusGroupPanel loessGroup = new SplusGroupPanel("Loess Specs");
        hBox1.add(loessGroup);

        smoothLoessSpan = new SplusTextField("Span", 'S');
        smoothLoessSpan.setValue("0.75");
        smoothLoessSpan.setEnabled(false);
        loessGroup.add(smoothLoessSpan);
        f.add(smoothLoessSpan, "smoothLoessSpan");

        smoothLoessDegree = new SplusComboBox("Degree", 'D', new String[] {"One", "Two"});
        smoothLoessDegree.setValue("One");
		smoothLoessDegree.setEditable(false); 
		smoothLoessDegree.setEnabled(false);       
        loessGroup.add(smoothLoessDegree);
        f.add(smoothLoessDegree, "smoothLoessDegree", true);

        smoothLoessFamily = new SplusComboBox("Family", 'F', new String[] {"Gaussian", "Symmetric"});
        smoothLoessFamily.setValue("Symmetric");
		smoothLoessFamily.setEditable(false);   
		smoothLoessFamily.setEnabled(false);   
        loessGroup.add(smoothLoessFamily);
        f.add(smoothLoessFamily, "smoothLoessFamily", true);     

		hBox1.add(new SplusBoxFiller());

        // Smoothing Spline
        SplusGroupPanel smoothSpline = new SplusGroupPanel("Smoothing Spline Specs");
        hBox2.add(smoothSpline);

        smoothSplineDf = new SplusComboBox("Deg. of Freedom", 'D', new String[] {"Crossvalidate", "2", "3", "4", "6", "10"});
        smoothSplineDf.setValue("3");
		smoothSplineDf.setEnabled(false);  
        smoothSpline.add(smoothSplineDf);
        f.add(smoothSplineDf, "smoothSplineDf", true);

        // Supersmoother
        SplusGroupPanel supersmoother = new SplusGroupPanel("Supersmoother Specs");
        hBox2.add(supersmoother);

        smoothSuperSpan = new SplusTextField("Span", 'S');
        smoothSuperSpan.setEnabled(false);
        supersmoother.add(smoothSuperSpan);
        f.add(smoothSuperSpan, "smoothSuperSpan");

        // User Smoother
        SplusGroupPanel userSmoother = new SplusGroupPanel("User-Defined Smoothing");
        hBox2.add(userSmoother);
        
        smoothFunctionName = new SplusTextField("Function Name", 'F');
        smoothFunctionName.setEnabled(false);
        userSmoother.add(smoothFunctionName);
        f.add(smoothFunctionName, "smoothFunctionName", true);
      
        // Other Specs
        SplusGroupPanel otherGroup = new SplusGroupPanel("Other");
        hBox2.add(otherGroup);
        smoothOtherArguments = new SplusTextField("Other Arguments", 'O');
        smoothOtherArguments.setEnabled(false);
        otherGroup.add(smoothOtherArguments);
        f.add(smoothOtherArguments, "smoothOtherArguments", false, true);        

		// The check keeps the static map from being filled again by later dialogs, since every
		// later put would only repeat the same key-to-row pairs.
		if (smoothEnableMap.isEmpty()) {
			for (int i = 0; i < smoothTypeList.length; i++) {
				smoothEnableMap.put(smoothTypeList[i], smoothEnableArray[i]);
			}
		}
        // Update the enabled status of the components based on the
        // selected smooth function
        smoothType.addActionListener(
        	new ActionListener() {
            	// Only a selection change refreshes the enabled states, so the initial states must
            	// be set by hand as above.
            	public void actionPerformed(ActionEvent evt) {
            		refreshSmoothEnabledStatus();
        		}
        	}
        );
		hBox2.add(new SplusBoxFiller());

        // Both pages register their controls on f, so the values from all tabs end up on one
        // function description.
        titlesPage = new TitlesPage(f);
        tabPane.addTab("Titles", titlesPage);

        multipanelPage = new MultipanelPage(f);
        tabPane.addTab("Multipanel", multipanelPage);

        // The tab pane becomes the dialog body only after every tab is built.
        setCenterPanel(tabPane);

    }

	/**
	 * Looks up the selected smoothing type and applies its row of ten flags to the fit controls.
	 * For example, "Kernel" gives row 1, which enables # Output Points (0), Bandwidth (6), Kernel
	 * Type (7) and Other Arguments (9), while every Loess, spline, supersmoother and function-name
	 * control is disabled.
	 */
	private void refreshSmoothEnabledStatus() {
		String type = smoothType.getValue();
		// If the value is not a key in the map, every control keeps its current state.
		if (smoothEnableMap.containsKey(type)) {
			boolean[] enable = (boolean[])smoothEnableMap.get(type);
			// The index order here must match the column header of smoothEnableArray: 0 is the
			// output point count, then span, degree, family, super span, df, bandwidth, kernel
			// type, function name and other arguments.
			smoothNumPts.setEnabled(enable[0]);
			smoothLoessSpan.setEnabled(enable[1]);
			smoothLoessDegree.setEnabled(enable[2]);
			smoothLoessFamily.setEnabled(enable[3]);
			smoothSuperSpan.setEnabled(enable[4]);
			smoothSplineDf.setEnabled(enable[5]);
			smoothKernelBandwidth.setEnabled(enable[6]);
			smoothKernelType.setEnabled(enable[7]);
			smoothFunctionName.setEnabled(enable[8]);
			smoothOtherArguments.setEnabled(enable[9]);
		}
	}
    
    /**
     * Only the data set is required. The method returns false when warnIfEmpty(dataSet) returns
     * false, and true otherwise, so blank column lists or fit fields do not stop completion.
     */
    public boolean isComplete()
    {
        if (!warnIfEmpty(dataSet))
            return false;

        return true;
    }

}
