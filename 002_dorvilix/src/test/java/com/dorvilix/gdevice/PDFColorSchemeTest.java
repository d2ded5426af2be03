/*
 * Checks that a PDF color scheme set on a canvas maps pen numbers through its colormap separately
 * for lines, palette, text, polygons and images. The checks also cover a command's own RGB color
 * taking precedence and the return to the default scheme when the alternate scheme is removed. A
 * second test covers gray colormaps, which hold one value per color instead of an RGB triple.
 */
package com.dorvilix.gdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

public class PDFColorSchemeTest {

    /**
     * RGB triples: entry 0 is white, 1 black, 2 red and 3 blue, as the assertions below rely on.
     */
    static final int[] COLORMAP = {255, 255, 255,  0, 0, 0,  255, 0, 0,  0, 0, 255};

    /**
     * Builds a one-point polygon command whose only relevant state is its pen number.
     */
    static SGraphCommand pen(int color) {
        SGraphCommand cmd = new SGraphPolygon(new float[] {0}, new float[] {0});
        cmd.setMyColor(color);
        return cmd;
    }

    /** A page's PDF color spec maps each kind of command's pen through the colormap. */
    @Test
    public void pensMapThroughTheColormapByKind() {
        SCanvasAWT canvas = new SCanvasAWT();
        canvas.setAltColorScheme(new ColorScheme.PDFColorScheme(false, COLORMAP,
            new int[] {1, 2}, new int[] {3}, new int[] {2, 9}, new int[] {1, 0}, 0));
        assertTrue(canvas.usingPDFColorScheme());
        assertEquals(Color.white, canvas.getBackgroundColor());
        // The same pen 2 comes out red as a line but blue as text or polygon, so each command kind
        // has its own mapping.
        assertEquals(Color.black, canvas.getLineColor(pen(1)));
        assertEquals(Color.red, canvas.getLineColor(pen(2)));
        assertEquals(Color.black, canvas.getLineColor(pen(3)));
        assertEquals(Color.red, canvas.getPaletteColor(pen(2)));
        assertEquals(Color.blue, canvas.getTextColor(pen(2)));
        assertEquals(Color.blue, canvas.getPolygonColor(pen(2)));
        assertEquals(Color.white, canvas.getPolygonColor(pen(0)));
        assertEquals(Color.black, canvas.getImageColor(1));
        // An image index of 256 still yields a color (white) rather than failing.
        assertEquals(Color.white, canvas.getImageColor(256));

        SGraphCommand own = pen(2);
        // Turning on the command's own color with RGB 1, 2, 3 overrides the colormap for that
        // command.
        own.setMyColor(2, true, 1, 2, 3, 255);
        assertEquals(new Color(1, 2, 3), canvas.getLineColor(own));

        canvas.setAltColorScheme(null);
        assertFalse(canvas.usingPDFColorScheme());
        // With no alternate scheme, line colors come from a default ColorScheme's palette.
        assertEquals(new ColorScheme().getPaletteColor(2), canvas.getLineColor(pen(2)));
    }

    @Test
    public void grayColormapHasOneValuePerColor() {
        ColorScheme gray = new ColorScheme.PDFColorScheme(true, new int[] {0, 128, 300},
            new int[] {2}, new int[] {1}, new int[] {0}, new int[] {0}, 1);
        // In gray mode the background index 1 picks the single value 128, giving an equal-channel
        // gray.
        assertEquals(new Color(128, 128, 128), gray.getBackgroundColor());
        assertEquals(Color.white, gray.getLineColor(1));
        assertEquals(Color.black, gray.getPolygonColor(5));
    }
}
