package com.dorvilix.gdevice;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * <p>This is the main class for running S-PLUS Graphlets
 * as an applet.  Graphlet applets load a *.spj file and
 * display the graph commands contained within it.
 */
public class SApplet extends Applet {

    // ------------------------------------------------------------
    // public class constants
    // ------------------------------------------------------------

    /**
     * Parameter name for spjfile location and name.
     */
    static final String SPJ_FILE_PARAMETER = "spjgraph.filename";

    /**
     * Default name of spj file within applet's directory.
     */
    static final String SPJ_DEFAULT_FILENAME = "graph.spj";

    /**
     * Parameter name for boolean flag indicating whether
     * we should use java.awt.Graphics2D features like
     * PrinterJob for printing.  A value of "yes", "on", "y",
     * "t" or "true" turns the flag on; any other value turns
     * it off.  If the parameter is absent, the flag value is
     * determined by testing the installed JVM.
     */
    static final String SPJ_GRAPHICS2D_PARAMETER = "spjgraph.graphics.2d";

    // ------------------------------------------------------------
    // private/protected members
    // ------------------------------------------------------------

    protected SGui m_gui = null;

    /**
     * Width in pixels of the black border drawn around the applet.
     */
    public static final int BORDER_SIZE = 4;

    /**
     * Version number displayed at startup.
     */
    private static final String m_initVersionString = "1.3";

    /**
     * Resource file containing build date.
     */
    private static final String m_versionDateResourceFile = "graphlet.build.date";

    // ------------------------------------------------------------
    // public methods follows...
    // ------------------------------------------------------------

    /**
     * Applet initialization method.
     */
    public void init() {
        // The version string is built once and cached in a static field, so every applet instance
        // in the same class loader prints the same text.
        System.out.println( "S-PLUS Graphlet version " +
                            getGraphletVersionString() );

        // Set flag indicating whether we think
        // we can use the Graphics2D printing system.
        setGraphics2DFlag();

        // setGraphics2DFlag has already run at this point, so any factory it installs is in place
        // before the GUI is built and before the file is loaded below.
        setLayout( new BorderLayout() );
        m_gui = new SGui( this );
        add( "Center", m_gui );
        // The four black strips around the graph are added only when the GUI is not in graph-only
        // mode. The layout's Center slot is always the GUI.
        if (! m_gui.propGraphOnly()) {
            Canvas north = new Canvas();
            north.setBackground( Color.black );
            north.setSize( BORDER_SIZE, BORDER_SIZE );
            add( "North", north );

            Canvas west = new Canvas();
            west.setBackground( Color.black );
            west.setSize( BORDER_SIZE, BORDER_SIZE );
            add( "West", west );

            Canvas east = new Canvas();
            east.setBackground( Color.black );
            east.setSize( BORDER_SIZE, BORDER_SIZE );
            add( "East", east );

            Canvas south = new Canvas();
            south.setBackground( Color.black );
            south.setSize( BORDER_SIZE, BORDER_SIZE );
            add( "South", south );
        }

        setVisible( true );

        // If the htmlparameter is not present, set default
        boolean fIsDefaultSPJ = false;
        // An empty parameter value is treated the same as a missing one, and both fall back to the
        // default file in the applet's directory.
        String fileName = getParameter( SPJ_FILE_PARAMETER );
        if ( (fileName == null) || (fileName.length() == 0) ) {
            fIsDefaultSPJ = true;
            fileName = SPJ_DEFAULT_FILENAME;
        }

        // Open the SPJ file and pass the stream to the GUI,
        // or show an error if we fail to open the file.
        InputStream ips = openGraphStream( fileName );
        // Null means none of the three lookups in openGraphStream produced a stream. The error is
        // shown in the window as a canvas and also printed to the console.
        if (ips == null) {
            String errorMessage = "";
            if (fIsDefaultSPJ) {
                errorMessage = "Applet parameter " + SPJ_FILE_PARAMETER +
                               " not given; can't open " + fileName;
            } else {
                errorMessage = "Can't open SPJ file: " + fileName;
            }
            System.out.println( errorMessage );
            m_gui.addCanvas( SCanvasAWT.createErrorCanvas( errorMessage ) );
        } else {
            try { m_gui.loadInputStream( ips ); }
            finally { try { ips.close(); } catch (java.io.IOException e) { } }
            // A file that opens but yields no pages is reported as empty rather than leaving a
            // blank window.
            if (m_gui.getTabCount() < 1 ) {
                m_gui.addCanvas( SCanvasAWT.createErrorCanvas( "SPJ File " +
                                 fileName + " is empty" ) );
            }
        }
    }

