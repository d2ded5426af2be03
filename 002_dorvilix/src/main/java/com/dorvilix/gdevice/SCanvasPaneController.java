package com.dorvilix.gdevice;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
Controller for a canvas pane; the actual drawing is done via a SCanvasPaneView interface.
*/
public class SCanvasPaneController {
    /**
    Create a controller for this view.
    */
    public SCanvasPaneController(SCanvasPaneView view)
    {
        // save pointer to view
        m_view = view;
        
        // listen to events on the view
        Component comp = m_view.getCanvasComponent();
        // Listener fields are initialised before this body runs, so they exist when registered.
        // Each component and scroll bar the view lacks is simply skipped.
        if ( comp != null ) {
            comp.addComponentListener(m_canvasListener);
            comp.addMouseListener(m_canvasListener);
            comp.addMouseMotionListener(m_canvasListener);
        }
        comp = m_view.getTabComponent();
        if ( comp != null ) {
            comp.addMouseListener(m_tabListener);
            comp.addComponentListener(m_tabListener);
        }
        Adjustable scrollAdjust = m_view.getScrollAdjustable(Adjustable.HORIZONTAL);
        if ( scrollAdjust != null )
            scrollAdjust.addAdjustmentListener(m_scrollListener);
        scrollAdjust = m_view.getScrollAdjustable(Adjustable.VERTICAL);
        if ( scrollAdjust != null )
            scrollAdjust.addAdjustmentListener(m_scrollListener);
        
        // collect canvas tags into a tag set
        m_tagset = new TagSet();
    }
    
    /**
    Get view associated with this controller.
    */
    public SCanvasPaneView getView()
        { return m_view; }
    
    // count bad paints in a row, to avoid an endless loop
    static int m_numBadPaints = 0;
    
    /**
    Paint the canvas component on a given graphics context, from an Applet environment.
    */
    public void paintCanvas( Graphics g )
        { m_canvasListener.paint(g); }
        
    /**
    Paint the canvas component on a given graphics context, for printing.
    */
    public void printCanvas( Graphics g )
        { m_canvasListener.print(g); }


    /**
    Paint the tab component on a given graphics context, from an Applet environment.
    */
    public void paintTabs( Graphics g )
        { m_tabListener.paint(g); }
        
    /**
    Paint the tab component on a given graphics context, for printing, from an App environment.
    */
    public void printTabs( Graphics g )
        { m_tabListener.print(g); }
        
    /**
    Paint the tab component on a given graphics context, for printing, from an Applet environment.
    */
    public void printTabsApplet( Graphics g )
        { m_tabListener.printApplet(g); }


    /**
    Get tab number given tag name.  Returns -1 if not found.
    */
    public int getTabNumberFromTagName( String tagName )
    {
        // Null never matches a page. Names are compared exactly, case-sensitively, and the first
        // match wins.
        if ( tagName == null )
            return -1;
        
        for ( int i = 0; i < getTabCount(); ++i )
            if ( tagName.equals(getPage(i).getTagName()) )
                return i;
        
        return -1;
    }


    /**
    Gets tab number given image pixel of component.
    @return Returns -1 if outside of tabs.
    */
    public int getTabNumber(int x, int y)
        { return m_tabListener.getTabNumber(x,y); }
        
        
    // set selected tab
    public void setSelectedTab( int tabnum )
    {
        // Only user-driven tab changes go through here and are recorded in the back/forward
        // history. Back, forward and tab removal call internalSetSelectedTab, so they do not add
        // entries.
        addHistory(tabnum);
        internalSetSelectedTab(tabnum);
    }
    private void internalSetSelectedTab( int tabnum )
    {
        m_displayPageIndex = tabnum;
        updateDisplay();
        showSelectedTab();
        
        // run page change action
        CanvasPage page = getPage(0);
        // The page-changed action always comes from page 0's tag, whichever tab is now selected.
        // Page 0's tag text is passed as the action string for error reports.
        if ( page != null ) {
            XMLElement action = page.getOnPageChangedAction();
            if ( action != null ) {
                doHitAction( action, page.getTag(), 0, 0, true, false, false, false, false );
            }
        }
    }
    /**
     * History holds tab indexes, oldest first, at most 20 entries. A back location of -1 means the
     * user is at the newest entry. Otherwise it is the index of the entry currently shown. Entries
     * are indexes, so a revisit shows whatever page now sits at that index.
     */
    private Vector m_tabHistory = new Vector();
    private int m_tabHistoryBackLocation = -1;
    private void addHistory(int pagenum) {
        try {
        	// drop forward history after going back
        	if ( m_tabHistoryBackLocation >= 0 ) {
        	    // After going back, selecting a new tab discards the forward entries. With [0,3,5]
        	    // and location 1, selecting 7 leaves [0,3] and then appends 7, giving [0,3,7].
        	    while ( m_tabHistoryBackLocation+1 < m_tabHistory.size() ) {
        	        m_tabHistory.removeElementAt(m_tabHistory.size()-1);
        	    }
        	    m_tabHistoryBackLocation = -1;
        	}
                
                // don't duplicate on same page
                if ( m_tabHistory.size() < 1 || pagenum != getHistoryTab(m_tabHistory.size()-1) ) {
	        	   // where we are currently.
	        	   m_tabHistory.addElement(new Integer(pagenum));
                }
                
                // prune to maxium 20.
                while ( m_tabHistory.size() > 20 ) {
	        	   // When more than 20 entries exist, the oldest are dropped from the front.
	        	   m_tabHistory.removeElementAt(0);
                }
        } catch (Exception e) {}
    }
    
    private int getHistoryTab( int loc )
    {
        return ((Integer) m_tabHistory.elementAt(loc)).intValue();
    }
    /**
     * Back and forward errors are swallowed, and an exhausted history does nothing. Location 0
     * means the oldest entry is already showing.
     */
    public void setSelectedTabBack() {
     try {
        if ( m_tabHistory.size() == 0 ) {
    		   m_tabHistoryBackLocation = -1;
    	   
    	} else if ( m_tabHistoryBackLocation == 0 ) {
    		   // already at the oldest entry
    		   	
    	} else if ( m_tabHistoryBackLocation > 0 ) {
    	        if ( m_tabHistoryBackLocation-1 < m_tabHistory.size() ) {
    		        m_tabHistoryBackLocation--;
    		        internalSetSelectedTab(getHistoryTab(m_tabHistoryBackLocation));
    	        }
        } else {
    		  //m_tabHistoryBackLocation is -1 which means we haven't went back yet.
    		 // current location is where we are supposed to be, go back by one.
    		 if ( m_tabHistory.size() > 1 ) {
    		    // On the first back step the newest entry is the current page, so the move goes to
    		    // the one before it. With a single entry there is nothing to go back to.
    		    m_tabHistoryBackLocation = m_tabHistory.size()-2;
    		    internalSetSelectedTab(getHistoryTab(m_tabHistoryBackLocation));
    	         }
    	}
     } catch (Exception e) {}
    }
    
    public void setSelectedTabForward() {
     try {
	   if ( m_tabHistory.size() != 0 && m_tabHistoryBackLocation >= 0
	           && m_tabHistoryBackLocation < m_tabHistory.size() ) {
    	        if ( m_tabHistoryBackLocation+1 >= 0 && m_tabHistoryBackLocation+1 < m_tabHistory.size() ) {
    	   	    // Forward works only after a back step. Reaching the newest entry leaves the
    	   	    // location at size-1 rather than -1. A later addHistory then removes nothing and
    	   	    // resets it to -1.
    	   	    m_tabHistoryBackLocation++;
		    internalSetSelectedTab(getHistoryTab(m_tabHistoryBackLocation));
    	        }
    	}
     } catch (Exception e) {}
    }
    
    // scroll tabs to show tab
    public void showSelectedTab()
        { m_tabListener.showSelectedTab(); }
        
    // get selected tab
    public int getSelectedTab()
        { return Math.max(0,Math.min(m_displayPageIndex,m_pages.size()-1)); }
        
    // get number of tabs
    public int getTabCount()
        { return m_pages.size(); }

    // delete tab
    public void removeTabAt(int tabnum)
    {
        if ( (tabnum) < 0 || tabnum >= m_pages.size() )
            return;
        
        m_pages.removeElementAt(tabnum);
        // Removing the last remaining page makes the index -1. getSelectedTab still reports 0, and
        // getPage returns null for it.
        m_displayPageIndex = Math.min(m_displayPageIndex,m_pages.size()-1);
        
        updateDisplay();        
        updateTabs();
        internalSetSelectedTab(m_displayPageIndex);
    }
        
    // get tab title at zero based tab index
    public String getTabTitle( int tabnum )
    {
        CanvasPage page = getPage(tabnum);
        if ( page == null )
            return null;
        return page.getCanvas().getTitle();
    }
    
    // get tab tag name at zero based tab index
    public String getTabTagName( int tabnum )
    {
        CanvasPage page = getPage( tabnum );
        if ( page == null )
            return null;
        return page.getTagName();
    }
    
    // get tab tag at zero based tab index
    public String getTabTag( int tabnum )
    {
        CanvasPage page = getPage( tabnum );
        if ( page == null )
            return null;
        return page.getTag();
    }
        
    // set tab title at zero based tab index
    public void setTabTitle( int tabnum, String title )
    {
        // find tab
        CanvasPage page = getPage( tabnum );
        if ( page == null )
            return;


        // get old tab title        
        String oldtitle = getTabTitle(tabnum);
        // Setting a title equal to the current one skips the tab reformat. A null title always
        // goes through.
        if ( title != null && title.equals(oldtitle) )
            return;

        // set canvas tab title
        page.getCanvas().setTitle( title );
        updateTabs();
    }
    
    /**
    Set the tag for the tab specified logical (even for print) page number, zero based.
    */
    public void setTabTag(int tabnum, String tag)
    {
        CanvasPage page = getPage(tabnum);
        if ( page == null )
            return;
        
        // reset tag
        page.setTag(tag);

        // the first page's tag applies to all pages
        if ( tabnum == 0 ) {	
                // Page 0's tag supplies the colour-scheme fallback and the select- and
                // page-changed actions for every page. Changing it therefore releases and redraws
                // all canvases, while other tags redraw only their own page.
                int numtabs = getTabCount();
                for ( int i = 0; i < numtabs; ++i ) {
                    SCanvasAWT canvas = getCanvas(i);
                    if ( canvas != null )
                        canvas.releaseMemory();
                    updateCanvas( i );
                }
        } else {
                SCanvasAWT canvas = getCanvas(tabnum);
                if ( canvas != null )
                    canvas.releaseMemory();
                updateCanvas( tabnum );
        }
    }
    
    // zoom selected canvas
    public void zoom( double factor )
    {
        CanvasPage page = getPage();
        if ( page == null )
            return;
        page.zoom(factor);
    }

    // zoom selected canvas to last swept rect
    public void zoomToRect()
    {
        CanvasPage page = getPage();
        if ( page == null )
            return;
        page.zoomToRect();
    }
    
    // select rect the same as a sweep
    public void selectRect()
    {
        CanvasPage page = getPage();
        if ( page != null )
            page.selectRect();
        invalidateAllSelectionImages();
    }
    
    /**
    Update tabs after some parameter has changed.
    */
    public void updateTabs()
        { m_tabListener.updateTabs(); }
        
    // reset canvas after zoom/selection
    public void updateCanvas( int tabnum )
    {
        // get canvas page
        CanvasPage page = getPage(tabnum);
        if ( page == null )
            return;

        // reset canvas
        page.initDisplay();
        
        // reset component if active page
        if ( getPage() == page ) {
            Component comp = m_view.getCanvasComponent();
            // repaint(1000) asks AWT to repaint within 1000 ms. Only the displayed page is
            // repainted, and other pages redraw when shown.
            if ( comp != null )
                comp.repaint(1000);
        }
    }
    // reset canvas for current plot
    public void updateCanvas()
        { updateCanvas(getSelectedTab()); }
        
    // get canvas for given tab
    public SCanvasAWT getCanvas( int tabnum )
    {
        CanvasPage page = getPage(tabnum);
        if ( page == null )
            return null;
        return page.getCanvas();
    }
    public SCanvasAWT getCanvas()
        { return getCanvas(getSelectedTab()); }

    // free memory, do not rely on this happening
    public void releaseMemory()
    {
        int numTabs = getTabCount();
        
        // release memory in canvases
        for ( int i = 0; i < numTabs; ++i ) {
            CanvasPage page = getPage(i);
            if ( page != null )
                page.releaseMemory();
        }
    }

    // ----------------------------------------------------------------------
    // Manage action results (including opening web pages and popping menus)
    // ----------------------------------------------------------------------
    
    // do action
    public void doHitAction( String action )
    {
        // A string action with no button information is treated as a left click without modifier
        // keys.
        doHitAction( action, 0, 0, false, false );
    }

    // do action
    public void doHitAction( String action, int x, int y, boolean ctrl, boolean shift )
    {
        doHitAction( action, x, y, true, false, false, ctrl, shift );
    }

    // do action
    public void doHitAction(String action, int x, int y,
        boolean left, boolean middle, boolean right, boolean ctrl, boolean shift )
    {
        // query error dialog may be shown again for this action
        m_showQueryErrorDialog = true;

        // check action spec
        if ( action == null || action.length() < 1 ) {
            // A click with no action is handled as a click on empty space. It goes through
            // key-driven selection with a null tag, so plain clicks replace the selection and ctrl
            // or shift clicks toggle or add.
            doHitSelect( null, ctrl, shift );
            return;
        }
        
        // parse action spec
        XMLElement elem = new XMLElement();
        // Parse failures go to the view's error handler with the raw action text, and nothing else
        // runs.
        String errmsg = null;
        try {	elem.parseString( action );
        } catch ( Exception e ) { errmsg = e.getLocalizedMessage(); }
        
        // report any encountered errors
        if ( errmsg != null ) {
            m_view.doHitError( action, errmsg );
            return;
        }

        // run action        
        doHitAction( elem, action, x, y, left, middle, right, ctrl, shift );
    }

    // do action
    public void doHitAction(XMLElement elem, String action, int x, int y,
        boolean left, boolean middle, boolean right, boolean control, boolean shift )
    {
        // Every failure inside, including unknown tags and missing attributes, is reported through
        // m_view.doHitError with the action text. Nothing propagates to the mouse handler.
        try {
                // an empty tag is an error
                if ( elem == null || elem.getTagName() == null )
                    throw new Exception("empty tag");
                
                // handle select tag
                if ( elem.getTagName().equalsIgnoreCase("SELECT") ) {
                
                    // SELECT does not itself have to match the event to be examined. Its own TAG
                    // applies only when present and matching. Otherwise the first child that
                    // matches the event runs, and only that one. Without a matching child nothing
                    // happens and no error is raised.
                    String tag = elem.getProperty("TAG");
                    boolean doSelect = tag != null && !tag.equals("");
                    if ( doSelect && actionMatchesEvent(elem,left,middle,right,control,shift) ) {
                        doHitSelect( tag, getElementProperty(elem,"DO","KEY"), control, shift );
                        return;
                    }
                    
                    // get children to check for select tag
                    Vector children = elem.getChildren();
                    if ( children == null || children.size() < 1 )
                        return;
                    
                    // check children, recursively
                    for ( int i = 0; i < children.size(); ++i ) {
                        XMLElement celem = (XMLElement) children.elementAt(i);
                        if ( !actionMatchesEvent(celem,left,middle,right,control,shift) )
                            continue;
                        doHitAction(celem, action, x, y, left, middle, right, control, shift );
                        return;
                    }
                }
                // other tags must match the mouse event
                else if ( actionMatchesEvent(elem,left,middle,right,control,shift) ) {
                    // handle page tag
                    if ( elem.getTagName().equalsIgnoreCase("PAGE") ) {
                        // PAGE looks the page up by tag name, not by index, and goes through
                        // setSelectedTab, so the jump is recorded in history.
                        String tag = elem.getProperty("TAG");
                        if ( tag == null )
                            throw new Exception("no tag specified");
                        int pageNum = getTabNumberFromTagName(tag);
                        if ( pageNum >= 0 ) {
                            setSelectedTab(pageNum);
                            return ;
                        }
                        throw new Exception("page tag not found: "+tag);
                    }
                    
                    // handle link tag
                    if ( elem.getTagName().equalsIgnoreCase("LINK") ) {
                        String href = elem.getProperty( "HREF" );
                        // TARGET defaults to "_top" when absent.
                        String target = elem.getProperty("TARGET", "_top");
                        if ( href == null )
                            throw new Exception("no href specified");
                        
                        // substitute selected tags
                        if ( elem.getProperty("SUBSTITUTE","").equalsIgnoreCase("TRUE") ) {
                            // With SUBSTITUTE="TRUE", every %SELECTEDTAGS% is replaced by the
                            // selected tags joined with commas and inserted as-is. For example,
                            // "x?t=%SELECTEDTAGS%" with a and b selected becomes "x?t=a,b".
                            if ( href.indexOf("%SELECTEDTAGS%") >= 0 ) {
                                String[] vtags = getSelectedTags();
                                StringBuffer tags = new StringBuffer();
                                for ( int i = 0; vtags != null && i < vtags.length; ++i ) {
                                    if ( i > 0 )
                                        tags.append(",");
                                    tags.append(vtags[i]);
                                }
                                href  = substituteAll(
                                            href,"%SELECTEDTAGS%",tags.toString());
                            }
                        }
                        
                        m_view.doHitURL( href, target );
                        return;
                    }
                    
                    // handle menu tag
                    if ( elem.getTagName().equalsIgnoreCase("MENU") ) {
                        // A menu is shown only if collectMenuInfo found at least one entry. An
                        // empty MENU does nothing.
                        STreeNode titles = new STreeNode();
                        STreeNode values = new STreeNode();
                        if ( collectMenuInfo(elem,titles,values) )
                            doHitMenu( m_view, titles, values, x, y );

                        return;
                    }

                    // handle query tag
                    if ( elem.getTagName().equalsIgnoreCase("QUERY") ) {
                        // A failed query turns the error dialog off for the rest of this action.
                        // The flag is reset to true at the start of each string action.
                        STreeNode titles = new STreeNode();
                        STreeNode values = new STreeNode();
                        if ( doHitQueryWebService( m_view, elem, titles, values, m_showQueryErrorDialog ) )
                            doHitMenu( m_view, titles, values, x, y );
                        else
                            m_showQueryErrorDialog = false;
                        return;
                    }

                    // handle exec tag
                    if ( elem.getTagName().equalsIgnoreCase("EXEC") ) {
                        // EXEC is run only by views implementing SCanvasPaneView2 and is silently
                        // skipped otherwise.
                        String code = elem.getProperty("CODE");
                        String lang = elem.getProperty("LANGUAGE");
                        doExec( m_view, code, lang );
                        return;
                    }

                    // unknown
                    throw new Exception( "unknown tag "+elem.getTagName() );
                }
        }
        catch ( Exception e ) {	m_view.doHitError(action,e.toString());
        }
    }
    
