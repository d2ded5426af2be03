package com.dorvilix.controls;

import com.dorvilix.gdevice.ColorScheme;
import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.SplusCanvasHandler;
import com.dorvilix.splus.SplusOptionsManager;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.graph.GraphColorsDialog;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Combo box for choosing a graph color.
 */
public class SplusColorControl extends SplusComboBox implements SplusControlMethods {

    // The initial list of color names
    private static final String[] colorNames = { "Background", "Color 1", "Color 2", "Color 3", "Color 4", "Color 5", 
						"Color 6", "Color 7", "Color 8", "Color 9", "Color 10", "Color 11", 
						"Color 12", "Color 13", "Color 14", "Color 15", "Color 16" };
    
    /**
     * The icon is a square whose side is the label height minus 6 on Windows and minus 8
     * elsewhere, e.g. 24 or 22 for a height of 30.
     */
    private static final int iconHeight = System.getProperty("os.name", "").toLowerCase().
	indexOf("windows") > -1 ? SplusControlMetrics.getLabelDimension().height-6 : SplusControlMetrics.getLabelDimension().height-8;

    private ColorScheme colorScheme = new ColorScheme();
    private LocalIcon[] iconList = null;
	

    /** 
     * Creates a SplusColorControl combo box with the current color list 
     */
    public SplusColorControl() {
	// The superclass is given an empty list. The names go through super.setOptionList because this
	// class's setOptionList ignores its argument.
	super("Color", 'C', new String[] { });
	super.setOptionList(colorNames);
	setEditable(false);
	// Index 1 is "Color 1", so the default is the first palette color, not the background.
	comboBox.setSelectedIndex(1);

	// New graph sheets use the default color scheme; otherwise use the current device's.
	{
	    String newGraphSheetOption = SplusOptionsManager.getOption("new.graphsheet");
	    // An empty option counts as a new graph sheet.
	    boolean newGraphesheet = newGraphSheetOption.equals("") || newGraphSheetOption.equals("T") || newGraphSheetOption.equals("TRUE");
	    if(newGraphesheet) {
		colorScheme = GraphColorsDialog.getDefaultColorScheme();
	    } else {
		SplusCanvasHandler ch = SplusSystem.getCanvasHandler();
		// With no canvas handler, the scheme built by the field initializer is kept.
		if (ch != null) {
		    SCanvas sc = ch.getCurrentDeviceCanvas();
		    if (sc != null)
			colorScheme = sc.getColorScheme();
		    else
			colorScheme = new ColorScheme();
		}
	    }
	}
	// iconList is always null at this point, so one icon is built per name. Icon i matches
	// colorNames[i].
	if(iconList == null) {
	    iconList = new LocalIcon[colorNames.length];
	    for(int i=0 ; i < iconList.length ; i++)
		iconList[i] = new LocalIcon(i);
	}	    
	comboBox.setRenderer(new LocalCellRenderer(this));
    }


    /**
     * Get the value in the form of a string.
     */
    synchronized public String getValue() {
	// -1 means no selection, which is returned as "".
	int temp = -1;
	String retVal = "";

	try {
	    temp = comboBox.getSelectedIndex();
	} catch(NullPointerException npe) {
	}

	if(temp == -1) {
	    retVal = "";
	} else {
	    retVal = Integer.toString(temp);
	}

	return retVal;
    }

    /**
     * Set the selected color index from a string.
     */
    synchronized public void setValue(String temp) {
	int setVal = -1;
	
	try {
	    // A non-numeric string leaves -1, and the selection stays unchanged. "-1" is ignored as
	    // well. An index outside the list makes setSelectedIndex throw.
	    setVal = Integer.valueOf(temp);
	} catch(NumberFormatException nfe) {
	}

	if(setVal != -1) {
	    comboBox.setSelectedIndex(setVal);
	}
    }


    /**
     * Overrides superclass method
     */
    synchronized public String[] getOptionList() {
        // The color names are fixed; callers see an empty list and cannot replace it.
        return new String[] { };
    }


    /**
     * Overrides superclass method
     */
    synchronized public void setOptionList(String[] list) {
    }


    /**
     * Local cell renderer
     */
    private static class LocalCellRenderer extends JLabel implements ListCellRenderer {
	private final SplusColorControl owner;

	public LocalCellRenderer(SplusColorControl sc) {
	    super();
	    owner = sc;
	    setOpaque(true);
	}

	/**
	 * CellRenderer implementation
	 */
	public Component getListCellRendererComponent(JList list,
						      Object value,
						      int index,
						      boolean isSelected,
						      boolean cellHasFocus) {
	    int j = index;

	    // Index -1 is the closed combo box display, which shows the current selection, or entry 0
	    // if none.
	    if(j == -1) {
		int i = owner.comboBox.getSelectedIndex();

		if(i > -1)
		    j = i;
		else
		    j = 0;
	    }

	    if(j < colorNames.length) {
		setText(colorNames[j]);
		setIcon(owner.iconList[j]);
	    }
	    
	    if(isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    } else{
		setBackground(list.getBackground());
		setForeground(list.getForeground());
	    }
	    return this;
	}
    }

    private class LocalIcon implements Icon {

	private int colorNumber;

	public LocalIcon(int index) {
	    colorNumber = index;
	}

	public int getIconHeight() {
	    return iconHeight;
	}

	public int getIconWidth() {
	    return iconHeight;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
	    // Index 0 is the background color; every other index is that palette color number.
	    g.setColor((colorNumber == 0) ? colorScheme.getBackgroundColor() : colorScheme.getPaletteColor(colorNumber));
	    // With iconHeight 24, the fill is 18 pixels wide covering 3..20 from the icon origin and
	    // the border covers 2..21, leaving a one-pixel frame.
	    g.fillRect(x+3,y+3,iconHeight-6,iconHeight-6);
	    g.setColor(SystemColor.windowBorder);
	    g.drawRect(x+2,y+2,iconHeight-5,iconHeight-5);
	}
    }
}