    /**
     * Decide whether the java.awt.Graphics2D printing system can be
     * used, from the spjgraph.graphics.2d applet parameter or, if it
     * is absent, by looking for the Graphics2D and PrinterJob classes.
     * If it can't, the AWT command factory is installed.
     */
    protected void setGraphics2DFlag() {
        // Use the applet parameter or reflection to determine
        // whether we can use the Graphics2D system.
        int use2DValue   = 0;
        // Flag rules: if the parameter is absent, both classes must load for the flag to be on. If
        // it is present, only the listed words (in any case) turn it on, so "false", "1" or ""
        // turn it off.
        String use2DMsg  = "";
        try {
            // First check whether user wants to set the flag.
            String htmlParameter = getParameter( SPJ_GRAPHICS2D_PARAMETER );
            if (htmlParameter == null) {
                Class g2dClass = null;
                Class pjClass = null;
                try {
                    g2dClass = Class.forName("java.awt.Graphics2D");
                    pjClass  = Class.forName("java.awt.print.PrinterJob");
                } catch (Throwable t) { }
                if (g2dClass == null) {
                    use2DValue = 0;
                    use2DMsg   = "Graphics2D not found";
                } else if (pjClass == null) {
                    use2DValue = 0;
                    use2DMsg   = "PrinterJob not found";
                } else {
                    use2DValue = 1;
                    use2DMsg   = "Graphics2D and PrinterJob found";
                }
            } else {
                use2DMsg = SPJ_GRAPHICS2D_PARAMETER + "=" + htmlParameter;
                if ( htmlParameter.equalsIgnoreCase( "YES" ) ||
                     htmlParameter.equalsIgnoreCase( "ON"  ) ||
                     htmlParameter.equalsIgnoreCase( "Y"   ) ||
                     htmlParameter.equalsIgnoreCase( "T"   ) ||
                     htmlParameter.equalsIgnoreCase( "TRUE") ) {
                    use2DValue = 1;
                }
            }
        } catch (Throwable t) {
            use2DMsg   = "error: " + t;
            use2DValue = 0;
        }
        String useMsgToken = "";
        if (use2DMsg != null && use2DMsg.length() > 0) {
            useMsgToken = " (" + use2DMsg + ")";
        }
        System.out.println("Setting Graphics2D flag to " + (use2DValue != 0 ? "true" : "false") + useMsgToken );
        // Only the off case changes anything. When the flag is on, whatever factory SGraphCommand
        // already holds is kept.
        if (use2DValue == 0) {
            SGraphCommand.setFactory( new SFactoryAWT() );
        }
    }

    /**
     * Helper method for opening the spj file for reading.  Spj
     * files may be on the local network, local disk,
     * or local jar/zip file.
     *
     * @param path    The spj filename as a relative URL.  It is
     *                assumed to be in the same directory as the
     *                applet, or in a subdirectory thereof.
     */
    protected InputStream openGraphStream( String path ) {
        // Lookups are tried in order: code base, document base, then a class-loader resource. The
        // first one that yields a stream without throwing is returned, and each failure is printed
        // before the next is tried.
        InputStream result = null;
        URL url            = null;

        // Try loading the spj file as a URL relative to
        // the applet's code base.
        try {
            // A relative path resolves against the base URL, while a path that is a full URL
            // replaces the base entirely.
            url = new URL( getCodeBase(), path );
            URLConnection urlc = url.openConnection();
            result = urlc.getInputStream();
            System.out.println("opened url as stream: " + url);
            return result;
        }
        catch (Exception ex) { System.out.println(ex); }

        // Try loading the spj file as a URL relative to
        // the applet's documents base.
        try {
            url = new URL( getDocumentBase(), path );
            URLConnection urlc = url.openConnection();
            result = urlc.getInputStream();
            System.out.println("opened url as stream: " + url);
            return result;
        }
        catch (Exception ex) { System.out.println(ex); }

        // Try loading the spj file as a classloader resource.
        try {
            // getResourceAsStream returns null instead of throwing when nothing is found, so this
            // step can hand null back to init. A path without a leading '/' is looked up relative
            // to this class's package.
            result = getClass().getResourceAsStream( path );
            System.out.println("opened resource as stream: " + path );
            return result;
        }
        catch (Exception ex) { System.out.println(ex); }

        return null;
    }


