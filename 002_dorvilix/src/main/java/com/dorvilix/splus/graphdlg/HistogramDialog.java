package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusColorControl;
import com.dorvilix.controls.SplusComboBox;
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
 * Dialog for the "menuHistogram" call. Each control registered with fi under a name supplies that
 * argument, and the Save As field receives the result.
 */
public class HistogramDialog extends SplusDialog {

	SplusDataSetComboBox dataSet;
	SplusDataColumnComboBox xColumn;
	SplusDataColumnListBox conditionColumnList;
	SplusComboBox heightType;
	SplusComboBox binMethod;
	SplusTextField binNumber;
	SplusColorControl plotColor;
	SplusCheckBox includeBorder;
	TitlesPage titlesPage;
	AxesPage axesPage;
	MultipanelPage multipanelPage;
	
	public HistogramDialog() {
		super("Histogram");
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
		
		tpane = new JTabbedPane();
	    fi = new SplusFunctionInfo("menuHistogram");
	    setFunctionInfo(fi);
	    
	    /*Data Panel*/
	    /*Add Tabbed Panel and Populate*/
	    p1 =  new JPanel();
	    // The Data tab stacks two rows: data source and Save As side by side on top, then the
	    // variables below.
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
	    // The Save As field is registered as the result control rather than added as an argument.
	    fi.setResultControl(saveAsField);
	    
	    /*Variables*/
	    /*Create Group Panel*/
	    gp3 = new SplusGroupPanel("Variables");
	    b2.add(gp3);
	    b5 = new Box( BoxLayout.X_AXIS );
	    // b3 and b4 are reused for new columns inside the Variables group. The earlier boxes stay
	    // in b1, so later adds go only to the new boxes.
	    b3 = new Box( BoxLayout.Y_AXIS );
	    b4 = new Box( BoxLayout.Y_AXIS );
	    gp3.add(b5);
	    b5.add(b3);
	    b5.add(b4);
	    xColumn = new  SplusDataColumnComboBox("Value",  'V', dataSet);
	    // Starts empty, so isComplete warns until a value column is chosen.
	    xColumn.setValue("");		    
	    b3.add(xColumn);
	    fi.add( xColumn, "xColumn", true );
	    /*Add Filler Panel*/
	    SplusBoxFiller fill2 = new SplusBoxFiller(2);
	    b3.add(fill2);
	    
	    /*Conditioning*/
	    /*Add Column List Box*/
	    conditionColumnList = new SplusDataColumnListBox("Conditioning", 'C', dataSet);
	    // The prepended "<NONE>" entry gives the list a choice meaning no conditioning, and it is
	    // selected by default.
	    conditionColumnList.setPrepend(new String[]{"<NONE>"});
	    conditionColumnList.setValue("<NONE>");
	    b4.add(conditionColumnList);
	    fi.add( conditionColumnList, "condColumnList", true, true );
	    
	    /*Add Filler*/
	    /*Add NEW customized filler*/
	    SplusWideBoxFiller fill3 = new SplusWideBoxFiller();
	    p1.add(fill3);	    
	    
	    /*Plot Panel*/
	    /*Add New Panel for Tabbed Pane*/
	    p2 =  new JPanel();
	    tpane.addTab("Plot", p2);
	    /*Add new Boxes - Vertical*/
	    b4 =  new Box( BoxLayout.Y_AXIS );
	    b5 =  new Box( BoxLayout.Y_AXIS );
	    
	    /*Add Layout Manager*/
	    p2.setLayout( new BoxLayout(p2, BoxLayout.X_AXIS) );
	    
	    /*Add Layout Boxes for this tab*/
	    p2.add(b4);
	    p2.add(b5);
	    
	    /*Bar*/
	    /*Add Group Panel*/
	    gp3 = new SplusGroupPanel("Bar Height");
	    b4.add(gp3);
	    /*Add Combo Box*/
	    heightType = new SplusComboBox("Type", 'T', new String[]{"Count", "Percent"});
	    heightType.setEditable(false);
	    heightType.setValue("Percent");
	    gp3.add(heightType);
	    fi.add(heightType, "type", true);
	    
	    /*Binning*/
	    /*Add Group Panel*/
	    gp4 = new SplusGroupPanel("Binning");
	    b4.add(gp4);
	    /*Add Method Combo*/
	    binMethod = new SplusComboBox("Method", 'M', new String[]{"Freedman-Diaconis", "Scott", "Sturges", "Specified Number"});
	    binMethod.setEditable(false);
	    binMethod.setValue("Sturges");
	    gp4.add(binMethod);
	    fi.add(binMethod, "binMethod", true);
	    
	    /*Add Text Field*/
	    binNumber = new SplusTextField("Number of Bins",'N');
	    // Starts disabled to match the default "Sturges" set above. The listener only runs on a
	    // later change, so a different default needs this initial state updated too.
	    binNumber.setEnabled(false);
	    gp4.add(binNumber);
	    fi.add(binNumber, "binNumber");
	    
	    /*Add action listeners*/
	    binMethod.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		/*Enable bin count only for a specified number of bins*/
	    		boolean enable;
	    		enable = binMethod.getValue().equals("Specified Number");
	    		binNumber.setEnabled(enable);
	    	}
	    });
	    
	    /*Add FIller for vertical*/
	    SplusBoxFiller fill4 = new SplusBoxFiller();
	    b4.add(fill4);
	    
	    /*Add Group Panel*/
	    gp1 = new SplusGroupPanel("Bar");
	    b5.add(gp1);
	    /*Add Color Control*/
	    plotColor = new SplusColorControl();
	    plotColor.setText("Bar Color");
	    plotColor.setValue("2");
	    gp1.add(plotColor);
	    fi.add(plotColor, "barColor");
	    /*Add CheckBox*/
	    includeBorder = new SplusCheckBox("Include Border", 'I');
	    includeBorder.setValue("T");
	    gp1.add(includeBorder);
	    fi.add(includeBorder, "border");
	    
	    /*Add final filler*/
	    SplusBoxFiller fill5 = new SplusBoxFiller();
	    b5.add(fill5);
	    
	    //Add other pages- tabs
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
		// The && stops at the first empty control, so only one warning is shown at a time.
		return(warnIfEmpty(dataSet) && warnIfEmpty(xColumn));
	}
}
