package com.dorvilix.splus;

import com.sun.java.help.impl.ViewAwareComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelpContentViewer;
import javax.help.Map;
import javax.help.TextHelpModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * A class that implements a hyperlink that uses a JButton UI delegate.
 */
public class SplusJhHyperlink extends JButton implements ActionListener, ViewAwareComponent {
    /**
     * Creates the Link.
     */
    public SplusJhHyperlink() 
    {
        // Runs before setViewData, so textAttribs is still null here and the foreground falls back
        // to blue.
        createLinkLabel();
        addActionListener(this);
        // ensure that original cursor is properly shown if we switch from link cursor and back
        origCursor = this.getCursor();
        // Shows the hand cursor while the pointer is over the link and restores the cursor
        // captured at construction when it leaves.
        addMouseListener(new MouseListener() {
		public void mouseClicked(MouseEvent e) {  }
       		public void mouseEntered(MouseEvent e) { SplusJhHyperlink.this.setCursor(handCursor);  }
		public void mouseExited(MouseEvent e) {  SplusJhHyperlink.this.setCursor(origCursor); }
		public void mousePressed(MouseEvent e) {  }
		public void mouseReleased(MouseEvent e) {  }
	});
    }
    
    /**
     * Sets the view for this component.
     */
    public void setViewData(View v) 
    {
        // The view's document must be an HTMLDocument; any other document type throws
        // ClassCastException on the cast below.
        this.v = v;

        // get HTML document and base URL - used for font attribute lookups
        doc = (HTMLDocument) this.v.getDocument();
        base = doc.getBase();

        // overriden default font, also get font - required for the link label layout
        Font font = getFont();
        // Seeded from the component's current font so that each setTextFont* setter changes one
        // attribute and rebuilds the font with the rest unchanged.
        textAttribs = new SimpleAttributeSet();
        textAttribs.removeAttribute(StyleConstants.FontSize);
        textAttribs.removeAttribute(StyleConstants.Bold);
        textAttribs.removeAttribute(StyleConstants.Italic);
        textAttribs.addAttribute(StyleConstants.FontFamily, font.getName());
        textAttribs.addAttribute(StyleConstants.FontSize, new Integer(font.getSize()));
        textAttribs.addAttribute(StyleConstants.Bold, new Boolean(font.isBold()));
        textAttribs.addAttribute(StyleConstants.Italic, new Boolean(font.isItalic()));

	// Get a Helpset for this document
	Component comp = (Component)v.getContainer();
	// Walks up the container parents to the nearest JHelpContentViewer; comp is null when there is
	// none, and helpSet then keeps its previous value.
	while (comp!=null) {
	    if (comp instanceof JHelpContentViewer)
		break;
	    comp = comp.getParent();
	}
	if (comp!=null) {
	    TextHelpModel model = ((JHelpContentViewer)comp).getModel();
	    if (model !=null)
		helpSet = model.getHelpSet();
	}
	// Records this link's own enclosing viewer, or null when no viewer ancestor was found.
	JhContentView=(JHelpContentViewer)comp;
    }
    
    /**
     * Sets the id for the link, id is a target in a document
     */
    public void setId(String id) {
        // make sure that the id is prefixed by the helpset.
        ident = Map.ID.create(id, helpSet);
    }
  
    /**
    * Returns the id for the document target
    */
    public String getId() 
    {
        // Throws NullPointerException until setId has run. setId should run after setViewData so
        // the id is created with the enclosing help set.
        return ident.id;
    }
    
  
    /**
     * Creates the link.
     */
    private void createLinkLabel()
    {
        // A one-pixel empty border with no border, focus or content painting makes the button look
        // like plain link text.
        setBorder(new EmptyBorder(1, 1, 1, 1));
        setBorderPainted(false);
        setFocusPainted(false);
        setAlignmentY(getPreferredLabelAlignment());
        setContentAreaFilled(false);
        setBackground(UIManager.getColor(editorPropertyPrefix + "background"));
        
        // textAttribs is null when called from the constructor; a foreground only takes effect
        // once an attribute set exists.
        if (textAttribs != null && textAttribs.isDefined(StyleConstants.Foreground)) {
            setForeground((Color) textAttribs.getAttribute(StyleConstants.Foreground));
	} else {
            setForeground(Color.blue);
        }
        invalidate();
    }

  
    /**
     * Replacement for the non-existent 
     * BasicLabelUI.getPreferredLabelAlignment(AbstractButton, Rectangle)
     * @return the prefered vertical alignment of the text.
     */
    private float getPreferredLabelAlignment() 
    {
        float alignment;
        Icon icon = getIcon();
        String text = getText();
        Font font = getFont();
        FontMetrics fm = getToolkit().getFontMetrics(font);
        Rectangle iconR = new Rectangle();
        Rectangle textR = new Rectangle();
        // A 32767 x 32767 view rectangle means layoutCompoundLabel never clips or truncates the
        // text while measuring.
        Rectangle viewR = new Rectangle(Short.MAX_VALUE, Short.MAX_VALUE);
    
        SwingUtilities.layoutCompoundLabel(this,
	    fm,
	    text,
	    icon,
	    getVerticalAlignment(),
	    getHorizontalAlignment(),
	    getVerticalTextPosition(),
	    getHorizontalTextPosition(),
	    viewR,
	    iconR,
	    textR,
	    (text == null ? 0 : ((BasicButtonUI) ui).getDefaultTextIconGap(this)));

        // iconR and textR are union'd together to create the alignment
        Rectangle drawRect = iconR.union(textR);
        Insets insets = getInsets();
        drawRect.height += insets.top + insets.bottom;
        // The height is forced odd before dividing. For example, a 14-pixel union plus insets of 1
        // and 1 gives 16, then 17; with max ascent 12 the alignment is (12 + 1) / 17, about 0.76.
        if ((drawRect.height % 2) == 0) drawRect.height++;
        alignment = (float) (fm.getMaxAscent() + insets.top) / (float) drawRect.height;
        return alignment;
    }
  
