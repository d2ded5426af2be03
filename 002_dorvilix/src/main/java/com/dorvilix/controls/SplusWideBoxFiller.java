/*
 * Supplies an invisible spacer two full control widths wide whose height can shrink to 0 and grows
 * at most to numLines line heights, 20 by default; with 25-pixel lines the default is 500 pixels
 * tall.
 */
package com.dorvilix.controls;

import java.awt.Dimension;

import javax.swing.Box;

public class SplusWideBoxFiller extends Box.Filler {
    static int defaultNumLines = 20;
    static Dimension fullDimension = SplusControlMetrics.getFullDimension();
    static int groupWidth = (2 * fullDimension.width);
    static int lineHeight = fullDimension.height;

    public SplusWideBoxFiller() {
        this(defaultNumLines);
    }

    public SplusWideBoxFiller(int numLines) {
        super(new Dimension(groupWidth, 0),
              new Dimension(groupWidth, lineHeight * numLines),
              new Dimension(groupWidth, lineHeight * numLines));
    }
}
