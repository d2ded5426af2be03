/*
 * Prints a block of text on a fixed character grid. On the first print call, or when the imageable
 * size changes, print() measures the font and works out characters per line and lines per page.
 * buildLines() then splits the text at line breaks, expands tabs and hard-wraps long lines. Each
 * page draws its own slice of the cached lines. getNumberOfPages() reads that cache, so it returns
 * -1 until print() has run once.
 */
package com.dorvilix.splus;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TextPrinter implements SplusPrintable {
    String m_str;
    List m_aLines;
    long m_cLines;
    int m_cxPage;
    int m_cyPage;
    FontMetrics m_fm;
    Font m_font;
    int m_cCharWidth;
    int m_cCharHeight;
    int m_cLinesPerPage;
    int m_cMaxCharsPerLine;
    
    /**
     * True if we're running on Linux and have to escape special characters.
     */
    private boolean isLinux = System.getProperty("os.name", "").toLowerCase().indexOf("linux") > -1;

    void buildLines(int cMaxCharsPerLine) {
        m_aLines = new ArrayList();
        m_cLines = 0;

        // Consecutive delimiters give no empty tokens, so blank lines and form feeds produce no
        // printed line.
        StringTokenizer st = new StringTokenizer(m_str, "\r\n\f");
        while (st.hasMoreTokens()) {
            String str = st.nextToken();
            int len = str.length();
            if (str.indexOf('\t') > -1) {
                int cSpacesPerTab = 8;
                StringBuffer buf = new StringBuffer(1*str.length());
                for (int i = 0; i < len; i++) {
                    char c = str.charAt(i);
                    if (c == '\t') {
                        // This pads to the next multiple of 8 in the expanded text. A tab at
                        // column 3 adds 5 spaces, and a tab at column 8 adds a full 8.
                        int cSpaces = cSpacesPerTab - buf.length() % cSpacesPerTab;
                        for (int j = 0; j < cSpaces; j++) {
                            buf.append(' ');
                        }
                    } else {
                        buf.append(c);
                    }
                }
                str = buf.toString();
                len = str.length();
            }

            if (len <= cMaxCharsPerLine) {
                m_aLines.add(this.escapeSpecialChars(str));
                m_cLines++;
            } else {
                int ichLine = 0;
                while (ichLine < len) {
                    // cchLine is an end index, not a length. With 10 characters per line, a
                    // 25-character line splits into 0-10, 10-20 and 20-25.
                    int cchLine = Math.min(ichLine+cMaxCharsPerLine, len);
                    m_aLines.add(this.escapeSpecialChars(str.substring(ichLine, cchLine)));
                    m_cLines++;
                    ichLine = cchLine;
                }
            }
        }
    }

    /**
     * Escapes the characters '(', ')', and '\'.
     * 
     * @param str the string that may have special characters
     * @return the same string if we are not running on Linux, else a string that has escaped
     * these special characters.
     */
    private String escapeSpecialChars(String str) {
        if (isLinux) {
            int len = str.length();
            StringBuffer buf = new StringBuffer(1*len);
            for (int i = 0; i < len; i++) {
                char c = str.charAt(i);
                // On Linux each of these characters gets a backslash in front, so a(b) becomes
                // a\(b\).
                if (c == ')' || c == '(' || c == '\\') {
                    buf.append('\\');
                }
                buf.append(c);
            }
            return buf.toString();
        }
        else {
            return str;
        }            
    }

    public int getNumberOfPages() {
        if (m_aLines == null) {
            return -1;
        } else {
            // This is -1 until print() has built the lines. After that it is the line count divided
            // by lines per page, rounded up, so 120 lines at 60 per page gives 2.
            return (int)((m_cLines + m_cLinesPerPage - 1) / m_cLinesPerPage);
        }
    }

    public int print(Graphics gr, PageFormat pf, int ipage) {
        if (m_font != null) {
            gr.setFont(m_font);
        }
        // The lines and page length both depend on the page size, so they are rebuilt whenever the
        // imageable size differs from the cached one.
        if (m_aLines == null || 
            m_cxPage != pf.getImageableWidth() || 
            m_cyPage != pf.getImageableHeight()) 
        {
            m_fm = gr.getFontMetrics();
            m_cxPage = (int)pf.getImageableWidth();
            m_cyPage = (int)pf.getImageableHeight();

            // The usable area is also capped at the paper size less 36 units in each direction. In
            // PageFormat's 1/72-inch units that is half an inch.
            m_cxPage = Math.min(m_cxPage, (int)pf.getWidth()-36);
            m_cyPage = Math.min(m_cyPage, (int)pf.getHeight()-36);

            // The width of 'M' is used as the cell width. An 'M' 7 units wide on a 468-unit area
            // gives 66 characters per line.
            m_cCharWidth = m_fm.charWidth('M');
            m_cCharHeight = m_fm.getHeight();
            m_cMaxCharsPerLine = m_cxPage / m_cCharWidth;
            m_cLinesPerPage = m_cyPage / m_cCharHeight;
            buildLines(m_cMaxCharsPerLine);
        }

        // Both margins are at least 18 units, even when the imageable origin is smaller.
        int x = Math.max((int)pf.getImageableX(), 18);
        int y = Math.max((int)pf.getImageableY(), 18);

        long ichFirstLine = ipage*m_cLinesPerPage;

        if (ichFirstLine >= m_cLines)  {
            return Printable.NO_SUCH_PAGE;
        }

        for (long iline = ichFirstLine; iline < ichFirstLine+m_cLinesPerPage; iline++) {
            if (iline >= m_cLines) {
                break;
            }
            // drawString positions text by its baseline. Offsetting each line by one extra line
            // height keeps the first line below the top margin.
            gr.drawString((String)m_aLines.get((int)iline), x, (int)(y+m_cCharHeight*(iline-ichFirstLine+1)));
        }
        return Printable.PAGE_EXISTS;
    }

    public TextPrinter(String str) {
        m_str = str;
    }

    public TextPrinter(String str, Font font) {
        m_str = str;
        m_font = font;
    }
}