    /**
    Interface for controlling popup menus on hit detection.
    */
    public interface ContextMenuAccess {
        /**
        Do platform specific context menu at given pixel on the canvas component, returning
        true if some action was taken and false if not.
        <b>The view will implement this interface if supported.</b>
        @param px X pixel.
        @param py Y pixel.
        @return true if some action was taken and false if not.
        */
        public boolean doContextMenu(int px, int py);
    }

    /**
    Do platform specific context menu at given pixel on the canvas component, returning
    true if some action was taken and false if not.
    @param px X pixel.
    @param py Y pixel.
    @return true if some action was taken and false if not.
    */
    public boolean doContextMenu( int px, int py ) {
        // Views that do not implement ContextMenuAccess report "no action taken", which lets the
        // caller fall back to selection.
        if ( !(m_view instanceof ContextMenuAccess) )
            return false;
        return ((ContextMenuAccess)m_view).doContextMenu(px,py);
    }

    // string helper classes
    private String substituteAll( String str, String sub, String with )
    {
        // Replaces every occurrence, left to right, and never rescans inserted text. "a%X%b%X%"
        // with "1" gives "a1b1". sub must be non-empty: indexOf("") is 0, so the remainder would
        // never shrink. Recursion depth equals the number of occurrences.
        int index = str.indexOf(sub);
        if ( index < 0 )
            return str;
        return str.substring(0,index) + with
                    + substituteAll( str.substring(index+sub.length()), sub, with );
    }
    
    // check mouse action
    private boolean actionMatchesEvent(XMLElement elem,
        boolean left, boolean middle, boolean right, boolean control, boolean shift)
    {
        // accept left, middle, right, or none mouse button
        String bstr = getElementProperty( elem, "BUTTON", "LEFT" );
        // BUTTON defaults to LEFT. NONE and any unrecognised value never match. ANY matches every
        // button.
        boolean match = false;
        if ( bstr.equalsIgnoreCase("NONE") )
            match = false;
        else if ( bstr.equalsIgnoreCase("ANY") )
            match = true;
        else if ( bstr.equalsIgnoreCase("LEFT") )
            match = left;
        else if ( bstr.equalsIgnoreCase("MIDDLE") )
            match = middle;
        else if ( bstr.equalsIgnoreCase("RIGHT") )
            match = right;
        // Modifier keys are checked only after the button matched. Both default to ANY.
        if ( !match )
            return false;
        
        // accept match requirement for shift
        if ( !shiftControlMatch(getElementProperty( elem, "SHIFT", "ANY"),shift) )
            return false;
        if ( !shiftControlMatch(getElementProperty( elem, "CONTROL", "ANY"),control) )
            return false;
        
        return true;
    }

    // match shift or control
    private boolean shiftControlMatch( String text, boolean actual )
    {
        // ON, YES, T and TRUE require the key down, and OFF, NO, F and FALSE require it up,
        // case-insensitively. Any other text never matches, whatever the key state.
        if ( text.equalsIgnoreCase("ANY") )
            return true;
        if ( actual ) {
            // down
            if ( text.equalsIgnoreCase("ON") || text.equalsIgnoreCase("YES")
                 || text.equalsIgnoreCase("T") || text.equalsIgnoreCase("TRUE") )
                return true;
        }
        else {
            // up
            if ( text.equalsIgnoreCase("OFF") || text.equalsIgnoreCase("NO")
                 || text.equalsIgnoreCase("F") || text.equalsIgnoreCase("FALSE") )
                return true;
        }
        return false;
    }

    // get context property, or default
    private String getElementProperty( XMLElement elem, String field, String dflt )
    {
        // An empty attribute counts as missing, and a null element yields the default.
        String text = elem == null ? dflt : elem.getProperty(field);
        if ( text == null || text.equals("") )
            text = dflt;
        return text;
    }

        
    /**
    Interface for doing platform specific web service query.
    */
    public boolean doHitQueryWebService(SCanvasPaneView view, XMLElement elem,
			STreeNode titles, STreeNode values, boolean showError ) throws Exception
    {
        // Without SCanvasPaneView2 this throws. doHitAction reports that as a hit error, and
        // inside collectMenuInfo it aborts the whole menu.
        if ( view == null || !(view instanceof SCanvasPaneView2) )
            throw new Exception("can't call doHitQueryWebService: no SCanvasPaneView2");
        return ((SCanvasPaneView2)view).doHitQueryWebService(elem,titles,values,showError);
    }

    /**
    Do platform specific menu popups.
    @param view SCanvasPaneView instance.
    @param titles List of titles for menu items.
    @param values List of values for menu items.
    @param px Page x click pixel.
    @param py Page y click pixel.
    */
    public void doHitMenu( SCanvasPaneView view, STreeNode titles, STreeNode values, int px, int py )
    {
        // Nothing is shown unless both trees have at least one child.
        if ( view == null || titles == null || values == null ||
			 titles.getChildCount() < 1 || values.getChildCount() < 1 )
            return;
        // Views without SCanvasPaneView2 get a single flat menu. Only top-level entries are
        // passed, up to the shorter child count. A submenu appears as its title with an empty
        // value, because its value node is not a leaf.
        if ( !(view instanceof SCanvasPaneView2) ) {
            // try old interface, flatten tree
            String ptitle = String.valueOf(titles.getUserObject());
            int count = Math.min(titles.getChildCount(),values.getChildCount());
            String[] atitles = new String[count];
            String[] avalues = new String[count];
            for ( int i = 0; i < count; ++i ) {
			    STreeNode titlei = titles.getChildAt(i);
			    STreeNode valuei = values.getChildAt(i);
                atitles[i] = (String) titlei.getUserObject();
                avalues[i] = valuei.isLeaf() ? (String) valuei.getUserObject() : "";
            }
			view.doHitMenu( ptitle, atitles, avalues, px, py );
        }
        else
            ((SCanvasPaneView2)view).doHitMenu(titles,values,px,py);
    }
    
    /**
    Do platform specific command execution.
    */
    public void doExec( SCanvasPaneView view, String code, String lang )
    {
        if ( view == null || !(view instanceof SCanvasPaneView2) )
            return;
        ((SCanvasPaneView2)view).doExec(code,lang);
    }
    


    // collect titles and values from nested menu tags
    protected boolean collectMenuInfo( XMLElement pelem, STreeNode titles, STreeNode values )
        throws Exception
    {
        // next nested menu level
        String menuTitle = pelem.getProperty( "TITLE", "" );
        // The menu title comes from TITLE, then LABEL, then "".
        if ( menuTitle.equals("") )
            menuTitle = pelem.getProperty( "LABEL", "" );
        titles.setUserObject(menuTitle);
        
        // scan contents
        for ( Enumeration e = pelem.enumerateChildren(); e.hasMoreElements(); ) {

            // check tag
            XMLElement elem = (XMLElement)e.nextElement();
            String tag = elem.getTagName();

            // menu item
            if ( tag.equalsIgnoreCase( "MENUITEM" ) ) {
                // An item without LABEL is shown as "item". Its value is the XML text of its first
                // child element only, or "" if it has none.
                String label = elem.getProperty( "LABEL", "item" );
                String value = "";
                // Every branch adds to titles and values together, so child i of one tree always
                // pairs with child i of the other. doHitMenu relies on that pairing.
                if ( elem.countChildren() > 0 )
                    value = XML.getXMLString((XMLElement)elem.getChildren().firstElement());
                titles.add(new STreeNode(label));
                values.add(new STreeNode(value));
            }
            // nested menu
            else if ( tag.equalsIgnoreCase( "MENU" ) ) {
                STreeNode ttitles = new STreeNode();
                STreeNode tvalues = new STreeNode();
                // A nested menu that yields no entries is left out entirely instead of showing as
                // an empty submenu.
                if ( !collectMenuInfo( elem, ttitles, tvalues ) )
                    continue;
                titles.add(ttitles);
                values.add(tvalues);
            }
            else if ( tag.equalsIgnoreCase( "SEPARATOR" ) ) {
                // A separator is a "-" title with an empty value node. That keeps both trees
                // aligned.
                titles.add(new STreeNode("-"));
                values.add(new STreeNode());
            }
            else if ( tag.equalsIgnoreCase( "QUERY" ) ) {
                STreeNode ttitles = new STreeNode();
                STreeNode tvalues = new STreeNode();
                // A failed query adds nothing and suppresses further query error dialogs while
                // this menu is collected.
                if ( doHitQueryWebService( m_view, elem, ttitles, tvalues, m_showQueryErrorDialog ) ) {
                    titles.add(ttitles);
                    values.add(tvalues);
                }
                else
                    m_showQueryErrorDialog = false;
            }
        }
        
        // good if any children were found
        return titles.getChildCount() > 0;
    }

    /**
    Process a select associated with a hit.
    @param tag Tag to operate on.
    @param ctrl true if control key is down.
    @param shift true if shift key is down.
    */
    protected void doHitSelect( String tag, boolean ctrl, boolean shift )
    {
        doHitSelect( tag, "KEY", ctrl, shift );
    }

    /**
    Process a select associated with a hit.
    @param tag Tag to operate on.
    @param action Action to process (KEY, SET, ADD, REMOVE, TOGGLE).
    @param ctrl true if control key is down.
    @param shift true if shift key is down.
    */
    protected void doHitSelect( String tag, String action, boolean ctrl, boolean shift )
    {
        // KEY, and a null action, take the modifier keys into account: ctrl toggles, shift adds,
        // and neither replaces the whole selection. Unrecognised actions change nothing, but
        // selection images are still invalidated.
        if ( action == null || action.equalsIgnoreCase("KEY") ) {
            if ( ctrl )
                toggleSelectedTag( tag );
            else if ( shift )
                addSelectedTag( tag );
            else
                clearSetSelectedTag( tag );
        }
        else if ( action.equalsIgnoreCase("SET") )
            clearSetSelectedTag( tag );
        else if ( action.equalsIgnoreCase("ADD") )
            addSelectedTag( tag );
        else if ( action.equalsIgnoreCase("REMOVE") )
            removeSelectedTag( tag );
        else if ( action.equalsIgnoreCase("TOGGLE") )
            toggleSelectedTag( tag );
        invalidateAllSelectionImages();
    }

//
// SPRINT graphics code
//

    // whether the query error dialog may be shown
    protected boolean m_showQueryErrorDialog;

    // selection defaults
    protected Color m_clrSelectionHighlight = Color.red;
    /**
     * Null restores the red default.
     */
    public void setSelectionHighlightColor( Color color )
        { m_clrSelectionHighlight = color == null ? Color.red : color; }
    protected boolean m_bXorSelectedRegions = true;
    /**
     * Only "paint" (any case) switches to drawing highlights over the graph. Null or any other
     * value keeps XOR mode.
     */
    public void setSelectionHighlightMode( String mode )
        { m_bXorSelectedRegions = mode == null || !mode.equalsIgnoreCase("paint");}
    
    // back ground color, default during paint
    protected Color m_backgroundColor = null;

    // background color setter
    public void setBackgroundColor( Color color)
        { m_backgroundColor = color; }

    // background color getter
    public Color getBackgroundColor()
        { return m_backgroundColor; }
    
    // draw background colored borders
    static boolean m_backgroundBorders = false;
    /**
     * Static: this setting and the other static display settings below are shared by every
     * controller in the JVM.
     */
    public static boolean getBackgroundBorders()
        { return m_backgroundBorders; }
    public static void setBackgroundBorders( boolean bdrs )
        { m_backgroundBorders = bdrs; }
    
    // for locator display
    static NumberFormat m_locatorNumberFormat = NumberFormat.getNumberInstance();
    /**
     * -1 differs from every clamped value, so the first call in the static block always configures
     * the format.
     */
    static int m_locatorFractionDigits = -1;
    static {
        setLocatorFractionDigits( 2 );
    }
    public static int getLocatorFractionDigits()
        { return m_locatorFractionDigits; }
    public static void setLocatorFractionDigits( int digits )
    {
        // The value is clamped to 0..18, so -3 becomes 0 and 40 becomes 18.
        digits = Math.min(18,Math.max(0,digits));
        if ( digits != m_locatorFractionDigits ) {
            m_locatorFractionDigits = digits;
            m_locatorNumberFormat.setMaximumFractionDigits(m_locatorFractionDigits);
            // Equal minimum and maximum give a fixed digit count. With 2 digits, 3.14159 shows as
            // 3.14 and 3 shows as 3.00. Grouping is off, so 12345.6 has no thousands separator.
            m_locatorNumberFormat.setMinimumFractionDigits(m_locatorFractionDigits);
            m_locatorNumberFormat.setGroupingUsed(false);
        }
    }

    // show mouse locator, static affects all instances
    static boolean m_showMouse = false;
    public static boolean getShowMouseLocation()
        { return m_showMouse; }
    public static void setShowMouseLocation( boolean show )
        { m_showMouse = show; }
    
    // show active regions, static affects all instances
    static boolean m_showActiveRegions = true;
    public static boolean getShowActiveRegions()
        { return m_showActiveRegions; }
    public static void setShowActiveRegions( boolean show )
        { m_showActiveRegions = show; }
        
    // canvas text color index used for annotations and mouse location
    static int m_iAnnotationTextColor = 1;
    public static int getAnnotationTextColor()
        { return m_iAnnotationTextColor; }
    public static void setAnnotationTextColor( int value )
        { m_iAnnotationTextColor = value; }
        
        // override annotation color
    private static Color m_labelColor = null;
    public static void setLabelColor(Color labelColor)
        { m_labelColor = labelColor; }
    /**
     * The label colour override wins. Next comes the page canvas's text colour at the annotation
     * index, and black when there is no page.
     */
    public static Color getAnnotationColor( CanvasPage page )
    {
        if ( m_labelColor != null )
            return m_labelColor;
        if ( page != null )
            return page.getCanvas().getTextColor(getAnnotationTextColor());
        return Color.black;
    }

    // outline the highlighted hit region
    protected boolean m_highlightOutline = true;
    public boolean getHighlightOutline()
        { return m_highlightOutline; }
    public void setHighlightOutline(boolean highlight)
        { m_highlightOutline = highlight; }
        
    // debugging
    protected boolean m_debug = false;
    public boolean getDebug()
        { return m_debug; }
    public void setDebug(boolean debug)
        { m_debug = debug; }
    
    // selected tags
    protected TagSet m_tagset = null;

    // pages, and index of the displayed one
    Vector m_pages = new Vector();
    int m_displayPageIndex = 0;
    
    
    // size of canvas component, or a default if there is none
    public Dimension getCanvasComponentSize()
    {
        Component comp = m_view.getCanvasComponent();
        // With no component, a 100x100 size stands in, so best-fit sizing still has something to
        // work with.
        return comp == null ? new Dimension(100,100) : comp.getSize();
    }

