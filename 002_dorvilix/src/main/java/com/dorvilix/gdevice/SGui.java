/*
 * Builds an AWT panel that shows graph pages on a canvas with scrollbars, an optional row of
 * buttons and an optional strip of page tabs, and hands painting, paging, zooming and printing to
 * an SCanvasPaneController it creates. The constructor reads applet parameters to decide which
 * controls exist, loads a brand image resource, assembles the layout, then makes the controller
 * and passes it preferences. The controller calls back through the view methods for scrollbars,
 * links, popup menus and web-service queries, and through the embedded-file methods to read nested
 * page files. Buttons and dialogs route user actions back into this panel.
 */
package com.dorvilix.gdevice;

import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.PrintJob;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One panel serves as the controller's view and as its source of embedded page files. It also
 * receives its own button events, and the constructor passes this object to the controller it
 * creates.
 */
public class SGui extends Panel
                  implements ActionListener,
                             SCanvasPaneView2,
                             SCanvasPaneController.EmbeddedFileAccess {

    // button names

    static final String BUTTON_OPEN       = "Open";
    /**
     * Each button label doubles as its action command, and actionPerformed compares against these
     * same strings. Changing a label therefore changes the command it must match.
     */
    static final String BUTTON_PRINT      = "Print...";
    static final String BUTTON_ZOOMIN     = "In";
    static final String BUTTON_ZOOMOUT    = "Out";
    static final String BUTTON_ZOOMRECT   = "Rect";
    static final String BUTTON_FILL       = "Fill";
    static final String BUTTON_SELECT     = "Select";
    static final String BUTTON_OPTIONS    = "Options...";
    static final String BUTTON_HELP       = "Help...";
    static final String BUTTON_INFO       = "S-PLUS";
    /**
     * OK and Cancel are used only inside the options dialog and the help dialog, not in the main
     * button row.
     */
    static final String BUTTON_OK         = "OK";
    static final String BUTTON_CANCEL     = "Cancel";

    // members

    Applet m_applet = null;
    /**
     * Built lazily by the first doHitMenu call and then reused, with its items replaced on every
     * call. The listener is created with it and shared by every item, including items inside
     * submenus.
     */
    PopupMenu m_canvasPopupMenu = null;
    ActionListener m_canvasPopupMenuActionListener = null;
	/**
	 * Handed to the controller through getScrollbar and getScrollAdjustable. Their visibility
	 * changes only through setScrollVisible.
	 */
	Scrollbar m_hscroll     = new Scrollbar(Scrollbar.HORIZONTAL);
	Scrollbar m_vscroll     = new Scrollbar(Scrollbar.VERTICAL);
    Panel     m_pagePanel   = new Panel(new BorderLayout());
    /**
     * Page canvas that leaves all drawing to the controller. Exceptions while printing are written
     * to standard output, because print declares no checked exceptions.
     */
    Canvas    m_pageCanvas  = new Canvas() {
                                public void print(Graphics g) {
                                    try {
                                        m_controller.printCanvas(g);
                                    } catch (Exception e) {
                                        e.printStackTrace(System.out);
                                    }
                                }
                                public void paint(Graphics g) {
                                    m_controller.paintCanvas(g);
                                }
                                // Paints directly instead of first clearing to the background
                                // colour as the default update does, so a repaint draws over the
                                // previous frame rather than blanking it.
                                public void update(Graphics g) {
                                    paint(g);
                                }
                            };
    /**
     * Tab strip whose drawing and printing also go to the controller. Only its height is computed
     * here.
     */
    Canvas    m_tabCanvas   = new Canvas() {
                                int m_desiredHeight = 15;
                                boolean m_gotDesiredHeight = false;
                                public Dimension getPreferredSize() {
                                    // The height is measured once, from the current font plus
                                    // three pixels; a font height of 13 gives 16. If no Graphics
                                    // is available yet, the flag is still set, so the fallback of
                                    // 15 stays from then on.
                                    if (!m_gotDesiredHeight) {
                                        Graphics g = getGraphics();
                                        if (g != null) {
                                            m_desiredHeight = g.getFontMetrics().getHeight() + 3;
                                            g.dispose();
                                        }
                                        m_gotDesiredHeight = true;
                                    }
                                    // The width of 100 is only a hint, because BorderLayout
                                    // stretches a South component across the whole panel and uses
                                    // only its preferred height.
                                    return new Dimension(100, m_desiredHeight);
                                }

                                public void paint(Graphics g) {
                                    m_controller.paintTabs(g);
                                }

                                public void update(Graphics g) {
                                    paint(g);
                                }

                                public void print(Graphics g) {
                                    try {
                                        m_controller.printTabsApplet(g);
                                    } catch (Exception e) {
                                        e.printStackTrace(System.out);
                                    }
                                }
                            };
    /**
     * Assigned near the end of the constructor, after every component has been added to the panel.
     */
    SCanvasPaneController m_controller = null;
    /**
     * Button row layout: every component but the last flows left to right and wraps into new rows,
     * and the last one is pinned to the top right corner. Wrapping happens before a button would
     * pass maxXLeft, which leaves room for the pinned component plus a 10 pixel gap.
     */
    FlowLayout m_buttonLayout      = new FlowLayout() {
                                         public Dimension preferredLayoutSize(Container target) {
                                             // The preferred size uses the parent's width, because
                                             // the row's own width is what is being computed.
                                             // layoutContainer below uses the row's own width
                                             // instead.
                                             int targetWidth = target.getParent().getSize().width;
                                             int x = 0, y = 0;
                                             int rowWidth = 0, rowHeight = 0;
                                             Component [] buttons = target.getComponents();
                                             if ((buttons == null) || (buttons.length < 1))
                                                 return new Dimension(0, 0);
                                             Dimension brmp = buttons[buttons.length - 1].getPreferredSize();
                                             // Example: a width of 300 and a last component 60
                                             // wide give maxXLeft 230. With three buttons 80 wide,
                                             // the third would end at 240, so it wraps to x 0 on a
                                             // new row. The max with 10 keeps the limit positive
                                             // on very narrow rows.
                                             int maxXLeft = Math.max(10, targetWidth - brmp.width - 10);
                                             for (int i = 0; i < buttons.length - 1; ++i) {
                                                 Dimension bp = buttons[i].getPreferredSize();
                                                 // The x > 0 test places the first button of a row
                                                 // even when it alone is wider than the limit, so a
                                                 // single wide button never leaves an empty row above
                                                 // it.
                                                 if (x > 0 && x + bp.width > maxXLeft) {
                                                     x = 0;
                                                     // The new row starts at the lowest bottom edge seen
                                                     // so far, so rows of mixed height never overlap.
                                                     y = rowHeight;
                                                 }
                                                 rowWidth = Math.max(rowWidth, x + bp.width);
                                                 rowHeight = Math.max(rowHeight, y + bp.height);
                                                 x += bp.width;
                                             }
                                             // Continuing the example: the widest left-hand row is
                                             // 160, adding 60 for the pinned component gives 220,
                                             // and that is capped at the available width of 300.
                                             rowWidth = Math.min(targetWidth, rowWidth + brmp.width);
                                             // The pinned component sits on the first row, so it
                                             // raises the height only when it is taller than all
                                             // the wrapped rows together.
                                             rowHeight = Math.max(rowHeight, brmp.height);
                                             return new Dimension(rowWidth, rowHeight);
                                         }

                                         // Minimum equals preferred, so a container asking for the
                                         // minimum still gets room for every wrapped row.
                                         public Dimension minimumLayoutSize(Container target) {
                                             return preferredLayoutSize(target);
                                         }

                                         public void layoutContainer(Container target) {
                                             int targetWidth = target.getSize().width;
                                             int x = 0, y = 0;
                                             int rowHeight = 0;
                                             Component [] buttons = target.getComponents();
                                             if ((buttons == null) || (buttons.length < 1))
                                                 return;
                                             Component brm = buttons[buttons.length - 1];
                                             Dimension brmp = brm.getPreferredSize();
                                             int maxXLeft = Math.max(10, targetWidth - brmp.width - 10);
                                             for (int i = 0; i < buttons.length - 1; ++i) {
                                                 Component b = buttons[i];
                                                 Dimension bp = b.getPreferredSize();
                                                 if (x > 0 && x + bp.width > maxXLeft) {
                                                     x = 0;
                                                     y = rowHeight;
                                                 }
                                                 b.setBounds(x, y, bp.width, bp.height);
                                                 rowHeight = Math.max(rowHeight, y + bp.height);
                                                 x += bp.width;
                                             }
                                             // The last component is right-aligned on the top row
                                             // and clamped to x 0 when it is wider than the row
                                             // itself.
                                             brm.setBounds(Math.max(0, targetWidth - brmp.width), 0, brmp.width, brmp.height);
                                         }
                                     };
    
    /**
     * Resource name read next to this class in the constructor.
     */
    String    m_brandImageFilename = "splusbutton.gif";
    /**
     * When true, the constructor repaints the image's background colour light gray to blend with
     * the panel.
     */
    boolean   m_brandImageMapBackground = true;
    /**
     * Image and size are set together, only after every loading check passes. Otherwise they stay
     * null, 0 and 0, and the text button is used instead of BrandButton.
     */
    Image     m_brandImage = null;
    int       m_brandImageWidth = 0;
    int       m_brandImageHeight = 0;

    /**
     * Page opened by showInfo through doHitURL. It is resolved against the document base, so
     * showing it needs an applet.
     */
    private static final String m_brandURL =  "http://www.vendor.example/graphlets";
    /**
     * Label of the plain text button used when the brand image is not usable.
     */
    private static final String m_brandName = "S-PLUS";

    /**
     * Print settings shared with the options dialog and printAction. m_printMulti prints every
     * page, m_printAll prints the current page unzoomed, and m_printSelections matches the "Print
     * selected regions" option. The constructor replaces these defaults with applet parameters.
     */
    public boolean m_printMulti = false;
    public boolean m_printSelections = true;
    public boolean m_printAll = false;

    /**
     * Directory of the last file picked in openFile, where the next file dialog starts. It is null
     * until a file has been chosen.
     */
    String m_lastFileDirectory = null;

    /**
     * Builds the panel outside any applet. Every parameter then takes its default, and links can
     * only be logged.
     */
    public SGui() {
        this(null);
    }
    
    /**
     * Order matters here. The brand image is loaded before the buttons so the brand choice can
     * test it, components are added before the controller is made, and preferences go to the
     * controller only once it exists. Any failure while loading the image is logged and leaves the
     * panel without the image.
     */
    public SGui(Applet applet) {
        super(new BorderLayout());
        setBackground(Color.lightGray);
        m_applet = applet;

        // get the brand's image

        try {
            // read the image's bytes

            InputStream is = getClass().getResourceAsStream(m_brandImageFilename);
            // Reading stops when available() reports nothing, when read returns less than 1, or
            // when the buffer is full. A full buffer asks read for 0 bytes, which returns 0 and
            // ends the loop, so at most 10000 bytes are kept.
            byte [] bytes = new byte[10000];
            int nread = 0;
            try {
                while (is.available() > 0) {
                    int nr = is.read(bytes, nread, bytes.length - nread);
                    if (nr < 1)
                        break;
                    nread += nr;
                }
            } finally {
                // A missing resource leaves is null, so the available() call above throws first.
                // Nothing is closed in that case, and the outer catch logs the error.
                if (is != null)
                    is.close();
            }
        
            // create the image
            
            Toolkit kit = Toolkit.getDefaultToolkit();
            // Only the nread bytes actually read are decoded.
            Image img = kit.createImage(bytes, 0, nread);
        
            // wait for it to load; check for errors

            MediaTracker imageTracker = new MediaTracker(this);
            imageTracker.addImage(img, 0);
            // Waits up to two seconds. A timeout is not an error by itself, but an image whose
            // size is still unknown then fails the size check below.
            imageTracker.waitForAll(2000);
            if (imageTracker.isErrorAny())
                throw new Exception("MediaTracker error");

            // make sure the image's dimensions are valid

            int wid = img.getWidth(this);
            int hgt = img.getHeight(this);
            // getWidth and getHeight return -1 while the size is not yet known, which this check
            // rejects along with empty images.
            if (wid < 1 || hgt < 1)
                throw new Exception("image too small: " + wid + " x " + hgt);

            // map the image's background color (top right pixel) to light gray
            
            if (m_brandImageMapBackground) {
                // Pixels come back in default RGB, one int each, row by row with a scan width of
                // wid.
                int [] pixels = new int[wid * hgt];
                PixelGrabber pixelGrabber = new PixelGrabber(img, 0, 0, wid, hgt, pixels, 0, wid);
                if (!pixelGrabber.grabPixels())
                    throw new Exception("PixelGrabber error");

                // Index wid - 1 is the last pixel of the first row, the top right corner. Every
                // pixel of exactly that colour, alpha included, becomes light gray.
                int transparentRGB = pixels[wid - 1];
                int lightGrayRGB = Color.lightGray.getRGB();
                for (int i = 0; i < pixels.length; ++i) {
                    int c = pixels[i];
                    if (c == transparentRGB)
                        c = lightGrayRGB;
                    // Sets the alpha byte to full, so the rebuilt image has no transparent or
                    // translucent pixels.
                    c |= 0xFF000000;
                    pixels[i] = c;
                }
        
                ImageProducer ip = new MemoryImageSource(wid, hgt, pixels, 0, wid);
                img = SGraphCommand.createImage(ip);
            }
    
            // save off image and its pixel dimensions

            m_brandImageWidth = wid;
            m_brandImageHeight = hgt;
            m_brandImage = img;
        } catch (Exception e) {
            System.out.println("Error reading " + m_brandImageFilename + ": " + e);
        }

        Container buttons = new Panel(m_buttonLayout);
        
        // In, Out and Fill come as a group, and Rect is offered only within that group because
        // propRectButton also requires propResizeButtons.
        if (propResizeButtons()) {
            buttons.add(newActionButton(BUTTON_ZOOMIN));
            buttons.add(newActionButton(BUTTON_ZOOMOUT));
            if (propRectButton())
                buttons.add(newActionButton(BUTTON_ZOOMRECT));
            buttons.add(newActionButton(BUTTON_FILL));
        }

        if (propSelectButton())
            buttons.add(newActionButton(BUTTON_SELECT));
        if (propOptionsButton())
            buttons.add(newActionButton(BUTTON_OPTIONS));
        if (propPrintButton())
            buttons.add(newActionButton(BUTTON_PRINT));
        if (propHelpButton())
            buttons.add(newActionButton(BUTTON_HELP));
        // m_buttonLayout always pins the last component to the right. Without a brand button, an
        // empty label takes that slot so every real button flows from the left. For example, only
        // Help gives Help at the left and the blank label at the right. With no buttons at all,
        // nothing is added.
        if (!propBrandButton()) {
            if (buttons.getComponentCount() > 0)
                buttons.add(new Label(""));
        } else if (m_brandImage != null && m_brandImageWidth > 1 && m_brandImageHeight > 1)
            buttons.add(new BrandButton(this));
        else
            buttons.add(newActionButton(BUTTON_INFO, m_brandName));

        m_pagePanel.add("Center", m_pageCanvas);
        m_pagePanel.add("East", m_vscroll);
        m_pagePanel.add("South", m_hscroll);

        // add buttons only if present
        
        if (buttons.getComponentCount() > 0)
            add("North", buttons);
        
        // add the page area
        
        add("Center", m_pagePanel);
        // Tabs shown at start depend on the parameter; afterwards setOptionDisplayPageTabs adds or
        // removes the same canvas.
        if (propTabs())
            add("South", m_tabCanvas);

        // make a controller

        m_controller = new SCanvasPaneController(this);
        
        // allow setting some preferences
        
        m_controller.setShowMouseLocation(getAppletParameter("spjgraph.mouse.position", false));
        m_controller.setShowActiveRegions(getAppletParameter("spjgraph.active.regions", true));
        m_controller.setBackgroundBorders(true);
        // The parsed colour is read as red, green, blue and alpha at indexes 0 to 3. A null result
        // is passed on as a null colour.
        int[] highlight = SGraphCommand.readRGBAString(getAppletParameterString("spjgraph.selection.highlight.color"));
        m_controller.setSelectionHighlightColor(highlight == null ? null : new Color(highlight[0], highlight[1], highlight[2], highlight[3]));
        m_controller.setSelectionHighlightMode(getAppletParameterString("spjgraph.selection.highlight.mode"));
        m_controller.setHighlightOutline(propHighlightOutline());
        m_controller.setDebug(propDebug());
        // Accepts only 1 to 16; anything else, or a missing value, gives 1 (see
        // getAppletNumericParameter).
        m_controller.setAnnotationTextColor(getAppletNumericParameter("spjgraph.annotationtext.color", 1));
        
        // get the print properties

        m_printMulti = getAppletParameter("spjgraph.print.multi", false);
        m_printAll = getAppletParameter("spjgraph.print.unzoomed", false);
        m_printSelections = getAppletParameter("spjgraph.print.selections", true);
    }

    // SCanvasPaneView2 implementation...

    public Component getCanvasComponent() {
        return m_pageCanvas;
    }

    public Component getTabComponent() {
        return m_tabCanvas;
    }

    /**
     * Any orientation other than HORIZONTAL maps to the vertical scrollbar here and in the methods
     * below.
     */
    public Adjustable getScrollAdjustable(int orientation) {
        return getScrollbar(orientation);
    }

    public Scrollbar getScrollbar(int orientation) {
        return (orientation == Adjustable.HORIZONTAL ? m_hscroll : m_vscroll);
    }

    public boolean getScrollVisible(int orientation) {
        return getScrollbar(orientation).isVisible();
    }

    /**
     * Lays the panel out again only when visibility really changes, not on every call.
     */
    public void setScrollVisible(int orientation, boolean show) {
        if (show != getScrollVisible(orientation)) {
            getScrollbar(orientation).setVisible(show);
            validate();
        }
    }

    /**
     * A relative url is resolved against the applet's document base, so "page2.html" opens beside
     * the hosting page, and a null window means _top. Outside an applet, or with a malformed URL,
     * the failure is only logged.
     */
    public void doHitURL(String url, String window) {
        try {
            if (url == null)
                return;
            if (window == null)
                window = "_top";

            System.out.println("showDocument(" + url + ", " + window + ")");

            if (m_applet == null) {
                throw new Exception("Not in applet");
            }

            URL hlink = new URL(m_applet.getDocumentBase(), url);
            m_applet.getAppletContext().showDocument(hlink, window);
        } catch (Exception e) {
            System.out.println("Can't show URL " + url + " (" + e.getMessage() + ")");
        }
    }

    /**
     * Labels and commands are paired by index up to the shorter list, so 3 labels and 2 commands
     * give a two-item menu. Null lists or an empty pairing show nothing.
     */
    public void doHitMenu(String title, String[] labels, String[] commands, int x, int y) {
        // bail if incompatible lists
        
        if (labels == null || commands == null)
            return;
        int n = Math.min(labels.length, commands.length);
        if (n < 1)
            return;

        // lazy create a popup menu
        
        if (m_canvasPopupMenu == null) {
            // The menu is attached to the page canvas once, which show needs because the canvas is
            // the origin for x and y. Later calls reuse the same menu.
            m_canvasPopupMenu = new PopupMenu();
            m_canvasPopupMenuActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    String command = event.getActionCommand();
                    if (command != null && m_controller != null) {
                        // The chosen item's command string is handed to the controller's
                        // doHitAction.
                        m_controller.doHitAction(command);
                    }
                }
            };
            m_pageCanvas.add(m_canvasPopupMenu);
        }

        // set the labels and actions

        m_canvasPopupMenu.removeAll();
        for (int i = 0; i < n; ++i) {
            MenuItem mi = new MenuItem(labels[i]);
            mi.setActionCommand(commands[i]);
            mi.addActionListener(m_canvasPopupMenuActionListener);
            m_canvasPopupMenu.add(mi);
        }

        // show it
        
        m_canvasPopupMenu.show(m_pageCanvas, x, y);
    }
    
    /**
     * Same lazy popup as the flat version, but the items come from two parallel trees built by
     * constructMenu. The label tree's root object becomes the menu label.
     */
    public void doHitMenu(STreeNode labels, STreeNode commands, int x, int y) {
        // bail if either tree is missing or empty
        
        if (labels == null || commands == null)
            return;
        if (labels.getChildCount() < 1 || commands.getChildCount() < 1)
            return;

        // lazy create a popup menu
         
        if (m_canvasPopupMenu == null) {
            m_canvasPopupMenu = new PopupMenu();
            m_canvasPopupMenuActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    String command = event.getActionCommand();
                    if (command != null && m_controller != null) {
                        m_controller.doHitAction(command);
                    }
                }
            };
            m_pageCanvas.add(m_canvasPopupMenu);
        }
        
        // build the menu and show it
        
        m_canvasPopupMenu.removeAll();
        constructMenu(m_canvasPopupMenu, labels, commands);
        m_canvasPopupMenu.show(m_pageCanvas, x, y);
    }

    /**
     * Walks the label and command trees in step, using the shorter child count at each level. A
     * child pair where either side is a leaf becomes an item, and a null or empty command makes
     * that item disabled. A pair with children on both sides becomes a submenu built the same way.
     * Example: labels A and B(B1) with commands cmdA and x(cmdB1) give item A plus submenu B
     * holding B1.
     */
    protected void constructMenu(Menu parent, STreeNode labels, STreeNode commands) {
        // set the label of the parent menu
        
        parent.setLabel((String)labels.getUserObject());
        
        // iterate over the list of children incrementing the item number
        // so we don't exceed the length of either list
        
        for (int index = 0, n1 = labels.getChildCount(), n2 = commands.getChildCount(),
                 n = Math.min(n1, n2);
             index < n;
             ++index) {
            STreeNode labels_child = labels.getChildAt(index);
            STreeNode commands_child = commands.getChildAt(index);
            MenuItem mi;
            if (labels_child.isLeaf() || commands_child.isLeaf()) {
                // if at least one is a leaf, create a menu item
                mi = new MenuItem((String)labels_child.getUserObject());
                String s = (String)commands_child.getUserObject();
                if (s != null && s.length() > 0) {
                    mi.setActionCommand(s);
                    mi.addActionListener(m_canvasPopupMenuActionListener);
                } else {
                    mi.setEnabled(false);
                }
                parent.add(mi);
            } else {
                // else create a submenu and add it to the parent
                Menu menu = new Menu();
                constructMenu(menu, labels_child, commands_child);
                parent.add(menu);
            }
        }
    }

    /**
     * Reads URL, TITLE or LABEL, and TARGET from the action, and sends a SOAP request built from
     * its INPUT children. On success it appends label and link pairs to the two trees for a popup.
     * It returns false only when the query gave no response; a missing URL or a malformed reply
     * throws instead.
     */
    public boolean doHitQueryWebService(XMLElement workingMacroAction,
                                        STreeNode labels,
                                        STreeNode commands,
                                        boolean visibleErrors)
                throws Exception
    {
        // get the URL

        String urlName = workingMacroAction.getProperty("URL");
        if (urlName == null) {
            throw new Exception("No URL specified for the web service");
        }

        // get the menu title

        String title = workingMacroAction.getProperty("TITLE", "");
        // An absent or empty TITLE falls back to LABEL, and then to an empty string.
        if (title.equals("")) {
            title = workingMacroAction.getProperty("LABEL", "");
        }

        // get the target for the anchors

        String target = workingMacroAction.getProperty("TARGET", "_top");

        // create the SOAP query

        String soapReq = getSoapFromAction(workingMacroAction);

        // make the query

        String soapResponse = queryWebService(urlName, soapReq, visibleErrors);
        if (soapResponse == null) {
            return false;
        }

        // set/clear the popup menu title by putting the title label
        // in the sub-menu mode parameters tree

        labels.setUserObject(title);
                    
        // The reply's items are added after any children the trees already hold.
        parseSoapResponse(soapResponse, labels, commands, target);

        return true;
    }
    
    /**
     * Builds a SOAP 1.1 envelope that calls METHOD in NAMESPACE, with one child element per usable
     * INPUT child. Example: NAME x and VALUE 5 become an element x of type xsd:string holding 5.
     * Inputs without NAME or VALUE, inputs with an unmapped type, and non-INPUT children are
     * logged and skipped.
     */
    protected String getSoapFromAction(XMLElement action) throws Exception {

        String methodName = action.getProperty("METHOD");
        String namespace = action.getProperty("NAMESPACE");
        if ((methodName == null) || (namespace == null)) {
            throw new Exception("No method and/or namespace specified");
        }

        // accumulate all of the child <input> elements

        String innerXML = "";

        Enumeration kids = action.enumerateChildren();

        while (kids.hasMoreElements()) {

            XMLElement item = (XMLElement)kids.nextElement();

            String item_name = item.getTagName();

            if (item_name.equalsIgnoreCase("INPUT")) {

                String inputName = item.getProperty("NAME");
                String inputValue = item.getProperty("VALUE");

                if ((inputName == null) || (inputValue == null)) {
                    System.out.println("An <input> element in a " +
                                       "<query> element has no name and/or value; ignored.");
                    continue;
                }

                // A null result from getXsiType drops this input.
                String typeStr = getXsiType(item.getProperty("TYPE"));

                if (typeStr == null) {
                    System.out.println("Unrecognized <input> type in a " +
                                       "<query> element; ignored.");
                    continue;
                }

                // make up this <input> as a soap element

                innerXML = innerXML +
                           "   <" + inputName +
                           " xsi:type=\"" + typeStr + "\">" +
                           inputValue + "</" + inputName + ">\n";

            } else {

                System.out.println("Ignored " + item_name + " element in <query> element." );

            }
        } // end of parsing kids


        String soapOut =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                      "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                      "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                    " <soapenv:Body>\n" +
                    "  <ns1:" + methodName + " " +
                    "soapenv:encodingStyle=" + "\"http://schemas.xmlsoap.org/soap/encoding/\" " +
                    "xmlns:ns1=\"" + namespace + "\">\n" +
                     innerXML +
                    "  </ns1:" + methodName + ">\n" +
                    " </soapenv:Body>\n" +
                    "</soapenv:Envelope>\n";

        return soapOut;
    }
    
    /**
     * Returns xsd:string for any TYPE value, including a missing one; being protected, it can be
     * overridden in a subclass.
     */
    protected String getXsiType(String typeStr) {
        // default
        return "xsd:string";
    }

    /**
     * Posts soapVars as UTF-8 to serviceName, resolved against the applet's document base, and
     * returns the reply with every line ended by a newline. Only an IOException is caught: it is
     * logged, shown in a dialog when visibleErrors is set, and turned into a null return. Other
     * exceptions reach the caller.
     */
    protected String queryWebService(String serviceName, String soapVars, boolean visibleErrors)
                        throws MalformedURLException, NullPointerException, Exception
    {
        try {
            // form the URL with the web service name relative to the applet's location

            URL urlName = new URL(m_applet.getDocumentBase(), serviceName);
            URLConnection conn = urlName.openConnection();

            // see that the connection was made

            if (conn == null) {
                throw new NullPointerException("Unable to open connection to " + urlName.getHost());
            }
            conn.setRequestProperty("method", "POST");
            // setDoOutput(true) must come before getOutputStream, which is how the request body is
            // sent.
            conn.setDoOutput(true);
            conn.setRequestProperty(
                "content-type", "text/xml; charset=utf-8");
            conn.setRequestProperty(
                "accept", "text/*");
            conn.setRequestProperty("cache-control", "no-cache");
            conn.setRequestProperty("pragma", "no-cache");
            conn.setRequestProperty("soapaction", "\"\"");
            // The body is fully written and the writer closed before the response stream is
            // opened.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            try {
                out.print(soapVars);
                out.flush();
            } finally {
                out.close();
            }
            BufferedReader browser =
                new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer str = new StringBuffer();
            String str1;
            try {
                while ((str1 = browser.readLine()) != null) {
                    // readLine strips line endings, so each line gets a newline back, and a reply
                    // without a final newline gains one.
                    str.append(str1 + '\n');
                }
            } finally {
                browser.close();
            }
            return str.toString();

        } catch (IOException e) {
            if (visibleErrors) {
                new MessageDialog(this, getTopLevelFrame(), "Error",
                    "Unable to access web service.  Please try again later or consult an administrator.").show();
            }
            System.out.println(e.toString());
            return null;
        }
    }

    /**
     * Expects exactly one child at each of three levels (envelope, body, response element) and
     * throws when any level has zero children or more than one.
     */
    protected void parseSoapResponse(String soapResponse, STreeNode labels, STreeNode commands, String target)
                throws Exception
    {
        XMLElement soapTree = new XMLElement();
        soapTree.parseString(soapResponse);

        // check for one and only one child, "soapenv:Envelope",
        // otherwise we're confused

        Vector kids = soapTree.getChildren();
        if (kids.size() != 1) {
            throw new Exception("Error in SOAP response:  envelope has multiple child elements");
        }

        // check for one and only one child, "soapenv:Body",
        // otherwise we're confused

        kids = ((XMLElement)kids.elementAt(0)).getChildren();
        if (kids.size() != 1) {
            throw new Exception("Error in SOAP response:  body has multiple child elements");
        }

        // check for one and only one child,
        // otherwise we're confused

        kids = ((XMLElement)kids.elementAt(0)).getChildren();
        if (kids.size() != 1) {
            throw new Exception("Error in SOAP response:  response has multiple child elements");
        }

        // kids of this response contain alternating <item> elements
        // that contain the label value and URL

        Enumeration enumer = ((XMLElement)kids.elementAt(0)).enumerateChildren();

        String label = null;
        boolean foundLabel = false;

        while (enumer.hasMoreElements()) {

            XMLElement xe = (XMLElement)enumer.nextElement();

            if (!xe.getTagName().equalsIgnoreCase("ITEM")) {
                continue;
            }

            // if we're looking for a label, then we don't do much

            if (!foundLabel) {
                label = xe.getContents();
                if (label == null) {
                    continue;
                }
                foundLabel = true;
                continue;
            }

            // if we're looking for a URL, create an anchor

            String URL = xe.getContents();
            if (URL == null) {
                continue;
            }
            labels.add(new STreeNode(label));
            // The command stored for the entry is link element text carrying the URL as href and
            // the action's target.
            commands.add(new STreeNode("<link href=\"" + URL + "\" " + "target=\"" + target + "\"/>"));
            foundLabel = false;
        }
    }

    /**
     * Errors are only written to standard output.
     */
    public void doHitError(String action, String errorMessage) {
        System.out.println("Error: " + errorMessage + "\n" + "in action:\n" + action);
    }

    /**
     * Commands are only logged, not run.
     */
    public void doExec(String cmd, String language) {
        System.out.println("Exec: " + cmd + " (language=" + language + ")");
    }

    /**
     * Appends one page through the controller.
     */
    public void addCanvas(SCanvasAWT canvas) {
        m_controller.addCanvas(canvas);
    }
    
    public int getTabCount() {
        return m_controller.getTabCount();
    }

    // -- pages, tags, zoom and options for SApplet; pages are numbered from 0 ---------

    public String getCurrentPageTagName() { return m_controller.getCurrentPageTagName(); }
    public int getCurrentPageNumber() { return m_controller.getCurrentPageNumber(); }
    public int getNumberPages() { return m_controller.getNumberPages(); }
    public void setCurrentPageByTagName(String tagName) { m_controller.setCurrentPageByTagName(tagName); }
    public void setCurrentPageByNumber(int pageNumber) { m_controller.setCurrentPageByNumber(pageNumber); }
    public void setCurrentPageBack() { m_controller.setCurrentPageBack(); }
    public void setCurrentPageForward() { m_controller.setCurrentPageForward(); }
    /** -1 when no page has the tag name. */
    public int getPageWithTagName(String tagName) { return m_controller.getTabNumberFromTagName(tagName); }
    public String getPageTagName(int page) { return m_controller.getTabTagName(page); }
    public String getPageTag(int page) { return m_controller.getTabTag(page); }
    public String getPageTitle(int page) { return m_controller.getTabTitle(page); }
    public void setPageTag(int page, String tag) { m_controller.setTabTag(page, tag); }
    public void setPageTitle(int page, String title) { m_controller.setTabTitle(page, title); }
    public void removePage(int page) { m_controller.removeTabAt(page); }
    public void removeAllPages() { m_controller.removeAllPages(); }
    /**
     * insertPage puts an empty canvas at the given index, and addPage appends one at the end.
     */
    public void insertPage(int page) { m_controller.addCanvas(new SCanvasAWT(), page); }
    public void addPage() { m_controller.addCanvas(new SCanvasAWT()); }

    public void clearSelectedTags() { m_controller.clearSelectedTags(); }
    public void addSelectedTag(String tag) { m_controller.addSelectedTag(tag); }
    public void removeSelectedTag(String tag) { m_controller.removeSelectedTag(tag); }
    public void toggleSelectedTag(String tag) { m_controller.toggleSelectedTag(tag); }
    public boolean isSelectedTag(String tag) { return m_controller.isSelectedTag(tag); }

    public SCanvasRectangle getSelectionRect() { return m_controller.getSelectionRect(); }
    public void setSelectionRect(SCanvasRectangle rect) { m_controller.setSelectionRect(rect); }
    public boolean getSelectionRectShiftDown() { return m_controller.getSelectionRectShiftDown(); }
    public void setSelectionRectShiftDown(boolean down) { m_controller.setSelectionRectShiftDown(down); }
    public boolean getSelectionRectControlDown() { return m_controller.getSelectionRectControlDown(); }
    public void setSelectionRectControlDown(boolean down) { m_controller.setSelectionRectControlDown(down); }
    public String[] getTagsInRect(SCanvasRectangle rect) { return m_controller.getTagsInRect(rect); }
    /** Selects the tags in the selection rectangle as a mouse sweep with its keys would. */
    public void selectTagsFromSelectionRect() { m_controller.selectRect(); }
    public double getZoom() { return m_controller.getZoom(); }
    public void setZoom(double zoom) { m_controller.setZoom(zoom); }
    public void setZoomToRect(SCanvasRectangle rect) { m_controller.setZoomToRect(rect); }

    /**
     * These option accessors call static methods of SCanvasPaneController, so the settings are not
     * tied to this panel's controller.
     */
    public boolean getOptionDisplayMousePosition() { return SCanvasPaneController.getShowMouseLocation(); }
    public void setOptionDisplayMousePosition(boolean show) { SCanvasPaneController.setShowMouseLocation(show); }
    public boolean getOptionEnableActiveRegions() { return SCanvasPaneController.getShowActiveRegions(); }
    public void setOptionEnableActiveRegions(boolean show) { SCanvasPaneController.setShowActiveRegions(show); }
    public int getOptionMousePositionDigits() { return SCanvasPaneController.getLocatorFractionDigits(); }
    public void setOptionMousePositionDigits(int digits) { SCanvasPaneController.setLocatorFractionDigits(digits); }
    /**
     * Reports the live layout rather than the parameter; see nowShowingTabs.
     */
    public boolean getOptionDisplayPageTabs() { return nowShowingTabs(); }
    /** The tab canvas is added or removed only when the state changes, then the panel is laid out again. */
    public void setOptionDisplayPageTabs(boolean show) {
        boolean prevShow = nowShowingTabs();
        if (prevShow && !show) {
            remove(m_tabCanvas);
            validate();
        } else if (!prevShow && show) {
            add("South", m_tabCanvas);
            validate();
        }
    }
    public boolean getOptionPrintMultiplePages() { return m_printMulti; }
    public void setOptionPrintMultiplePages(boolean multi) { m_printMulti = multi; }
    public boolean getOptionPrintUnzoomedPage() { return m_printAll; }
    public void setOptionPrintUnzoomedPage(boolean all) { m_printAll = all; }
    public boolean getOptionPrintSelectedRegions() { return m_printSelections; }
    public void setOptionPrintSelectedRegions(boolean selections) { m_printSelections = selections; }

    // SCanvasPaneController.EmbeddedFileAccess implementation: pages whose tag names an SPJ file

    public Vector getEmbeddedCanvasVector(String spjFileName) throws Exception {
        // Inside an SApplet the name is opened through openGraphStream; otherwise it is treated as
        // a local file path. A null stream throws, and an opened stream is closed whether or not
        // parsing succeeds.
        InputStream in = (m_applet instanceof SApplet) ?
            ((SApplet)m_applet).openGraphStream(spjFileName) : new FileInputStream(spjFileName);
        if (in == null)
            throw new Exception("Can't open SPJ file: " + spjFileName);
        try {
            return XML.readCanvasVector(in);
        } finally {
            in.close();
        }
    }

    /**
     * Gives a canvas this panel's document base, or null outside an applet, plus the clip-identify
     * and debug parameters. loadInputStream does the same for every page it reads.
     */
    public void prepareEmbeddedCanvas(SCanvasAWT sc) {
        sc.setDocumentBase(m_applet == null ? null : m_applet.getDocumentBase());
        sc.setClipIdentify(propClipIdentify());
        sc.setDebug(propDebug());
        sc.setInApplet(m_applet != null);
    }

    // -- gui implementation ----------------------------------------------------------
    // user interface

    Button newActionButton(String label) {
        return newActionButton(label, label);
    }

    /**
     * Label and command may differ, as for the brand text button, whose label is the brand name
     * but whose command is BUTTON_INFO.
     */
    Button newActionButton(String label, String actionCommand) {
        Button b = new Button(label);
        b.setActionCommand(actionCommand);
        b.addActionListener(this);
        return b;
    }
    
    /**
     * Dispatches on the command string. Zoom in multiplies by 1.5 and zoom out by 2/3, so one of
     * each returns to the starting zoom (1.5 × 2/3 = 1). Unknown commands do nothing.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals(BUTTON_OPEN)) {
            openFile();
        } else if (actionCommand.equals(BUTTON_PRINT)) {
            printAction();
        } else if (actionCommand.equals(BUTTON_ZOOMIN)) {
            m_controller.zoom(1.5);
        } else if (actionCommand.equals(BUTTON_ZOOMOUT)) {
            m_controller.zoom(2.0 / 3.0);
        } else if (actionCommand.equals(BUTTON_ZOOMRECT)) {
            m_controller.zoomToRect();
        } else if (actionCommand.equals(BUTTON_FILL)) {
            m_controller.setAutoZoom(true);
        } else if (actionCommand.equals(BUTTON_SELECT)) {
            m_controller.selectRect();
        } else if (actionCommand.equals(BUTTON_INFO)) {
            showInfo();
        } else if (actionCommand.equals(BUTTON_OPTIONS)) {
            showOptions();
        } else if (actionCommand.equals(BUTTON_HELP)) {
            showHelp();
        }
    }

    /**
     * Lightweight button that draws the brand image with a bevelled edge. It opens the info page
     * on a left click that both starts and ends inside it.
     */
    static class BrandButton extends Component implements MouseListener {
        
        private final SGui gui;

        BrandButton(SGui gui) {
            this.gui = gui;
            m_showButtonDown = false;
            m_buttonDown = false;
            addMouseListener(this);
        }

        public Dimension getPreferredSize() {
            // Adds 5 pixels to each dimension of the image: the image sits at offset 2, or 3 when
            // pressed, and the bevel lines fill the edges.
            return new Dimension(3 + 2 + gui.m_brandImageWidth, 3 + 2 + gui.m_brandImageHeight);
        }
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        public void paint(Graphics g) {
            g.setColor(Color.lightGray);
            // rt and bt are the last pixel column and row; a 40 by 20 image gives rt 44 and bt 24.
            int rt = 3 + 2 + gui.m_brandImageWidth - 1;
            int bt = 3 + 2 + gui.m_brandImageHeight - 1;
            g.fillRect(0, 0, rt + 1, bt + 1);
            // Moving the image one pixel right and down when pressed, together with the swapped
            // bevel colours, gives the pressed look.
            int os = (m_showButtonDown ? 3 : 2);
            g.drawImage(gui.m_brandImage, os, os, this);

            // Raised look: white on top and left, black and dark gray on bottom and right. The
            // pressed look reverses these sides.
            g.setColor(Color.white);
            if (m_showButtonDown) {
                g.drawLine(1, bt, rt, bt);
                g.drawLine(rt, 1, rt, bt);
            } else {
                g.drawLine(0, 0, rt - 1, 0);
                g.drawLine(0, 0, 0, bt - 1);
            }

            g.setColor(Color.black);
            if (m_showButtonDown) {
                g.drawLine(0, 0, rt, 0);
                g.drawLine(0, 0, 0, bt);
            } else {
                g.drawLine(0, bt, rt, bt);
                g.drawLine(rt, 0, rt, bt);
            }

            g.setColor(Color.darkGray);
            if (m_showButtonDown) {
                g.drawLine(1, 1, rt - 1, 1);
                g.drawLine(1, 1, 1, bt - 1);
            } else {
                g.drawLine(1, bt - 1, rt - 1, bt - 1);
                g.drawLine(rt - 1, 1, rt - 1, bt - 1);
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        /**
         * A press counts only for the left button inside the bounds, and the drawn look follows
         * that result.
         */
        public void mousePressed(MouseEvent e) {
            m_buttonDown = leftButtonEvent(e) && insideButton(e);
            showButtonDown(m_buttonDown);
        }

        /**
         * The look is reset and the pending press cleared first, so releasing outside or with
         * another button cancels without opening anything.
         */
        public void mouseReleased(MouseEvent e) {
            showButtonDown(false);
            boolean buttonDown = m_buttonDown;
            m_buttonDown = false;
            if (buttonDown && leftButtonEvent(e) && insideButton(e)) {
                gui.showInfo();
            }
        }

        /**
         * Coming back in while a valid press is still held shows the pressed look again; leaving
         * always shows it raised.
         */
        public void mouseEntered(MouseEvent e) {
            showButtonDown(m_buttonDown);
        }

        public void mouseExited(MouseEvent e) {
            showButtonDown(false);
        }

        void showButtonDown(boolean down) {
            m_showButtonDown = down;
            repaint();
        }

        /**
         * True when button 1's mask is set, or when no button mask is set at all. Example:
         * modifiers holding only BUTTON3_MASK give primary false, secondary false and third true,
         * so the result is false.
         */
        boolean leftButtonEvent(MouseEvent e) {
            int mod = e.getModifiers();
            boolean primary = (mod & InputEvent.BUTTON1_MASK) != 0;
            boolean secondary = !primary && (mod & InputEvent.BUTTON2_MASK) != 0;
            boolean third = !primary && !secondary && (mod & InputEvent.BUTTON3_MASK) != 0;
            return primary || !secondary && !third;
        }

        /**
         * Both ends are inclusive, so x equal to the full width still counts as inside.
         */
        boolean insideButton(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            return x >= 0 && x <= 3 + 2 + gui.m_brandImageWidth && y >= 0 && y <= 3 + 2 + gui.m_brandImageHeight;
        }

        boolean m_showButtonDown;
        boolean m_buttonDown;
    }

    /**
     * Opens the brand page in the _top window, the default for a null window.
     */
    void showInfo() {
        doHitURL(m_brandURL, null);
    }
    
    /**
     * Climbs to the topmost container and returns it only when it is a Frame; otherwise it returns
     * null, which the dialogs then receive as their owner.
     */
    Frame getTopLevelFrame() {
        Component c = this;
        while (c.getParent() != null) {
            c = c.getParent();
        }
        return (c instanceof Frame ? (Frame)c : null);
    }

    /**
     * Chooses between two print paths. When the graph factory is an SFactory it calls
     * SGuiPrintable.printControllerPages by reflection; otherwise it uses the Toolkit PrintJob.
     * Any exception is printed, and a SecurityException is also shown in a dialog.
     */
    void printAction() {
        try {
            // The Graphics2D path reaches SGuiPrintable through reflection.
            if (SGraphCommand.getFactory() instanceof SFactory) {
                
                // call SGuiPrintable.printControllerPages through reflection
                
                Class c = Class.forName("com.dorvilix.gdevice.SGui$SGuiPrintable");
                Method m = c.getMethod("printControllerPages",new Class[] {
                    SCanvasPaneController.class,
                    Boolean.TYPE, Boolean.TYPE, Boolean.TYPE
                });
                // The method is static, so the target is null, and the three flags are boxed to
                // match its boolean parameters.
                m.invoke(null, new Object [] {
                    m_controller,
                    new Boolean(m_printMulti),
                    new Boolean(m_printSelections),
                    new Boolean(m_printAll)
                });
                
            } else {

                // get the main Frame
                
                Frame frame = getTopLevelFrame();


                // get the current selected tab and how many there are

                int selectedTab = m_controller.getSelectedTab();
                int tabCount = m_controller.getTabCount();
                
                // get a print job

                PrintJob printJob = Toolkit.getDefaultToolkit().getPrintJob(frame, null, null);
                // A null job means the user cancelled the print dialog.
                if (printJob == null) {
                    return;
                }
                
                // find which pages and how many pages to print
                
                int startPage = selectedTab;
                int direction = 1;
                int printCount = 1;
                if (m_printMulti) {
                    if (printJob.lastPageFirst()) {
                        startPage = tabCount - 1;
                        direction = -1;
                    } else {
                        startPage = 0;
                        direction = 1;
                    }
                    printCount = tabCount;
                }

                // print as many pages as necessary
                
                for (int i = 0; i < printCount; ++i) {
                    // Each getGraphics call starts a new page, and disposing that Graphics sends
                    // the page to the job.
                    Graphics g = printJob.getGraphics();
                    Dimension pageSize = printJob.getPageDimension();
                    // The whole page prints when either unzoomed or multi-page printing is on.
                    m_controller.printPage(
                        startPage + direction * i,
                        g,
                        pageSize,
                        (m_printAll || m_printMulti),
                        m_printSelections);
                    g.dispose();
                }
                
                // finish up
                
                printJob.end();
                
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Other exceptions are only printed.
            if (e instanceof SecurityException) {
                String msg =
                    "  A security exception occurred while printing:\n      " +
                     e + "\n\n" +
                     "  Check security settings: Printing from Java Applets may be disabled.";
                TextComponent tc = new TextArea(msg, 4, 100, TextArea.SCROLLBARS_NONE);
                tc.setEditable(false);
                MessageDialog md = new MessageDialog(this, getTopLevelFrame(), "Security Exception During Print", tc);
                md.show();
            }
        }
    }
    
    /**
     * A FileDialog needs a Frame owner, so nothing happens when the panel is not inside one.
     */
    void openFile() {
        if ((getTopLevelFrame() == null))
            return;

        FileDialog fd = new FileDialog(getTopLevelFrame(), "Open File", FileDialog.LOAD);
        if (m_lastFileDirectory != null) {
            fd.setDirectory(m_lastFileDirectory);
        }
    
        // The file name field starts as the pattern "*.*".
        fd.setFile("*.*");
        fd.show();

        String fileName = fd.getFile();
        if (fileName != null) {
            
            m_lastFileDirectory = fd.getDirectory();
            
            fileName = fd.getDirectory() + fileName;
            // Whenever ".*.*" appears anywhere in the path, the last four characters are dropped;
            // "/data/" plus "g.*.*" becomes "/data/g".
            int i = fileName.indexOf(".*.*");
            if (i != -1) {
                // kill endings like 'Generic (*.*)'
                fileName = fileName.substring(0, fileName.length() - 4);
            }
            InputStream iStr = null;
            
            // The stream is closed in finally whatever happens while loading, and a failure to
            // close is ignored.
            try {
                iStr = new FileInputStream(fileName);
                loadInputStream(iStr);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            } finally {
                if (iStr != null) {
                    try {
                        iStr.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Replaces all pages with the canvases read from the stream, preparing each one like an
     * embedded page. A failure is printed, and pages added before it stay. Tab 0 is selected in
     * every case, even when nothing loaded.
     */
    public void loadInputStream(InputStream iStr) {
        if (iStr == null) {
            return;
        }

        try {
            m_controller.removeAllPages();
            for (Enumeration e = XML.readCanvasVector(iStr).elements(); e.hasMoreElements();) {
                SCanvasAWT sc = (SCanvasAWT)e.nextElement();
                prepareEmbeddedCanvas(sc);
                addCanvas(sc);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        m_controller.setSelectedTab(0);
    }

    public String[] getSelectedTags() {
        return m_controller.getSelectedTags();
    }
    
    public void setSelectedTags(String[] tags) {
        m_controller.setSelectedTags(tags);
    }
    
    /**
     * A new dialog is built on each call, so it always reflects the current parameters and state.
     */
    void showOptions() {
        Frame frame = getTopLevelFrame();
        (new OptionsDialog(this, frame)).show();
    }

    void showHelp() {
        Frame frame = getTopLevelFrame();
        (new HelpDialog(this, frame)).show();
    }

    /**
     * Non-modal options window. Every control is created, but only those allowed by the parameters
     * are added. show loads every control from the current state and OK writes them all back. When
     * m_printMulti and m_printAll are both true, the choice loads as index 2 and OK then clears
     * m_printAll.
     */
    static class OptionsDialog extends Dialog implements ActionListener, WindowListener {
        
        private final SGui gui;

        OptionsDialog(SGui gui, Frame frame) {
            super(frame, "Graphlet Options", false);
            this.gui = gui;
            m_cbDisplayMouse = new Checkbox("Display mouse position");
            m_cbDisplayActive = new Checkbox("Enable active regions");
            m_cbTabs = new Checkbox("Display page tabs");
            m_tfMouseFractionDigits = new TextField(3);
            m_chPrintOption = new Choice();
            m_cbPrintSelections = new Checkbox("Print selected regions");

            // One column with 3 pixel gaps between rows, filled in the order rows are added.
            setLayout(new GridLayout(0, 1, 0, 3));

            if (gui.propMousePositionCheckbox()) {
                add(m_cbDisplayMouse);
                Container c = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                c.add(new Label("Mouse position digits:"));
                c.add(m_tfMouseFractionDigits);
                add(c);
            }

            if (gui.propActiveRegionsCheckbox()) {
                add(m_cbDisplayActive);
            }

            if (gui.propTabsCheckbox()) {
                add(m_cbTabs);
            }

            m_chPrintOption.add("Print current page as-is");
            m_chPrintOption.add("Print current page unzoomed");
            m_chPrintOption.add("Print all pages unzoomed");
            m_chPrintOption.select(0);
            if (gui.propPrintOptionChooser()) {
                add(m_chPrintOption);
            }

            if (gui.propPrintSelectionsCheckbox()) {
                add(m_cbPrintSelections);
            }

            Container c = new Panel();
            c.add(optionsButton(BUTTON_OK));
            c.add(optionsButton(BUTTON_CANCEL));
            add(c);

            this.setSize(300, 250);
            addWindowListener(this);
        }

        Button optionsButton(String label) {
            Button b = new Button(label);
            b.setActionCommand(label);
            b.addActionListener(this);
            return b;
        }

        public void show() {
            m_cbDisplayMouse.setState(SCanvasPaneController.getShowMouseLocation());
            m_cbDisplayActive.setState(SCanvasPaneController.getShowActiveRegions());
            m_tfMouseFractionDigits.setText(Integer.toString(SCanvasPaneController.getLocatorFractionDigits()));
            m_cbTabs.setState(gui.nowShowingTabs());
            // m_printMulti takes precedence: index 2 means every page, 1 the current page
            // unzoomed, and 0 the page as shown.
            m_chPrintOption.select( gui.m_printMulti ? 2 : gui.m_printAll ? 1 : 0);
            m_cbPrintSelections.setState( gui.m_printSelections );

            super.show();
        }

        public void actionPerformed(ActionEvent e) {
            String action = e.getActionCommand();
            if (action.equals(BUTTON_OK)) {
                SCanvasPaneController.setShowMouseLocation(m_cbDisplayMouse.getState());
                SCanvasPaneController.setShowActiveRegions(m_cbDisplayActive.getState());
                try {
                    // A non-numeric entry keeps the previous digit count, and the other settings
                    // are still applied.
                    int x = Integer.parseInt(m_tfMouseFractionDigits.getText());
                    SCanvasPaneController.setLocatorFractionDigits(x);
                } catch (Exception fe) { }

                // The tab canvas is added or removed only if the state actually changes.
                gui.setOptionDisplayPageTabs(m_cbTabs.getState());

                gui.m_printMulti = (m_chPrintOption.getSelectedIndex() == 2);
                gui.m_printAll = (m_chPrintOption.getSelectedIndex() == 1);
                gui.m_printSelections = m_cbPrintSelections.getState();

                hide();
            } else if (action.equals(BUTTON_CANCEL)) {
                // Cancel only hides the window, and showOptions never reuses this dialog.
                hide();
            }
        }

        Checkbox m_cbDisplayMouse;
        Checkbox m_cbDisplayActive;
        Checkbox m_cbTabs;
        TextField m_tfMouseFractionDigits;
        Choice m_chPrintOption;
        Checkbox m_cbPrintSelections;

        public void windowActivated(WindowEvent e) { }
        public void windowClosed(WindowEvent e) { }
        /**
         * Closing the window behaves like Cancel.
         */
        public void windowClosing(WindowEvent e) {
            hide();
        }
        public void windowDeactivated(WindowEvent e) { }
        public void windowDeiconified(WindowEvent e) { }
        public void windowIconified(WindowEvent e) { }
        public void windowOpened(WindowEvent e) { }
    }

    /**
     * Help text assembled in show from the same parameter checks that decide which controls exist,
     * so it describes only controls that are present, followed by fixed licence text.
     */
    static class HelpDialog extends Dialog implements ActionListener, WindowListener {

        private final SGui gui;
        
        HelpDialog(SGui gui, Frame frame) {
            super(frame, "Graphlet Help", false);
            this.gui = gui;
            m_taText = new TextArea();

            setLayout(new BorderLayout(5, 5));
            Button b = new Button(BUTTON_OK);
            b.addActionListener(this);

            this.add(m_taText, "Center");
            this.add(b, "South");

            this.setSize(400, 400);
            this.addWindowListener(this);
        }

        public void show() {
            String s = "S-PLUS Graphlet Help\n\n";

            // Depends on whether tabs are currently shown, not on the startup parameter.
            if (gui.nowShowingTabs()) {
                s += "Left-buttoning the tabs along the bottom\n" +
                     "selects one of multiple graph pages.\n\n";
            }

            if (gui.propResizeButtons()) {
                s += "The \"In\" button zooms in the graph.\n" +
                     "The \"Out\" button zooms out the graph.\n" +
                     "The \"Fill\" button resizes the graph\n" +
                     "so it fills the window.\n\n";
            }

            if (gui.propRectButton()) {
                s += "The \"Rect\" button allows zooming in on a\n" +
                     "particular region.  Press and drag the left\n" +
                     "mouse button to define a rectangle, then press\n" +
                     "\"Rect\" to zoom in on it.\n\n";
            }

            if (gui.propOptionsButton()) {
                s += "The \"Options...\" button brings up a window for\n" +
                     "modifying Graphlet options:\n";
                if (gui.propMousePositionCheckbox()) {
                    s += "\"Display mouse position\" specifies whether the mouse\n" +
                         "graph coordinates are displayed in the top left.\n" +
                         "\"Mouse position digits\" specifies the number of\n" +
                         "fraction digits in the mouse graph coordinates.\n";
                }
                if (gui.propActiveRegionsCheckbox()) {
                    s += "\"Enable active regions\" specifies whether active\n" +
                         "regions are highlighted.\n";
                }
                if (gui.propTabsCheckbox()) {
                    s += "\"Display page tabs\" specifies whether to show\n" +
                         "tabs along the bottom of the page.\n";
                }
                s += "\n";
            }

            s += "The \"Help...\" button brings up this window.\n\n";

            if (gui.propBrandButton()) {
                s += "The button in the upper right displays a\n" +
                     "Web page describing the S-PLUS graphlet.\n\n";
            }

            s += "\n\nCopyright 2000-2003 Example Corp.\n\n" +
                 "Permission to use, copy, and distribute\n" +
                 "the S-PLUS Graphlet applet in its entirety,\n" +
                 "without modification, is hereby granted\n" +
                 "without fee.  In particular, this license\n" +
                 "information and copyright notice must appear \n" +
                 "in all copies.\n\n" +
                 "This software is provided \"as-is\", without\n" +    
                 "any express or implied warranty.  In no event\n" +   
                 "will Example Corp be held liable for any damages\n" +  
                 "arising from the use of this software.\n\n" +        
                 "Example Corp\n" +
                 "Data Analysis Division\n" +
                 "100 Example Street, Suite 1\n" +
                 "Springfield, XX   00000  U.S.A.\n";

            m_taText.setEditable(false);
            m_taText.setText(s);
            super.show();
        }

        public void actionPerformed(ActionEvent e) {
            hide();
        }

        TextArea m_taText;

        public void windowActivated(WindowEvent e) { }
        public void windowClosed(WindowEvent e) { }
        /**
         * Closing the window only hides it, like OK.
         */
        public void windowClosing(WindowEvent e) {
            hide();
        }
        public void windowDeactivated(WindowEvent e) { }
        public void windowDeiconified(WindowEvent e) { }
        public void windowIconified(WindowEvent e) { }
        public void windowOpened(WindowEvent e) { }
    }

    /**
     * Each instance prints one tab as one page of a Book, so print does not need pageIndex.
     */
    public static class SGuiPrintable implements java.awt.print.Printable {
      private SCanvasPaneController controller;
      private int tabNum;
      private boolean printSelections;
      private boolean printAll;

      /**
       * Shows the page setup dialog, then queues either the selected tab or every tab as pages of
       * one Book and prints them. Pages print whole when all pages are printed or when printAll is
       * set. Example: 4 tabs with printMulti give Book pages for tabs 0 to 3.
       */
      public static void printControllerPages( SCanvasPaneController cont, boolean printMulti, boolean printSelections, boolean printAll )
                                 throws Exception
      {
          PrinterJob pj = PrinterJob.getPrinterJob();
          PageFormat defaultPageFormat = pj.defaultPage();

          PageFormat pf = pj.pageDialog( defaultPageFormat );
          if ( pf == defaultPageFormat ) return; // the page dialog was canceled

          Book pages = new Book();

          int selectedTab = cont.getSelectedTab();
          int tabCount = cont.getTabCount();

          int startPage = selectedTab;
          int printCount = 1;
          boolean printWholeTab = false;

          if ( printMulti ) {
              startPage = 0;
              printCount = tabCount;
              printWholeTab = true;
          }
          if ( printAll ) { printWholeTab = true; }

          for ( int i = 0; i < printCount; ++i ) {
              pages.append( new SGuiPrintable( cont, (startPage + i), printSelections, printWholeTab ),
                            pf );
          }

          pj.setPageable( pages );
          pj.print();
      }
      
      public SGuiPrintable( SCanvasPaneController cont, int tab, boolean printSelections, boolean printAll ) {
        controller = cont;
        tabNum = tab;
        this.printSelections = printSelections;
        this.printAll = printAll;
      }
      public int print( Graphics g, PageFormat pf, int pageIndex ) throws PrinterException {
        // Moves the origin to the imageable area; its size becomes the page size, truncated to
        // whole units.
        g.translate((int)pf.getImageableX(), (int)pf.getImageableY());

        Dimension pageSize = new Dimension((int)pf.getImageableWidth(), (int)pf.getImageableHeight());

        controller.printPage( tabNum, g, pageSize, printAll, printSelections, false );

        // PAGE_EXISTS is returned for every call, because the Book already fixes how many pages
        // there are.
        return Printable.PAGE_EXISTS;
      }

    };

    /**
     * Only YES, ON, Y, T or TRUE, in any case, give true. Any other value that is present, such as
     * "1" or "no", gives false even when the default is true. The default applies only with no
     * applet or no such parameter.
     */
    boolean getAppletParameter(String name, boolean def) {
        if (m_applet == null)
            return def;
        String s = m_applet.getParameter(name);
        if (s == null)
            return def;
        return (s.equalsIgnoreCase("YES") ||
                s.equalsIgnoreCase("ON")  ||
                s.equalsIgnoreCase("Y")   ||
                s.equalsIgnoreCase("T")   ||
                s.equalsIgnoreCase("TRUE"));
    }

    /**
     * Accepts only 1 to 16; "20" or "abc" fall back to def, as does a missing parameter.
     */
    int getAppletNumericParameter(String name, int def) {
        if (m_applet == null)
            return def;
        String s = m_applet.getParameter(name);
        if (s == null)
            return def;
        try {
            int i = Integer.parseInt(s);

            // accept only values from 1 to 16

            if ( i < 1 || i > 16 )
                return def;
            return i;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Returns null outside an applet, the same as an absent parameter.
     */
    String getAppletParameterString(String name) {
        if (m_applet == null)
            return null;
        return m_applet.getParameter(name);
    }
    
    boolean propMousePositionCheckbox() {
        return getAppletParameter("spjgraph.mouse.position.checkbox", true);
    }

    boolean propActiveRegionsCheckbox() {
        return getAppletParameter("spjgraph.active.regions.checkbox", true);
    }
    
    /**
     * The print chooser and selections checkbox require the print button, just as Rect requires
     * the resize buttons.
     */
    boolean propPrintOptionChooser() {
        return propPrintButton() && getAppletParameter("spjgraph.print.option.chooser", true);
    }
    
    boolean propPrintSelectionsCheckbox() {
        return propPrintButton() && getAppletParameter("spjgraph.print.selections.checkbox", true);
    }
    
    boolean propRectButton() {
        return propResizeButtons() && getAppletParameter("spjgraph.rect.button", true);
    }

    boolean propResizeButtons() {
        return getAppletParameter("spjgraph.resize.buttons", true);
    }

    boolean propSelectButton() {
        return getAppletParameter("spjgraph.select.button", false);
    }
    
    /**
     * The button appears only when allowed and when at least one of its controls would appear, so
     * the dialog it opens holds more than OK and Cancel.
     */
    boolean propOptionsButton() {
        return (getAppletParameter("spjgraph.options.button", true) &&
            (propMousePositionCheckbox() ||
             propActiveRegionsCheckbox() ||
             propTabsCheckbox() ||
             propPrintOptionChooser() ||
             propPrintSelectionsCheckbox()));
    }

    boolean propPrintButton() {
        return getAppletParameter("spjgraph.print.button", true);
    }

    boolean propHelpButton() {
        return getAppletParameter("spjgraph.help.button", true);
    }

    boolean propTabs() {
        return getAppletParameter("spjgraph.tabs", true);
    }
    
    boolean propTabsCheckbox() {
        return getAppletParameter("spjgraph.tabs.checkbox", true);
    }

    /**
     * True while the tab canvas is added to a container, so it follows the live layout rather than
     * a parameter.
     */
    boolean nowShowingTabs() {
        return (m_tabCanvas.getParent() != null);
    }
    
    boolean propBrandButton() {
        return getAppletParameter("spjgraph.brand.button", true);
    }

    boolean propHighlightOutline() {
        return getAppletParameter("spjgraph.highlight.outline", true);
    }

    boolean propDebug() {
        return getAppletParameter("spjgraph.debug", false);
    }

    /** Only the graph: no black border around the applet. */
    boolean propGraphOnly() {
        return getAppletParameter("spjgraph.graph.only", false);
    }

    /**
     * Passed to every page canvas by prepareEmbeddedCanvas.
     */
    boolean propClipIdentify() {
        return getAppletParameter("spjgraph.clip.identify", false);
    }
    
    // simple message dialog with an OK button

    protected static class MessageDialog extends Dialog
                                         implements ActionListener, WindowListener {

        /**
          * Create a message dialog box with associated widgets.
          *
          * @param gui the owning SGui
          * @param title the title string or null, if none
          * @param message the message string
          */

        MessageDialog(SGui gui, Frame frame, String title, String message) {
            this(gui, frame, title, new Label(message));
        }

        /**
          * Create a message dialog box with associated widgets.
          *
          * @param gui the owning SGui
          * @param title the title string or null, if none
          * @param component component to be added to the dialog
          */

        MessageDialog(SGui gui, Frame frame, String title, Component component) {
            // Non-modal. The given component fills the centre with an OK button below, and pack
            // sizes the window to them. OK or closing the window hides it.
            super(frame, title, false);
            Container p = new Panel();
            p.setLayout(new FlowLayout(FlowLayout.CENTER));
            Button ok = new Button("OK");
            ok.addActionListener(this);
            p.add(ok);
            this.add(component, "Center");
            this.add(p, "South");
            this.addWindowListener(this);
            this.pack();
        }

        // ActionListener implementation

        public void actionPerformed(ActionEvent event) {
            hide();
        }

        // WindowListener implementation

        public void windowActivated(WindowEvent e) {
        }
        public void windowDeactivated(WindowEvent e) {
        }
        public void windowIconified(WindowEvent e) {
        }
        public void windowDeiconified(WindowEvent e) {
        }
        public void windowOpened(WindowEvent e) {
        }
        public void windowClosing(WindowEvent e) {
            hide();
        }
        public void windowClosed(WindowEvent e) {
        }

    }
    
}
