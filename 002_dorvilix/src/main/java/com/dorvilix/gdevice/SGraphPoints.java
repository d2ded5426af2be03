/*
 * Draws a series of data points, each as a text character or as one of nineteen marker symbols,
 * and reads and writes itself as a POINTS XML element. display saves the clip, picks the marker
 * path from the plot character, then restores the clip. Marker shapes come from static action,
 * offset and connection tables that are indexed together. Data coordinates are converted to window
 * pixels on every call, so nothing is cached between redraws.
 */
package com.dorvilix.gdevice;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.PrintWriter;

class SGraphPoints extends SGraphCommand {

    /**
     * Both arrays are copied, so later changes by the caller do not move the plotted points.
     * Drawing loops use the x length and index y with it, so y must be at least as long as x.
     */
    SGraphPoints(float[] x, float[] y, char chPlot, float fontSize,
                 float symbolSize, float fontNumber) {
        m_ax = new float[x.length];
        m_ay = new float[y.length];
        System.arraycopy(x, 0, m_ax, 0, x.length);
        System.arraycopy(y, 0, m_ay, 0, y.length);
        m_chPlot = chPlot;
        m_fontSize = fontSize;
        m_symbolSize = symbolSize;
        m_fontNumber = fontNumber;
    }

    /**
     * Printing takes the same path as display but sends text through the canvas's print routine.
     */
    void print(SCanvasAWT canvas, Graphics g) {
        display(canvas, g, true);
    }

    void display(SCanvasAWT canvas, Graphics g) {
        display(canvas, g, false);
    }

    void display(SCanvasAWT canvas, Graphics g, boolean print) {

        Rectangle oldClipRectangle = setParClip(canvas, g);

        // Codes 0 to 31 select a marker from symbolActions; 32 and above are printable characters
        // drawn as text.
        if (m_chPlot < 32) {
            displaySymbolPoints(canvas, g);
        } else {
            displayCharPoints(canvas, g, print);
        }
        resetClip(canvas, g, oldClipRectangle);
    }

    void displayCharPoints(SCanvasAWT canvas, Graphics g, boolean print) {

        setTextColor(canvas, g);

        // A period is drawn as one pixel per point, as a zero-length line, rather than as a glyph.
        if (m_chPlot == '.') {
            for (int i = 0; i < m_ax.length; ++i) {
                final int x = valToWindowX(canvas, m_ax[i]);
                final int y = valToWindowY(canvas, m_ay[i]);
                g.drawLine(x, y, x, y);
            }  /*for*/
        } else {
            g.setFont(canvas.getFont(m_fontSize, m_fontNumber));
            final String txt = canvas.getFontText(String.valueOf(m_chPlot),
                    m_fontNumber);
            final FontMetrics fm = g.getFontMetrics();

            // Make string relative to center
            final int dx = fm.stringWidth(txt) / 2;
            // Subtracting half the width and adding half the ascent to the baseline puts the
            // glyph's body over the point: a glyph 8 pixels wide with ascent 10 gets its left edge
            // 4 pixels left of the point and its baseline 5 pixels below it.
            final int dy = fm.getAscent() / 2;

            for (int i = 0; i < m_ax.length; ++i) {
                final int x = valToWindowX(canvas, m_ax[i]) - dx;
                final int y = valToWindowY(canvas, m_ay[i]) + dy;
                if (print) {
                    canvas.printString(g, txt, x, y);
                } else {
                    g.drawString(txt, x, y);
                }
            }
        } /*if*/
    }

    /**
     * Each row is one marker code, 0 to 18, and holds up to two shapes drawn on top of each other.
     * An action n uses row |n|-1 of xSymbol and ySymbol, a negative n fills that shape, and 0
     * means no second shape.
     */
    static int[][] symbolActions =
            {
                    {1, 0}, // square
                    {2, 0}, // circle
                    {3, 0}, // triangle
                    {4, 0}, // plus
                    {5, 0}, // cross
                    {6, 0}, // diamond
                    {7, 0}, // inverted triangle
                    {1, 5}, // square and cross
                    {4, 5}, // plus and cross
                    {4, 6}, // plus and diamond
                    {2, 4}, // circle and plus
                    {3, 7}, // triangle and inverted triangle
                    {1, 4}, // square and plus
                    {2, 5}, // circle and cross
                    {8, 0}, // square with inscribed triangle
                    {-1, 0}, // filled square
                    {-2, 0}, // filled circle
                    {-3, 0}, // filled triangle
                    {-6, 0}, // filled diamond
            };


    /**
     * Vertex offsets in half-marker units, so -2 and 2 reach the marker's edges; row k here pairs
     * with row k of ySymbol and connectedLinesSymbol.
     */
    static int[][] xSymbol =
            {
                    {-2, 2, 2, -2},           // square
                    {-1, 1, 2, 2, 1, -1, -2, -2, -1},  // circle
                    {0, 2, -2, 0},            // triangle
                    {-2, 2, 0, 0},           // plus
                    {-2, 2, 2, -2},        // cross
                    {0, 2, 0, -2, 0},          // diamond
                    {-2, 2, 0, -2},           // inverted triangle
                    {-2, -2, 2, 2, -2, 0, 2},  // square with inscribed triangle
            };

