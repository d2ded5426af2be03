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

/**
 * Dialog for the "menuLevelplot" call. Each control registered with fi under a name supplies that
 * argument, and the Save As field receives the result.
 */
public class LevelPlotDialog extends SplusDialog {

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
	
	public LevelPlotDialog() {
		super("Level Plot");
		JTabbedPane tpane;
		SplusFunctionInfo fi;
		JPanel p1, p2;
		Box b1, b2, b3, b4, b5;
		SplusGroupPanel gp1;
		SplusSubsetField subsetField;
		SplusTextField saveAsField;
		SplusGroupPanel gp2;
		SplusGroupPanel gp3;
		SplusGroupPanel gp4; 
		SplusGroupPanel gp5;
		
		tpane = new JTabbedPane();
	    fi = new SplusFunctionInfo("menuLevelplot");
	    setFunctionInfo(fi);

	    /*Data Panel*/
	    /*Add Tabbed Panel and Populate*/
	    p1 =  new JPanel();
	    tpane.addTab("Data", p1);
	    b1 =  new Box( BoxLayout.X_AXIS );
	    b2 =  new Box( BoxLayout.X_AXIS );
	    b3 =  new Box( BoxLayout.Y_AXIS );
	    b4 =  new Box( BoxLayout.Y_AXIS );
	    b1.add(b3);
	    b1.add(b4);
	    p1.setLayout( new BoxLayout(p1, BoxLayout.Y_AXIS) );
	    p1.add(b1);
	    p1.add(b2);
	    
	    /*Data Source*/
	    /*Add Group Panel*/
	    gp1 = new SplusGroupPanel("Data");
	    b3.add(gp1);
	    dataSet = new SplusDataSetComboBox();
	    gp1.add(dataSet);
	    fi.add(dataSet, "data");
	    
	    /*Add subset support*/
	    subsetField = new SplusSubsetField();
	    gp1.add( subsetField);
	    fi.add(subsetField, "subset");
	    
	    /*Save As*/
	    /*Add filler Panel*/
	    SplusBoxFiller fill1 = new SplusBoxFiller(2);
	    b4.add(fill1);
	    /*Add Save As text box*/
	    gp2 = new SplusGroupPanel("Save Graph Object");
	    b4.add(gp2);
	    saveAsField = new SplusTextField("Save As", 'S');
	    gp2.add(saveAsField);
	    fi.setResultControl(saveAsField);
	    
	    /*Variables*/
	    /*Create Group Panel*/
	    gp3 = new SplusGroupPanel("Variables");
	    b2.add(gp3);
	    b5 = new Box( BoxLayout.X_AXIS );
	    // b3 and b4 are reused for new columns in the Variables group. The earlier boxes remain in
	    // b1.
	    b3 = new Box( BoxLayout.Y_AXIS );
	    b4 = new Box( BoxLayout.Y_AXIS );
	    gp3.add(b5);
	    b5.add(b3);
	    b5.add(b4);
	    
	    /*X axis value combo*/
	    xColumn = new  SplusDataColumnComboBox("x Axis Value",  'x', dataSet);
	    xColumn.setValue("");		    
	    b3.add(xColumn);
	    fi.add( xColumn, "xColumn", true );
	    
	    /*Y axis value combo*/
	    yColumn = new  SplusDataColumnComboBox("y Axis Value",  'y', dataSet);
	    yColumn.setValue("");		    
	    b3.add(yColumn);
	    fi.add( yColumn, "yColumn", true );
	    
	    /*Z axis value combo*/
	    zColumn = new  SplusDataColumnComboBox("z Axis Value",  'z', dataSet);
	    zColumn.setValue("");		    
	    b3.add(zColumn);
	    fi.add( zColumn, "zColumn", true );
	    
	    /*Add Filler Panel*/
	    SplusBoxFiller fill2 = new SplusBoxFiller(2);
	    b3.add(fill2);
	    
	    /*Conditioning*/
	    /*Add Column List Box*/
	    conditionColumnList = new SplusDataColumnListBox("Conditioning", 'C', dataSet);
	    conditionColumnList.setPrepend(new String[]{"<NONE>"});
	    conditionColumnList.setValue("<NONE>");
	    b4.add(conditionColumnList);
	    fi.add( conditionColumnList, "condColumnList", true, true );
	    
	    //Add NEW customized filler
	    SplusWideBoxFiller fill3 = new SplusWideBoxFiller();
	    p1.add(fill3);	    
	    
	    /*Plot Panel*/
	    /*Add New Panel for Tabbed Pane*/
	    p2 =  new JPanel();
	    tpane.addTab("Plot", p2);
	    /*Add new Boxes - Vertical*/
	    b3 =  new Box( BoxLayout.Y_AXIS );
	    b4 =  new Box( BoxLayout.Y_AXIS );
	    gp4 =  new SplusGroupPanel("Interpolate");
	    
	    /*Add Layout Boxes for this tab*/
	    p2.setLayout( new BoxLayout(p2, BoxLayout.X_AXIS) );
	    b3.add(gp4);
	    p2.add(b3);
	    p2.add(b4);
	    
	    /*Interpolate*/
	    useInterpolate = new SplusCheckBox("Interpolate to Grid Before Plotting");
	    // Grid fields start enabled because this defaults to "T". If the default changes to "F",
	    // they must also be disabled here, since the listener runs only on change.
	    useInterpolate.setValue("T");
	    gp4.add(useInterpolate);
	    fi.add(useInterpolate, "interpolate");
	    /*Add X Grid Text Box*/
	    xGridSize = new SplusTextField("X Grid Size", 'X');
	    // Both grid sizes default to "40" and are passed on as text.
	    xGridSize.setValue("40");
	    gp4.add(xGridSize);
	    fi.add(xGridSize, "xGridSize");
	    /*Add Y Grid Text Box*/
	    yGridSize = new SplusTextField("Y Grid Size", 'Y');
	    yGridSize.setValue("40");
	    gp4.add(yGridSize);
	    fi.add(yGridSize, "yGridSize");
	    
	    /*Add action listeners*/
	    useInterpolate.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		/*Grid sizes apply only when interpolating*/
	    		boolean enable;
	    		enable = useInterpolate.getValue().equals("T");
	    		xGridSize.setEnabled(enable);
	    		yGridSize.setEnabled(enable);
	    	}
	    });
	    
	    /*Levels*/
	    /*Add Group Panel*/
	    gp5 = new SplusGroupPanel("Levels");
	    b3.add(gp5);
	    /*Add Text Box*/
	    numCuts = new SplusTextField("Number of Cuts", 'N');
	    numCuts.setValue("15");
	    gp5.add(numCuts);
	    fi.add(numCuts, "cuts");
	    /*Add Pretty Box*/
	    usePretty = new SplusCheckBox("Use Pretty Contour Levels", 'P');
	    usePretty.setValue("F");
	    gp5.add(usePretty);
	    fi.add(usePretty, "pretty");
	    
	    /*Add final filler*/
	    SplusBoxFiller fill4 = new SplusBoxFiller();
	    b3.add(fill4);
	    
	    /*Fills*/
	    /*Add Vert Group Panel*/
	    gp1 = new SplusGroupPanel("Fills");
	    b4.add(gp1);
	    /*Add Check Box*/
	    includeFill = new SplusCheckBox("Include Fills", 'F');
	    includeFill.setValue("T");
	    gp1.add(includeFill);
	    fi.add(includeFill, "region");
	    /*Add Check Box*/
	    includeColorkey = new SplusCheckBox("Include Color Key", 'K');
	    includeColorkey.setValue("T");
	    gp1.add(includeColorkey);
	    fi.add(includeColorkey, "colorkey");
	    
	    /*Add action listeners*/
	    includeFill.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		if (includeFill.getValue().equals("F")) {
	    			includeColorkey.setValue("F");
	    			includeColorkey.setEnabled(false);
	    		} /*End if statement */
	    		else {
	    			includeColorkey.setValue("T");
	    			includeColorkey.setEnabled(true);
	    		} /*End else statement*/
	    	}
	    });
	    
	    /*Lines*/
	    /*Add Vert Group Panel*/
	    gp1 = new SplusGroupPanel("Lines");
	    b4.add(gp1);
	    /*Add Check Boxes*/
	    includeContour = new SplusCheckBox("Include Contour Lines", 'C');
	    includeContour.setValue("F");
	    gp1.add(includeContour);
	    fi.add(includeContour, "contour");
	    /*Add Check Box*/
	    includeLabels = new SplusCheckBox("Include Contour Labels", 'L');
	    includeLabels.setValue("F");
	    // Starts disabled to match includeContour defaulting to "F" above. Both defaults must
	    // change together.
	    includeLabels.setEnabled(false);
	    gp1.add(includeLabels);
	    fi.add(includeLabels, "labels");
	    
	    /*Add action listeners*/
	    includeContour.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		/*Change labels enabled flag*/
	    		if(includeContour.getValue().equals("F")) {
	    			includeLabels.setValue("F");
	    			includeLabels.setEnabled(false);
	    		} /*End if statement*/
	    		else {
	    			includeLabels.setValue("T");
	    			includeLabels.setEnabled(true);
	    		} /*end else statement*/
	    	}
	    });
	   
	    
	    /*Add final filler*/
	    SplusBoxFiller fill5 = new SplusBoxFiller();
	    b4.add(fill5);
	    
	    /*Add other pages- tabs*/
	    titlesPage = new TitlesPage(fi);
	    tpane.addTab("Titles", titlesPage);
	    axesPage = new AxesPage(fi);
	    tpane.addTab("Axes", axesPage);        
	    multipanelPage = new MultipanelPage(fi);
	    tpane.addTab("Multipanel", multipanelPage); 

	    setCenterPanel(tpane);
	}

	@Override
	public boolean isComplete() {
		// All four of data, x, y and z are required. The && stops at the first empty one, so only
		// one warning is shown.
		return(warnIfEmpty(dataSet) && warnIfEmpty(xColumn) && warnIfEmpty(yColumn) && warnIfEmpty(zColumn));
	}	
}