    // add canvas as last tab
    public void addCanvas( SCanvasAWT canvas )
        { addCanvas( canvas, m_pages.size() ); }

    // add canvas at tab index, and display it
    public void addCanvas( SCanvasAWT canvas, int tabnum )
    {
        // The new page shares this controller's tag set, so selections are common to all pages.
        // The insert index is clamped to 0..size. The new page becomes the displayed one without
        // entering the history or running the page-changed action.
        if ( canvas == null )
            return;
        canvas.setCanvasTagSet(m_tagset);
        CanvasPage page = new CanvasPage(canvas);
        int i = Math.max(0,Math.min(m_pages.size(),tabnum));
        m_pages.insertElementAt(page,i);
        m_displayPageIndex = i;
        updateDisplay();
        updateTabs();
    }
    
    // for these components, get actual page
    CanvasPage getPage()
        { return getPage(m_displayPageIndex); }
    CanvasPage getPage( int tabnum )
    {
        // Out-of-range indexes are clamped to the nearest page rather than rejected. getPage(99)
        // with three pages returns the last page, and getPage(-5) returns the first. Null is
        // returned only when there are no pages, because the clamp then gives 0, which is not
        // below size 0.
        int i = Math.max(0,Math.min(m_pages.size() - 1,tabnum));
        if ( i >= m_pages.size() )
            return null;
        return (CanvasPage)m_pages.elementAt(i);
    }

    // for these components, get pixel point in component given mouse coords
    public Point getCanvasPointFromMouse( Point p )
    {
        CanvasPage page = getPage();
        Point bp = getBorderPoint();
        if ( page == null || p == null || bp == null )
            return null;
        Point pageP = page.getPosition();
        // Component pixel to page pixel: add the scroll position, remove the centring offset and
        // the 2 px border. With component 800, page 600 (centring offset 100), position 0 and
        // mouse x 150, the result is 150 - 100 - 2 = 48.
        return new Point( p.x + pageP.x - bp.x - CanvasPage.EXTRA_BORDER_PIXELS,
                            p.y + pageP.y - bp.y - CanvasPage.EXTRA_BORDER_PIXELS );
    }
    
    // pixel location of upper left corner of image on page
    Point getBorderPoint()
    {
        // image controls centering
        Component comp = m_view.getCanvasComponent();
        CanvasPage page = getPage();
        if ( comp == null || page == null )
            return null;
        Dimension canvasDim = comp.getSize();
        Dimension pageDim = page.getSize();
        // A page smaller than the component is centred. Component 800 and page 600 give an offset
        // of 100. A page at least as large as the component gets 0, so the offset is never
        // negative.
        int bx = pageDim.width >= canvasDim.width ? 0 : (canvasDim.width - pageDim.width)/2;
        int by = pageDim.height >= canvasDim.height ? 0 : (canvasDim.height - pageDim.height)/2;
        return new Point( bx, by );
    }

    
    // called by the page itself, synchronized caller
    void updateDisplay()
    {
        // return if canvas component does not exist
        Component comp = m_view.getCanvasComponent();
        // Recomputes which scroll bars are visible and clamps the page position, with scroll
        // listening turned off meanwhile. The finally block below turns it back on even if a view
        // call throws. It also drops hover, label and sweep state, because those are in component
        // pixels that may no longer match. It is a no-op without a canvas component.
        if ( comp == null )
            return;

        // no bad paints
        m_numBadPaints = 0;
        
        
        // note scrolling needs to not affect view
        try /* only finally is needed */ {
        // check scroll state
        m_ignoreScrollBars = true;
        Adjustable scrollX = m_view.getScrollAdjustable(Adjustable.HORIZONTAL);
        Adjustable scrollY = m_view.getScrollAdjustable(Adjustable.VERTICAL);

        // component size and graph size
        Dimension canvasDim = comp.getSize();
        CanvasPage page = getPage();
        Dimension pageDim = page == null ? null : page.getSize();
        boolean autoZoom = page == null ? true : page.getAutoZoom();
        
        // get scroll bar condition
        boolean bShowX = !autoZoom && scrollX != null && page != null &&
            pageDim.width > comp.getSize().width;
        // A bar is shown only for a zoomed (non-autozoom) page that is larger than the component
        // along that axis and only if the view supplies that Adjustable.
        boolean bShowY = !autoZoom && scrollY != null && page != null &&
            pageDim.height > comp.getSize().height;
        m_view.setScrollVisible( Adjustable.HORIZONTAL, bShowX );
        m_view.setScrollVisible( Adjustable.VERTICAL, bShowY );
        
        // position/size
        if ( page != null ) {
            Dimension compDim = comp.getSize();
            Point pos = page.getPosition();
            // Keeps the view inside the page. Page 2000 px, component 800 px and position 1500
            // clamp to 1200. When the page is smaller than the component, the upper bound is
            // negative and max(0, …) gives 0.
            pos = new Point( Math.max(0,Math.min(pos.x,pageDim.width - compDim.width)),
                Math.max(0,Math.min(pos.y,pageDim.height - compDim.height)) );
            // The field is written directly because getPosition would force 0,0 for autozoom
            // pages.
            page.m_position = pos;
            if ( bShowX )
                setScrollInfo( scrollX, pos.x, compDim.width, pageDim.width );
            if ( bShowY )
                setScrollInfo( scrollY, pos.y, compDim.height, pageDim.height );
        }
        }
        finally { m_ignoreScrollBars = false; }
        
        // clear state
        m_canvasListener.clearAnnotationState();



        // repaint all in the component
        comp.repaint();
    }
    /**
     * Maps pixel values onto a fixed scroll range of 0 to MAX_SCROLL_VALUE, so the bar behaves the
     * same for any page size. 2E09 still fits in an int. For example, page 4000 px, component 1000
     * px and position 500 give value 250,000,000, visible amount 500,000,000 and block increment
     * 400,000,000, which is 80% of one screen. updateDisplay clamps the position to page minus
     * component first, so value plus visible amount never passes the maximum.
     */
    void setScrollInfo( Adjustable scroll, int value, int cD, int pD )
    {
        int bigRange = (int)Math.round(MAX_SCROLL_VALUE);
        value = (int)Math.round( MAX_SCROLL_VALUE*value/pD );
        cD = (int)Math.round( MAX_SCROLL_VALUE*cD/pD );
        int blockIncrement = (int)Math.round(0.8*cD);
        // 1E10/pD is five times MAX_SCROLL_VALUE/pD, so one unit step moves about 5 pixels. For a
        // 4000 px page that is 2,500,000 scroll units. The step is at least 1, so arrows still
        // move on very large pages.
        int oneLine = Math.max(1,
            (int)Math.round(1E10/pD));
        scroll.setMinimum(0);
        scroll.setMaximum(bigRange);
        scroll.setValue(value);
        scroll.setVisibleAmount(cD);
        scroll.setBlockIncrement(blockIncrement);
        scroll.setUnitIncrement(oneLine);
    }
    // private copy constants
    static final double MAX_SCROLL_VALUE = 2E09;

    // to avoid accidental reset of scrollbars
    boolean m_ignoreScrollBars = false;


    /**
    Called by the view when the scrollbars are moved, update the view and render graphics image.
    */
    // scrollbars are moved, update view
    void updateViewFromScrollbars()
    {
        // avoid reset for page changes
        if ( m_ignoreScrollBars )
            return;
            
        // check scroll state and page
        CanvasPage page = getPage();
        // m_ignoreScrollBars is true only while updateDisplay sets the bars. Any adjustment event
        // raised by those setters returns early here and cannot overwrite the position
        // updateDisplay has just chosen. Autozoomed pages have no scroll position at all.
        if ( page == null || page.getAutoZoom() )
            return;
        Component comp = m_view.getCanvasComponent();
        if ( comp == null )
            return;

        // get page state
        Dimension pageDim = page.getSize();
        Dimension compDim = comp.getSize();
        boolean showX = m_view.getScrollVisible(Adjustable.HORIZONTAL);
        boolean showY = m_view.getScrollVisible(Adjustable.VERTICAL);
        
        // position/size (page copies of image, not scrollable area)
        Adjustable scrollX = m_view.getScrollAdjustable(Adjustable.HORIZONTAL);
        Adjustable scrollY = m_view.getScrollAdjustable(Adjustable.VERTICAL);

        int x = 0;
        int y = 0;
        if ( scrollX != null && showX )
            x = (int)Math.round( scrollX.getValue()/MAX_SCROLL_VALUE*pageDim.width );
        if ( scrollY != null && showY )
            y = (int)Math.round( scrollY.getValue()/MAX_SCROLL_VALUE*pageDim.height );
        // When no bar is visible, the position is left as it was. The x and y just computed would
        // be 0 and must not reset a zoomed page.
        if ( !showX && !showY )
            return;
        
        // reset position
        x = Math.max(0,Math.min(x,pageDim.width - compDim.width));
        y = Math.max(0,Math.min(y,pageDim.height - compDim.height));
        page.m_position = new Point( x, y );
        
        // repaint
        comp.repaint();
    }

    // change autozoom mode
    public void setAutoZoom( boolean autoZoom )
    {
        // current page
        CanvasPage page = getPage();
        if ( page == null )
            return;
        // If the mode is unchanged, nothing happens, which avoids a needless relayout and repaint.
        if ( autoZoom == page.getAutoZoom() )
            return;
            
        // set and update
        page.setAutoZoom(autoZoom);
        updateDisplay();
    }
    // get autozoom mode
    public boolean getAutoZoom()
    {
        CanvasPage page = getPage();
        return page == null ? true : page.getAutoZoom();
    }


    // remove all pages
    public void removeAllPages()
    {
        // Tab history is left as it is. Its indexes may refer to pages that no longer exist.
        m_displayPageIndex = 0;
        m_pages.removeAllElements();
        // The tab strip is reformatted so no stale widths remain.
        updateDisplay();
        updateTabs();
    }


    // invalidate all selection images
    protected void invalidateAllSelectionImages()
    {
        // for all pages, all tabs
        for ( int i = 0; i < m_pages.size(); ++i ) {
            CanvasPage page = (CanvasPage)m_pages.elementAt(i);
            page.invalidateSelectionImages();
        }
        Component comp = m_view.getCanvasComponent();
        if ( comp != null )
            comp.repaint();
    }




//
// SPRINT tab listener
//        
   
    // update tab actions
    class TabComponentListener implements MouseListener, ComponentListener
    {
        // tab scroll state
        boolean m_formatted = false;
        /**
         * Layout: two square scroll buttons, each m_tabHeight wide, sit at the left edge, and the
         * tab strip starts at 2*m_tabHeight. m_tabOrigin is the x of the first tab and can be
         * negative when scrolled.
         */
        int m_tabHeight = 10;
        int m_fontAscent = 10;
        int m_tabOrigin = 0;
        int m_totalWidth = 10;
        int m_windowWidth = 100;
        
        public TabComponentListener() { }

        public void componentResized( ComponentEvent e )
            { updateTabs(); }
        public void componentMoved( ComponentEvent e ) { }
        public void componentShown( ComponentEvent e ) { }
        public void componentHidden( ComponentEvent e ) { }
        public void mouseClicked( MouseEvent e ) { }
        public void mouseEntered( MouseEvent e ) { }
        public void mouseExited( MouseEvent e ) { }
        public void mousePressed( MouseEvent e ) { }
        public void mouseReleased( MouseEvent e )
        {
            int x = e.getX();
            int y = e.getY();
            // Clicks before the first format pass or below the tab row are ignored, because widths
            // and heights are not yet known.
            if ( !leftButtonEvent(e)  || !m_formatted )
                return;
            if ( y < 0 || y > m_tabHeight )
                return;
            // x equal to m_tabHeight falls on the left button, since that test comes first.
            if ( x >= 0 && x <= m_tabHeight )
                doLeftScroll();
            else if ( x >= m_tabHeight && x <= 2*m_tabHeight )
                doRightScroll();
            else {
                int tabnum = getTabNumber( x, y );
                if ( tabnum < 0 )
                    return;
                setSelectedTab( tabnum );
            }
        }
        
        // scroll left (to earlier tabs), called from mouse listener
        void doLeftScroll()
        {
            // Shifts by 80% of the visible strip. A 500 px window with 20 px buttons moves by
            // (500-40)*0.8 = 368. formatTabs later resets an origin pushed past the strip start.
            m_tabOrigin = m_tabOrigin +
                (int)((m_windowWidth - 2*m_tabHeight)*0.8);
            updateTabs();
        }
        // scroll right (to later tabs), called from mouse listener
        void doRightScroll()
        {
            m_tabOrigin = m_tabOrigin -
                (int)((m_windowWidth - 2*m_tabHeight)*0.8);
            updateTabs();
        }
        
        // scroll the tabs as needed to view selected tab
        void showSelectedTab()
        {
            // get selected tab
            int tabNum = getSelectedTab();
            int originX = getTabOffset(tabNum);
            int tabWidth = getTabWidth(tabNum);
            // Three cases: a tab wider than the strip is aligned to the strip start. A tab past
            // the right edge is pulled back to 10 px short of it. A tab left of the strip start
            // plus 10 is pushed right to that point. Offsets use the widths from the last format
            // pass.
            if ( tabWidth >= m_windowWidth - 2*m_tabHeight )
                m_tabOrigin -= originX - 2*m_tabHeight;
            else if ( originX + tabWidth > m_windowWidth - 10 )
                m_tabOrigin -= originX + tabWidth - (m_windowWidth - 10);
            else if ( originX < 2*m_tabHeight + 10 )
                m_tabOrigin -= originX - (2*m_tabHeight + 10);
            updateTabs();
        }
        
        // reformat and repaint tabs
        void updateTabs()
        {
            // format again, not too expensive
            m_formatted = false;
            
            // repaint
            Component comp = m_view.getTabComponent();
            if ( comp != null )
                comp.repaint();
        }
        
        // queue a repaint (needed if view is caching a java.awt.Image)
        void updateTabs( long update )
        {
            // format again, not too expensive
            m_formatted = false;
            
            // repaint
            Component comp = m_view.getTabComponent();
            if ( comp != null )
                comp.repaint( update );
        }
        
        // print
        public void printApplet( Graphics g )
            { paint( g, true ); }
            
        public void print( Graphics g )
            { paint( g, false ); }

        // draw tabs
        public void paint( Graphics g )
            { paint( g, false); }
        /**
         * isApplet is true only from printApplet. It makes paintTabs draw labels through
         * SGraphTextAWT.paintTextPixels instead of drawString.
         */
        public void paint( Graphics g, boolean isApplet )
        {
            Component comp = m_view.getTabComponent();
            if ( comp == null )
                return;
            Dimension compDim = comp.getSize();
            
            // build tab scroll buttons and tab labels (if necessary)
            formatTabs( g, compDim );
            paintTabScrollButtons( g );
            paintTabs( g, isApplet );
        }

        // get tab at screen pixel location, internal use only
        int getTabNumber( int x, int y )
        {
            // scan tabs
            int tabLeft = m_tabOrigin;
            // Returns -1 left of the first tab and past the last. The scroll buttons are not
            // excluded here, so the caller tests them first.
            int numtabs = getTabCount();
            for ( int i = 0; i < numtabs; ++i ) {
                CanvasPage page = getPage(i);
                if ( page == null )
                    continue;
                if ( x < tabLeft )
                    return -1;
                if ( x < tabLeft + page.m_tabWidth )
                    return i;
                tabLeft += page.m_tabWidth;
            }
            return -1;
        }
        
        // get end of tabs, internal use only
        int getTabEnd()
        {
            int numtabs = getTabCount();
            // With no tabs, getTabOffset(-1) returns 0 and getTabWidth(-1) returns 10, so the end
            // is 10.
            return getTabOffset(numtabs - 1) + getTabWidth(numtabs - 1);
        }
        
        // get tab start X position, internal use only
        int getTabOffset( int tabNum )
        {
            // scan tabs
            int tabLeft = m_tabOrigin;
            int numtabs = getTabCount();
            for ( int i = 0; i < numtabs; ++i ) {
                if ( i >= tabNum )
                    return tabLeft;
                CanvasPage page = getPage(i);
                if ( page == null )
                    continue;
                tabLeft += page.m_tabWidth;
            }
            // A tab number at or beyond the count yields 0, not the end of the strip.
            return 0;
        }
        
        // get tab width (cannot be calculated for inidividual tab without string metrics
        int getTabWidth( int tabNum )
        {
            // current tab or panel
            CanvasPage page = getPage(tabNum);
            if ( page == null )
                return 10;
            return page.m_tabWidth;
        }
        
        // get formatted tab title
        String getFormattedTabTitle( int tabnum )
        {
            String tabtitle = getTabTitle(tabnum);
            // Null and "#" titles show as "Page n", numbered from 1.
            if ( tabtitle == null || tabtitle.equals("#") )
                tabtitle = "Page " + (tabnum + 1);
            return tabtitle;
        }
        
