/*
 * Bridges the Swing paste path and XClipboard, which is created on first use and shared through
 * static fields under the class lock. getText() pastes into a scratch text area. When that text
 * differs from the last one seen, it passes the text to writeCutBuffer0. Then, like getXString(),
 * it returns the first non-null result of the primary, secondary and clipboard readers, falling
 * back to readCutBuffer0. setText() sends a component's non-empty selection to both copy() and
 * writeCutBuffer0.
 */
package com.dorvilix.splus;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class XSelector {

    static XClipboard xc = null;
    static String lastPaste = null;
    static JTextArea tmptext = new JTextArea();

    public static synchronized String getText() {
	if(xc == null) {
	    xc = new XClipboard();
	}
        String newtext;
        String usetext;
        tmptext.paste();
        newtext = tmptext.getText();
        tmptext.setText("");
        if(newtext != null) {
            if(!newtext.equals(lastPaste)) {
	    
                lastPaste = newtext;
                // This marker text is recorded as seen but is not written with writeCutBuffer0.
                if (!lastPaste.equals("InitializingClipboard")) {
                    xc.writeCutBuffer0(newtext);	   
                }
            }
        }
	usetext = xc.readPrimarySelectionString();
	if(usetext == null) {
	    usetext = xc.readSecondarySelectionString();
	    if(usetext == null) {
		usetext = xc.readClipboardSelectionString();
		if(usetext == null) {
		    usetext = new String(xc.readCutBuffer0());
		}
	    }
	}
	return usetext;
    }

    public static synchronized String getXString() {
	String usetext;
	if(xc == null) {
	    xc = new XClipboard();
	}
	usetext = xc.readPrimarySelectionString();
	if(usetext == null) {
	    usetext = xc.readSecondarySelectionString();
	    if(usetext == null) {
		usetext = xc.readClipboardSelectionString();
		if(usetext == null) {
		    usetext = new String(xc.readCutBuffer0());
		}
	    }
	}
	return usetext;   
    }

    public static synchronized void setText(JTextComponent tc) {
	if(xc == null) {
	    xc = new XClipboard();
	}
        String usetext = tc.getSelectedText();
        if(usetext != null) {
            if(usetext.length() > 0) {
                tc.copy();
                xc.writeCutBuffer0(usetext);
                // Recording the text here stops the next getText() from writing the same text
                // again.
                lastPaste = usetext;
            }
        }
    }
}
