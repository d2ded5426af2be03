package com.dorvilix.controls;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

public class SplusButton extends JButton {
   
    /** Creates an instance of the object. */
    public SplusButton(String text, char mnemonic) {
	this(text);
	setMnemonic(mnemonic);
    }

    /** Creates an instance of the object. */
    public SplusButton(String text, int mnemonic) {
	this(text);
	setMnemonic(mnemonic);
    }

    /** Creates an instance of the object. */
    public SplusButton(String text) {
	super(text);
	initialize();
    }
    
    /**
     * Sets the margin and fixes the button width to the standard label width.
     */
    private void initialize() {
	// Width is fixed to the standard label width while height keeps the button's own preferred
	// height. Minimum, preferred and maximum are equal, so layouts cannot stretch it.
	setMargin(new Insets(2,2,2,2));
	Dimension dim = SplusControlMetrics.getLabelDimension();
	Dimension bdim = new Dimension(dim.width, getPreferredSize().height);
	setPreferredSize(bdim);
	setMinimumSize(bdim);
	setMaximumSize(bdim); 
    }
    
    /**
     * Enter clicks the button only on key press, but every Enter event is consumed so none reaches
     * the superclass.
     */
    protected void processKeyEvent(KeyEvent e) {
	if(e.getKeyCode() == KeyEvent.VK_ENTER) {
	    if(e.getID() == KeyEvent.KEY_PRESSED)
		doClick();
	    
	    e.consume();
	} else {
	    // Must let doClick and other stuff happen
	    super.processKeyEvent(e);
	} // if
    } // processKeyEvent
} // SplusButton