        // format all of the tabs, internal use only
        void formatTabs( Graphics g, Dimension compDim )
        {
            if ( m_formatted )
                return;
            
            // get font information
            FontMetrics fm = g.getFontMetrics();
            // The tab height never exceeds the component, so the square buttons fit.
            m_tabHeight = Math.min(fm.getHeight(),compDim.height);
            m_windowWidth = compDim.width;
            m_fontAscent = fm.getAscent();
            
            // set all tab widths
            int tabWidth = 0;
            int numtabs = getTabCount();
            for ( int i = 0; i < numtabs; ++i ) {
                CanvasPage page = getPage(i);
                if ( page == null )
                    continue;
                // Each tab is its text width plus 10 px of padding, so the label sits 5 px in from
                // each edge.
                page.m_tabWidth = fm.stringWidth( getFormattedTabTitle(i) ) + 10;
                tabWidth += page.m_tabWidth;
            }
        
            // keep scrolled origin only if tabs overflow, else reset it
            if ( m_tabOrigin <= 2*m_tabHeight && tabWidth > compDim.width - 2*m_tabHeight ) {
                // The scroll offset is kept only while the tabs overflow. The last tab is then not
                // allowed to end short of the right edge. With component 500, total width 700 and
                // origin -300, the end would be 400, so the origin becomes -200.
                if ( m_tabOrigin + tabWidth < compDim.width )
                    m_tabOrigin = compDim.width - tabWidth;
            }
            else {
                // All tabs fit, or the origin was scrolled past the strip start, so the first tab
                // is put back right after the buttons.
                m_tabOrigin = 2*m_tabHeight;
            }

            m_formatted = true;
        }
        
        // draw tab scroll buttons, internal use only
        void paintTabScrollButtons( Graphics g )
        {
            // component height is button size, buttons are square
            int size = m_tabHeight;
            int bx0 = (int)(size*0.2);
            int bx1 = (int)(size*0.8);
            int by = (int)(size*0.5);
            
            // backround
            g.setColor( Color.lightGray );
            // 1000 is a fixed height large enough to cover the component, and the button column is
            // 2*m_tabHeight wide.
            g.fillRect( 0, 0, 2*m_tabHeight, 1000 );
            
            // button outlines
            paintTabButtonOutline( g, size, 0 );
            paintTabButtonOutline( g, size, m_tabHeight );
            
            // left tab arrow
            g.setColor( m_tabOrigin < 2*m_tabHeight ? Color.black : Color.gray);
            // The colour chosen above is black only when scrolling that way would reveal hidden
            // tabs. The left arrow is black when the origin is before the strip start, and the
            // right arrow when the tabs end past the window. Otherwise the arrow is gray.
            g.fillPolygon( new int[] {bx1,bx0,bx1},
                new int[] {bx0,by,bx1}, 3 );
            
            // right tab arrow
            g.setColor( getTabEnd() > m_windowWidth ? Color.black : Color.gray );
            g.fillPolygon( new int[] {
                m_tabHeight + bx0 + 1, m_tabHeight + bx1 + 1, m_tabHeight + bx0 + 1
                },
                new int[] {bx0,by,bx1}, 3 );
        }
        
        // paint tab button outline, internal use only
        void paintTabButtonOutline( Graphics g, int size, int ox )
        {
            g.setColor(Color.black);
            g.drawRect(ox,0,size,size);
            g.setColor(Color.white);
            g.drawLine( ox + 1,1,ox + 1,size - 2);
            g.drawLine( ox + 1,1,ox + size -1,1);
            g.setColor(Color.darkGray);
            g.drawLine( ox + size - 1,2,ox + size - 1,size - 1);
            g.drawLine( ox + 1,size - 1,ox + size - 1, size - 1);
            g.setColor(Color.black);
        }
        
        // paint tabs, internal use only
        void paintTabs( Graphics g, boolean isPrint )
        {
            // clipping, save state for printing, image scrolling
            Rectangle clip = g.getClipBounds();
            // The caller's clip is saved and restored at the end. If there was none, a rectangle
            // covering the tab row is used.
            if ( clip == null )
                clip = new Rectangle(0,0, m_windowWidth, m_tabHeight + 5 );
            // Tabs scrolled under the buttons are clipped away so the buttons stay visible.
            g.clipRect( 2*m_tabHeight, 0, m_windowWidth, 1000 );

            // top line
            g.setColor( Color.black );
            g.drawLine( 0,0,m_windowWidth,0 );
            
            // draw tab backgrounds, labels
            int tabLeft = m_tabOrigin;
            int numtabs = getTabCount();
            for ( int i = 0; i < numtabs; ++i ) {
                CanvasPage page = getPage(i);
                if ( page == null )
                    continue;
                int tab_X = tabLeft;
                int tab_W = page.m_tabWidth;
                tabLeft += tab_W;
                String tabTitle = getFormattedTabTitle(i);
                // Widths are summed even for skipped tabs, so later tabs keep their positions.
                boolean currentTab = i == getSelectedTab();
                
                // don't bother if not visible
                if ( tab_X + tab_W < 2*m_tabHeight || tab_X > m_windowWidth )
                    continue;

                // tab background
                g.setColor( Color.lightGray );
                g.fillRect( tab_X,1,tab_W,1000 );
                if ( currentTab ) {
                    g.setColor(Color.white);
                    // The selected tab gets a white face with bevelled lower corners, matching the
                    // outline drawn below.
                    g.fillPolygon( new int[] {
                        tab_X + 1,
                        tab_X + tab_W - 1,
                        tab_X + tab_W - 1,
                        tab_X + tab_W - 3, 
                        tab_X + 4, 
                        tab_X + 1, 
                        tab_X + 1 }, 
                        new int[] {1,1,m_tabHeight - 3,
                            m_tabHeight,m_tabHeight,m_tabHeight - 3,1},
                        7);
                }

                // tab outlines
                g.setColor( Color.black );
                g.drawLine(tab_X + tab_W - 1,0,tab_X + tab_W - 1,m_tabHeight - 2);
                g.drawLine(tab_X,0,tab_X,m_tabHeight - 3);
                g.drawLine(tab_X,m_tabHeight - 3,tab_X + 3,m_tabHeight);
                g.drawLine(tab_X + tab_W - 3,m_tabHeight,
                    tab_X + tab_W,m_tabHeight - 3);
                g.drawLine(tab_X + 3,m_tabHeight,
                    tab_X + tab_W - 3,m_tabHeight);
                g.drawLine(tab_X + tab_W,0,tab_X + tab_W,m_tabHeight - 3);
                g.setColor(Color.white);
                g.drawLine( tab_X + 1,1,tab_X + 1,m_tabHeight - 3);
                g.drawLine( tab_X + 1,1,tab_X + tab_W - 1,1);
                g.setColor(Color.black);

                // tab label
                if ( isPrint )
                    SGraphTextAWT.paintTextPixels( g, tabTitle, tab_X + 5, m_fontAscent,
                        0.0f, 0.0f, false );
                else
                    g.drawString( tabTitle, tab_X + 5, m_fontAscent );
            }
            
            // clear rest
            g.setColor(Color.lightGray);
            g.fillRect(tabLeft,1,1000,1000);
            
            // reset clip mask
            g.setClip(clip);
        }
    }

    // canvas page info for multiple pages, used internally
    // m_size gives correct size for non-autozoom case
    // m_position gives correct position for non-autozoom case
    // if autozoom, size and position are determined
    // by method calls
    class CanvasPage
    {
        /**
         * Every page image has a 2 px border in the background colour, so the canvas itself is 4
         * px smaller in each direction than the page.
         */
        static final int EXTRA_BORDER_PIXELS = 2;
        
        // canvas info, only image portion is maintained
        SCanvasAWT m_canvas = null;
        /**
         * m_size and m_position hold only when autozoom is off. With autozoom on, getSize
         * recomputes the best fit on every call and getPosition forces 0,0.
         */
        Dimension m_size = new Dimension( 100, 100 );
        Point m_position = new Point( 0, 0 );
        boolean m_autoZoom = true;
        
        // selection rect of last sweep, exposed to world
        protected SCanvasRectangle m_lastSweepRect = null;
        protected boolean m_bSweepControlDown = false;
        protected boolean m_bSweepShiftDown = false;
        
        
        // double buffering info, graphics buffer and selections are here because they require
        // sizing and clipping which closely match the graphics data
        Dimension m_doubleBufferSize = null;
        Rectangle m_doubleBufferViewRect = null;
        protected Image m_imgGraph = null;
        protected Image m_imgSelections = null;

        // tab info
        int m_tabWidth = 10;
        

        // construction
        CanvasPage( SCanvasAWT canvas )
            { m_canvas = canvas; }
            
        SCanvasAWT getCanvas()
            { return m_canvas; }
            
            
        // get page size as result of zoom and auto zoom update
        Dimension getSize()
        {
            if ( m_autoZoom )
                m_size = m_canvas.getBestFitSize( getCanvasComponentSize() );
            return m_size;
        }

        // get page position as result of zoom and auto zoom update
        Point getPosition()
        {
            if ( m_autoZoom )
                m_position = new Point(0,0);
            return m_position;
        }
        
        // get auto zoom mode
        boolean getAutoZoom()
        {
            return m_autoZoom;
        }
        // set auto zoom mode
        void setAutoZoom( boolean autoZoom )
        {
            m_autoZoom = autoZoom;
        }
        
        // get zoom (1.0 == best fit)
        double getZoom()
        {
            // 1.0 means best fit, and autozoom always reports 1.0.
            if ( getAutoZoom() )
                return 1.0;
            Dimension zoomSize = getSize();
            Dimension fullsize = m_canvas.getBestFitSize( getCanvasComponentSize() );
            double xzoom = (double)zoomSize.width/fullsize.width;
            double yzoom = (double)zoomSize.height/fullsize.height;
            // The smaller axis ratio is used. A best fit of 800x600 zoomed to 1600x1500 reports
            // min(2.0, 2.5) = 2.0.
            return (xzoom < yzoom ? xzoom : yzoom);
        }
        // set zoom size
        void setZoom(double newzoom)
        {
            // get old zoom
            double oldzoom = getZoom();
            
            // change zoom picture
            double factor = newzoom/oldzoom;
            // The zoom is relative to the current one. Going from 2.0 to 3.0 scales by 1.5. An old
            // zoom of 0 would divide by zero.
            zoom( factor );
        }

        // scale size and position by factor
        void zoom( double factor )
        {
            Dimension origSize = getSize();
            Point origPos = getPosition();
            
            // zoom about the screen center, need to calculate for the auto zoom position
            // zero case because the center is the upper left point.
            int x = (int)(origPos.x*factor);
            int y = (int)(origPos.y*factor);
            int w = (int)(origSize.width*factor);
            int h = (int)(origSize.height*factor);
            Component comp = m_view.getCanvasComponent();
            if ( comp != null ) {
                Dimension compSize = comp.getSize();
                // For an axis where the page is smaller than the component, the page is centred,
                // so the start is the negative centring offset scaled. Page 600 wide in an 800 px
                // component with factor 2 gives (600-800)*0.5*2 = -200.
                if ( origSize.width < compSize.width )
                    x = (int)((origSize.width - compSize.width)*0.5*factor);
                if ( origSize.height < compSize.height )
                    y = (int)((origSize.height - compSize.height)*0.5*factor);
                // Adding half the component times (factor - 1) keeps the point under the component
                // centre fixed. Size 1600x1200 at 400,300 in an 800x600 component with factor 2
                // gives 3200x2400 at 1200,900. The centre stays at page x 1600, which was 800
                // before. updateDisplay then clamps the position.
                x += (int)(compSize.width*0.5*(factor - 1.0));
                y += (int)(compSize.height*0.5*(factor - 1.0));
            }

            // set
            setAutoZoom(false);
            // Autozoom is turned off first so the size and position stored next are not replaced
            // by best fit.
            setCanvasZoom(x,y,w,h);
        }
        // set zoom factors for current page
        void setCanvasZoom(int x, int y, int w, int h)
        {
            // no autozoom
            m_position = new Point(x,y);
            m_size = new Dimension(w,h);
                
            // reset image size for new zoom level
            SCanvasPaneController.this.updateDisplay();
        }
        
        // set zoom amount to swept rect (from last sweep)
        void zoomToRect()
        {
            setZoomToRect( m_lastSweepRect );
        }
        
        // set zoom factors given rectangle (0.0 to 1.0)
        void setZoomToRect( SCanvasRectangle sweepRect )
        {
            // ignore empty or tiny sweeps
            if ( sweepRect == null || sweepRect.getWidth() == 0 || sweepRect.getHeight() == 0 )
                return;
            // The sweep rect is in page fractions 0..1. A page of 800x600 with sweep (0.25, 0.25,
            // 0.5, 0.5) gives x 200, y 150, w 400, h 300.
            Dimension origSize = getSize();
            int x = (int)(origSize.width*sweepRect.getX());
            int y = (int)(origSize.height*sweepRect.getY());
            int w = (int)(origSize.width*sweepRect.getWidth());
            int h = (int)(origSize.height*sweepRect.getHeight());
            // Sweeps under 5 px on either axis are ignored, which also keeps the factor below
            // finite.
            if ( w < 5 || h < 5 )
                return;
            
            // get sweep info
            Dimension cSize = SCanvasPaneController.this.getCanvasComponentSize();
            // The smaller ratio fits the whole sweep into the component. In the example with an
            // 800x600 component, the factor is 2. The page becomes 1600x1200 at 400,300, so the
            // sweep's corner lands at the view's top-left.
            double factor = Math.min( (double)cSize.width/w, (double)cSize.height/h );
            int pw = (int)(origSize.width*factor);
            int ph = (int)(origSize.height*factor);
            int px = (int)(x*factor);
            int py = (int)(y*factor);
            setAutoZoom(false);
            setCanvasZoom(px,py,pw,ph);
        }
        
        // get tags in rect
        protected String[] getTagsInRect( SCanvasRectangle sweepRect )
        {
            if ( sweepRect == null || m_canvas == null )
                return new String[0];
            Rectangle rect = sweepRect.getWindowRect(m_canvas);
            return m_canvas.getIntersectingTags(rect);
        }

        // select rect
        protected void selectRect()
        {
            // ignore empty sweeps
            if ( m_lastSweepRect == null || m_lastSweepRect.getWidth() == 0 ||
                    m_lastSweepRect.getHeight() == 0 )
                return;
                
            // if no canvas
            if ( m_canvas == null )
                return;
                
            // The modifier keys recorded with the sweep decide the effect: control toggles, shift
            // adds, and neither replaces the selection.
            String[] tags = getTagsInRect(m_lastSweepRect);
            if ( m_bSweepControlDown )
                SCanvasPaneController.this.toggleSelectedTagArray(tags);
            else if ( m_bSweepShiftDown )
                SCanvasPaneController.this.addSelectedTagArray(tags);
            else
                SCanvasPaneController.this.clearSetSelectedTagArray(tags);
        }



        // init selected graphics frame image to prepare for redraw
        public void initDisplay()
            { m_redraw = true; }
            
        // release graphics frame image to conserve memory
        public void releaseMemory()
        {
            m_imgGraph = null;
            m_imgSelections = null;
            if ( m_canvas != null ) {
                m_canvas.releaseMemory();
            }
        }


        private String m_lastTag = null;
        private ColorScheme m_lastTagPDFColorScheme = null;

        /**
        Get the tag PDF color scheme, reparsing only when the tag has changed.
        */
        public ColorScheme getTagPDFColorScheme()
        {
            String tag = m_canvas.getTag();
            // The parsed scheme is cached per tag string and reparsed only when the tag text
            // changes. While both tags are null, parsing is skipped and the cached null is
            // returned.
            if ( tag == null && m_lastTag != null || (tag != null && !tag.equals(m_lastTag)) ){
                m_lastTagPDFColorScheme = tag == null ? null : parsePDFColorScheme(tag);
                m_lastTag = tag;
            }
            return m_lastTagPDFColorScheme;
        }

