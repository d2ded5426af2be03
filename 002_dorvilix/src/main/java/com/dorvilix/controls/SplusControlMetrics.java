package com.dorvilix.controls;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JLabel;

/**
 * Each SplusControl object is enclosed in its own panel with a defined height
 * and width. This class standardizes a method for determining appropriate
 * panel sizes.
 */
public class SplusControlMetrics  {
    
    // Singleton class
    private static SplusControlMetrics instance = new SplusControlMetrics();
    
    /**
     * These fields must stay without initializers. The instance above is created first during
     * class initialization and sets them; an initializer here would run afterwards and overwrite
     * them.
     */
    private static Dimension labelDimension;
    private static Dimension fullDimension;


    public static final int WIDTH_SPACE = 10; // Width between components
    public static final int HEIGHT_SPACE = 5; // Height between components
    public static final int HGAP = 5;
    private static final String sizingString = "Deg. of Freedom 1:";

    public static final Dimension getLabelDimension() { return labelDimension; }
    public static final Dimension getFullDimension() { return fullDimension; }

    /**
     * Compute the maximum space needed. All of our components are the same
     * size when used in a GridBagLayout or a BoxLayout.
     */
    private SplusControlMetrics() {
	// Create a label for width and height computation
	JLabel workerLabel = new JLabel(sizingString);
	FontMetrics fm = workerLabel.getFontMetrics(workerLabel.getFont());

	// Width is the sizing text plus WIDTH_SPACE on each side, e.g. 100 + 20 = 120.
	int sw = fm.stringWidth(sizingString);
	sw += 2*WIDTH_SPACE;

	// Height is at least one fifth of the width. For example, ascent 12, descent 3 and leading 0
	// give max(15 + 10, 24) = 25.
	int sh = fm.getMaxAscent() + fm.getMaxDescent() + 4*fm.getLeading();
	sh = Math.max(sh+2*HEIGHT_SPACE, sw/5);

	labelDimension = new Dimension(sw, sh);
	// The full control is two labels plus a gap wide and one label plus HEIGHT_SPACE high, e.g.
	// 250 × 30.
	fullDimension = new Dimension(labelDimension.width*2+WIDTH_SPACE,
				      labelDimension.height+HEIGHT_SPACE);
    } // SplusControlMetrics


    /**
     * Determines if the text is wider than the standard label width.
     */
    public static boolean isLongLabel(JLabel aLabel) {

	FontMetrics fm = aLabel.getFontMetrics(aLabel.getFont());
	// Compares against the padded label width, so text up to that width still counts as short.
	return (fm.stringWidth(aLabel.getText()) > labelDimension.width);
    } // isLongLabel

} // SplusControlMetrics