    /**
     * These offsets point up, so they are subtracted from the window y, which grows downward.
     */
    static int[][] ySymbol =
            {
                    {2, 2, -2, -2}, // square
                    {-2, -2, -1, 1, 2, 2, 1, -1, -2}, //circle
                    {2, -2, -2, 2},// triangle
                    {0, 0, -2, 2},  // plus
                    {-2, 2, -2, 2},  // cross
                    {-2, 0, 2, 0, -2}, // Diamond
                    {2, 2, -2, 2},  // inverted triangle
                    {-2, 2, 2, -2, -2, 2, -2}, // square with inscribed triangle
            };
    /**
     * True draws the vertices as one closed outline. False draws them as separate strokes taken in
     * pairs; for the plus that is (-2,0) to (2,0), then (0,-2) to (0,2).
     */
    static boolean[] connectedLinesSymbol =
            {
                    true, // square
                    true, // circle
                    true, // triangle
                    false,  // plus
                    false,  // cross
                    true,  //diamond
                    true,
                    true,
            };


    void displaySymbolPoints(SCanvasAWT canvas, Graphics g) {
        // Codes from 19 to 31 fall back to code 1, the circle.
        int iSym =
                ((m_chPlot <= 18) && (m_chPlot >= 0)) ? m_chPlot : 1;

        setTextColor(canvas, g);
        g.setFont(canvas.getFont(m_fontSize, m_fontNumber));
        FontMetrics metrics = g.getFontMetrics();
        // Marker size scales with the font at a fifth of the line height, truncated: a 12 pixel
        // line gives delx 2, so the offsets -2 and 2 become -2 and 2 pixels.
        int delx = (int) (1.0 / 5.0 * metrics.getHeight());
        int dely = delx;
        for (int pass = 0; pass < 2; ++pass) {
            int ia = symbolActions[iSym][pass];
            int isymbol = Math.abs(ia) - 1;
            if (ia != 0) {
                // Below 2 pixels the nine-point circle cannot look round, so the diamond outline
                // is used instead.
                if ((isymbol == 1) && ((delx < 2) && (dely < 2))) {
                    isymbol = 5;
                } /*if*/
                int xpnt[] = new int[xSymbol[isymbol].length];
                int ypnt[] = new int[ySymbol[isymbol].length];

                for (int iData = 0; iData < m_ax.length; ++iData) {
                    final int x = valToWindowX(canvas, m_ax[iData]);
                    final int y = valToWindowY(canvas, m_ay[iData]);
                    // A line height under 5 pixels makes delx 0, and every marker shrinks to a
                    // single pixel.
                    if ((delx < 1) && (dely < 1)) {
                        g.drawLine(x, y, x, y);
                    } else {
                        for (int i = 0; i < xpnt.length; ++i) {
                            // The multiply comes before the divide: with delx 5, offset 2 gives
                            // 2*5/2 = 5 pixels, not 2*(5/2) = 4.
                            xpnt[i] = xSymbol[isymbol][i] * delx / 2 + x;
                            ypnt[i] = y - ySymbol[isymbol][i] * dely / 2;
                        } /*for*/
                        if (ia < 0) {
                            g.fillPolygon(xpnt, ypnt, xpnt.length);
                        } else {
                            if (connectedLinesSymbol[isymbol]) {
                                g.drawPolygon(xpnt, ypnt, xpnt.length);
                            } else {
                                // Stepping by two joins vertex 0 to 1, then 2 to 3, and so on.
                                for (int i = 0; i < xpnt.length - 1; i += 2) {
                                    g.drawLine(xpnt[i], ypnt[i], xpnt[i + 1],
                                            ypnt[i + 1]);
                                }
                            } /*if*/
                        } /*if*/

                    } /*if*/
                } /*for*/
            } /*if*/
        } /*for*/
    }

    public String getXMLTag() {
        return "POINTS";
    }

    public void writeXMLProperties(PrintWriter out) {
        XML.writeProperty(out, "CHAR", m_chPlot);
        XML.writeProperty(out, "FONTSIZE", m_fontSize);
        XML.writeProperty(out, "SYMBOLSIZE", m_symbolSize);
        XML.writeProperty(out, "FONTNUMBER", m_fontNumber);
    }

    public void writeXMLContents(PrintWriter out) {
        XML.writeData(out, "X", m_ax);
        XML.writeData(out, "Y", m_ay);
    }

    /**
     * The plot character is read as an integer property and cast back to char; X and Y come from
     * the element's data sections.
     */
    public static SGraphCommand createFromXML(XMLElement tag, IDHash ids) {
        char ch = (char) XML.getIntProperty(tag, "CHAR", ids);
        float fontSize = XML.getFloatProperty(tag, "FONTSIZE", ids);
        float symbolSize = XML.getFloatProperty(tag, "SYMBOLSIZE", ids);
        float fontNumber = XML.getFloatProperty(tag, "FONTNUMBER", ids);
        float[] x = XML.getFloatArrayData(tag, "X");
        float[] y = XML.getFloatArrayData(tag, "Y");
        return new SGraphPoints(x, y, ch, fontSize, symbolSize, fontNumber);
    }


    private float[] m_ax;
    private float[] m_ay;
    /**
     * Below 32 this is a symbolActions code; otherwise it is the character drawn.
     */
    private char m_chPlot;
    private float m_fontSize;
    private float m_symbolSize;
    private float m_fontNumber;
}