        protected boolean m_redraw = true;
        protected boolean graphNeedsUpdating( Component comp, int numCmds )
        {
            // check limit on colormap
            ColorScheme oldPdfColorScheme = m_canvas.getAltColorScheme();
            // Decides whether the offscreen image must be redrawn. Setting m_imgGraph to null
            // means a full redraw from command 0. Leaving it but setting m_redraw means only
            // commands added since the last draw are painted on top.
            ColorScheme pdfColorScheme = getTagPDFColorScheme();

            // if no color scheme for this image, check for page 0 color scheme
            if ( pdfColorScheme == null ) {
                // A page without its own colour spec uses page 0's, matching the rule that the
                // first tag applies to all pages.
                pdfColorScheme = getPage(0).getTagPDFColorScheme();
            }

            // potentially embedded files are doing colors themselves
            if ( getEmbeddedFileName() != null )
                pdfColorScheme = null;

            // set color scheme
            if ( oldPdfColorScheme != pdfColorScheme ) {
                // Schemes are compared by reference. The cache above returns the same object until
                // the tag changes, so an unchanged tag does not force a redraw.
                m_imgGraph = null;
                m_canvas.setAltColorScheme(pdfColorScheme);
            }
            ColorScheme oldCanvasColorScheme =
                m_canvasColorScheme;
            ColorScheme canvasColorScheme = m_canvas.getColorScheme();
            if ( oldCanvasColorScheme != canvasColorScheme ) {
                m_imgGraph = null;
                m_canvasColorScheme = canvasColorScheme;
            }
            
            // if canvas cleared since last update, redraw
            int oldClearCount = m_canvasClearCount;
            int clearCount = m_canvas.getClearCount();
            // A changed clear count means the canvas was cleared, so earlier drawing must not be
            // kept.
            if ( oldClearCount != clearCount ) {
                m_imgGraph = null;
                m_canvasClearCount = clearCount;
            }
            
            // (1) if image not old enough to extend, then redraw
            if ( numCmds < m_canvasCmdsDrawn )
                m_imgGraph = null;

            // (2) if commands increased, set redraw (can extend)
            if ( numCmds > m_canvasCmdsDrawn )
                m_redraw = true;
                
            // (3) if visible buffer no longer drawn in image, clear it
            Point pos = getPosition();
            Dimension compDim = comp.getSize();
            // In the constrained case, the buffer covers only part of the page. Once the visible
            // area leaves that part, the buffer is dropped and rebuilt around the new position.
            if ( m_doubleBufferViewRect != null &&
                ( !m_doubleBufferViewRect.contains( pos ) ||
                    !m_doubleBufferViewRect.contains(pos.x + compDim.width,pos.y + compDim.height) ) )
                m_doubleBufferSize = null;
                
            // (4) if graphics buffer not current size, create constrained/full size image
            // note resizing only occurs when canvas is cleared or zoom occurs
            Dimension doubleBufferSize = getSize();
            // Any size change, from zoom, resize or a dropped buffer, forces a new image and a
            // full redraw.
            if ( m_doubleBufferSize == null || m_doubleBufferSize.width != doubleBufferSize.width ||
                m_doubleBufferSize.height != doubleBufferSize.height ) {
                m_imgGraph = null;
                m_doubleBufferSize = doubleBufferSize;
                
                // constrain buffer to the area around the view if more than 9 times the component
                if ( (long)m_doubleBufferSize.width*m_doubleBufferSize.height >
                    (long)9*(long)compDim.width*(long)compDim.height ) {
                    // Pages over 9 times the component area get a buffer of the view plus one
                    // component size on each side, clipped to the page. With an 800x600 component
                    // at position 1000,1000 on a 4000x3000 page, that is 2400x1800 at 200,400. The
                    // long arithmetic avoids int overflow, for example 50000 x 50000.
                    m_doubleBufferViewRect = new Rectangle( pos, compDim );
                    m_doubleBufferViewRect.grow( compDim.width, compDim.height );
                    Rectangle bounds = new Rectangle(new Point(0,0), m_doubleBufferSize);
                    m_doubleBufferViewRect = m_doubleBufferViewRect.intersection(bounds);
                }
                else {
                    m_doubleBufferViewRect = null;
                }
            }

            // (5) need to get new clean image if graphics image has been set to null
            // plus, need to set redraw since canvas has been redrawn from scratch
            if ( m_imgGraph == null ) {
                // A new image starts empty, so drawing restarts from command 0.
                m_redraw = true;
                m_canvasCmdsDrawn = 0;
            }

            return m_redraw;
        }
        
        // update graph image
        protected void updateGraph( Component comp, int numImgCmds )
            throws OutOfMemoryError
        {
            // set completely redrawn, but gets overwritten during paint
            m_redraw = false;

            // create offscreen image buffer if needed
            if ( m_imgGraph == null ) {

                // constrained or full size graphics buffer
                if ( m_doubleBufferViewRect != null ) {
                    m_imgGraph =
                        comp.createImage( m_doubleBufferViewRect.width,
                        m_doubleBufferViewRect.height );

                }
                else
                    m_imgGraph =
                        comp.createImage( m_doubleBufferSize.width, m_doubleBufferSize.height );
                // createImage returns null when the component is not displayable. That is reported
                // as OutOfMemoryError so the paint error handler's retry path takes over.
                if ( m_imgGraph == null )
                    throw new OutOfMemoryError();
            }
            
            // draw graphics into double buffer
            Graphics g = m_imgGraph.getGraphics();
            if ( g == null )
                throw new OutOfMemoryError();
            // The constrained buffer holds a window of the page, so page coordinates are shifted
            // to land inside it.
            if ( m_doubleBufferViewRect != null )
                g.translate( -m_doubleBufferViewRect.x, -m_doubleBufferViewRect.y );
            // Only commands from m_canvasCmdsDrawn on are painted, which is 0 after any reset. The
            // count is updated only after a successful paint.
            paintCanvasPage( g, false, m_canvasCmdsDrawn );
            m_canvasCmdsDrawn = numImgCmds;
            g.dispose();

            // successful completion
            return;
        }
        
        // commands that were drawn
        int m_canvasCmdsDrawn = 0;
        ColorScheme m_canvasColorScheme = null;
        int m_canvasClearCount = -1;


        // get graph image
        public Image getGraphImage( Component comp )
            throws OutOfMemoryError
        {
            // throttle fire hose
            if ( m_possibleFireHose ) {
                // The previous paint saw undrawn commands, so this waits briefly for the stream to
                // settle before drawing.
                throttleFireHose();
                m_possibleFireHose = false;
            }

            // get number of canvas commands (may be pulling in operations off a buffer)
            int numImgCmds = m_canvas.getNumberCommands();

            // update graph image using old image, taking account of new zoom
            boolean updated = graphNeedsUpdating( comp, numImgCmds );
            // The image is drawn before any selection compositing, since the selection image
            // copies it.
            if ( updated )
                updateGraph( comp, numImgCmds );

            // With nothing selected, the graph image is used directly and no selection image is
            // built.
            if ( m_tagset.isEmpty() )
                return m_imgGraph;

            // check selection changes requiring an XOR paint
            if ( updated || m_imgSelections == null )
                updateSelections(comp);

            return m_imgSelections;
        }


        public void updateSelections( Component comp )
            throws OutOfMemoryError
        {
            // check
            int left = 0;
            int top = 0;
            // The selection image has the same size and origin as the graph buffer, including its
            // constrained window.
            int width = m_doubleBufferSize.width;
            int height = m_doubleBufferSize.height;
            if ( m_doubleBufferViewRect != null ) {
                left = m_doubleBufferViewRect.x;
                top = m_doubleBufferViewRect.y;
                width = m_doubleBufferViewRect.width;
                height = m_doubleBufferViewRect.height;
            }
            
            m_imgSelections =
                comp.createImage( width,height );
            if ( m_imgSelections == null )
                throw new OutOfMemoryError();
                
            // get graphics for selection image
            Graphics g = m_imgSelections.getGraphics();
            if ( g == null )
                throw new OutOfMemoryError();
            // The clip is set to the image size.
            g.clipRect( 0, 0, width, height );
            
            // if selection using white XOR mode
            if ( m_bXorSelectedRegions ) {
                // clear to white
                g.setColor( Color.white );
                // XOR mode: selections are drawn on white, then the graph is XORed with white over
                // them. Where the destination is still white, graph pixels come out unchanged.
                // Over a selection shape they combine with the highlight colour.
                g.fillRect( 0, 0, width, height );
                
                // draw xor selections
                g.translate( -left, -top );
                paintSelections(g);
                g.translate( left, top );
                // Selections are drawn in page coordinates and the graph image in buffer
                // coordinates, so the shift is undone before the image is drawn at 0,0.
                g.setXORMode(Color.white);
                g.drawImage( m_imgGraph, 0, 0, comp );
            }
            else {
                // highlight color mode
                g.setPaintMode();
                // Paint mode: graph first, then solid highlights on top.
                g.drawImage( m_imgGraph, 0, 0, comp );
            
                // draw highlighted selections
                g.translate( -left, -top );
                paintSelections( g );
            }
            g.dispose();
        }
        protected boolean m_possibleFireHose = false;
            
        // paint canvas to somewhere
        public void paintCanvasPage( Graphics g, boolean isPrint, int numcmds )
            { paintCanvasPage(g,isPrint,numcmds,getSize()); }
        /**
         * Fills the 2 px border and paints the canvas inside it. isPrint or numcmds 0 draws
         * everything. Otherwise only commands from numcmds on are drawn, and the border is left as
         * painted before.
         */
        public void paintCanvasPage( Graphics g, boolean isPrint, int numcmds, Dimension size )
        {
            // background color
            m_canvas.setAltBackgroundColor(getBackgroundColor());

            // fill border in background color when printing or drawing from scratch
            if (  isPrint || numcmds <= 0 ) {
                // The border is filled only on a full draw, so incremental updates do not repaint
                // it.
                g.setColor( m_canvas.getBackgroundColor() );
                g.fillRect( 0, 0, size.width, EXTRA_BORDER_PIXELS );
                g.fillRect( 0, size.height - EXTRA_BORDER_PIXELS, size.width, EXTRA_BORDER_PIXELS );
                g.fillRect( 0, 0, EXTRA_BORDER_PIXELS, size.height );
                g.fillRect( size.width - EXTRA_BORDER_PIXELS, 0, EXTRA_BORDER_PIXELS, size.height );
            }
            
            // graphics, translate for border
            g.clipRect( 0, 0, size.width, size.height );
            // An 800x600 page gives a 796x596 canvas. This resizes the canvas object itself, which
            // printPage relies on undoing afterwards.
            m_canvas.setSize(size.width - 2*EXTRA_BORDER_PIXELS, size.height - 2*EXTRA_BORDER_PIXELS);
            g.translate( EXTRA_BORDER_PIXELS, EXTRA_BORDER_PIXELS);
            if ( isPrint )
                m_canvas.print(g);
            else
                m_canvas.paint(g,numcmds);
            g.translate(-EXTRA_BORDER_PIXELS, -EXTRA_BORDER_PIXELS);
        }
        
        // draw highlighted selections
        protected void paintSelections( Graphics g )
        {
            // canvas dimension, not clipped
            m_canvas.setSize(
                m_doubleBufferSize.width - 2*EXTRA_BORDER_PIXELS,
                    m_doubleBufferSize.height - 2*EXTRA_BORDER_PIXELS );

            // graphics
            g.translate(EXTRA_BORDER_PIXELS, EXTRA_BORDER_PIXELS);
            // The canvas was sized above from the full buffer, not the constrained window, so
            // selection shapes use page coordinates. The caller has already shifted for the
            // window.
            g.setColor( m_clrSelectionHighlight );
            m_canvas.paintSelections(g,m_tagset);
            g.translate(-EXTRA_BORDER_PIXELS, -EXTRA_BORDER_PIXELS);
        }
        
        // invalidate selections
        protected void invalidateSelectionImages()
        {
            m_imgSelections = null;
        }
        
        // sleep unit delays to detect a fire hose
        void throttleFireHose()
        {
            // get current page
            CanvasPage page = getPage();
            if ( page == null )
                return;

            // wait up to 2 seconds while commands keep arriving
            SCanvasAWT canvas = page.getCanvas();
            // Polls every 200 ms, at most 10 times, so it waits at most 2 seconds. It stops once
            // the command count is unchanged between polls. It blocks the paint that called it and
            // reads the displayed page.
            int nprev = canvas.getNumberCommands();
            int norig = nprev;
            int i = 0;
            for ( ; i < 10; ++i ) {
                try { Thread.sleep(200L); }
                catch ( Exception e ) { }
                int cnext = canvas.getNumberCommands();
                if ( nprev == cnext )
                    break;
                nprev = cnext;
            }

			if ( m_debugFirehose )
				System.out.println( "firehose end: i=" + i + ", cmds=" + norig + "->" + nprev );
        }
        
        /**
         * Runs after every paint. It sleeps m_debugFirehoseCheckSleep ms, 25 by default, and flags
         * a throttle for the next paint when commands remain undrawn.
         */
        public void checkFireHose()
        {
			// slow processor down if interval has been set
			if ( m_debugFirehoseCheckSleep > 0 ) {
				try { Thread.sleep(m_debugFirehoseCheckSleep);
                }
				catch ( Exception e ) { }
            }

            // commands currently available
            int nprev = m_canvas.getNumberCommands();
            
            // if have more commands to process in background (islands of graphics)
            m_possibleFireHose = (m_canvasCmdsDrawn != nprev);
        }

        // attributes of tag
        protected boolean m_tagProcessed = false;
        /**
         * These are parsed from the tag on first use and cached until setTag clears
         * m_tagProcessed.
         */
        protected String m_tagName = null;
        protected String m_tagEmbeddedFileName = null;
        protected int m_tagEmbeddedFilePage = 1;
        protected XMLElement m_onSelectChangedAction = null;
        protected XMLElement m_onPageChangedAction = null;
        
        // get tag
        public String getTag()
        {
            // Never null: a missing canvas or tag gives "".
            String tag = m_canvas == null ? "" : m_canvas.getTag();
            if ( tag == null )
                tag = "";
            return tag;
        }
        // set tag and reset image
        public void setTag( String tag )
        {
            if ( m_canvas != null )
                m_canvas.setTag(tag);
            // Only the parsed fields are invalidated here. Image redraw is left to the caller.
            m_tagProcessed = false;
        }
        
        // get tag name portion of the tag
        public String getTagName()
        {
            processTag();
            return m_tagName;
        }
        // get tag embedded file portion of the tag
        public String getEmbeddedFileName()
        {
            processTag();
            return m_tagEmbeddedFileName;
        }
        // get tag embedded file page portion of the tag
        public int getEmbeddedFilePage()
        {
            processTag();
            return m_tagEmbeddedFilePage;
        }
        // get tag select changed action portion of the tag
        public XMLElement getOnSelectChangedAction()
        {
            processTag();
            return m_onSelectChangedAction;
        }
        // get tag page changed action portion of the tag
        public XMLElement getOnPageChangedAction()
        {
            processTag();
            return m_onPageChangedAction;
        }
        
        // process tag
        public void processTag()
        {
            // check if done
            if ( m_tagProcessed )
                return;
                
            // reset page info
            String tag = getTag();
            // A plain tag, or one that fails to parse, or whose root is not TAG, is its own name
            // with no embedded file and no actions.
            m_tagName = tag;
            m_tagEmbeddedFileName = null;
            m_tagEmbeddedFilePage = 1;
            m_onSelectChangedAction = null;
            m_onPageChangedAction = null;
            
            // parse XML format if provided
            XMLElement tagElem = null;
            // XML parsing is tried only for tags containing '<'.
            if ( tag.indexOf("<") >= 0 ) {
                XMLElement elem = new XMLElement();
                try { elem.parseString( tag ); }
                catch ( Exception e ) {
                    if ( getDebug() || (m_canvas != null && m_canvas.getInApplet()) ) {
                        System.out.println( "exception " + e + " while parsing tag XML: " + tag );
                    }
                    // Parse errors are printed only in debug mode or in an applet.
                    elem = null;
                }
                if ( elem != null && elem.getTagName() != null && elem.getTagName().equalsIgnoreCase("TAG") ) {
                    tagElem = elem;
                }
            }
            if ( tagElem != null ) {
                String tname = tagElem.getProperty("NAME");
                // An XML tag without NAME has the name "", not the whole tag text.
                m_tagName = tname == null ? "" : tname;
                String embedFileName = tagElem.getProperty("EMBEDFILE");
                if ( embedFileName != null )
                    m_tagEmbeddedFileName = embedFileName;
                String embedFilePage = tagElem.getProperty("EMBEDPAGE");
                if ( embedFilePage != null ) {
                    // A non-numeric EMBEDPAGE keeps page 1.
                    try { m_tagEmbeddedFilePage = Integer.parseInt(embedFilePage); }
                    catch ( Exception e ) {}
                }
                Vector children = tagElem.getChildren();
                if ( children != null ) {
                    for ( int i = 0; i < children.size(); ++i ) {
                        XMLElement child = (XMLElement)children.elementAt(i);
                        if ( child == null )
                            continue;
                        Vector grandChildren = child.getChildren();
                        // An ONSELECTCHANGED or ONPAGECHANGED child holds its action as its first
                        // child element. Later children of the same kind replace earlier ones.
                        XMLElement grandChild = grandChildren == null || grandChildren.size() < 1 ? null :
                            (XMLElement)grandChildren.elementAt(0);
                        String tstr = child.getTagName();
                        if ( tstr == null )
                            continue;
                        if ( tstr.equalsIgnoreCase("ONSELECTCHANGED") )
                            m_onSelectChangedAction = grandChild;
                        else if ( tstr.equalsIgnoreCase("ONPAGECHANGED") )
                            m_onPageChangedAction = grandChild;
                    }
                }
            }

            // done
            m_tagProcessed = true;
        }
   }
    