    // Document properties ------------------------------------------------------
  
    /**
     * Sets the FontFamily option for styling the link text.
     */
    public void setTextFontFamily(String FontFamilyName)
    {
        textAttribs.removeAttribute(StyleConstants.FontFamily);
        textAttribs.addAttribute(StyleConstants.FontFamily, FontFamilyName) ;
        // Needs setViewData first, since both textAttribs and doc are null before it.
        setFont(getAttributeSetFont(textAttribs));
    }
  
    /**
     * Gets the FontFamily option as a string.
     */
    public String getTextFontFamily() 
    {
        return StyleConstants.getFontFamily(textAttribs);
    }

    /**
     * Sets the font size option for styling the link text.
     */
    public void setTextFontSize(String value) {
        // Translate sizes according to the style sheet sizes
        StyleSheet styleSheet = doc.getStyleSheet();
        int size;
	
        // The CSS keywords map to style sheet size indices 0 to 6, and "bigger"/"smaller" are
        // relative steps. "14pt" parses to 14; any other value is left to the style sheet. A null
        // value throws NullPointerException.
        try {
            if (value.equals("xx-small")) {
                size = (int)styleSheet.getPointSize(0);
            } else if (value.equals("x-small")) {
                size = (int)styleSheet.getPointSize(1);
            } else if (value.equals("small")) {
                size = (int)styleSheet.getPointSize(2);
            } else if (value.equals("medium")) {
                size = (int)styleSheet.getPointSize(3);
            } else if (value.equals("large")) {
                size = (int)styleSheet.getPointSize(4);
            } else if (value.equals("x-large")) {
                size = (int)styleSheet.getPointSize(5);
            } else if (value.equals("xx-large")) {
                size = (int)styleSheet.getPointSize(6);
            } else if (value.equals("bigger")) {
                size = (int)styleSheet.getPointSize("+1");
            } else if (value.equals("smaller")) {
                size = (int)styleSheet.getPointSize("-1");
            } else if (value.endsWith("pt")) {
                size = Integer.parseInt(value.substring(0, value.length() - 2));
            } else {
                size = (int)styleSheet.getPointSize(value);
            }
        } catch (NumberFormatException nfe) {
            // A non-numeric "pt" value such as "abcpt" leaves the font unchanged.
            return;
        }
  
        // A size of 0 is ignored so the current font size stays.
        if (size == 0) {
            return;
        }
  
        textAttribs.removeAttribute(StyleConstants.FontSize);
        textAttribs.addAttribute(StyleConstants.FontSize, new Integer(size));
        setFont(getAttributeSetFont(textAttribs));
    }
  
    /**
    * Gets the font size option as a string, as it would be written in the OV style sheet.
    */
    public String getTextFontSize() 
    {
        // Returns only the point number, e.g. "12", without a "pt" suffix.
        return Integer.toString(StyleConstants.getFontSize(textAttribs));
    }
  
    /**
     * Set style options for styling the link text.
     */
    public void setTextFontWeight(String weight) 
    {
        boolean fontstyle;
        
        // Note we only support bold and normal for now.
        if (weight.compareTo("bold") == 0) {
            fontstyle = true;
        } else {
            fontstyle = false;
        }
        
        textAttribs.removeAttribute(StyleConstants.Bold);
        textAttribs.addAttribute(StyleConstants.Bold, new Boolean(fontstyle));
        setFont(getAttributeSetFont(textAttribs));
    }
  
    /**
     * Get style options for styling the link text.
     */
    public String getTextFontWeight() 
    {
        if (StyleConstants.isBold(textAttribs))
            return "bold";
        else
            return "plain";
    }
  