    // ------------------------------------------------------------
    // Helper methods
    // ------------------------------------------------------------

    private static String m_versionString = null;

    /**
     * Return the Graphlet version string.  It is of the format
     * "<versionNumber> (<buildDate>)".
     *
     * @return the Graphlet version string.
     */
    public String getGraphletVersionString() {
        // The result is cached in a static field, so the resource is read at most once per loaded
        // class, apart from races between threads.
        if (m_versionString == null) {
            StringBuffer versionString = new StringBuffer();
            versionString.append( m_initVersionString );
            versionString.append( " (" );
            InputStream ips = null;
            try {
                // If the resource is missing, ips is null, and the read below throws a
                // NullPointerException that is caught. The result is then "1.3 ()".
                ips = getClass().getResourceAsStream( m_versionDateResourceFile );
                int c = -1;
                while (true) {
                    c = ips.read();
                    if (c < 0) {
                        break;
                    }
                    // Newline, tab and carriage return are dropped so a date file that ends with a
                    // line break stays on one line. Spaces are kept.
                    if (((char) c) != '\n' &&
                        ((char) c) != '\t' &&
                        ((char) c) != '\r') {
                        versionString.append( ((char) c) );
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (ips != null) {
                    try { ips.close(); } catch (Exception ex) { }
                }
            }
            versionString.append( ")" );
            m_versionString = versionString.toString();
        }
        return m_versionString;
    }

    // ------------------------------------------------------------
    // Page, tag, zoom and option methods
    // ------------------------------------------------------------

    /**
     * Return a comma separated List of the tags currently
     * selected by the current page.
     *
     * @return  Returns a comma separated list of the tags
     *          current selected by the current page.
     */
    public String getSelectedTags() {
        return formatTagString( m_gui.getSelectedTags() );
    }

    /**
     * @param tags    Specifies a comma separated list of the tags
     *                currently selected by the current page.
     *                Setting tags to empty or null is equivalent to selecting
     *                no tags.
     *
     */
    public void setSelectedTags( String tags ) {
        // A null or empty string becomes an empty array, which clears the selection.
        String[] tagArray = parseTagString( tags );
        m_gui.setSelectedTags( tagArray );
    }

    /**
     * Return the tag of the current page.
     *
     * @return the tag of the current page.
     */
    public String getCurrentPageTag() {
        return m_gui.getCurrentPageTagName();
    }

    public String getCurrentPageTagName() {
        return m_gui.getCurrentPageTagName();
    }

    /**
     * Return the number of the current page.
     *
     * @return the number of the current page.
     */
    public int getCurrentPageNumber() {
        return m_gui.getCurrentPageNumber();
    }

    /**
     * Return the number of pages in this graphics device.
     *
     * @return the number of pages in this graphics device.
     */
    public int getNumberPages() {
        return m_gui.getNumberPages();
    }

    public void setCurrentPageByTag( String tagName ) {
        m_gui.setCurrentPageByTagName( tagName );
    }

    /**
     * Set the current page by tag name.
     *
     * @param tagName  The tag name of the page to make current.
     */
    public void setCurrentPageByTagName( String tagName ) {
        m_gui.setCurrentPageByTagName( tagName );
    }

    /**
     * Set the current page by page number.
     *
     * @param pageNumber The number of the page to make current,
     *                   where the first page is page 1.
     */
    public void setCurrentPageByNumber( int pageNumber ) {
        m_gui.setCurrentPageByNumber( pageNumber );
    }

    /**
     * Set the page one back from the current one.
     */
    public void setCurrentPageBack() {
        m_gui.setCurrentPageBack();
    }

    /**
     * Set the page one forward from the current one.
     */
    public void setCurrentPageForward() {
        m_gui.setCurrentPageForward();
    }

    public int getPageWithTagName( String tagName ) {
        // The GUI works with zero-based indexes. Adding 1 turns the index into the one-based page
        // number used by this API.
        return m_gui.getPageWithTagName( tagName ) + 1;
    }


    public String getPageTagName( int pageNumber ) {
        String result = null;
        // Page numbers here start at 1. Numbers outside 1..getNumberPages() skip the GUI call and
        // give "", as does a null tag name from the GUI.
        if ( (pageNumber >= 1) && (pageNumber <= getNumberPages()) ) {
            result = m_gui.getPageTagName( pageNumber - 1 );
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Return the tag of the named page.
     *
     * @param pageNumber  A page number, where the pages
     *                    are numbered beginning with 1.
     *
     * @return    The tag of the named page, or "" if there is none.
     */
    public String getPageTag( int pageNumber ) {
        String result = null;
        if ( (pageNumber >= 1) && (pageNumber <= getNumberPages()) ) {
            result = m_gui.getPageTag( pageNumber - 1 );
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Return the title of the named page.
     *
     * @param pageNumber  A page number, where the pages
     *                    are numbered beginning with 1.
     *
     * @return  The title of the named page, or "" if there is none.
     */
    public String getPageTitle( int pageNumber ) {
        String result = null;
        if ( (pageNumber >= 1) && (pageNumber <= getNumberPages()) ) {
            result = m_gui.getPageTitle( pageNumber - 1 );
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    public void setPageTag( int pageNumber, String tag ) {
        if ( (pageNumber >= 1) && (pageNumber <= getNumberPages()) ) {
            m_gui.setPageTag( pageNumber - 1, tag );
        }
    }

    public void setPageTitle( int pageNumber, String title ) {
        if ( (pageNumber >= 1) && (pageNumber <= getNumberPages()) ) {
            m_gui.setPageTitle( pageNumber - 1, title );
        }
    }

    public void removePage( int pageNumber ) {
        m_gui.removePage( pageNumber - 1 );
    }

    public void removeAllPages() {
        m_gui.removeAllPages();
    }

    public void insertPage( int pageNumber ) {
        // The position is clamped rather than rejected. With 3 pages, insertPage(0) inserts at
        // index 0 and insertPage(10) appends at index 3.
        if (pageNumber < 1) {
            pageNumber = 1;
        }
        else if (pageNumber > getNumberPages() ) {
            pageNumber = getNumberPages() + 1;
        }
        m_gui.insertPage( pageNumber - 1 );
    }

    public void addPage() {
        m_gui.addPage();
    }

    //
    // Tags methods.
    //

    public void clearSelectedTags() {
        m_gui.clearSelectedTags();
    }

    public void addSelectedTag( String tagName ) {
        m_gui.addSelectedTag( tagName );
    }

    public void removeSelectedTag( String tagName ) {
        m_gui.removeSelectedTag( tagName );
    }

    public void toggleSelectedTag( String tagName ) {
        m_gui.toggleSelectedTag( tagName );
    }

    public boolean isSelectedTag( String tagName ) {
        return m_gui.isSelectedTag( tagName );
    }

    //
    // Zoom methods.
    //

    public String getSelectionRect() {
        return formatRectString( m_gui.getSelectionRect() );
    }

    public void setSelectionRect( String rectString ) {
        SCanvasRectangle rect = parseRectString( rectString );
        m_gui.setSelectionRect( rect );
    }

    public double getZoom() {
        return m_gui.getZoom();
    }

    public void setZoom( double newZoom ) {
        m_gui.setZoom( newZoom );
    }

    public void setZoomToRect( String rectString ) {
        SCanvasRectangle rect = parseRectString( rectString );
        m_gui.setZoomToRect( rect );
    }

    public void setZoomToSelectionRect() {
        SCanvasRectangle rect = m_gui.getSelectionRect();
        m_gui.setZoomToRect( rect );
    }

    public String getSelectionRectTags() {
        SCanvasRectangle rect = m_gui.getSelectionRect();
        String[] tags = m_gui.getTagsInRect( rect );
        return formatTagString( tags );
    }

    public String getRectTags( String rectString ) {
        SCanvasRectangle rect = parseRectString( rectString );
        String[] tags = m_gui.getTagsInRect( rect );
        return formatTagString( tags );
    }

    /**
     * Keys come out in the fixed order "shift,control".
     */
    public String getSelectionRectKeys() {
        boolean shiftDown   = m_gui.getSelectionRectShiftDown();
        boolean controlDown = m_gui.getSelectionRectControlDown();
        if (shiftDown) {
            if (controlDown) {
                return "shift,control";
            } else {
                return "shift";
            }
        } else {
            if (controlDown) {
                return "control";
            } else {
                return "";
            }
        }
    }

    public void setSelectionRectKeys( String keyString ) {
        if (keyString == null) {
            keyString = "";
        }
        // Matching is by case-insensitive substring, so "Control,Shift", "SHIFT" or
        // "shift+control" all work. Any text containing neither word clears both flags.
        keyString = keyString.toLowerCase();
        m_gui.setSelectionRectShiftDown( (keyString.indexOf("shift")   >= 0) );
        m_gui.setSelectionRectControlDown( (keyString.indexOf("control") >= 0) );
    }

    public void selectTagsFromSelectionRect() {
        m_gui.selectTagsFromSelectionRect();
    }

    public void showOptionsDialog() {
        m_gui.showOptions();
    }

    public void setOption( String optionName, String optionValue ) {
        if (optionName == null) {
            optionName = "";
        }
        if (optionValue == null) {
            optionValue = "";
        }

        // Only "true" or "false" (in any case) select the boolean options. Any other value is
        // routed to the non-boolean options instead, so setOption("displayPageTabs", "yes") has no
        // effect. Unknown names are ignored.
        boolean optionValueSet = false;
        boolean boolValue      = optionValue.equalsIgnoreCase("true");
        if (boolValue) {
            optionValueSet = true;
        } else if (optionValue.equalsIgnoreCase("false")) {
            optionValueSet = true;
        }

        if (optionValueSet) {
            if (optionName.equalsIgnoreCase("displayMousePosition")) {
                m_gui.setOptionDisplayMousePosition( boolValue );
            } else if (optionName.equalsIgnoreCase("enableActiveRegions")) {
                m_gui.setOptionEnableActiveRegions( boolValue );
            } else if (optionName.equalsIgnoreCase("displayPageTabs")) {
                m_gui.setOptionDisplayPageTabs( boolValue );
            } else if (optionName.equalsIgnoreCase("printSelectedRegions")) {
                m_gui.setOptionPrintSelectedRegions( boolValue );
            }
        } else {
            if (optionName.equalsIgnoreCase("mousePositionDigits")) {
                try {
                    // A value that is not an integer leaves the digit setting unchanged.
                    int digits = Integer.parseInt( optionValue );
                    m_gui.setOptionMousePositionDigits( digits );
                } catch (Exception e) { }
            } else if (optionName.equalsIgnoreCase("printPage")) {
                // printPage maps onto two flags: "view" sets neither, "one" sets unzoomed only,
                // and "all" sets both. Any other value changes nothing.
                if (optionValue.equalsIgnoreCase("view")) {
                    m_gui.setOptionPrintUnzoomedPage( false );
                    m_gui.setOptionPrintMultiplePages( false );
                } else if (optionValue.equalsIgnoreCase("one")) {
                    m_gui.setOptionPrintUnzoomedPage( true  );
                    m_gui.setOptionPrintMultiplePages( false );
                } else if (optionValue.equalsIgnoreCase("all")) {
                    m_gui.setOptionPrintUnzoomedPage( true );
                    m_gui.setOptionPrintMultiplePages( true );
                }
            }
        }
    }

    public String getOption( String optionName ) {
        if (optionName == null) {
            optionName = "";
        }

        // Unknown or null option names return null, while known ones return the same spellings
        // setOption accepts.
        if (optionName.equalsIgnoreCase("displayMousePosition")) {
            return ( m_gui.getOptionDisplayMousePosition() ? "true" : "false" );
        } else if (optionName.equalsIgnoreCase("mousePositionDigits")) {
            return Integer.toString( m_gui.getOptionMousePositionDigits() );
        } else if (optionName.equalsIgnoreCase("enableActiveRegions")) {
            return ( m_gui.getOptionEnableActiveRegions() ? "true" : "false" );
        } else if (optionName.equalsIgnoreCase("displayPageTabs")) {
            return ( m_gui.getOptionDisplayPageTabs() ? "true" : "false" );
        } else if (optionName.equalsIgnoreCase("printSelectedRegions")) {
            return ( m_gui.getOptionPrintSelectedRegions() ? "true" : "false" );
        } else if (optionName.equalsIgnoreCase("printPage")) {
            boolean printUnzoomed  = m_gui.getOptionPrintUnzoomedPage();
            boolean printMultiple  = m_gui.getOptionPrintMultiplePages();
            // The multiple-pages flag takes precedence, so if both flags are set the answer is
            // "all".
            if (printMultiple) {
                return "all";
            } else if (printUnzoomed) {
                return "one";
            } else {
                return "view";
            }
        }
        return null;
    }

    public void showPrintDialog() {
        m_gui.printAction();
    }

    public void showHelpDialog() {
        m_gui.showHelp();
    }

    /**
     * The format is "left,right,top,bottom" as fractions of the page. It returns null for a null
     * string, fewer than four numbers, or a non-numeric field, and values after the fourth are
     * ignored.
     */
    private SCanvasRectangle parseRectString( String rectString ) {
        if (rectString == null) {
            return null;
        }
        SCanvasRectangle result = null;

        double rectVals[] = new double[4];
        int c          = 0;
        int startIndex = 0;
        int comma      = 0;
        int len        = rectString.length();
        while (c < 4) {
            comma = rectString.indexOf( ",", startIndex );
            String substring = null;
            if (comma < 0) {
                substring = rectString.substring( startIndex );
                // Once the last comma has been used, later passes parse "", which throws and makes
                // the result null.
                startIndex = len;
            } else {
                substring = rectString.substring( startIndex, comma );
                startIndex = comma + 1;
            }
            try {
                rectVals[c] = (Double.valueOf( substring )).doubleValue();
                c++;
            } catch (Exception ex) {
                return null;
            }
        }
        // Each value is clamped to 0..1. Then y is flipped, because the string's vertical origin
        // is opposite to the rectangle's.
        double dLeft    = Math.max( 0.0, Math.min( 1.0, rectVals[0] ) );
        double dRight   = Math.max( 0.0, Math.min( 1.0, rectVals[1] ) );
        double dTop     = Math.max( 0.0, Math.min( 1.0, rectVals[2] ) );
        double dBottom  = Math.max( 0.0, Math.min( 1.0, rectVals[3] ) );
        dTop     = 1.0 - dTop;
        dBottom  = 1.0 - dBottom;
        // The sides are swapped where needed, so the width and height are never negative and
        // either order of sides is accepted. For example, "0.2,0.6,0.9,0.4" gives x 0.2, y 0.1,
        // width 0.4 and height 0.5.
        if (dLeft > dRight) {
            double temp = dLeft;
            dLeft  = dRight;
            dRight = temp;
        }
        if (dTop > dBottom) {
            double temp = dTop;
            dTop    = dBottom;
            dBottom = temp;
        }
        double dWidth  = dRight - dLeft;
        double dHeight = dBottom - dTop;
        result = new SCanvasRectangle( (float) dLeft, (float) dTop,
                                       (float) dWidth, (float) dHeight );
        return result;
    }

    /**
     * A null rectangle is reported as the whole page. The output uses the same order and y flip as
     * parseRectString.
     */
    private String formatRectString( SCanvasRectangle rect ) {
        if (rect == null) {
            return "0,0,1,1";
        }
        float minX = rect.minX();
        float maxX = rect.maxX();
        float minY = rect.minY();
        float maxY = rect.maxY();
        if (minX < 0.0F) {
            minX = 0.0F;
        }
        if (maxX > 1.0F) {
            maxX = 1.0F;
        }
        if (minY < 0.0F) {
            minY = 0.0F;
        }
        if (maxY > 1.0F) {
            maxY = 1.0F;
        }
        // After the flip, the old maxY is the smaller value, so it is written as top. For example,
        // minY 0.1 and maxY 0.6 are written as top about 0.4 and bottom about 0.9.
        minY     = 1.0F - minY;
        maxY     = 1.0F - maxY;
        String strLeft   = "" + minX;
        String strRight  = "" + maxX;
        String strTop    = "" + maxY;
        String strBottom = "" + minY;
        return (strLeft + "," + strRight + "," + strTop + "," + strBottom);
    }

    /**
     * Tags are joined with commas and nothing is escaped, so a tag that contains a comma comes
     * back as two tags when parsed.
     */
    private String formatTagString( String[] tags ) {
        if (tags == null) {
            return "";
        }
        int n = tags.length;
        StringBuffer result = new StringBuffer();
        for (int t = 0; t < n; t++) {
            if (t > 0) {
                result.append( "," );
            }
            result.append( tags[t] );
        }
        return result.toString();
    }

    /**
     * The array is sized by counting commas first. Empty fields and spaces are kept, so "a,,b"
     * gives "a", "" and "b", "a," ends with "", and "a, b" keeps " b".
     */
    private String[] parseTagString( String tags ) {
        String[] result;
        if ( (tags == null) || (tags.equals("")) ) {
            result = new String[0];
            return result;
        }
        int i = 0;
        int c = 0;
        int n = tags.length();
        for (i = 0; i < n; i++) {
            if (tags.charAt(i) == ',') {
                c++;
            }
        }
        result = new String[c + 1];
        c = 0;
        int si = 0;
        for (i = 0; i < n; i++) {
            if (tags.charAt(i) == ',') {
                result[c++] = tags.substring( si, i );
                si = i + 1;
            }
        }
        result[c++] = tags.substring( si );
        return result;
    }
}