    // Get the PDF color scheme from a tag string.  The return value is null if not found.
    // This routine can be called for one specific tag or for the first tag, to use as
    // a general tag without redundantly storing the information.
    private ColorScheme parsePDFColorScheme( String tag )
    {
        // check tag component for color information
        XMLElement tagElem = null;
        // Only the first PDFCOLORSPEC child of a TAG root is used. Any other tag text gives null.
        // The caller must not pass null.
        if ( tag.indexOf("<") >= 0 ) {
            XMLElement elem = new XMLElement();
            try { elem.parseString( tag ); }
            catch ( Exception e ) {
                if ( getDebug() || (getCanvas(0) != null && getCanvas(0).getInApplet()) ) {
                    System.out.println( "exception " + e + " while parsing tag XML: " + tag );
                }
                elem = null;
            }
            if ( elem != null && elem.getTagName() != null && elem.getTagName().equalsIgnoreCase("TAG") ) {
                // find the color spec child
                Vector children = elem.getChildren();
                if ( children != null ) {
                    for ( int i = 0; i < children.size(); ++i ) {
                        XMLElement child = (XMLElement)children.elementAt(i);
                        if ( child == null )
                            continue;
                        String tstr = child.getTagName();
                        if ( tstr == null )
                            continue;
                        if ( tstr.equalsIgnoreCase("PDFCOLORSPEC") ) {
                            tagElem = child;
                            break;
                        }
                    }
                }
            }
        }
        if ( tagElem == null )
            return null;
        // GRAYSCALE and FRACTIONS are true only for the text "TRUE", in any case. FRACTIONS
        // applies to COLORMAP alone.
        String gs = tagElem.getProperty("GRAYSCALE","FALSE");
        String frac = tagElem.getProperty("FRACTIONS","FALSE");
        boolean isgray = gs.equalsIgnoreCase("TRUE") ? true : false;
        boolean isfrac = frac.equalsIgnoreCase("TRUE") ? true : false;

        // list of values
        Vector colormapv = new Vector();
        Vector linecolorsv = new Vector();
        Vector textcolorsv = new Vector();
        Vector polygoncolorsv = new Vector();
        Vector imagecolorsv = new Vector();
        Vector backgroundcolorv = new Vector();
        
        // search children
        Vector children = tagElem.getChildren();
        if ( children != null ) {
            for ( int i = 0; i < children.size(); ++i ) {
                XMLElement child = (XMLElement)children.elementAt(i);
                if ( child == null )
                    continue;
                String tstr = child.getTagName();
                if ( tstr == null )
                    continue;
                if ( tstr.equalsIgnoreCase("COLORMAP") )
                    parseAddNumbers(child,colormapv,isfrac);
                else if ( tstr.equalsIgnoreCase("LINECOLORS") )
                    parseAddNumbers(child,linecolorsv,false);
                else if ( tstr.equalsIgnoreCase("TEXTCOLORS") )
                    parseAddNumbers(child,textcolorsv,false);
                else if ( tstr.equalsIgnoreCase("POLYGONCOLORS") )
                    parseAddNumbers(child,polygoncolorsv,false);
                else if ( tstr.equalsIgnoreCase("IMAGECOLORS") )
                    parseAddNumbers(child,imagecolorsv,false);
                else if ( tstr.equalsIgnoreCase("BACKGROUNDCOLOR") )
                    parseAddNumbers(child,backgroundcolorv,false);
            }
        }

        // create arrays
        int [] colormap = intVectorToArray(colormapv);
        int [] linecolors = intVectorToArray(linecolorsv);
        int [] textcolors = intVectorToArray(textcolorsv);
        int [] polygoncolors = intVectorToArray(polygoncolorsv);
        int [] imagecolors = intVectorToArray(imagecolorsv);
        int [] background = intVectorToArray(backgroundcolorv);
    
        // ensure valid sizes of arrays
        int icolormap = isgray ? 1 : 3;
        // A grayscale colormap needs at least 1 value, and a colour one needs at least 3. Every
        // other list needs at least one, and only the first background value is used. Anything
        // shorter gives no scheme.
        if ( colormap.length < icolormap || linecolors.length < 1 ||
            textcolors.length < 1 || polygoncolors.length < 1 ||
            imagecolors.length < 1 || background.length < 1 )
            return null;
        
        return new ColorScheme.PDFColorScheme( isgray, colormap, linecolors, textcolors, polygoncolors,
            imagecolors, background[0] );
    }
    
    // get numbers from XML string, separated by comma
    private static void parseAddNumbers( XMLElement elem, Vector values, boolean isfrac )
    {
        // D is a comma-separated list. Entries that fail to parse are skipped, so "1,,x,2" yields
        // 1 and 2. A trailing comma adds nothing.
        String dstr = elem.getProperty("D","");
        int istr = 0;
        int lstr = dstr.length();
        while ( istr < lstr ) {
            int istrprev = istr;
            istr = dstr.indexOf(',',istr);
            String num = null;
            if ( istr >= 0 ) {
                num = dstr.substring(istrprev,istr).trim();
                ++istr;
            }
            else {
                num = dstr.substring(istrprev).trim();
                istr = lstr;
            }
            if ( isfrac ) {
                try {
                    double d = Double.valueOf(num).doubleValue();
                    // Fractions become 0..255 bytes: 0.5 gives 128. 1.0 gives 256, clamped to 255,
                    // and -0.1 gives 0.
                    int i = (int)Math.floor(d*256);
                    if ( i > 255 )
                        i = 255;
                    if ( i < 0 )
                        i = 0;
                    values.addElement(new Integer(i));
                }
                catch ( Exception e ) {}
            }
            else {
                // Integer parsing accepts an optional sign and rejects blanks and decimals.
                try { values.addElement(new Integer(num)); }
                catch ( Exception e ) {}
            }
        }
        return;
    }
    
    // convert Vector of Integers to int[]
    private static int[] intVectorToArray( Vector v )
    {
        int [] a = new int[v.size()];
        for ( int i = 0; i < a.length; ++i ) {
            a[i] = ((Integer)v.elementAt(i)).intValue();
        }
        return a;
    }
    
    
    // zoom of current page
    public double getZoom()
    {
        CanvasPage page = getPage();
        return page == null ? 1.0 : page.getZoom();
    }
    public void setZoom( double zoom )
    {
        CanvasPage page = getPage();
        if ( page == null )
            return;
        // A zoom of exactly 1.0 returns to autozoom (best fit) rather than scaling.
        if ( zoom == 1.0 )
            setAutoZoom(true);
        else
            page.setZoom(zoom);
    }
    public void setZoomToRect( SCanvasRectangle zoomRect )
    {
        CanvasPage page = getPage();
        if ( page == null )
            return;
        page.setZoomToRect(zoomRect);
    }
    /**
    Get a copy of the last selection rectangle of the current page, or the full page if none.
    */
    public SCanvasRectangle getSelectionRect()
    {
        SCanvasRectangle rect = null;
        CanvasPage page = getPage();
        if ( page != null )
            rect = page.m_lastSweepRect;
        // When there is no sweep, the whole page (0,0,1,1) is reported. A copy is returned so
        // callers cannot change the page's stored rect.
        if ( rect == null )
            rect = new SCanvasRectangle(0.0f,0.0f,1.0f,1.0f);
        return new SCanvasRectangle(rect.getX(),rect.getY(),rect.getWidth(),rect.getHeight());
    }
    public void setSelectionRect( SCanvasRectangle rect )
    {
        CanvasPage page = getPage();
        if ( rect == null )
            rect = new SCanvasRectangle(0.0f,0.0f,1.0f,1.0f);
        // The given object is stored directly, not copied. Null stores the full-page rect.
        if ( page != null )
            page.m_lastSweepRect = rect;
    }
    public boolean getSelectionRectShiftDown()
    {
        CanvasPage page = getPage();
        return page != null ? page.m_bSweepShiftDown: false;
    }
    public void setSelectionRectShiftDown( boolean shiftDown )
    {
        CanvasPage page = getPage();
        if ( page != null )
            page.m_bSweepShiftDown = shiftDown;
    }
    public boolean getSelectionRectControlDown()
    {
        CanvasPage page = getPage();
        return page != null ? page.m_bSweepControlDown: false;
    }
    public void setSelectionRectControlDown( boolean controlDown )
    {
        CanvasPage page = getPage();
        if ( page != null )
            page.m_bSweepControlDown = controlDown;
    }
    public String[] getTagsInRect( SCanvasRectangle rect )
    {
        CanvasPage page = getPage();
        if ( page == null )
            return new String[0];
        return page.getTagsInRect(rect);
    }
    
    /**
    Listener for the canvas component, which also paints and prints it.
    */
    class CanvasComponentListener implements MouseListener, MouseMotionListener, ComponentListener
    {
        /**
         * A resize changes best fit and scroll limits, so the whole display is recomputed.
         */
        public void componentResized( ComponentEvent e )
            { updateDisplay(); }
        public void componentMoved( ComponentEvent e ) { }
        public void componentShown( ComponentEvent e ) { }
        public void componentHidden( ComponentEvent e ) { }

        // print NOT async safe
        public void print( Graphics g )
        {
            // check
            Component comp = m_view.getCanvasComponent();
            if ( comp == null )
                return;
            Dimension compDim = comp.getSize();
            CanvasPage page = getPage();
            if ( page == null ) {
                g.setColor( Color.lightGray );
                g.fillRect( 0,0,compDim.width,compDim.height );
                return;
            }

            // background color
            Dimension pageDim = page.getSize();
            Point bp = getBorderPoint();
            paintBorders(g,pageDim,compDim,bp,page.getCanvas().getBackgroundColor());

            // translate, only ONCE
            Point pos = page.getPosition();
            // This is the only translate, since the print path does not reset it.
            g.translate(-pos.x + bp.x, -pos.y + bp.y);
        
            // image that is little, draw in object
            page.paintCanvasPage( g, true, 0 );
        }
        
        // paint NOT async safe
        void paintBorders( Graphics g, Dimension pageDim, Dimension compDim, Point bp, Color bgColor )
        {
            int x0 = bp.x;
            int x1 = x0 + pageDim.width;
            int y0 = bp.y;
            int y1 = y0 + pageDim.height;

            // outline region first on canvas (same as printing)
            // remember that X and Y can be negative (i.e., autozoomed canvas)
            Color nonBackgroundColor = Color.lightGray;
            Color frameColor = Color.black;
            if ( m_backgroundBorders ) {
                nonBackgroundColor = bgColor;
                frameColor = bgColor;
            }
            // The centring offset is never negative. A gap under 5 px is filled with the page
            // background and then treated as no gap, so no frame is drawn there. Component 800
            // with page 796 gives 2 px strips.
            if ( x0 < 5 ) {
                g.setColor(bgColor);
                g.fillRect(0,0,x0,compDim.height);
                g.fillRect(x1,0,compDim.width - x1,compDim.height);
                x0 = 0;
                x1 = compDim.width;
            }
            if ( y0 < 5 ) {
                g.setColor(bgColor);
                g.fillRect(0,0,compDim.width,y0);
                g.fillRect(0,y1,compDim.width,compDim.height - y1);
                y0 = 0;
                y1 = compDim.height;
            }
            // Larger gaps get a light gray margin and a black frame. With background borders on,
            // both use the page background colour.
            if ( x0 > 0 ) {
                g.setColor(nonBackgroundColor);
                g.fillRect(0,0,x0,compDim.height);
                g.fillRect(x1,0,compDim.width - x1,compDim.height);
                g.setColor(frameColor);
                g.drawLine( x0 - 1, y0 - 1, x0 - 1, y1 );
                g.drawLine( x1, y0 - 1, x1, y1 );
            }
            if ( y0 > 0 ) {
                g.setColor(nonBackgroundColor);
                g.fillRect(0,0,compDim.width,y0);
                g.fillRect(0,y1,compDim.width,compDim.height - y1);
                g.setColor(frameColor);
                g.drawLine( x0 - 1, y0 - 1, x1, y0 - 1 );
                g.drawLine( x0 - 1, y1, x1, y1 );
            }
        }
        
        // paint NOT async safe
        public synchronized void paint( Graphics g )
        {
            // check
            Component comp = null;
            Dimension compDim = null;
            // Any Throwable from painting is caught below, so a failing paint never escapes to
            // AWT.
            try {
            
            // alternative debug ignore
            if ( m_debugFirehose )
                System.out.print( "<" + (m_debugFirehosePaintCount++) + "," + 
                    ( getPage() != null ? getPage().m_canvas.getNumberCommands() : 0 ) + ">" );
                
            // reset graphics object
            g.setPaintMode();
            
            // check component
            comp = m_view.getCanvasComponent();
            if ( comp == null )
                return;
            compDim = comp.getSize();
            CanvasPage page = getPage();
            if ( page == null ) {
                g.setColor( Color.lightGray );
                g.fillRect( 0,0,compDim.width,compDim.height );
                return;
            }

            // set embedded file data if required and it is present
            retrieveEmbeddedSPJFile();
            
            // get offscreen image (receives width and height)
            Image imgSelected	= page.getGraphImage( comp );
            // This size and window must be read after getGraphImage, which may rebuild them.
            Dimension imgDim	= page.m_doubleBufferSize;
            Rectangle imgViewRect	= page.m_doubleBufferViewRect;

            // background color
            Point bp = getBorderPoint();
            paintBorders(g,imgDim,compDim,bp,page.getCanvas().getBackgroundColor());



            // translate
            Point pos = page.getPosition();
            int transX = -pos.x + bp.x;
            int transY = -pos.y + bp.y;
            g.translate(transX, transY);
        
            // draw full image, or the constrained part of it
		if (imgViewRect == null) {	
                // The constrained buffer is drawn at its own page position, so the translation
                // above works for both cases.
                g.drawImage( imgSelected, 0, 0, imgDim.width, imgDim.height,
                         0, 0, imgDim.width, imgDim.height, comp);
        		}
		else {	g.drawImage( imgSelected, imgViewRect.x, imgViewRect.y,
								imgViewRect.x + imgViewRect.width, imgViewRect.y + imgViewRect.height,
								0, 0, imgViewRect.width, imgViewRect.height, comp );
        		}

            // reset translate
            g.translate( -transX, -transY );
            
            // draw annotations
            g.setColor( getAnnotationColor(page) );
            paintLeftLabel( g );
            paintRightLabel( g );
            paintHitRect( g );
            
            // check number of drawn items, see if there is a firehose to fill up
            page.checkFireHose();
            
            // bad paints reset at this point
            m_numBadPaints = 0;
            
            }
            catch ( Throwable err ) {
                
                // The count of consecutive failures is static and shared by all controllers. A
                // successful paint or updateDisplay resets it to 0.
                ++m_numBadPaints;
                if ( getDebug() )
                {
                    System.out.println("paint error " + m_numBadPaints);
                    err.printStackTrace();
                }
                
                // image display failure message
                String message = "Error during display: " + err;
                if ( err instanceof OutOfMemoryError )
                    message = "Error during display: Out of memory";
                g.setColor( Color.white );
                // If the failure came before the size was known, 2000x2000 covers the component.
                if ( compDim == null )
                    compDim = new Dimension(2000,2000);
                g.fillRect(0,0,compDim.width,compDim.height);

                // retry a bad paint, with a short delay for the first few
                boolean retry = comp != null && m_numBadPaints < 7;
                // Schedule: failures 1 to 3 retry after 100 ms without a message, and memory is
                // released on the 2nd. Failures 4 to 6 show the message and retry after 1500 ms.
                // From the 7th on, the message stays and no repaint is queued.
                boolean shortSleep = retry && m_numBadPaints < 4;

                // free memory only if you are at 2 errors (defensive coding)
                if ( shortSleep && m_numBadPaints == 2 ) {
                    if ( getDebug() )
                        System.out.println("calling releaseMemory()");
                    // Releasing memory drops every page's buffers, so the next paint rebuilds them
                    // from scratch.
                    releaseMemory();
                }

                // report the error unless retrying quickly
                if ( !shortSleep ) {
			      g.setFont( new Font("Default", Font.BOLD, 20) );
				 g.setColor( Color.red );
				 g.drawString( message, 15, 30 );
				}
                // The retry is a delayed repaint of the whole component.
                if ( retry )
                    comp.repaint( shortSleep ? 100 : 1500, 0, 0,
                        compDim.width,compDim.height );
            }
        }
        
