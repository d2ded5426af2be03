/*
 * Invisible Box filler that takes the standard control-row width from SplusControlMetrics and a
 * height measured in control lines.
 */
package com.dorvilix.controls;

import java.awt.Dimension;

import javax.swing.Box;

public class SplusBoxFiller extends Box.Filler  {
 
    static Dimension fullDimension = SplusControlMetrics.getFullDimension();
    static int groupWidth = fullDimension.width;
    static int lineHeight = fullDimension.height;
    static int defaultNumLines = 20;
 
    /**
     * Uses default height
     */
    public SplusBoxFiller() {
	this(defaultNumLines);
    }


    /**
     * @param lineCount number of control lines of height to fill
     */
    public SplusBoxFiller(int lineCount) {
	// Minimum height is zero, while preferred and maximum are lineHeight*lineCount, so a layout
	// can shrink it but not stretch it.
	super(new Dimension(groupWidth,0), 
	      new Dimension(groupWidth,lineHeight*lineCount), 
	      new Dimension(groupWidth,lineHeight*lineCount));
    }

}