    /**
     * Set the font style option for styling the link text, such as the Italic option.
     */
    public void setTextFontStyle(String name) 
    {
        boolean fontstyle;
  
        // Only the exact, case-sensitive "italic" sets italic. Anything else, including "oblique",
        // clears it.
        if (name.compareTo("italic") == 0) {
            fontstyle = true;
        } else {
            fontstyle = false;
        }
  
        textAttribs.removeAttribute(StyleConstants.Italic);
        textAttribs.addAttribute(StyleConstants.Italic, new Boolean(fontstyle));
        setFont(getAttributeSetFont(textAttribs));
    }
  
    /**
     * Gets the font style option as a string ("italic" or "plain").
     */
    public String getTextFontStyle() 
    {
        if (StyleConstants.isItalic(textAttribs)) {
            return "italic";
        } else {
            return "plain";
        }
    }
  
    /**
     * Set the text color option for the link text.
     */
    public void setTextColor(String colorName) 
    {
        // Names are case-sensitive and must match the Color constants exactly, e.g. "darkGray".
        // Unknown names leave the color unchanged.
        Color color = null;
        // Note: Support only standard colors.
  
        if (colorName.compareTo("black") == 0) {
            color = Color.black;
        } else if (colorName.compareTo("blue") == 0) {
            color = Color.blue;
        } else if (colorName.compareTo("cyan") == 0) {
            color = Color.cyan;
        } else if (colorName.compareTo("darkGray") == 0) {
            color = Color.darkGray;
        } else if (colorName.compareTo("gray") == 0) {
            color = Color.gray;
        } else if (colorName.compareTo("green") == 0) {
            color = Color.green;
        } else if (colorName.compareTo("lightGray") == 0) {
            color = Color.lightGray;
        } else if (colorName.compareTo("magenta") == 0) {
            color = Color.magenta;
        } else if (colorName.compareTo("orange") == 0) {
            color = Color.orange;
        } else if (colorName.compareTo("pink") == 0) {
            color = Color.pink;
        } else if (colorName.compareTo("red") == 0) {
            color = Color.red;
        } else if (colorName.compareTo("white") == 0) {
            color = Color.white;
        } else if (colorName.compareTo("yellow") == 0) {
            color = Color.yellow;
        }
  
        if (color == null) {
            return;
        }
  
        textAttribs.removeAttribute(StyleConstants.Foreground);
        textAttribs.addAttribute(StyleConstants.Foreground, color);
        setForeground(color);
    }
  
    /**
     * Get the text color option for the link text.
     */
    public String getTextColor() 
    {
        // Returns Color.toString(), e.g. "java.awt.Color[r=0,g=0,b=255]", not a name that
        // setTextColor accepts.
        return getForeground().toString();
    }
  
    // Helpers ------------------------------------------------------------------
  
    /**
    * Create and return a font that matches the given attributes.
    * Used for text size mainly since that is all CSS can control directly about
    * fonts, other than family name.
    */
    private Font getAttributeSetFont(AttributeSet attribs) 
    {
        int style = Font.PLAIN;
        if (StyleConstants.isBold(attribs)) {
            style |= Font.BOLD;
        }
        if (StyleConstants.isItalic(attribs)) {
            style |= Font.ITALIC;
        }
        String faceName = StyleConstants.getFontFamily(attribs);
        // Superscript or subscript text is set 2 points smaller, e.g. 12 becomes 10.
        int size = StyleConstants.getFontSize(attribs);
        if (StyleConstants.isSuperscript(attribs) ||
            StyleConstants.isSubscript(attribs)) {
            size -= 2;
        }
        // TODO.. get a font not from the
        // stylesheet, but from the OS.  So that font
        // names when specified connect to something real.
        return doc.getStyleSheet().getFont(faceName, style, size);
    }
  
    // ActionListener Interface
    public void actionPerformed(java.awt.event.ActionEvent event) 
    {
        // Navigates this link's viewer set by its setViewData call. Any exception from
        // setCurrentID is dropped, so a click on an unknown id does nothing.
        if (JhContentView != null) {
	    try {
		JhContentView.setCurrentID(ident);
	    } catch (Exception exc) {} // ignore
	}
    }
  
    // -----------------------------------------------------------------------------

    /**
     * Holds the HTML document to get the document style information from.
     */
    private HTMLDocument doc;
    
    /**
     * Holds the help set of the enclosing content viewer.
     */
    private HelpSet helpSet;
    
    /**
     * Holds the view
     */
    private View v;
    
    /**
     * Holds the attributes for the link label text.
     */
    private SimpleAttributeSet textAttribs;
    
    /**
     * Holds the base URL.
     */
    private URL base;
    
    /**
     * Holds the HelpContentView, there should only be one of these for each
     * helpSet
     */
    private JHelpContentViewer JhContentView=null;
    
    /**
     * Holds the property prefix.
     */
    private static final String editorPropertyPrefix = "EditorPane.";
    
    /**
     * Holds the hand cursor.
     */
    private static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    
    /**
     * Holds the original cursor.
     */
    private Cursor origCursor;
     
    /**
     * Holds the id of the URL
     */
    private Map.ID ident;

}