        // sweep rectangle processing
        final int SWEEP_OFF = 0;
        /**
         * Press enters the waiting state. A drag of more than 10 px on either axis starts a sweep.
         * Release, or leaving the component, ends it.
         */
        final int SWEEP_WAIT_FOR_MOUSE = 1;
        final int SWEEP_ON = 3;
        int m_sweepRectMode = SWEEP_OFF;
        Rectangle m_sweepRect = null;
        Point m_sweepPoint = null;

        // clear annotations before external paint
        void clearAnnotationState()
        {
            // clear all state information
            m_hit = null;
            m_hitRect = null;
            m_sweepRect = null;
            m_mouseString = null;
            m_leftLabel = null;
            m_rightLabel = null;
            m_sweepRectMode = SWEEP_OFF;
        }
    
        // mouse action
        public void mouseClicked( MouseEvent e )
            { }
        public void mousePressed( MouseEvent e )
        {
            if ( !leftButtonEvent( e ) )
                return;
            int x = e.getX();
            int y = e.getY();
            m_sweepPoint = new Point(x,y);
            // Only left or no-button presses can start a sweep. Other buttons still reach doHit on
            // release.
            m_sweepRectMode = SWEEP_WAIT_FOR_MOUSE;
            showHit(x,y);
        }
        public void mouseReleased( MouseEvent e )
        {
            int x = e.getX();
            int y = e.getY();
            // A release that did not become a sweep is a click. endRect only records the rect;
            // selecting or zooming to it is left to callers of selectRect and zoomToRect.
            if ( m_sweepRectMode == SWEEP_ON ) {
                updateRect( x, y );
                endRect( e.isControlDown(), e.isShiftDown() );
                repaintCanvasComponent();
                m_sweepRectMode = SWEEP_OFF;	
            }
            else
                doHit( x, y, e );
        }
        public void mouseDragged( MouseEvent e )
        {
            int x = e.getX();
            int y = e.getY();
            // Under 10 px of movement, the drag is treated as hovering, so small jitters during a
            // click do not start a sweep.
            if ( m_sweepRectMode == SWEEP_WAIT_FOR_MOUSE &&
                     ( Math.abs(x - m_sweepPoint.x) > 10 ||
                          Math.abs(y - m_sweepPoint.y) > 10 ) ) {
                m_sweepRectMode = SWEEP_ON;
                m_sweepRect = new Rectangle(
                    m_sweepPoint.x, m_sweepPoint.y,
                    x - m_sweepPoint.x, y - m_sweepPoint.y);
                xorRect( m_sweepRect );
                hideHit();
                setMouseString(null);
            }
            else if ( m_sweepRectMode == SWEEP_ON )
                updateRect( x, y );
            else {
                showHit(x,y);
                setMouseString(x,y);
            }
        }
        public void mouseMoved( MouseEvent e )
        {
            int x = e.getX();
            int y = e.getY();
            // During a sweep, hover highlighting and the locator are suspended.
            if ( m_sweepRectMode != SWEEP_ON ) {
                showHit(x,y);
                setMouseString(x,y);
            }
        }
        public void mouseEntered( MouseEvent e )
        {
            // The cached position is reset so the locator is recomputed on the first move after
            // entering.
            m_mouseX = -99999;
            m_mouseY = -99999;
        }
        public void mouseExited( MouseEvent e )
        {
            if ( m_sweepRectMode == SWEEP_ON )
                endRect( e.isControlDown(), e.isShiftDown() );
            hideHit();
            setMouseString(null);
            repaintCanvasComponent();
            m_sweepRectMode = SWEEP_OFF;
        }
        
        String m_mouseString = null;
        int m_mouseX = -99999;
        int m_mouseY = -99999;
        void setMouseString( int x, int y )
        {
            if ( !m_showMouse ) {
                setMouseString( null );
                return;
            }
            // An unchanged mouse position skips the value lookup.
            if ( x == m_mouseX && y == m_mouseY )
                return;
            m_mouseX = x;
            m_mouseY = y;
            
            // not used yet
            CanvasPage page = getPage();
            if ( page == null )
                return;
            Point pageP = page.getPosition();
            SCanvasPoint val = page.getCanvas().getValueFromPoint(
                getCanvasPointFromMouse( new Point(x,y) ) );
            // Two lines, x and y, in the locator format. A point with no value shows as an empty
            // label.
            setMouseString( val == null ? "" :
                "x=" + m_locatorNumberFormat.format(val.getX()) + "\n" +
                "y=" + m_locatorNumberFormat.format(val.getY()) );
        }
        void setMouseString( String str )
        {
            // Null always passes through, so the label can be cleared.
            if ( str == null || !str.equals(m_mouseString) ) {
                m_mouseString = str;
                setLeftLabel(m_mouseString);
            }
        }
        
        void startRect( int x, int y )
        {
            m_sweepRect = new Rectangle(x,y,0,0);
            xorRect( m_sweepRect );
        }
        void updateRect( int x, int y )
        {
            if ( m_sweepRect == null )
                return;
            // The rect is drawn with XOR, so drawing the old one again erases it before the new
            // one is drawn.
            xorRect( m_sweepRect );
            m_sweepRect.width = x - m_sweepRect.x;
            m_sweepRect.height = y - m_sweepRect.y;
            xorRect( m_sweepRect );
        }
        void endRect( boolean control, boolean shift )
        {
            if ( m_sweepRect == null )
                return;
            xorRect( m_sweepRect );
            CanvasPage page = getPage();
            if ( page == null )
                return;
            Dimension pageDim = page.getSize();
            Point p = SCanvasPaneController.this.getCanvasPointFromMouse(
                new Point(m_sweepRect.x,m_sweepRect.y) );
            if ( p == null )
                return;
            // The rect is converted to page fractions. Dragging up or left gives negative sizes,
            // which are flipped. Start 400 on an 800 px page with width -200 becomes x 0.25 and
            // width 0.25.
            float sx = (float)p.x/pageDim.width;
            float sy = (float)p.y/pageDim.height;
            float sw = (float)m_sweepRect.width/pageDim.width;
            float sh = (float)m_sweepRect.height/pageDim.height;
            if ( sw < 0 ) {
                sx += sw;
                sw = -sw;
            }
            if ( sh < 0 ) {
                sy += sh;
                sh = -sh;
            }
            
            // save the sweep rect pointer
            page.m_lastSweepRect = new SCanvasRectangle( sx, sy, sw, sh );
            // The modifier keys are kept with the sweep for selectRect to use later.
            page.m_bSweepControlDown = control;
            page.m_bSweepShiftDown = shift;
            m_sweepRect = null;
        }
        void xorRect( Rectangle rect )
        {
            if ( rect == null )
                return;
            Component comp = m_view.getCanvasComponent();
            if ( comp == null )
                return;
            Graphics g = comp.getGraphics();
            xorRect( g, rect );
            if ( g != null )
                g.dispose();
        }
        void xorRect( Graphics g, Rectangle rect )
        {
            int x0 = rect.x;
            int y0 = rect.y;
            int x1 = x0 + rect.width;
            int y1 = y0 + rect.height;
            // Rects under 4 px in both directions are neither drawn nor erased. The same rect is
            // always passed for both, so skips stay paired.
            if ( Math.abs(rect.width) < 4 && Math.abs(rect.height) < 4 )
                return;

            g.setColor(Color.black);
            g.setXORMode(Color.white);
            g.drawLine( x0,y0,x1,y0 );
            if ( y0 != y1 )
                g.drawLine( x0,y1,x1,y1 );
            g.drawLine( x0,y0,x0,y1 );
            if ( x0 != x1 )
                g.drawLine( x1,y0,x1,y1 );
        }
        
        SCanvasHit m_hit = null;
        Rectangle m_hitRect = null;
        void paintHitRect( Graphics g )
        {
            if ( m_hit == null )
                return;
            CanvasPage page = getPage();
            SCanvasAWT canvas = page.getCanvas();
            Point pos = page.getPosition();
            Point bp = getBorderPoint();
            int transX = -pos.x + bp.x + CanvasPage.EXTRA_BORDER_PIXELS;
            int transY = -pos.y + bp.y + CanvasPage.EXTRA_BORDER_PIXELS;
            String action = m_hit.getAction();
            boolean hasAction = action != null && action.length() > 0;
            g.translate(transX,transY);
            // Hits with an action are highlighted by XOR with yellow and optionally outlined. Hits
            // without one are only outlined.
            if ( hasAction ) {
                g.setColor(Color.black);
                g.setXORMode(Color.yellow);
                if ( drawRegionSupportsXOR(m_hit) )
                    fillRegion(m_hit,canvas,g);
                else
                    xorHitViaImage(canvas,g);
                g.setColor(Color.black);
                g.setPaintMode();
                if ( getHighlightOutline() )
                    drawRegion(m_hit,canvas,g);
            }
            else {
                g.setColor(Color.black);
                g.setPaintMode();
                drawRegion(m_hit,canvas,g);
            }
            g.translate(-transX,-transY);
        }

        /**
        Draws the region (outline) represented by the hit.  This can be called for hits on any
        canvas object but it does nothing with non-region hits.
        */
        public void drawRegion( SCanvasHit hit, SCanvasAWT canvas, Graphics g )
        {
            if ( hit == null || !(hit instanceof SCanvasHitRegion) )
                return;
            ((SCanvasHitRegion)hit).drawRegion(canvas,g);
        }

        /**
        Fill the regions represented by the hit.  This can be called for hits on any canvas
        object but it does nothing with non-region hits.
        */
        public void fillRegion( SCanvasHit hit, SCanvasAWT canvas, Graphics g )
        {
            if ( hit == null || !(hit instanceof SCanvasHitRegion) )
                return;
            ((SCanvasHitRegion)hit).fillRegion(canvas,g);
        }

        /**
        Indicates whether the region of the hit supports XOR drawing.  This can be called for
        hits on any canvas object but it returns false with non-region hits.
        */
        public boolean drawRegionSupportsXOR( SCanvasHit hit )
        {
            if ( hit == null || !(hit instanceof SCanvasHitRegion) )
                return false;
            return ((SCanvasHitRegion)hit).drawRegionSupportsXOR();
        }

        // XOR the hit region via tiled images, slow
        void xorHitViaImage( SCanvasAWT canvas, Graphics g )
        {
            if ( m_hit == null )
                return;
            Component comp = m_view.getCanvasComponent();
            if ( comp == null )
                return;
            // Used when a region cannot draw in XOR mode. g is still in XOR-with-yellow mode, so
            // yellow tile pixels leave the screen unchanged, while black region pixels flip the
            // same way fillRegion would.
            Rectangle rect = m_hit.getRectangle(canvas);
            int tileWidth = 100;
            int tileHeight = 100;
            Image img = comp.createImage(tileWidth,tileHeight);
            if ( img == null )
                return;
            Graphics tileG = img.getGraphics();
            if ( tileG == null )
                return;
                
            // constrain rect by double buffer size
            if ( getPage() != null && getPage().m_doubleBufferViewRect != null )
                rect = rect.intersection( getPage().m_doubleBufferViewRect );

            // xor and draw
            for ( int x = 0; x < rect.width; x += tileWidth ) {
                for ( int y = 0; y < rect.height; y += tileHeight ) {
                    // A 250x150 rect needs 3 x 2 = 6 tiles of 100 px. The rect is clipped to the
                    // buffer window first.
                    tileG.setColor(Color.yellow);
                    tileG.fillRect(0,0,tileWidth,tileHeight);
                    tileG.setColor(Color.black);
                    tileG.translate(-rect.x - x, -rect.y - y);
                    fillRegion(m_hit,canvas,tileG);
                    tileG.translate(rect.x + x, rect.y + y);
                    g.drawImage(img,rect.x + x, rect.y + y,comp);
                }
            }
            tileG.dispose();
        }

        void showHit( int x, int y )
        {
            // no hit required
            if ( !m_showActiveRegions )
                m_hit = null;
            else {
                CanvasPage page = getPage();
                if ( page == null )
                    return;
                SCanvasHit hit = page.getCanvas().getHit(
                    SCanvasPaneController.this.getCanvasPointFromMouse( new Point(x,y)) );
                // The same hit as before causes no label or rect update, which avoids repaint
                // flicker on every move.
                if ( m_hit != null && m_hit.equals(hit) )
                    return;
                m_hit = hit;
            }
            showHitLabel();
            showHitRect();
        }
        void showHitRect()
        {
            Rectangle hitRect = null;
            CanvasPage page = getPage();
            if ( page == null )
                return;
            if ( m_hit != null ) {
                Point pos = page.getPosition();
                Point bp = getBorderPoint();
                hitRect = new Rectangle(m_hit.getRectangle(page.getCanvas()));
                hitRect.translate(
                    -pos.x + bp.x + CanvasPage.EXTRA_BORDER_PIXELS,
                    -pos.y + bp.y + CanvasPage.EXTRA_BORDER_PIXELS);
                // Tiny hits are padded to about 10 px. A 3 px width grows by 3 on each side to 9.
                if (hitRect.width < 10)
                    hitRect.grow((10 - hitRect.width)/2,0);
                if (hitRect.height < 10)
                    hitRect.grow(0,(10 - hitRect.height)/2);
            }
            Rectangle prevHitRect = m_hitRect;
            m_hitRect = hitRect;
            // Both old and new rects are repainted with a 3 px margin, so outlines drawn on their
            // edge are fully erased or drawn.
            if ( hitRect != prevHitRect &&
                    (hitRect == null || !hitRect.equals(prevHitRect)) ) {
                if ( prevHitRect != null )
                    repaintCanvasComponent( prevHitRect, 3 );
                if ( hitRect != null )
                    repaintCanvasComponent( hitRect, 3 );
            }
    }
    void showHitLabel()
    {
        if ( m_hit != null )
            setRightLabel(m_hit.getLabel());
        else
            setRightLabel(null);
    }
    void doHit( int x, int y, MouseEvent e )
    {
        showHit(x,y);
        
        // X-windows-like 3 button support
        boolean control = e.isControlDown();
        boolean shift = e.isShiftDown();
        int modifiers = e.getModifiers();
        boolean primary = (modifiers & InputEvent.BUTTON1_MASK) != 0;
        boolean secondary = (modifiers & InputEvent.BUTTON2_MASK) != 0;
        boolean third = (modifiers & InputEvent.BUTTON3_MASK) != 0;
        // Events with no button bits count as primary.
        if ( !primary && !secondary && !third )
            primary = true;
        
        // if hit, process, otherwise select (clear)
        if ( m_hit != null ) {
            String action = m_hit.getAction();
            SCanvasPaneController.this.doHitAction( action, x, y, primary, secondary, third, control, shift );
        }
        else {
            // doContextMenu
            boolean isConsumed = false;
            // Only a pure third-button click on empty space offers the context menu. If the view
            // does not handle it, the click updates the selection like any empty click.
            if ( !primary && !secondary && third )
                isConsumed = doContextMenu(x,y);
            if ( !isConsumed )
                doHitSelect( null, control, shift);
        }
    }
    void hideHit()
    {
        if ( getPage() == null )
            return;
        m_hit = null;
        showHitRect();
        showHitLabel();
    }
        
    // annotation strings
    String m_leftLabel = null;
    String m_rightLabel = null;
    Rectangle m_leftLabelRect = null;
    Rectangle m_rightLabelRect = null;
    void setLeftLabel( String newLeft )
    {
        // Labels are compared by reference, so an equal new string still repaints. Null clears the
        // label.
        if ( newLeft == m_leftLabel )
            return;
        if ( m_leftLabel != null ) {
            repaintCanvasComponent( m_leftLabelRect );
            m_leftLabel = null;
        }
        if ( newLeft != null ) {
            m_leftLabelRect = getLeftLabelRect(newLeft);
            m_leftLabel = newLeft;
            repaintCanvasComponent( m_leftLabelRect );
        }
    }

    void setRightLabel( String newRight )
    {
        if ( newRight == m_rightLabel )
            return;
        if ( m_rightLabel != null ) {
            repaintCanvasComponent( m_rightLabelRect );
            m_rightLabel = null;
        }
        if ( newRight != null ) {
            m_rightLabelRect = getRightLabelRect(newRight);
            m_rightLabel = newRight;
            repaintCanvasComponent( m_rightLabelRect );
        }
    }

    void repaintCanvasComponent( Rectangle rect )
        { repaintCanvasComponent( rect, 0 ); }
    
    void repaintCanvasComponent( Rectangle rect, int dxy )
    {
        Component comp = m_view.getCanvasComponent();
        if ( comp != null )
            comp.repaint( rect.x - dxy, rect.y - dxy, rect.width + 2*dxy, rect.height + 2*dxy );
    }
        
    void repaintCanvasComponent()
    {
        Component comp = m_view.getCanvasComponent();
        if ( comp != null )
            comp.repaint();
    }

    Rectangle getLabelRect( String str )
    {
        Rectangle labelRect = new Rectangle(0,0,0,0);
        Component comp = m_view.getCanvasComponent();
        if ( comp == null )
            return labelRect;
        Graphics g = comp.getGraphics();
        if ( g == null )
            return labelRect;
        FontMetrics fm = g.getFontMetrics();
        int lineH = fm.getHeight();
        int y = 0;
        for ( int first = 0; first < str.length();  ) {
            int istr = str.indexOf("\n",first);
            String line = null;
            if ( istr < 0 )
                line = str.substring(first);
            else
                line = str.substring(first,istr);
            // Splits on "\n". A trailing newline adds no extra line. Width is the widest line, and
            // height is the line count times the font height.
            first += line.length() + 1;
            
            // measure line
            int lineW = fm.stringWidth(line);
            labelRect.width = Math.max(labelRect.width,lineW);

            // update starting height of label
            y += lineH;
        }
        g.dispose();
        labelRect.height = y;
        return labelRect;
    }
    final int LABEL_BORDER_X = 5;
    final int LABEL_BORDER_Y = 5;
    Rectangle getLeftLabelRect( String str )
    {
        Rectangle labelRect = getLabelRect( str );
        labelRect.x = 3;
        labelRect.y = LABEL_BORDER_Y;
        // The 3 px start and 8 px extra cover the background that paintLeftLabel fills from x 5
        // with 4 px of padding.
        labelRect.width += 8;
        return labelRect;
    }

    Rectangle getRightLabelRect( String str )
    {
        Rectangle labelRect = getLabelRect( str );
        labelRect.y = LABEL_BORDER_Y;
        Component comp = m_view.getCanvasComponent();
        if ( comp == null )
            return labelRect;
        // The rect is right-aligned to cover the line background painted by paintRightLabel.
        labelRect.x = comp.getSize().width -
            LABEL_BORDER_X - labelRect.width - (LABEL_BORDER_X + 1);
        labelRect.width += 8;
        return labelRect;
    }

    void paintLeftLabel(Graphics g)
    {
        // draw label if there is one
        if ( m_leftLabel == null )
            return;
        CanvasPage page = getPage();
        Color backgroundColor = page == null ? Color.white :
            page.getCanvas().getBackgroundColor();
        Color annotationColor = getAnnotationColor(page);
        FontMetrics fm = g.getFontMetrics();
        int lineH = fm.getHeight();
        int baseline = fm.getAscent();
        int y = LABEL_BORDER_Y;
        for ( int first = 0; first < m_leftLabel.length();  ) {
            int istr = m_leftLabel.indexOf("\n",first);
            String line = null;
            if ( istr < 0 )
                line = m_leftLabel.substring(first);
            else
                line = m_leftLabel.substring(first,istr);
            first += line.length() + 1;
            
            // draw line on background
            int lineW = fm.stringWidth( line );
            g.setPaintMode();
            g.setColor( backgroundColor );
            g.fillRect( LABEL_BORDER_X, y, lineW + 2*CanvasPage.EXTRA_BORDER_PIXELS,lineH );
            g.setColor( annotationColor );
            g.drawString( line, LABEL_BORDER_X + CanvasPage.EXTRA_BORDER_PIXELS, y + baseline );
            y += lineH;
        }
    }

    void paintRightLabel( Graphics g )
    {
        // draw label if there is one
        if ( m_rightLabel == null )
            return;
        CanvasPage page = getPage();
        Color backgroundColor = page == null ? Color.white :
            page.getCanvas().getBackgroundColor();
        Color annotationColor = getAnnotationColor(page);
        Component comp = m_view.getCanvasComponent();
        if ( comp == null )
            return;
        int compW = comp.getSize().width;
        FontMetrics fm = g.getFontMetrics();
        int lineH = fm.getHeight();
        int baseline = fm.getAscent();
        int y = LABEL_BORDER_Y;
        for ( int first = 0; first < m_rightLabel.length();  ) {
            int istr = m_rightLabel.indexOf("\n",first);
            String line = null;
            if ( istr < 0 )
                line = m_rightLabel.substring(first);
            else
                line = m_rightLabel.substring(first,istr);
            first += line.length() + 1;
            
            // draw line on background, right aligned
            int lineW = fm.stringWidth( line );
            // Each line is right-aligned 5 px from the component edge, including its 4 px padding.
            int lineX = compW - LABEL_BORDER_X - lineW - 2*CanvasPage.EXTRA_BORDER_PIXELS;
            g.setColor( backgroundColor );
            g.fillRect( lineX, y, lineW + 2*CanvasPage.EXTRA_BORDER_PIXELS,lineH );
            g.setColor( annotationColor );
            g.drawString( line, lineX + CanvasPage.EXTRA_BORDER_PIXELS, y + baseline );
            y += lineH;
        }
    }
    }
    
    // controller listeners
    CanvasComponentListener m_canvasListener = new CanvasComponentListener();
    TabComponentListener m_tabListener = new TabComponentListener();
    /**
     * Both bars share this listener, since updateViewFromScrollbars reads both anyway.
     */
    AdjustmentListener m_scrollListener = new AdjustmentListener() {
        public void adjustmentValueChanged( AdjustmentEvent e )
            { updateViewFromScrollbars(); }
    };

    // user interface
    SCanvasPaneView m_view = null;





    // true for a left button event, or an event with no button
    static boolean leftButtonEvent(MouseEvent e)
    {
        int modifiers = e.getModifiers();
        boolean primary = (modifiers & InputEvent.BUTTON1_MASK) != 0;
        boolean secondary = (modifiers & InputEvent.BUTTON2_MASK) != 0;
        boolean third = (modifiers & InputEvent.BUTTON3_MASK) != 0;
        // Events without button bits count as left-button events.
        return primary || (!primary && !secondary && !third);
    }

    // current selected tag, delegates to m_tagset for speed
    public String[] getSelectedTags()
    {
        return m_tagset.getSelectedTagArray();
    }
    public void setSelectedTags(String[] tags)
    {
        // quick unselect and selects all
        m_tagset.setSelectedTagArray( null );
        invalidateAllSelectionImages();
        m_tagset.setSelectedTagArray( tags );
        invalidateAllSelectionImages();
        // Setting the whole selection always runs the select-changed action. The other setters run
        // it only when the tag set reports a change.
        callOnSelectChanged();
    }
    public void clearSelectedTags()
    {
        // The change flag is cleared first, so hasChanged below reflects only this call.
        m_tagset.clearChanged();
        m_tagset.clear();
        invalidateAllSelectionImages();
        if ( m_tagset.hasChanged() )
            callOnSelectChanged();
    }
    public void addSelectedTag( String tag )
    {
        m_tagset.clearChanged();
        m_tagset.add(tag);
        invalidateAllSelectionImages();
        if ( m_tagset.hasChanged() )
            callOnSelectChanged();
    }
    public void clearSetSelectedTag( String tag )
    {
        m_tagset.clearChanged();
        m_tagset.clear();
        m_tagset.add(tag);
        invalidateAllSelectionImages();
        if ( m_tagset.hasChanged() )
            callOnSelectChanged();
    }
    public void removeSelectedTag( String tag )
    {
        m_tagset.clearChanged();
        m_tagset.remove(tag);
        invalidateAllSelectionImages();
        if ( m_tagset.hasChanged() )
            callOnSelectChanged();
    }
    public void toggleSelectedTag( String tag )
    {
        m_tagset.clearChanged();
        m_tagset.toggle(tag);
        invalidateAllSelectionImages();
        if ( m_tagset.hasChanged() )
            callOnSelectChanged();
    }
    public void toggleSelectedTagArray( String[] tags )
    {
        m_tagset.clearChanged();
        m_tagset.toggle(tags);
        invalidateAllSelectionImages();
        if ( m_tagset.hasChanged() )
            callOnSelectChanged();
    }
    public void addSelectedTagArray( String[] tags )
    {
        m_tagset.clearChanged();
        m_tagset.add(tags);
        invalidateAllSelectionImages();
        if ( m_tagset.hasChanged() )
            callOnSelectChanged();
    }
    public void clearSetSelectedTagArray( String[] tags )
    {
        m_tagset.clearChanged();
        m_tagset.clear();
        m_tagset.add(tags);
        invalidateAllSelectionImages();
        if ( m_tagset.hasChanged() )
            callOnSelectChanged();
    }
    protected void callOnSelectChanged()
    {
        // The select-changed action always comes from page 0's tag, as with page changes.
        CanvasPage page = getPage(0);
        if ( page != null ) {
            XMLElement action = page.getOnSelectChangedAction();
            if ( action != null ) {
                doHitAction( action, page.getTag(), 0, 0, true, false, false, false, false );
            }
        }
    }
    public boolean isSelectedTag( String tag )
    {
        return m_tagset.contains( tag );
    }
    public String getCurrentPageTagName()
    {
        String tname = getTabTagName(getSelectedTab());
        return tname == null ? "" : tname;
    }
    public int getCurrentPageNumber()
        { return getSelectedTab() + 1; }
    public int getNumberPages()
        { return getTabCount(); }
    public void setCurrentPageByTagName(String tag)
    {
        String tagstr = tag == null ? "" : tag;
        // An unknown tag gives page 0, which setCurrentPageByNumber ignores. Page numbers here
        // start at 1.
        setCurrentPageByNumber(getTabNumberFromTagName(tagstr) + 1);
    }
    public void setCurrentPageByNumber(int pageNum)
    {
        if ( pageNum > 0 && pageNum <= getNumberPages() ) {
            setSelectedTab(pageNum - 1);
        }
    }
    public void setCurrentPageBack()
        { setSelectedTabBack(); }
    public void setCurrentPageForward()
        { setSelectedTabForward(); }
    
    // print page to a graphics context
    private int getPrintPageCenter( int page, int mediaSize, int imageSize )
    {
        // center the picture, but past 50% the image goes off the paper
        int offset = 0;
        // A zoomed image that fits the paper is centred. Otherwise the full-fit image is centred
        // if it fits, and anything larger starts at 0. Paper 1000 with image 800 gives an offset
        // of 100.
        if ( page <= mediaSize )
            offset = (mediaSize - page)/2;
        else if ( imageSize < mediaSize )
            offset = (mediaSize - imageSize)/2;
        return offset;
    }
    
    // print zero based print page with isotropic scaling, and center on page
    public void printPage( int printPageNum, Graphics g, Dimension pdim,
        boolean allPage, boolean highlight ) {
        printPage( printPageNum, g, pdim, allPage, highlight, true );
    }
    
    // print zero based print page with isotropic scaling, and center on page, margins
    public void printPage( int printPageNum, Graphics g, Dimension pdim,
        boolean allPage, boolean highlight, boolean margins ) {
        // check
        CanvasPage page = getPage(printPageNum);
        if ( page == null )
            return;
        if ( margins ) {
            // 5% margins on each side: 1000 px of paper leaves 900 px starting at 50.
            int marginX = (int)(0.05*pdim.width);
            int marginY = (int)(0.05*pdim.height);
            pdim = new Dimension(pdim.width - 2*marginX,pdim.height - 2*marginY);
            g.translate(marginX,marginY);
        }
        Component comp = m_view.getCanvasComponent();
        if ( comp == null )
            return;
        Dimension cdim = comp.getSize();
        
        // get zoom and initial position, updating pdim to be destination dimension scaled to this
        // image size (constrain print position to print media paper)
        Dimension gdim = page.getSize();
        Point gpos = page.getPosition();
        // allPage prints the whole page from its origin instead of only the part visible on
        // screen.
        if ( allPage ) {
            cdim = gdim;
            gpos = new Point(0,0);
        }
        
        // constrain to component if X or Y does not need repositioning
        if ( gdim.width <= cdim.width ) {
            // Along an axis where the page fits the component, only the page's own extent is
            // printed, from position 0.
            cdim = new Dimension(gdim.width,cdim.height);
            gpos = new Point(0,gpos.y);
        }
        if ( gdim.height <= cdim.height ) {
            cdim = new Dimension(cdim.width,gdim.height);
            gpos = new Point(gpos.x,0);
        }
        
        // get selected zoom size
        Dimension zdimFull = SCanvasAWT.getMaxFitSize( cdim, pdim );

        // translate from component to screen coordinates
        double scale = cdim.width < 1 ? 1.0 : (double)zdimFull.width/cdim.width;
        // One scale factor, from the width, is used for both axes, so printing is isotropic.
        Dimension zdim = new Dimension(
            (int)(scale*gdim.width), (int)(scale*gdim.height) );
        
        // apply scaled position
        Point zpos = new Point((int)(scale*gpos.x),(int)(scale*gpos.y));

        // apply x and y translations
        int transX = getPrintPageCenter( zdim.width, pdim.width, zdimFull.width ) - zpos.x;
        int transY = getPrintPageCenter( zdim.height, pdim.height, zdimFull.height ) - zpos.y;
        g.translate( transX, transY );

        // paint
        page.paintCanvasPage( g, true, 0, zdim );

        // highlight
        if ( highlight ) {
            g.setColor(m_clrSelectionHighlight);
            page.getCanvas().paintSelections( g, m_tagset );
        }
        
        // reset to real screen coordinates
        page.initDisplay();
        // paintCanvasPage resized the canvas to the print size, so the screen image is marked for
        // redraw and the display recomputed.
        updateDisplay();
    }


    // retrieve embedded files if applicable
    public void retrieveEmbeddedSPJFile()
    {
        // check and see if this is an applet
        CanvasPage phost = getPage();
        SCanvasAWT host = phost == null ? null : phost.getCanvas();
        // Embedded files are loaded only in applets, and only once the canvas reports no embedded
        // data yet.
        if ( host == null || !host.getInApplet() )
            return;

        // if data already read, then no action is necessary
        if ( host.hasEmbeddedFileData() )
            return;
        
        // if no name specified, then no data to read
        String spjFile = phost.getEmbeddedFileName();
        if ( spjFile == null )
            return;
        // EMBEDPAGE is 1-based.
        int pageNum = phost.getEmbeddedFilePage();

        // else read canvas page
        SCanvasAWT ecanvas = null;
        try {
            if ( !(m_view instanceof EmbeddedFileAccess) )
                throw new Exception("embedded files only supported in applets");
            EmbeddedFileAccess applet = (EmbeddedFileAccess) m_view;
            Vector canvasv = applet.getEmbeddedCanvasVector(spjFile);
            // Requests outside 1..page count are rejected.
            if ( pageNum < 1 || pageNum > canvasv.size() )
                throw new Exception("Can't open specified page " + pageNum +
                " from SPJ file with " + canvasv.size() + " pages");
            
            // get requested canvas
            ecanvas = (SCanvasAWT)canvasv.elementAt(pageNum - 1);

            // set applet specific information
            applet.prepareEmbeddedCanvas(ecanvas);
            
            // set color scheme from canvas tag if present
            String ecanvasTag = ecanvas.getTag();
            ColorScheme ecanvasColorScheme = parsePDFColorScheme(ecanvasTag);
            // An embedded canvas without its own colour spec uses the spec from the file's first
            // canvas.
            if ( ecanvasColorScheme == null ) {
                // no colors for this canvas, check zeroth color scheme
                if ( canvasv.size() > 0 ) {
                    SCanvasAWT page0 = (SCanvasAWT)canvasv.elementAt(0);
                    ecanvasColorScheme = parsePDFColorScheme(page0.getTag());
                }
            }
            if ( ecanvasColorScheme != null ) {
                ecanvas.setColorScheme(ecanvasColorScheme);
            }
        }
        catch ( Exception e ) {
            // Any failure loads an error canvas with the message in place of the requested page.
            ecanvas = SCanvasAWT.createErrorCanvas(
                "Error loading embedded file " +
                spjFile + " p" + pageNum + ": " + e);
        }
        host.loadEmbeddedCanvas(ecanvas);

        // done
        return;
    }


    /** 
    Access to embedded files, implemented by views that support them.
    */

    public interface EmbeddedFileAccess {

        /**
        Gets a vector of canvas objects that correspond to the embedded file.
        */
        public Vector getEmbeddedCanvasVector( String spjFileName )
            throws Exception;
        /**
        This method does preparations on an embedded canvas.
        */
        public void prepareEmbeddedCanvas( SCanvasAWT embeddedCanvas )
            throws Exception;
    }
    /**
    Turns firehose debugging output on or off.
    */
    public static void setDebugFirehose( boolean onOrOff )
        { m_debugFirehose = onOrOff; }
        
    /**
    Sets the sleep value when checking for the fire hose effect.
    */
    public static void setDebugFirehoseCheckSleep( int sleep )
        { m_debugFirehoseCheckSleep = sleep; }
        
    // system debug flags
	public static boolean m_debugFirehose = false;
	public static int m_debugFirehosePaintCount = 0;
	/**
	 * This sleep runs on every paint through checkFireHose, 25 ms by default. 0 or less disables
	 * it.
	 */
	public static int m_debugFirehoseCheckSleep = 25;
}
